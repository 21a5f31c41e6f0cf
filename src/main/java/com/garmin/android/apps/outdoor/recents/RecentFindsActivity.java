/*
 * Hosts a recent-finds list fragment with auto search turned off, and hands it the launching
 * intent's extras as its arguments.
 */
package com.garmin.android.apps.outdoor.recents;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class RecentFindsActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        RecentFindsListFragment fragment = new RecentFindsListFragment();
        fragment.setAutoSearch(false);
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

}
