/*
 * Shows the trip's average ascent, formatted as a vertical speed, from each TripComputerData
 * passed to updateData. init shows 9.9E24 until that data arrives.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class TripAscentAveragePanel extends TripComputerDataPanel
{	
	public TripAscentAveragePanel(Context context)
	{
		super(context, PanelType.ASCENT_AVERAGE, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		formatVerticalSpeed(9.9E24f);
	}
	
	@Override
	public void updateData(TripComputerData data)
	{
		float ascentAverage = data.getTripAscentAverage();
		formatVerticalSpeed(ascentAverage);
	}
}
