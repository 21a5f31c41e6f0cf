package com.garmin.android.apps.outdoor.map;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * This represents the activity used to configure the default map custom dashboard.
 */
public class MapCustomDashboardSettingsActivity extends AbstractFragmentActivity {

    /**
     * Hosts the dashboard settings fragment.
     */
    @Override
    protected Fragment createFragment() {
        return new MapCustomDashboardSettingsFragment();
    }

}
