/*
 * Shows cadence pushed through local broadcasts. The receiver stores the latest "CADENCE" value
 * and marks it fresh, and any "CADENCE_STATUS" other than "Tracking" marks it stale. A Handler
 * task formats the stored value once a second. enableUpdates and disableUpdates register and
 * remove the receiver and the task together.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

public class CadencePanel extends PanelCell {

	private UpdateRunnable mRunnable;
	private Handler mHandler;
	private int cadence = 0;
	private boolean dataFresh = false;

	public CadencePanel(Context context) {
		super(context, PanelType.CADENCE, PanelLayoutType.TITLE_DATA);
		mRunnable = new UpdateRunnable();
		mHandler = new Handler();

	}

	@Override
	public void init() {
		formatCadence(Integer.MAX_VALUE);
	}

	@Override
	public void enableUpdates() {
		init();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("CADENCE"));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("CADENCE_STATUS"));

		mHandler.post(mRunnable); // Kick-off update task; it re-posts itself
	}

	@Override
	public void disableUpdates() {
		mHandler.removeCallbacks(mRunnable);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		init();
	}

	private void updateData() {
		int cadence = Integer.MAX_VALUE;
		// The stored value is shown only while it is fresh and nonzero. Otherwise
		// Integer.MAX_VALUE, the value init formats, is shown, so a reading of 0 looks the same as
		// no reading.
		if(dataFresh && this.cadence != 0) {
			cadence = this.cadence;
		}

		formatCadence(cadence);
	}

	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			updateData();

			// Re-post itself
			mHandler.postDelayed(this, 1000);
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("CADENCE")) {
				//fetch cadence value
				cadence = intent.getIntExtra("CADENCE", 0);
				// A missing extra stores 0, which updateData then shows as if there were no
				// reading.
				dataFresh = true;

			} else if(intent.getAction().equals("CADENCE_STATUS")) {
				String cadence_status = intent.getStringExtra("CADENCE_STATUS");

				// The value is only marked stale here, not cleared, so the next "CADENCE"
				// broadcast makes it fresh again.
				if(!cadence_status.equals("Tracking"))
					dataFresh = false;
			}
		}
	};
}
