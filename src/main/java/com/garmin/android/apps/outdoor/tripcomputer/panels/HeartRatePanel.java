/*
 * Shows heart rate from local broadcasts. The receiver stores the latest rate and a freshness
 * flag. A once-a-second Handler poll formats the stored rate, or Integer.MAX_VALUE when the data
 * is stale or zero. The receiver and the poll are started together in enableUpdates and stopped
 * together in disableUpdates.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

public class HeartRatePanel extends PanelCell {
    private Handler mHandler;
    private UpdateRunnable mRunnable = new UpdateRunnable();
    /**
     * Last rate received; it is kept after the data goes stale, but it is shown only while
     * dataFresh holds.
     */
    private int heartRate = 0;
    /**
     * Set by each HEARTRATE broadcast and cleared by any HRM_STATUS broadcast that is not
     * "Tracking".
     */
    private boolean dataFresh = false;

    public HeartRatePanel(Context context) {
        super(context, PanelType.HEART_RATE, PanelCell.PanelLayoutType.TITLE_DATA);
        mHandler = new Handler();
    }

    @Override
    public void init() {
        // Before the first poll the panel shows 0; from the first poll on, a missing rate shows as
        // Integer.MAX_VALUE.
        formatHeartRate(0);
    }

    @Override
    public void enableUpdates() {
        init();
        // The same receiver is registered under two filters, one per action; the single
        // unregisterReceiver in disableUpdates removes it for both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("HEARTRATE"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("HRM_STATUS"));
        // The poll starts after the receiver is registered, but it still shows the missing value
        // until a HEARTRATE broadcast arrives.
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
        mHandler.removeCallbacks(mRunnable);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        init();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("HEARTRATE")) {
                heartRate = intent.getIntExtra("HEARTRATE", 0);
                // A missing extra gives 0, which updateData treats as no reading even though it is
                // marked fresh.
                dataFresh = true;
            } else if (intent.getAction().equals("HRM_STATUS")) {
                // A "Tracking" status leaves the flag as it is; only a new HEARTRATE broadcast can
                // set it again.
                if (!intent.getStringExtra("HRM_STATUS").equals("Tracking")) {
                    dataFresh = false;
                }
            }
        }
    };

    /**
     * Used internally to handle periodic UI updates.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            updateData();
            mHandler.postDelayed(this, 1000);
        }
    }

    private void updateData() {
        // Example: after a HEARTRATE of 72, the poll shows 72; after an HRM_STATUS of anything but
        // "Tracking", it shows Integer.MAX_VALUE until the next rate arrives.
        int showHeartRate = Integer.MAX_VALUE;

        if (dataFresh && (heartRate != 0)) {
            showHeartRate = heartRate;
        }

        formatHeartRate(showHeartRate);
    }   
}
