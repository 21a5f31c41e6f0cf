/*
 * Shows the clock time of reaching the next turn, derived from the navigation info's remaining
 * seconds.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class EtaAtNextPanel extends NavigationPanel {

	public EtaAtNextPanel(Context context) {
		super(context, PanelType.ETA_AT_NEXT, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatTime(Long.MAX_VALUE);
	}

	@Override
	public void updateData() {
		long eta = Long.MAX_VALUE;

		if (mNavInfo != null) {
			if (mNavInfo.getTimeToDestination() != Integer.MAX_VALUE) {
				// Adds the seconds to the next turn, multiplied by 1000 as a long, to now, so 30 s
				// gives now plus 30000 ms. This runs only when the time to destination is not
				// Integer.MAX_VALUE.
				eta = System.currentTimeMillis() + (mNavInfo.getTimeToNextTurn() * 1000L);
			}
		}

		formatTime(eta);
	}

}
