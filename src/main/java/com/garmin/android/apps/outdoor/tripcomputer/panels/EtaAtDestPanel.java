/*
 * Shows the clock time of arrival at the destination, derived from the navigation info's remaining
 * seconds.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class EtaAtDestPanel extends NavigationPanel {

	public EtaAtDestPanel(Context context) {
		super(context, PanelType.ETA_AT_DEST, PanelLayoutType.TITLE_DATA);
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
				// The seconds are multiplied by 1000 as a long and added to now, so 90 s gives now
				// plus 90000 ms. Integer.MAX_VALUE skips this and shows init's value.
				eta = System.currentTimeMillis() + (mNavInfo.getTimeToDestination() * 1000L);
			}
		}

		formatTime(eta);
	}

}
