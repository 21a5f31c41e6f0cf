/*
 * Shows ambient pressure, refreshed about once a second while updates are enabled. enableUpdates
 * resets the display and posts UpdateRunnable on the panel's Handler. Each run reads the value
 * from TripComputerManager, formats it and re-posts itself after 1000 ms. This continues until
 * disableUpdates removes the pending callback and resets the display again.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class AmbientPressurePanel extends PanelCell {

	private UpdateRunnable mRunnable;
	private Handler mHandler;

	public AmbientPressurePanel(Context context) {
		super(context, PanelType.AMBIENT_PRESSURE, PanelLayoutType.TITLE_DATA);
		mRunnable = new UpdateRunnable();
		mHandler = new Handler();
	}

	@Override
	public void init() {
		formatPressure(9.9E24F);
	}

	@Override
	public void enableUpdates() {
		init();
		mHandler.post(mRunnable); // Kick-off update task; it re-posts itself
	}

	@Override
	public void disableUpdates() {
		mHandler.removeCallbacks(mRunnable);
		init();
	}

	private void updateData() {
		float pressure = 9.9E24F;
		try {
			// If this call throws, the exception is printed and the starting value above is
			// formatted, so the panel shows the same thing as after init.
			pressure = TripComputerManager.getAmbientPressureDataFieldValue();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		formatPressure(pressure);
	}

	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			updateData();

			// Re-post itself
			mHandler.postDelayed(this, 1000);
		}
	}

}
