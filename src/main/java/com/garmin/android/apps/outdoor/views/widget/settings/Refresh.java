package com.garmin.android.apps.outdoor.views.widget.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * This is a dummy activity that is started immediately after
 * ScreenBrightnessDialog is accepted in order to cause the
 * activity on top to be restarted (and thus, refreshed). This allows
 * the results of android.provider.Settings system put/get calls
 * be hopefully reflected for controls whose values depend upon them.
 */
public class Refresh extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing at once means this is never shown. Only its start and exit matter, because
        // they make the activity beneath resume.
        finish();
    }
}
