/*
 * Shows the glide ratio, refreshed about once a second while updates are enabled. enableUpdates
 * resets the display and posts UpdateRunnable, which reads TripComputerManager, formats the value
 * and re-posts itself after 1000 ms. This repeats until disableUpdates removes the callback and
 * resets the display.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class GlideRatioPanel extends PanelCell {

	private UpdateRunnable mRunnable;
	private Handler mHandler;

	public GlideRatioPanel(Context context) {
		super(context, PanelType.GLIDE_RATIO, PanelLayoutType.TITLE_DATA);
		mRunnable = new UpdateRunnable();
		mHandler = new Handler();
	}

	@Override
	public void init() {
		formatGlideRatio(9.9E24F);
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
		float glideRatio = 9.9E24F;
		try {
			// On a service exception the starting value, the same one init formats, is shown
			// instead.
			glideRatio = TripComputerManager.getGlideRatioDataFieldValue();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		formatGlideRatio(glideRatio);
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
