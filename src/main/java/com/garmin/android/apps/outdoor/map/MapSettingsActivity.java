/*
 * Settings screen whose content is a MapSettingsFragment, handed to the base activity through
 * createFragment.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class MapSettingsActivity extends AbstractFragmentActivity {    

    @Override
    protected Fragment createFragment() {
        return new MapSettingsFragment();
    }
}
