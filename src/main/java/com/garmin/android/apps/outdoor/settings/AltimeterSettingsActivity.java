/*
 * Opens the altimeter settings screen by giving the base activity an AltimeterSettingsFragment to
 * display.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class AltimeterSettingsActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AltimeterSettingsFragment();
    }
}
