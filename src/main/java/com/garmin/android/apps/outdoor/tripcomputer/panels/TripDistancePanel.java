/*
 * Shows the trip distance from each TripComputerData passed to updateData, formatted as a
 * distance. init shows 9.9E24 until then.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class TripDistancePanel extends TripComputerDataPanel
{	
	public TripDistancePanel(Context context)
	{
		super(context, PanelType.TRIP_ODOMETER, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		formatDistance(9.9E24f);
	}
	
	@Override
	public void updateData(TripComputerData data)
	{
		float distance = data.getTripDistance();
		formatDistance(distance);
	}
}
