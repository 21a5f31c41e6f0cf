package com.garmin.android.apps.outdoor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the application upgrade notification; no action is taken.
 */
public class AppUpgradeReceiver extends BroadcastReceiver {

    /**
     * The broadcast is received and ignored; nothing is read from the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
