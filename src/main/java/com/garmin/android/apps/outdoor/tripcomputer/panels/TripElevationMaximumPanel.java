/*
 * Shows the highest elevation reached on the trip, from each TripComputerData passed to
 * updateData, formatted as an elevation. 9.9E24 is shown until the first data arrives.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class TripElevationMaximumPanel extends TripComputerDataPanel
{	
	public TripElevationMaximumPanel(Context context)
	{
		super(context, PanelType.ELEVATION_MAXIMUM, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		formatElevation(9.9E24f);
	}
	
	@Override
	public void updateData(TripComputerData data)
	{
		float elevationMaximum = data.getTripElevationMaximum();
		formatElevation(elevationMaximum);
	}
}
