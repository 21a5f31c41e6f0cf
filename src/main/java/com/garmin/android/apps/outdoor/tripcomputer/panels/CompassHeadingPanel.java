package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.gal.jni.GarminOsSensorManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Shows the compass heading, re-read once a second while updates are enabled.
 */
public class CompassHeadingPanel extends PanelCell {

	private UpdateRunnable mRunnable;
	private Handler mHandler;
	private boolean mCompassEnabled;

	public CompassHeadingPanel(Context context) {
		super(context, PanelType.COMPASS_HEADING, PanelLayoutType.TITLE_DATA);
		mRunnable = new UpdateRunnable();
		mHandler = new Handler();
	}

	@Override
	public void init() {
		formatHeading(9.9E24F);
	}

	@Override
	public void enableUpdates() {
		init();
		// enableCompass is called only after the service reports it is available. Until then the
		// update task keeps re-posting itself and checks again.
		mHandler.post(mRunnable); // Kick-off update task; it re-posts itself
	}

	@Override
	public void disableUpdates() {
		// Each disable turns the compass off, pairing with the enable in the update task.
		if (mCompassEnabled) {
			GarminOsSensorManager.disableCompass();
			mCompassEnabled = false;
		}
		mHandler.removeCallbacks(mRunnable);
		init();
	}

	private void updateData() {
		float heading = 9.9E24F;
		try {
			heading = TripComputerManager.getCompassHeadingDataFieldValue();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		formatHeading(heading);
	}

	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			if (!mCompassEnabled) {
				if (!OutdoorApplication.isGarminOsAvailable()) {
					// Wait for service connection
					mHandler.postDelayed(this, 1000);
					return;
				}
				GarminOsSensorManager.enableCompass();
				mCompassEnabled = true;
			}
			updateData();

			// Re-post itself
			mHandler.postDelayed(this, 1000);
		}
	}

}
