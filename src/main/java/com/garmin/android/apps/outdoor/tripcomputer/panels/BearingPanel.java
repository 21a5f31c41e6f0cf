/*
 * Shows the bearing from TripComputerManager, formatted as a heading, whenever updateData runs. A
 * service exception leaves the same value init shows.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class BearingPanel extends NavigationPanel {

	public BearingPanel(Context context) {
		super(context, PanelType.BEARING, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatHeading(9.9E24F);
	}

	@Override
	public void updateData() {
		float bearing = 9.9E24F;
		try {
			bearing = TripComputerManager.getBearingDataFieldValue();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		formatHeading(bearing);
	}

}
