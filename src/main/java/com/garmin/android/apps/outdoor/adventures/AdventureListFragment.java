/*
 * Searches adventures by name near a position chosen through SearchNearHelper and lists them with
 * AdventureAdapter. The fragment registers itself as its own selection listener. When the screen
 * was opened with ACTION_PICK, a chosen result is returned to the caller; otherwise the
 * adventure's details are shown.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.AdventureAdapter;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.SearchResult;

public class AdventureListFragment extends SearchResultFragment<SearchResult> implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {

    private SearchNearHelper mSearchNearHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setRetainInstance(true);

        // Search Near Helper
        mSearchNearHelper = new SearchNearHelper(getArguments());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after the view exists, so that item clicks reach itemClicked.
        setOnSelectedListener(this);
    }

    @Override
    public SearchResultAdapter<SearchResult> createAdapter() {
        final SearchResultAdapter<SearchResult> adapter = new AdventureAdapter(getActivity());

        // Create a helper to handle all search near options and preferences
        mSearchNearHelper.setupSearchResultAdapter(adapter, this);

        return adapter;
    }

    @Override
    public void performSearch(String name) {
        // initialize() is called before each new search task is created and assigned to mTask.
        initialize();

        // The search position depends on the search-near option; mListener, from the base class,
        // receives the results.
        mTask = SearchManager.findAdventures(name,
                mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity()), mListener);
        mTask.execute();
    }

    public void startSearch() {
    }

    @Override
    public void itemClicked(SearchResult result) {
        // If we are picking an adventure, then simply return the
        // selected result and exit.
        if(getActivity().getIntent().getAction().equals(Intent.ACTION_PICK)) {
            final Intent intent = new Intent();
            result.attachToIntent(intent);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            // Otherwise opens the adventure's details screen.
            LocationReviewManager.showDetails(getActivity(), result, null);
        }
    }
}
