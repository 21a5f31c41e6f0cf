/*
 * Hosts the man-overboard screen in a single fragment and, when the user presses back, deletes the
 * waypoint that screen stored before leaving.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class ManOverboardActivity extends AbstractFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new ManOverboardFragment();
	}

	@Override
	public void onBackPressed() {
		ManOverboardFragment frag = (ManOverboardFragment) getCurrentFragment();
		frag.cancelSave();
		super.onBackPressed();
	}

}
