/*
 * Hosts an AdventureRateFragment, handing the launching intent's extras, unchanged, to the
 * fragment as its arguments.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class AdventureRateActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        AdventureRateFragment fragment = new AdventureRateFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
