/*
 * Hosts the waypoint icon selection screen by supplying a new IconSelectionFragment as the
 * activity's fragment.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Hosts the waypoint icon selection fragment.
 */
public class IconSelectionActivity extends AbstractFragmentActivity {

	@Override
	protected Fragment createFragment() {
        return new IconSelectionFragment();
	}

}
