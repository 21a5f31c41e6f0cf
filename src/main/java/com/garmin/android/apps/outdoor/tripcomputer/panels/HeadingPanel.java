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
        // Wait until the Garmin OS is available before enabling the compass
        while (!OutdoorApplication.isGarminOsAvailable());
        GarminOsSensorManager.enableCompass();
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
        // Compass is turned off before polling stops, the reverse of the order in enableUpdates.
        GarminOsSensorManager.disableCompass();
        mHandler.removeCallbacks(mRunnable);
        init();
    }

    /**
     * Used internally to handle periodic UI updates.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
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
