/*
 * Logs each received broadcast, then hands its context to LocaleSettingsUtils to reapply unit and
 * voice defaults for the current locale.
 */
package com.garmin.android.apps.outdoor.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Voices", "LocaleChangeReceiver: onReceive");
        LocaleSettingsUtils.updateSettingsForCurrentLocale(context);
    }
}
