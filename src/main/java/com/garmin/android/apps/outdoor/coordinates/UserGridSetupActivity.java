package com.garmin.android.apps.outdoor.coordinates;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Hosts UserGridSetupFragment for the projection given in the "grid_projection" extra.
 */
public class UserGridSetupActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Fragment fragment = new UserGridSetupFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
