/*
 * Activity that hosts a GeocacheLoggingFragment and passes its launching intent's extras to that
 * fragment as arguments.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Hosts a {@link GeocacheLoggingFragment}
 */
public class GeocacheLoggingActivity extends AbstractFragmentActivity {

	public static final int REQUEST_CODE = 1;
	
	@Override
	protected Fragment createFragment() {
		GeocacheLoggingFragment frag = new GeocacheLoggingFragment();
		frag.setArguments(getIntent().getExtras());
		return frag;
	}
	
}
