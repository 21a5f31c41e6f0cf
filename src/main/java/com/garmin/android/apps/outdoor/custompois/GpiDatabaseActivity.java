package com.garmin.android.apps.outdoor.custompois;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Activity to display a list of gpi categories or databases
 */
public class GpiDatabaseActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Fragment fragment = new GpiDatabaseListFragment();
        // The intent extras become the fragment's arguments, which the fragment reads for its
        // search-near position.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
