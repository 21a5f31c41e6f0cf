/*
 * Lists GPI points under the parent passed in the host intent's "gpi_database" extra and opens a
 * tapped point's place review. That extra is null when the list is opened from the root "all"
 * entry. The search-near position is worked out once in onCreate and is used for adapter distances
 * and as the search position.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.os.Bundle;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.gal.jni.CustomPoisManager;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class GpiPointListFragment extends SearchResultFragment<SearchResult> implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {
	private SearchNearHelper mSearchNearHelper;

    private SemiCirclePosition mPosition;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		mSearchNearHelper = new SearchNearHelper(getArguments());
		// Computed before super.onCreate and reused in createAdapter and performSearch.
		mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
		getActivity().setTitle(getString(R.string.title_select_gpi_point));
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
        SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<SearchResult>(getActivity());

        // When set, a fixed reference position drives the distances; otherwise the fragment feeds
        // locations to the adapter.
        if (mSearchNearHelper.isReferenceLocationSet()) {
            adapter.setReferenceLocation(mPosition.toLocation());
        } else {
            adapter.setLocationPropagator(this);
        }

        return adapter;
    }

    @Override
    public void performSearch(String query) {
        initialize();
        
        // start new search
        if (mTask != null) {
            mTask.cancel(true);
        }

        // Read on each search rather than cached; null when the list was opened from the root
        // database screen.
        SearchResult parentCategory = (SearchResult)getActivity().getIntent().getParcelableExtra("gpi_database");
        // Unlike the database list, the point search also takes the search-near position.
        mTask = CustomPoisManager.findGpiPoints(parentCategory, mPosition, query, mListener);
        mTask.execute();
    }

    @Override
    public void itemClicked(SearchResult result) {
        // GPI point, show review
        LocationReviewManager.showPlace(getActivity(), result);
    }
}
