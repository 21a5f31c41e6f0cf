/*
 * Supplies a new MiscellaneousSettingsFragment through createFragment, for the
 * AbstractFragmentActivity base to host.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class MiscellaneousSettingsActivity extends AbstractFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MiscellaneousSettingsFragment();
    }
}
