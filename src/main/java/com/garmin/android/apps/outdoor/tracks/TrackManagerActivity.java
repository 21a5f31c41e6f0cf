package com.garmin.android.apps.outdoor.tracks;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.views.widget.CustomViewPager;

/**
 * The track manager: page 0 lists the saved tracks (with the current track as its header), page 1
 * the archived tracks. Launched with TrackListFragment.ARG_FLOG_IDX it lists only the tracks of that
 * imported file, and the archive page is left out. The launch intent is kept, since the list hands
 * its action on to the details screen.
 */
public class TrackManagerActivity extends Activity {

	private CustomViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!GarminOsService.ensureGarminOsAvailable(this)) {
			return;
		}

		setContentView(R.layout.track_manager);

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getFragmentManager()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The list enables the home button; it closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isFiltered() {
		return getIntent().getIntExtra(TrackListFragment.ARG_FLOG_IDX, -1) >= 0;
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				// The list reads the flog index and the search-near options from its arguments.
				fragment = new TrackListFragment();
				fragment.setArguments(getIntent().getExtras());
			} else {
				fragment = new ArchivedTracksFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return isFiltered() ? 1 : 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.saved_tracks_title : R.string.archived_tracks_title);
		}
	}
}
