/*
 * Hosts the coordinate settings screen by supplying a CoordinateSettingsFragment to its
 * fragment-activity base class.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class CoordinateSettingsActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new CoordinateSettingsFragment();
    }
}
