/*
 * Hosts the waypoint averaging screen by creating an AveragingProcessFragment that receives the
 * launching intent's extras as its arguments.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Activity for the Waypoint Averaging Process feature.
 */
public class AveragingProcessActivity extends AbstractFragmentActivity {

	@Override
	protected Fragment createFragment() {
		Fragment frag = new AveragingProcessFragment();
		frag.setArguments(getIntent().getExtras());
		return frag;
	}

}
