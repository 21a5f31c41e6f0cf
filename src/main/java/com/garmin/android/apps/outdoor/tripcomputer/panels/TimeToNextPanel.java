/*
 * Shows the time to the next turn, taken from mNavInfo. When mNavInfo is null or the turn time is
 * 2147483647, formatDuration gets Long.MAX_VALUE instead.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class TimeToNextPanel extends NavigationPanel
{
	public TimeToNextPanel(Context context)
	{
		super(context, PanelType.TIME_TO_NEXT, PanelLayoutType.TITLE_DATA);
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
			if (mNavInfo.getTimeToNextTurn() != 2147483647L)
			{
				duration = mNavInfo.getTimeToNextTurn();
			}
		}
		formatDuration(duration);
	}
}
