package com.garmin.android.apps.outdoor.geocaching;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * GeocacheListActivity
 * <p>
 * Displays a list of geocaches.  Search requests are handed to the list fragment.
 */
public class GeocacheListActivity extends
        AbstractFragmentActivity
{
    /**
     * The intent extras are passed to the list fragment as its arguments.
     */
    @Override
    protected Fragment createFragment()
    {
        final Fragment fragment = new GeocacheListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
    
    /**
     * Returns false when the list fragment started the search, so the default search UI is not
     * shown. Otherwise returns true.
     */
    @Override
    public boolean onSearchRequested()
    {
        boolean continueSearch = true;
        // Only the fragment currently in the container is checked.
        final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
        
        // don't continue with default search if the current fragment handles search requests
        if (currentFragment instanceof GeocacheListFragment)
        {
            ((GeocacheListFragment) currentFragment).startSearch();
            continueSearch = false;
        }
        
        return continueSearch;
    }
}
