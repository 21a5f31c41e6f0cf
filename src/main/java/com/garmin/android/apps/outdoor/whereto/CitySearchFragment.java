/*
 * Searches for cities around a position that is worked out from the search-near options in the
 * fragment arguments. The helper and position are set up before super.onCreate, and createAdapter
 * uses the helper to configure the result list. An empty query lists the nearest cities, and text
 * searches cities by name near that position.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.os.Bundle;
import android.text.TextUtils;

import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * This class is a search view for looking for cities
 */
public class CitySearchFragment extends SearchResultFragment<SearchResult> {
	private SemiCirclePosition mPosn;
	private SearchNearHelper mSearchNearHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSearchNearHelper = new SearchNearHelper(getArguments());
		// The position is computed once, and every later search reuses it.
		mPosn = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public SearchResultAdapter<SearchResult> createAdapter() {
		SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<SearchResult>(getActivity());
		mSearchNearHelper.setupSearchResultAdapter(adapter, this);
		return adapter;
	}

	@Override
	public void performSearch(String search) {
		initialize();
		
		// Null or empty text lists the nearest cities to the position, while any text runs a name
		// search.
		if (TextUtils.isEmpty(search)) {
			mTask = SearchManager.findNearestCityPointsSearch(
					50, search, mPosn, 0, null, 0, mListener);
		} else {
			mTask = SearchManager.findCityPointsTask(50, search, null, mPosn, 0, mListener);
		}
		mTask.execute();
	}
	
	
	/**
	 * Reruns the search with whatever text is currently in the box.
	 */
	public void startSearch() {
		performSearch(getSearchString());
	}
}
