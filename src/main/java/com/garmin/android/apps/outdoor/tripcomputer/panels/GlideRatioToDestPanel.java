/*
 * Shows the glide ratio to the destination from TripComputerManager whenever updateData runs. A
 * service exception is printed, and the panel then formats the same value init does.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class GlideRatioToDestPanel extends NavigationPanel {

	public GlideRatioToDestPanel(Context context) {
		super(context, PanelType.GLIDE_RATIO_TO_DEST, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatGlideRatio(9.9E24F);
	}

	@Override
	public void updateData() {
		float glideRatio = 9.9E24F;
		try {
			glideRatio = TripComputerManager.getGlideRatioToDestDataFieldValue();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		formatGlideRatio(glideRatio);
	}

}
