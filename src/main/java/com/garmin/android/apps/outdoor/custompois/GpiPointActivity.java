/*
 * Hosts a GpiPointListFragment and hands it this activity's intent extras as arguments, so its
 * search-near settings come from the launching intent.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Activity to display a list of gpi points
 */
public class GpiPointActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Fragment fragment = new GpiPointListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
