/*
 * Hosts a GeocacheFilterFragment, passing the intent extras as its arguments, and lets that
 * fragment decide whether Back or Up may close the screen.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Fragment;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class GeocacheFilterActivity extends AbstractFragmentActivity {
    public static final String EXTRAS_CREATE_EDIT      = "geocache_filter_create_edit";
    public static final String EXTRAS_GEOCACHE_FILTER  = "geocache_filter";
    public static final String EXTRAS_EDIT_NAME_RESULT = "geocache_filter_edit_name_result";
    public static final String EXTRAS_EDIT_NAME        = "geocache_filter_edit_name";
	
	@Override
	protected Fragment createFragment() {
		GeocacheFilterFragment fragment = new GeocacheFilterFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	public void onBackPressed() {
		// The screen closes only when the fragment's onBackPressed returns true; false keeps it
		// open.
		if(((GeocacheFilterFragment) getCurrentFragment()).onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up goes through the same Back check, and false is returned rather than marking
				// the item handled.
				onBackPressed();
				return false;
		}

		return super.onOptionsItemSelected(item);
	}
}
