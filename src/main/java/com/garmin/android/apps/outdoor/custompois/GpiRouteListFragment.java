/*
 * Lists the GPI routes found in a parent database that arrives in the launching intent under
 * "gpi_database". Results are ordered around a position chosen by SearchNearHelper. onCreate
 * stores the database, helper and position. createAdapter and performSearch then read them to
 * build the list and run the search. A click opens either the chosen route or the database's full
 * point view.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.GpiAdapter;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.CustomPoisManager;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class GpiRouteListFragment extends SearchResultFragment<SearchResult> implements
		SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {

	private SearchResult mParentDatabase;
	private SemiCirclePosition mPosition;
	private SearchNearHelper mSearchNearHelper;
   private GpiAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are filled before super.onCreate, so they already exist when the
		// superclass's creation step runs.
		mParentDatabase = getActivity().getIntent().getParcelableExtra("gpi_database");
		mSearchNearHelper = new SearchNearHelper(getArguments());
		mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
		getActivity().setTitle(getString(R.string.title_select_gpi_route));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOnSelectedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public SearchResultAdapter<SearchResult> createAdapter() {
		mAdapter = new GpiAdapter(getActivity());
		mAdapter.setBottomItem(getString(R.string.all_gpi_pois));
      // With a reference location set, distances are measured from the fixed search position;
      // otherwise this fragment is handed to the adapter as its location source.
      if (mSearchNearHelper.isReferenceLocationSet()) {
         mAdapter.setReferenceLocation(mPosition.toLocation());
      } else {
         mAdapter.setLocationPropagator(this);
      }
      return mAdapter;
	}

	@Override
	public void performSearch(String search) {
		// The previous task is cancelled before a new one starts, so an older query can't keep
		// running alongside the current one.
		initialize(); // Always reset the result before searching.

		if (mTask != null) {
			mTask.cancel(true);
		}

		mTask = CustomPoisManager.findGpiRoutes(mParentDatabase, mPosition, search, mListener);
		mTask.execute();
	}

	@Override
	public void itemClicked(SearchResult item) {
		// An identity check on the adapter's bottom item separates the "all POIs" entry from real
		// routes. A database flagged "has_categories" opens its category view; any other opens its
		// point list.
		if (item == mAdapter.getBottomItem()) {
			if (mParentDatabase.getAttributes().getBoolean("has_categories")) {
				Intent intent = new Intent(getActivity(), GpiDatabaseActivity.class);
				intent.putExtra("gpi_database", mParentDatabase);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), GpiPointActivity.class);
				intent.putExtra("gpi_database", mParentDatabase);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(getActivity(), GpiRouteDetailActivity.class);
			// GpiRouteMapFragment reads the route back under this same "gpi_route" key.
			intent.putExtra("gpi_route", item);
			startActivity(intent);
		}
	}
}
