package com.garmin.android.apps.outdoor.coordinates.formats;

import android.content.Context;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatGeneric;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;

/**
 * Strategy class that customizes the look and feel of TaiwanFormat.  
 * Uses a label that indicates it as TM2.
 */
public class TaiwanFormat extends CoordinateFormatGeneric {

	public TaiwanFormat(CoordinateFormat.CoordinateChangeListener listener) {
		super(CoordinateSettings.CoordinateFormatType.GEO_T67, listener, false);
	}

	@Override
	public String getCoordinateLabel() {
		return "TM2";
	}

	@Override
	public void createView(Context context, ViewGroup container) {
		super.createView(context, container);
		// Set after super.createView has built the view; the second part takes a six-position mask
		// and the third a seven-position mask.
		mSecondField.setMask("######");
		mThirdField.setMask("#######");
	}
}
