package com.garmin.android.apps.outdoor.recents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.RecentsManager;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * Lists recent finds and acts as its own selection listener. Under ACTION_PICK the chosen recent
 * is confirmed through a map pick and returned to the caller.
 */
public class RecentFindsListFragment extends SearchResultFragment<SearchResult> implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {

    /**
     * Request code for the map pick started from itemClicked. It is answered in onActivityResult.
     */
    private static final int REQ_CODE_RECENT_PICK = 1001;

    private String mAction;

    private SemiCirclePosition mPosition; 

    private SearchNearHelper mSearchNearHelper;

    private SearchResult mActiveItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A retained instance keeps mAction, mPosition and mActiveItem across configuration
        // changes, and onCreate is not run again when the activity is recreated.
        setRetainInstance(true);

        // transform the arguments into search near target
        mSearchNearHelper = new SearchNearHelper(getArguments());
        // createAdapter reads both mSearchNearHelper and mPosition, so they are set before
        // super.onCreate runs.
        mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());

        // if the intent was provided with an action, save it for later
        mAction = getActivity().getIntent().getAction();
        // Only pick and view launches get the selection title. Any other action, or none, leaves
        // the activity title as it was.
        if (Intent.ACTION_PICK.equals(mAction) || Intent.ACTION_VIEW.equals(mAction)) {
            getActivity().setTitle(getString(R.string.title_select_recent));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set once the view exists so list clicks reach itemClicked.
        setOnSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Searching on every resume refreshes the list with recents that changed while the
        // fragment was not showing.
        performSearch();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.recents, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_clear_list:
                RecentsManager.clearRecents();
                // Re-run the search so the cleared list shows at once.
                performSearch();
                break;
            default:
                // Returning false lets the activity or other fragments handle the item.
                itemHandled = false;
                break;
        }
        return itemHandled;
    }
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        // The search-near helper sees every result first. Only results it does not consume reach
        // the switch below, so REQ_CODE_RECENT_PICK must not match a request code the helper
        // handles.
        if (mSearchNearHelper.onActivityResult(reqCode, resultCode, data)) {
            updateSearchNearDisplay();
        } else {
            switch (reqCode) {
                case REQ_CODE_RECENT_PICK:
                {
                    // Any result code other than RESULT_OK leaves the list open and sets no
                    // result.
                    if (resultCode == Activity.RESULT_OK) {
                        // mActiveItem was stored by itemClicked just before the pick was launched.
                        // The retained instance keeps it across a configuration change while the
                        // pick screen is open.
                        Place place = Place.getFromIntent(data);

                        // possible user actually decided to choose a different location to measure distance from
                        if (mActiveItem.getLat() != place.getLat() || mActiveItem.getLon() != place.getLon()) {
                            // TODO - handle distance to different waypoint
                        } else {
                            // the user ended up choosing the same location so just continue
                        }

                        // the overall request has been satisfied so set the result and finish
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                    break;
                }
            }
        }
    }

    private void updateSearchNearDisplay() {
        Activity activity = getActivity();

        // update the subtitle with the appropriate search near text
        String title = mSearchNearHelper.getNearText(activity);
        activity.getActionBar().setSubtitle(title);
    }

    @Override
    public SearchResultAdapter<SearchResult> createAdapter() {
        SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<SearchResult>(getActivity());
        // With a reference location set, distances are measured from the fixed mPosition.
        // Otherwise this fragment is passed as the location propagator.
        if (mSearchNearHelper.isReferenceLocationSet()) {
            adapter.setReferenceLocation(mPosition.toLocation());
        } else {
            adapter.setLocationPropagator(this);
        }
        return adapter;
    }

    private void performSearch() {
        // always execute the task since this only searches the recents
        performSearch(getSearchString());
    }

    @Override
    public void performSearch(String searchTerm)
    {
        initialize();

        // cannot have two tasks running at once
        if (mTask != null) {
            // Only one search may run at a time. The previous task is cancelled before mTask is
            // replaced, so its results do not mix with the new ones.
            mTask.cancel(true);
        }

        // use recents manager
        mTask = RecentsManager.findRecents(searchTerm, mListener);
        mTask.execute();
    }

    @Override
    public void itemClicked(SearchResult item) {
        // check to see if this should return some value
        if (Intent.ACTION_PICK.equals(mAction)) {
            // Kept for onActivityResult, which compares it with the picked place.
            mActiveItem = item;

            MapActivitiesHelper.pickLocation(this, REQ_CODE_RECENT_PICK, item);

            // TODO - need a way to measure distance to selected recent
        } else {
            // Every action other than pick, including view and no action, opens the place details.
            LocationReviewManager.showPlace(getActivity(), item);
        }
    }

}
