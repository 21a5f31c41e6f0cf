/*
 * Shows the trip's total descent, formatted as an elevation, from each TripComputerData passed to
 * updateData. 9.9E24 is shown from init until the first data arrives.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class TripDescentTotalPanel extends TripComputerDataPanel
{	
	public TripDescentTotalPanel(Context context)
	{
		super(context, PanelType.DESCENT_TOTAL, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		formatElevation(9.9E24f);
	}
	
	@Override
	public void updateData(TripComputerData data)
	{
		float descentTotal = data.getTripDescentTotal();
		formatElevation(descentTotal);
	}
}
