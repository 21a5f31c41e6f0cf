/*
 * Hosts a WaypointListFragment whose arguments are the launching intent's extras. It also sends
 * the search key to that fragment's search view.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;
import android.app.FragmentManager;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class WaypointManagerActivity extends AbstractFragmentActivity {
	@Override
	protected Fragment createFragment() {
		final WaypointListFragment fragment = new WaypointListFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
	@Override
	public boolean onSearchRequested() {
		
		final FragmentManager fm = getFragmentManager();
		final Fragment fragment = fm.findFragmentById(R.id.container);
		boolean doSearch = false;
		
		// When the list fragment fills the container, it takes the search and false is returned.
		// Any other fragment makes the method return true.
		if (fragment instanceof WaypointListFragment) {
			((WaypointListFragment)fragment).startSearch();
		} else {
			doSearch = true;
		}
		
		return doSearch;
	}
}
