/*
 * Hosts a GpiRouteListFragment and feeds it this activity's intent extras, including the
 * "gpi_database" whose routes are listed.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;

/**
 * Activity to list all the GPI Routes
 *
 */
public class GpiRouteActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        GpiRouteListFragment fragment = new GpiRouteListFragment();
        fragment.setArguments(getIntent().getExtras());
        // Turns off the search display for the route list.
        fragment.setSearchDisplayType(SearchResultFragment.SearchDisplayType.NONE);
        return fragment;
    }
}
