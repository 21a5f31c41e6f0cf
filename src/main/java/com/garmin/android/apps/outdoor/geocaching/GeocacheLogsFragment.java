/*
 * Shows a geocache's logs. onCreate reads the details, log array and search result from the
 * fragment arguments. onCreateView inflates the container and hands the logs to
 * GeocacheLogDetailsHelper, then shows or hides the empty-state text. The menu and activity-result
 * callbacks do nothing.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.SearchResult;

public class GeocacheLogsFragment extends Fragment {

	private GeocacheDetails mGeocacheDetails;
	private GeocacheLog[] mGeocacheLogs;

	private SearchResult mSearchResult;
	
	private ViewGroup mLogs;
	private TextView mEmptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments must be set before onCreate, since getArguments() is used without a null
		// check.
		mGeocacheDetails = (GeocacheDetails) getArguments().getParcelable("extras_geocache_details");
		
		Parcelable[] parcelables = getArguments().getParcelableArray("extras_geocache_logs");
		// A missing array counts as zero logs, so mGeocacheLogs is never null; populateDetails
		// relies on this when it reads its length.
		int logCount = (parcelables == null) ? 0 : parcelables.length;
		mGeocacheLogs = new GeocacheLog[logCount];
		for (int i = 0; i < logCount; i++) {
			// Each element is cast, so an element that is not a GeocacheLog throws
			// ClassCastException.
			mGeocacheLogs[i] = (GeocacheLog) parcelables[i];
		}
		
		mSearchResult = SearchResult.getFromBundle(getArguments());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.geocache_logs_fragment, container, false);
		
		mLogs = (ViewGroup) root.findViewById(R.id.geocache_log_details_layout);
		mEmptyText = (TextView) root.findViewById(R.id.empty_text);
		
		// Always forces repopulation, because the views were just inflated.
		populateDetails();
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves menu items to other handlers.
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private void populateDetails() {
		populateDetails(true);
	}
	
	private void populateDetails(boolean forceRepopulate) {
		// Without details or a search result nothing is filled in, and the empty text keeps the
		// visibility set in the layout.
		if (mGeocacheDetails != null && mSearchResult != null) {
			Activity activity = getActivity();
			// With forceRepopulate false, a layout that already holds logs is left as it is.
			if (!GeocacheLogDetailsHelper.isLayoutPopulatedWithLogs(mLogs) || forceRepopulate) {
				GeocacheLogDetailsHelper.populateLayout(activity, mLogs, mSearchResult, mGeocacheLogs);
			}

			// INVISIBLE keeps the empty text's space in the layout, unlike GONE.
			mEmptyText.setVisibility((mGeocacheLogs.length == 0) ? View.VISIBLE : View.INVISIBLE);

		}
	}
	
	
}
