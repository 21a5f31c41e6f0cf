/*
 * Loads one track, either a saved track by integer id or an archived track by filename, through a
 * loader, then shows it in a three-page pager: map, details and elevation plot. While no track is
 * loaded, a progress bar stands in for the pager; populateViews switches between the two and sets
 * the action-bar title. The delete, archive, unarchive and reversed-copy menu actions all work on
 * the loaded mTrack and close the activity when they succeed. Archive and unarchive run as further
 * loaders whose Boolean result is handled in onLoadFinished. Edits reported by the details page
 * are passed on to the map page the activity keeps from the pager.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotFragment;
import com.garmin.android.apps.outdoor.fragment.AlertDialog;
import com.garmin.android.apps.outdoor.fragment.ProgressDialog;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.views.widget.CustomViewPager;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

public class TrackDetailsActivity extends Activity implements LoaderManager.LoaderCallbacks<Object>,
		AlertDialog.OnPositiveButtonClickListener, TrackDetailsFragment.TrackDetailsEventListener, GpxHelper.IGpxSharer {

	/**
	 * Loader ids. onCreateLoader builds the track loader for any id other than archive or
	 * unarchive, and onLoadFinished dispatches on loader.getId().
	 */
	static private final int LOADER_TRACK = 0;
	static private final int LOADER_ARCHIVE = 1;
	static private final int LOADER_UNARCHIVE = 2;

	static private final int REQUEST_CODE_COPY = 1000;

	/**
	 * Null until LOADER_TRACK delivers a result, and set back to null when that loader resets.
	 */
	private Track mTrack;

	SectionsPagerAdapter mSectionsPagerAdapter;

	CustomViewPager mViewPager;

	ProgressBar mProgress;
	
	/**
	 * Created anew in each onResume, so it is null until the first resume.
	 */
	private GpxHelper mGpxHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_details_activity);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		// mTrack is still null here, so this first call shows the progress bar and a title taken
		// from the intent.
		populateViews();

		// Once loading finishes, onLoadFinished fills the pager.
		getLoaderManager().initLoader(LOADER_TRACK, null, this);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Passes this activity as the IGpxSharer whose createShareGpx below supplies the track
		// file to share.
		mGpxHelper = new GpxHelper(this, this);
	}
	
	@Override
	public boolean createShareGpx() {
		// Returns the helper's success flag for writing mTrack to a temporary GPX file.
		return GpxHelper.createTempGpxFromTrack(mTrack);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends on which extra launched the activity. With neither trackId nor
		// archivedTrack, this returns false and no menu is shown.
		boolean ret = false;
		final Intent intent = getIntent();
		if (intent.hasExtra("trackId")) {
			// This is called when the activity shows details from saved tracks
			getMenuInflater().inflate(R.menu.saved_track_details, menu);
			MenuItem shareItem = menu.findItem(R.id.menu_item_share);
			// The menu may be created before onResume has built the helper. In that case the share
			// item stays unbound.
			if (mGpxHelper != null) {
				mGpxHelper.bindShareMenu(this, shareItem);
			}
			ret = true;
		} else if (intent.hasExtra("archivedTrack")) {
			// This is called when the activity shows details from archived
			// tracks, so that the user can unarchive the track and add it to
			// the saved track list

			getMenuInflater().inflate(R.menu.archived_track_details, menu);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;

		case R.id.menu_delete:
			// This only asks for confirmation. The deletion itself happens in
			// onPositiveButtonClick when the positive button is pressed.
			if (mTrack != null) {
				AlertDialog.Builder dlgBldr = new AlertDialog.Builder(this);
				dlgBldr.setMessage(getString(R.string.track_delete_confirm, mTrack.getName()));
				dlgBldr.setPositiveButton(R.string.yes);
				dlgBldr.setNegativeButton(R.string.no);
				dlgBldr.show("delete");
			}
			break;

		case R.id.menu_unarchive: {
			ProgressDialog progressDialog = ProgressDialog.create(null);
			progressDialog.show(getFragmentManager(), "progress");
			// The "progress" dialog stays up until onLoadFinished reports the result and finishes
			// the activity.
			getLoaderManager().initLoader(LOADER_UNARCHIVE, null, this);
		}
			break;
			
		case R.id.menu_copy_reversed: {
			Intent intent = new Intent(this, SaveCurrentTrackActivity.class);
			intent.putExtra("track", mTrack);
			// Save mode 1: store a reversed copy
			intent.putExtra("saveMode", 1);
			// onActivityResult closes this screen when the copy returns RESULT_OK.
			startActivityForResult(intent, REQUEST_CODE_COPY);
		}
			break;

		case R.id.menu_archive: {
			ProgressDialog progressDialog = ProgressDialog.create(null);
			progressDialog.show(getFragmentManager(), "progress");
			getLoaderManager().initLoader(LOADER_ARCHIVE, null, this);
		}
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * Every page is built from mTrack, so the adapter is only attached after the track has loaded.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args;

			switch (position) {
			case 0:
				// Keeps a reference to the map page so onTrackDetailsChanged can refresh it. If
				// the pager recreates this page, the field is replaced.
				fragment = mMapFragment = new TrackReviewMapFragment();
				args = new Bundle();
				args.putParcelable("track", mTrack);
				mMapFragment.setArguments(args);
				break;

			case 1:
				TrackDetailsFragment tdf = new TrackDetailsFragment();
				fragment = tdf;
				args = new Bundle();
				args.putParcelable("track", mTrack);
				tdf.setArguments(args);
				tdf.setListener(TrackDetailsActivity.this);
				break;
			case 2:
				String trackName = getIntent().getStringExtra("trackName");
				// Stays -1 unless the intent carries a non-empty trackName, in which case the
				// track's UDB id is used.
				int udbId = -1;
				if (!TextUtils.isEmpty(trackName)) {
					udbId = mTrack.getUdbId();
				}

				ElevationPlotFragment elevationPlotFragment = new ElevationPlotFragment();
				fragment = elevationPlotFragment;
				args = new Bundle();
				args.putInt("plot_view_mode", ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_SAVED_TRACK.ordinal());
				args.putInt("route_track_index", udbId);
				args.putBoolean("embedded", true);
				elevationPlotFragment.setArguments(args);
				break;

			default:
				fragment = new DummySectionFragment();
				args = new Bundle();
				args.putParcelable("track", mTrack);
				// Labels the page with its 1-based position; position 3, for example, shows "4".
				args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
				fragment.setArguments(args);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				title = getString(R.string.track_details_map_title);
				break;
			case 1:
				title = getString(R.string.track_details_title);
				break;
			case 2:
				title = getString(R.string.elevation_plot);
				break;
			default:
				break;
			}

			return title;
		}
	}

	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
			return textView;
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, final Bundle bundle) {
		// The default branch is listed first and covers LOADER_TRACK.
		Loader loader = null;
		switch (id) {
		default:
			final TrackLoader trackLoader = new TrackLoader(this);
			// The two extras are checked independently, so the loader receives whichever of them
			// the intent carries.
			final int trackId = getIntent().getIntExtra("trackId", -1);
			if (trackId != -1) {
				trackLoader.setTrackId(trackId);
			}
			final String filename = getIntent().getStringExtra("archivedTrack");
			if (filename != null) {
				trackLoader.setFilename(filename);
			}
			loader = trackLoader;
			break;
		case LOADER_ARCHIVE:
			loader = new ArchiveTrack(this, mTrack);
			break;
		case LOADER_UNARCHIVE:
			loader = new UnarchiveTrack(this, mTrack);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		boolean success = true;
		switch (loader.getId()) {
		case LOADER_TRACK:
			// A null result means the track could not be loaded. The user is told, and the
			// activity closes.
			mTrack = (Track) data;
			if (mTrack == null) {
				Toast.makeText(this, R.string.track_details_no_track, Toast.LENGTH_LONG).show();
				finish();
			} else {
				mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
				mViewPager.setAdapter(mSectionsPagerAdapter);
				// When opened with ACTION_VIEW, the pager stays on page 0, the map. Otherwise it
				// jumps to page 1, the details.
				if (getIntent().getAction() == null ||
					!getIntent().getAction().equals(Intent.ACTION_VIEW)) {
					// Show the details page unless opened from an implicit intent
					mViewPager.setCurrentItem(1);
				}
				populateViews();
			}
			break;
		case LOADER_ARCHIVE:
		case LOADER_UNARCHIVE:
			// The loader result is unboxed to its Boolean value. The activity finishes on success
			// and on failure alike; a failure also shows a toast.
			success = (Boolean) data;
			if (!success) {
				Toast.makeText(getApplicationContext(),
						loader.getId() == LOADER_ARCHIVE ? R.string.track_archive_error : R.string.track_unarchive_error,
						Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		switch (loader.getId()) {
		case LOADER_TRACK:
			// Clearing the track makes populateViews show the progress bar again.
			mTrack = null;
			populateViews();
			break;
		}
	}

	private void populateViews() {

		if (mTrack == null) {
			mViewPager.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);

			String title = getIntent().getStringExtra("trackName");
			// Falls back to the current-track title when the intent has no name.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.current_track_title);
			}
			getActionBar().setTitle(title);
		} else {
			mViewPager.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			String title = mTrack.getName();
			// An unnamed track gets the same fallback title.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.current_track_title);
			}
			getActionBar().setTitle(title);
		}
	}

	@Override
	public void onPositiveButtonClick(DialogFragment dlg) {
		// The positive button belongs to the delete dialog shown from the menu. The track is
		// deleted, then the activity closes.
		if (mTrack != null) {
			TrackManager.deleteTrack(mTrack);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful reversed copy closes this screen. A cancelled copy returns the user to
		// the track.
		if (requestCode == REQUEST_CODE_COPY && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	/**
	 * Set only when the pager builds page 0, so it can be null here.
	 */
	private TrackReviewMapFragment mMapFragment;

	@Override
	public void onTrackDetailsChanged() {
		// If the map page has not been built yet, the change is not forwarded.
		if (mMapFragment != null) {
			mMapFragment.updateTrack(false);
		}
	}
}
