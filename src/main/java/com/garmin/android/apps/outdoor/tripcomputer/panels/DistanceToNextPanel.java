/*
 * Shows the distance to the next turn from the shared navigation info. While that info is null, it
 * formats the same value as init.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class DistanceToNextPanel extends NavigationPanel {

	public DistanceToNextPanel(Context context) {
		super(context, PanelType.DISTANCE_TO_NEXT, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatDistance(9.9E24F);
	}

	@Override
	public void updateData() {
		float distance = 9.9E24F;
		if (mNavInfo != null) {
			distance = mNavInfo.getDistanceToNextTurn();
		}

		formatDistance(distance);
	}

}
