/*
 * Shows the speed limit from the navigation info, using the shared speed formatting. When there is
 * no navigation info it shows dashes with the speed unit.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class SpeedLimitPanel extends NavigationPanel {

	public SpeedLimitPanel(final Context context) {
		
		super(context, PanelType.SPEED_LIMIT, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init() {
		
		// Starts with dashes and the speed unit.
		formatSpeed(INV_FLOAT);
	}
	
	@Override
	public void updateData() {

		// Keeps the sentinel when mNavInfo is null, so formatSpeed shows dashes.
		float speedLimit = INV_FLOAT;
		
		if (mNavInfo != null) {
			
			speedLimit = mNavInfo.getSpeedLimit();
		}
		
		formatSpeed(speedLimit);
	}
}
