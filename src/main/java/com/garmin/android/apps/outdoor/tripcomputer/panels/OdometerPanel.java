/*
 * Shows the odometer by polling TripComputerManager once a second on a Handler. enableUpdates
 * resets the display and posts the first poll at once; each poll reposts itself until
 * disableUpdates removes it and resets again.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class OdometerPanel extends PanelCell {
    private Handler mHandler;
    private UpdateRunnable mRunnable = new UpdateRunnable();

    public OdometerPanel(Context context) {
        super(context, PanelType.ODOMETER, PanelCell.PanelLayoutType.TITLE_DATA);
        mHandler = new Handler();
    }

    @Override
    public void init() {
        formatDistance(9.9E24F);
    }

    @Override
    public void enableUpdates() {
        init();
        // post rather than postDelayed, so the first reading appears at once instead of after one
        // interval.
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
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
            // Reposting after each update keeps polling going until removeCallbacks in
            // disableUpdates.
            mHandler.postDelayed(this, 1000);
        }
    }

    private void updateData() {
		// Get Odometer-data
        float odometer = 9.9E24F;
        try {
        	// Rounded to the nearest whole unit before formatting, for example 1234.6 becomes
        	// 1235.0.
        	odometer = (float)Math.round(TripComputerManager.getOdometerDataFieldValue());
        } catch (GarminServiceException e) {
			// A failed read prints the trace and formats 9.9E24F, as init does.
			e.printStackTrace();
		}
        formatDistance(odometer);
    }
}
