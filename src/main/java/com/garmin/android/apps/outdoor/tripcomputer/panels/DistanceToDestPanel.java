/*
 * Shows the distance to the destination from the shared navigation info. While that info is null,
 * it formats the same value as init.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class DistanceToDestPanel extends NavigationPanel {

	public DistanceToDestPanel(Context context) {
		super(context, PanelType.DISTANCE_TO_DEST, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatDistance(9.9E24F);
	}

	@Override
	public void updateData() {
		float distance = 9.9E24F;
		if (mNavInfo != null) {
			distance = mNavInfo.getDestinationDistance();
		}

		formatDistance(distance);
	}

}
