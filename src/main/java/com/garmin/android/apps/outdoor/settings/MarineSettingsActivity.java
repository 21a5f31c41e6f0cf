/*
 * Shows the marine settings screen by handing a new MarineSettingsFragment to the shared fragment
 * activity base class.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class MarineSettingsActivity extends AbstractFragmentActivity {
    /**
     * Creates the fragment shown by this activity
     */
    @Override
    protected Fragment createFragment() {
        return new MarineSettingsFragment();
    }
}
