/*
 * Supplies a new SatelliteFragment as the fragment this activity displays.
 */
package com.garmin.android.apps.outdoor.satellite;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class SatelliteActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SatelliteFragment();
    }

}
