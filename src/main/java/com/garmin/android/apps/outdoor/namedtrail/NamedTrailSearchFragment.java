/*
 * Search result fragment listing named trails near a position chosen by a SearchNearHelper built
 * from the arguments. The helper and position are resolved in onCreate before the base class runs.
 * Results show distances from a fixed reference location when one is set, otherwise from locations
 * this fragment propagates. Each search replaces mTask with a new named-trail search reporting to
 * mListener.
 */
package com.garmin.android.apps.outdoor.namedtrail;

import android.app.Activity;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class NamedTrailSearchFragment extends SearchResultFragment<SearchResult>{

    public static final String POSITION_ARG = "position";

    private SemiCirclePosition mPosition;
    private SearchNearHelper mSearchNearHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper and position are set before super.onCreate so createAdapter, which reads
        // mSearchNearHelper without a null check, finds them ready.
        Bundle data = getArguments();
        Activity activity = getActivity();
        mSearchNearHelper = new SearchNearHelper(data);
        mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(activity);
        setQueryAsTyped(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public SearchResultAdapter<SearchResult> createAdapter() {
        SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<SearchResult>(getActivity());

        // A set reference gives fixed distances; otherwise the adapter follows locations
        // propagated by this fragment.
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

        // Without a position no task starts; the empty view shows a waiting message until a later
        // search finds a position.
        if (mPosition == null) {
            mEmpty.setText(R.string.waiting_for_location);
        } else {
            mTask = SearchManager.findNamedTrailSearch(50, query, mPosition, mListener);
            mTask.execute();
        }
    }

}
