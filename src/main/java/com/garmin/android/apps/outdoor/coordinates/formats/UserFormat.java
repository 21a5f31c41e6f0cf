package com.garmin.android.apps.outdoor.coordinates.formats;

import android.content.Context;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatGeneric;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;

/**
 * Strategy class that customizes the look and feel of UserFormat.  
 * Uses a label that indicates it as USR.
 */
public class UserFormat extends CoordinateFormatGeneric {

	public UserFormat(CoordinateFormat.CoordinateChangeListener listener) {
		super(CoordinateSettings.CoordinateFormatType.GEO_USR_GRID, listener, false);
	}

	@Override
	public String getCoordinateLabel() {
		return "USR";
	}

	@Override
	public void createView(Context context, ViewGroup container) {
		super.createView(context, container);
		// Set after super.createView has built the view; each mask starts with a fixed letter, E
		// or N, followed by eight '#' positions.
		mSecondField.setMask("E########");
		mThirdField.setMask("N########");
	}
}
