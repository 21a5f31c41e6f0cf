/*
 * Shows the remaining time to the destination, taken from the navigation info in mNavInfo.
 * Long.MAX_VALUE is shown when that info is null or reports 2147483647.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class TimeToDestPanel extends NavigationPanel
{
	public TimeToDestPanel(Context context)
	{
		super(context, PanelType.TIME_TO_DEST, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init()
	{
		formatDuration(Long.MAX_VALUE);
	}

	@Override
	public void updateData()
	{
		long duration = Long.MAX_VALUE;
		if (mNavInfo != null)
		{
			// 2147483647 marks an invalid time
			if (mNavInfo.getTimeToDestination() != 2147483647L)
			{
				duration = mNavInfo.getTimeToDestination();
			}
		}
		formatDuration(duration);
	}
}
