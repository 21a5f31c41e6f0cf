/*
 * Hosts AreaResultFragment and hands it this activity's intent extras as arguments, so it can read
 * the computed area.
 */
package com.garmin.android.apps.outdoor.areacalculation;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class AreaResultActivity extends AbstractFragmentActivity {

	@Override
	protected Fragment createFragment() {
		Fragment fragment = new AreaResultFragment();
		fragment.setArguments(getIntent().getExtras());
		
		return fragment;
	}

}
