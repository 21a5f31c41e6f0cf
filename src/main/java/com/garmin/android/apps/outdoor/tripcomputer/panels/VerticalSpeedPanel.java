/*
 * Polls TripComputerManager for vertical speed once a second on its own Handler, with no
 * dependence on navigation state. enableUpdates resets the display and starts the loop,
 * UpdateRunnable reads, formats and reposts itself, and disableUpdates stops the loop and restores
 * the no-data value.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Panel representing the TripComputer VerticalSpeed Panel.
 */
public class VerticalSpeedPanel extends PanelCell {

    private UpdateRunnable mRunnable;
    private Handler mHandler;

    public VerticalSpeedPanel(Context context) {

        super(context, PanelCell.PanelType.VERTICAL_SPEED, PanelCell.PanelLayoutType.TITLE_DATA);

        mRunnable = new UpdateRunnable();
        // The no-argument Handler binds to the Looper of the constructing thread, so every read
        // and format runs on that thread.
        mHandler = new Handler();
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatVerticalSpeed(9.9E24F);
    }

    @Override
    public void enableUpdates() {
        init();
        // Queues the first read at once rather than one second later.
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
        // Removes every pending post of mRunnable, so no further reads are scheduled before init
        // shows the no-data value.
        mHandler.removeCallbacks(mRunnable);
        init();
    }

    private void updateData() {

        float verticalSpeed = 9.9E24F;

        try {

            verticalSpeed = TripComputerManager.getVerticalSpeedDataFieldValue();

        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        // Update the panel
        formatVerticalSpeed(verticalSpeed);
    }

    /**
     * Runnable that tells the panel to update itself every second.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            updateData();
            // Rescheduling after each read is what keeps the one-second loop going until
            // disableUpdates removes it.
            mHandler.postDelayed(this, 1000);
        }
    }

}
