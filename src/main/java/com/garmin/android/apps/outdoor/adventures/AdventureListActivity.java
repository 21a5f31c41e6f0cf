/*
 * Hosts AdventureListFragment, passes the launching intent's extras to it as arguments, and sends
 * the search key to it.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class AdventureListActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        AdventureListFragment fragment = new AdventureListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean onSearchRequested() {
        final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
        // If the container holds a different fragment, returns true without searching. Otherwise
        // it calls the list's startSearch and returns false.
        if ( !(currentFragment instanceof AdventureListFragment) ) {
            return true;
        }

        ((AdventureListFragment) currentFragment).startSearch();
        return false;
    }
}
