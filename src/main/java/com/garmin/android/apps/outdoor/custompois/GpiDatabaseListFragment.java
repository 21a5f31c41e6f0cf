/*
 * Lists GPI databases, or the categories of one database, and sends each tap to the next screen.
 * The parent database comes from the host intent's "gpi_database" extra, and a missing extra marks
 * the root list. onCreate sets the title, parent and reference position before the base class
 * runs. createAdapter builds the list with an "all" top item. performSearch asks the native
 * manager for databases or categories. itemClicked opens a points, routes or deeper database
 * screen, and passes the chosen result on as that screen's "gpi_database".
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

public class GpiDatabaseListFragment extends SearchResultFragment<SearchResult> implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {
	/**
	 * Kept so itemClicked can compare a tapped result against the adapter's top item.
	 */
	private GpiAdapter mAdapter;
	private SearchNearHelper mSearchNearHelper;

    private SemiCirclePosition mPosition;
    private SearchResult mParentDatabase;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		// A null parent means the root list of databases; a non-null one means the categories of
		// that database.
		mParentDatabase = (SearchResult) getActivity().getIntent().getParcelableExtra("gpi_database");
		if (mParentDatabase == null) {
		    //we are in no database menu
	        getActivity().setTitle(getString(R.string.title_select_gpi_extra));
		} else {
		    getActivity().setTitle(getString(R.string.title_select_gpi_category));
		}
		mSearchNearHelper = new SearchNearHelper(getArguments());
		// Computed once here; createAdapter reads it only when a search-near reference location is
		// set.
		mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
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
        if (mParentDatabase == null) {
            mAdapter.setTopItem(getString(R.string.all_gpi_extras));
        } else {
            mAdapter.setTopItem(getString(R.string.all_gpi_categories));
        }

        // With a search-near reference, distances use that fixed position; otherwise this fragment
        // is handed to the adapter as its location propagator.
        if (mSearchNearHelper.isReferenceLocationSet()) {
            mAdapter.setReferenceLocation(mPosition.toLocation());
        } else {
            mAdapter.setLocationPropagator(this);
        }

        return mAdapter;
    }

    @Override
    public void performSearch(String query) {
        initialize();

        // start new search
        if (mTask != null) {
            mTask.cancel(true);
        }
        // With a parent, the query goes to a category search within that database; at the root it
        // goes to a database search.
        if (mParentDatabase != null) {
            mTask = CustomPoisManager.findGpiCategories(mParentDatabase, query, mListener);
        } else {
            mTask = CustomPoisManager.findGpiDatabases(query, mListener);
        }

        mTask.execute();
    }

    @Override
    public void itemClicked(SearchResult result) {
        // Identity comparison against the adapter's top item, which stands for every entry in this
        // list.
        if (result == mAdapter.getTopItem()) {
            // All extras
            Intent intent = new Intent(getActivity(), GpiPointActivity.class);
            // At the root no parent extra is added, so GpiPointListFragment reads a null parent
            // category.
            if (mParentDatabase != null) {
                //only add GPI extra if not null
                intent.putExtra("gpi_database", mParentDatabase);
            }
            startActivity(intent);
        } else if (getActivity().getIntent().getBooleanExtra("check_gpi_routes", false) 
                && CustomPoisManager.hasGpiRoutes(result)) {
            // Gpi database selected, which contains routes. Show routes list
            Intent intent = new Intent(getActivity(), GpiRouteActivity.class);
            // This branch applies only when this screen's own intent carries the flag. For
            // example, the categories screen opened from the root has it, so a category there that
            // has routes opens the route list.
            intent.putExtra("gpi_database", result);
            startActivity(intent);
        } else if (result.getAttributes().getBoolean("has_categories")) {
            // Gpi database selected, show list of database categories
            Intent intent = new Intent(getActivity(), GpiDatabaseActivity.class);
            intent.putExtra("gpi_database", result);
            if (mParentDatabase == null) {
                // Only set the "check routes" flag if we're at the root. Otherwise tapping the category of a
                // database that contained routes would bring you to the route selection screen again.
                intent.putExtra("check_gpi_routes", true);
            }
            startActivity(intent);
        } else {
            // Gpi category selected, show list of points
            Intent intent = new Intent(getActivity(), GpiPointActivity.class);
            intent.putExtra("gpi_database", result);
            startActivity(intent);
        }
    }
}
