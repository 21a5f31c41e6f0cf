package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.gal.jni.GarminOsSensorManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Polls the heading once a second while the compass is enabled.
 */
public class HeadingPanel extends PanelCell {
    private Handler mHandler;
    private UpdateRunnable mRunnable = new UpdateRunnable();
    private boolean mCompassEnabled;

    public HeadingPanel(Context context) {
        super(context, PanelType.HEADING, PanelCell.PanelLayoutType.TITLE_DATA);
        mHandler = new Handler();
    }

    @Override
    public void init() {
        formatHeading(9.9E24F);
    }

    @Override
    public void enableUpdates() {
        init();
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
        // Compass is turned off, if the update task turned it on, before polling stops.
        if (mCompassEnabled) {
            GarminOsSensorManager.disableCompass();
            mCompassEnabled = false;
        }
        mHandler.removeCallbacks(mRunnable);
        init();
    }

    /**
     * Used internally to handle periodic UI updates.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            // The compass is enabled once the Garmin OS is available; until then this task checks again each second.
            if (!mCompassEnabled) {
                if (!OutdoorApplication.isGarminOsAvailable()) {
                    mHandler.postDelayed(this, 1000);
                    return;
                }
                GarminOsSensorManager.enableCompass();
                mCompassEnabled = true;
            }
            updateData();
            // Reposts after the update, so the interval is 1000 ms plus the time updateData takes.
            mHandler.postDelayed(this, 1000);
        }
    }

    private void updateData() {
		// Get Heading data
        float heading = 9.9E24F;        
        try {
        	heading = TripComputerManager.getHeadingDataFieldValue();
        } catch (GarminServiceException e) {
			e.printStackTrace();
		}
        // On a service exception the 9.9E24F value from init is shown.
        formatHeading(heading);
    }
}
