/*
 * Shows the current clock time, refreshed once a minute while updates are enabled; init and
 * disableUpdates show the Long.MAX_VALUE placeholder.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

public class TimeOfDayPanel extends PanelCell
{
	private UpdateRunnable mRunnable = new UpdateRunnable();
	private Handler mHandler = new Handler();

	public TimeOfDayPanel(Context context)
	{
		super(context, PanelType.TIME_OF_DAY, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init()
	{
		formatTime(Long.MAX_VALUE);
	}

	@Override
	public void enableUpdates()
	{
		init();
		mHandler.post(mRunnable);
	}

	@Override
	public void disableUpdates()
	{
		mHandler.removeCallbacks(mRunnable);
		init();
	}

	public void updateData(long time)
	{
		formatTime(time);
	}

	private class UpdateRunnable implements Runnable
	{
		@Override
		public void run()
		{
			long now = System.currentTimeMillis();
			updateData(now);

			// Reschedule shortly after the start of the next minute
			long seconds = (now / 1000L) % 60L;
			long delta = 60L - seconds;

			// Example: at 12:00:45, seconds is 45 and delta is 15, so the next run comes 15,100 ms
			// later at 12:01:00.1. The extra 100 ms keeps the run just past the minute boundary.
			mHandler.postDelayed(this, (delta * 1000L) + 100L);
		}
	}
}
