/*
 * Shows a track distance polled from TripComputerManager once per second while updates are
 * enabled. init is empty, so enabling and disabling change the display only through the polls made
 * by updateData. When the loop stops, the last distance formatted stays on screen.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class TrackDistancePanel extends PanelCell
{
    private UpdateRunnable mRunnable = new UpdateRunnable();
	private Handler mHandler = new Handler();
	
	public TrackDistancePanel(Context context)
	{
		super(context, PanelType.TRACK_DISTANCE, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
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
		// Stops the polling loop. Any tick already posted but not yet run is dropped here.
		mHandler.removeCallbacks(mRunnable);
		
		init();
	}
	
	private void updateData()
	{
		float distance = 9.9E24f;
		try
		{
			distance = TripComputerManager.getTrackDistanceDataFieldValue();
		}
		catch (GarminServiceException e)
		{
			// On a service error the 9.9E24 default is formatted, replacing the last good
			// distance.
			e.printStackTrace();
		}
		
		formatDistance(distance);
	}
	
    private class UpdateRunnable implements Runnable
    {
        @Override
        public void run()
        {
        	updateData();
            mHandler.postDelayed(this, 1000);
        }
    }
}
