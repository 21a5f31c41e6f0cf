/*
 * Shows the overall average speed from each TripComputerData passed to updateData. init shows
 * 9.9E24 until the first data arrives.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class TotalAverageSpeedPanel extends TripComputerDataPanel
{	
	public TotalAverageSpeedPanel(Context context)
	{
		super(context, PanelType.SPEED_OVERALL_AVERAGE, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		formatSpeed(9.9E24f);
	}
	
	@Override
	public void updateData(TripComputerData data)
	{
		float speed = data.getTotalAverage();
		formatSpeed(speed);
	}
}
