/*
 * Shows the trip's maximum descent, formatted as a vertical speed, from each TripComputerData
 * handed to updateData. init shows 9.9E24 until then.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class TripDescentMaximumPanel extends TripComputerDataPanel
{	
	public TripDescentMaximumPanel(Context context)
	{
		super(context, PanelType.DESCENT_MAXIMUM, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		formatVerticalSpeed(9.9E24f);
	}
	
	@Override
	public void updateData(TripComputerData data)
	{
		float descentAverage = data.getTripDescentMaximum();
		formatVerticalSpeed(descentAverage);
	}
}
