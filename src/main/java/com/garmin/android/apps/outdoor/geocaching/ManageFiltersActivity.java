/*
 * Hosts a ManageFiltersFragment and passes the launching intent's extras to it as its arguments.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class ManageFiltersActivity extends AbstractFragmentActivity {
	@Override
	protected Fragment createFragment() {
		ManageFiltersFragment f = new ManageFiltersFragment();
		f.setArguments(getIntent().getExtras());
		return f;
	}
}
