package com.garmin.android.apps.outdoor.coordinates;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * An activity used to configure user defined spheroids.  A new UserSpheroidSetupFragment 
 * is created and initialized within this activity.
 */
public class UserSpheroidSetupActivity extends AbstractFragmentActivity
{
    /* (non-Javadoc)
     * @see com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity#createFragment()
     */
    @Override
    protected Fragment createFragment()
    {
        // A fresh fragment with no arguments is returned on each call. Unlike the grid setup
        // fragment, it is given no argument bundle.
        return new UserSpheroidSetupFragment();
    }
}
