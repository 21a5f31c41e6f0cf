/*
 * Hosts a WaypointProjectionFragment, passing the launching intent's extras in as its arguments.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class WaypointProjectionActivity extends AbstractFragmentActivity {

	@Override
	protected Fragment createFragment() {
        WaypointProjectionFragment fragment = new WaypointProjectionFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
	}

}
