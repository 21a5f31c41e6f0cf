/*
 * Shows the current TEMPERATURE value received by local broadcast, refreshed every second while
 * updates are enabled. The receiver stores each reading and marks it fresh, and a TEMPE_STATUS
 * other than "Tracking" marks it stale. Once a second updateData formats the reading, or 9.9E24 if
 * the data is stale. enableUpdates and disableUpdates start and stop both the receiver and the
 * loop, and each blanks the field through init.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

public class TempePanel extends PanelCell
{
	private UpdateRunnable mRunnable = new UpdateRunnable();
	
	private float temperature = 0.0f;
	/**
	 * Shared between the receiver and the timer loop; false until the first TEMPERATURE broadcast,
	 * so the panel starts out showing 9.9E24.
	 */
	private boolean dataFresh = false;
	
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
        	if(intent.getAction().equals("TEMPERATURE"))
        	{
        		temperature = intent.getFloatExtra("TEMPERATURE", 0.0f);
        		dataFresh = true;
        	}
        	else if(intent.getAction().equals("TEMPE_STATUS"))
        	{
        		String value = intent.getStringExtra("TEMPE_STATUS");
        		if(!value.equals("Tracking"))
        		{
        			dataFresh = false;
        		}
        	}
        }
    };
	
	private Handler mHandler = new Handler();
	
	public TempePanel(Context context)
	{
		super(context, PanelType.TEMPE, PanelLayoutType.TITLE_DATA);
	}
	
	@Override
	public void init()
	{
		// 9.9E24 marks an invalid value
		formatTemperature(9.9E24f);
	}
	
	@Override
	public void enableUpdates()
	{
		init();

		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("TEMPERATURE"));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("TEMPE_STATUS"));
		
		// post runs the first update immediately; the runnable then reposts itself every second.
		mHandler.post(mRunnable);
	}
	
	@Override
	public void disableUpdates()
	{
		mHandler.removeCallbacks(mRunnable);
		
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		
        init();
	}
	
	private void updateData()
	{
		float t = 9.9E24f;
		if(dataFresh)
		{
			t = temperature;
		}
		formatTemperature(t);
	}
	
	private class UpdateRunnable implements Runnable
	{
		@Override
		public void run()
		{
			updateData();
			// This panel refreshes every 1,000 ms, ten times as often as the high and low
			// temperature panels.
			mHandler.postDelayed(this, 1000);
		}
	}
}
