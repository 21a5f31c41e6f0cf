/*
 * Map fragment that shows one place as its only scan point, with a Go button and a share menu
 * item. onCreate takes the place from the arguments through setPlaceInternal, which resets the
 * scan list to that place. onActivityCreated moves the map to the place and applies any zoom
 * attribute, and populatePlace fills the info bubble. Go clicks go to the host activity, and
 * bubble clicks open the details screen. Sharing writes a temporary GPX file of the place.
 */
package com.garmin.android.apps.outdoor.review;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.map.BrowseMapFragment;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;

import java.util.ArrayList;

public class LocationReviewFragment extends BrowseMapFragment implements View.OnClickListener, GpxHelper.IGpxSharer
{
    /**
     * Place attribute key for a zoom level, read as an int in onActivityCreated.
     */
    public static final String ATTR_ZOOMLEVEL = "zoom";

    protected Place mPlace;
    /**
     * The host activity must implement this interface; onAttach casts to it and throws
     * ClassCastException otherwise.
     */
    private LocationDetailsFragmentListener mListener;
    private ShareActionProvider mShareActionProvider;

    /**
     * Created only in onResume, so it is null until the first resume.
     */
    private GpxHelper mGpxHelper;

    public interface LocationDetailsFragmentListener
    {
        public void onGoClick(Place place);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mListener = (LocationDetailsFragmentListener) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        setPlaceInternal(Place.getFromBundle(bundle));

        setHasOptionsMenu( true );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate( R.menu.location_review, menu );
        MenuItem shareItem = menu.findItem( R.id.menu_item_share );
        // If the menu is created before the first onResume, the share item is left unbound.
        if (mGpxHelper != null)
            mShareActionProvider = mGpxHelper.bindShareMenu( getActivity(), shareItem );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // The base class's action button is repurposed as the Go button, with clicks handled by
        // onClick here.
        mActionButton.setVisibility( View.VISIBLE );
        mActionButton.setText( R.string.btn_go);
        mActionButton.setOnClickListener( this );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Both the map view and a place are needed; without either the map is left where it is.
        if (mMapActivity.getMapView() != null && mPlace != null)
        {
            // See if the place contains a recommended zoom level
            updateScanResults();
            mMapActivity.getMapView().reviewPoint(mPlace);
            if (mPlace.getAttributes().containsKey(ATTR_ZOOMLEVEL))
            {
                int zoomLevel = mPlace.getAttributes().getInt(ATTR_ZOOMLEVEL);
                // Each zoom level halves the scale. For example, zoom 1 gives 50000 m per pixel
                // and zoom 3 gives 50000 / 4 = 12500.
                float meters = (float) (50000f / Math.pow(2, zoomLevel - 1));
                mMapActivity.getMapView().setMetersPerPixel(meters, true);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        populatePlace();
        // A new helper is made on each resume, replacing the earlier one.
        mGpxHelper = new GpxHelper(this, getActivity());
    }

    public void setPlace(Place place)
    {
        setPlaceInternal(place);
        populatePlace();
    }

    /**
     * Updates only the model, not the views, so it is safe to call from onCreate. The scan list
     * ends up holding just this place, selected at index 0.
     */
    protected void setPlaceInternal(Place place)
    {
        mPlace = place;
        mScanPoints.clear();
        mScanPoints.add( mPlace );
        mSelectedScanPointIndex = 0;
    }

    /**
     * Provide the details for a search result
     */
    public void populatePlace()
    {
        // Skipped until the fragment is attached and the bubble view exists; onResume and setPlace
        // both call this.
        if (mPlace != null && getActivity() != null && mScanPointBubble != null)
        {
            ArrayList<SearchResult> scanResults = new ArrayList<SearchResult>(1);
            // The selected scan point must be a SearchResult for this cast to succeed.
            scanResults.add((SearchResult)mScanPoints.get(mSelectedScanPointIndex));

            SearchResultAdapter<SearchResult> scanResultAdapter = new SearchResultAdapter<SearchResult>(mMapActivity, scanResults);
            mScanPointBubble.setAdapter(scanResultAdapter);
            scanResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick( View view )
    {
        if ( view == mActionButton )
        {
            // The host decides what Go does; LocationReviewActivity starts navigation to the
            // place.
            mListener.onGoClick(mPlace);
        }
        else if (view == mScanPointBubble) {
            // The bubble opens the details screen that LocationReviewManager picks for the place,
            // passing the current search-near location along.
            LocationReviewManager.showDetails(mMapActivity, mPlace, mSearchNearHelper.getSearchNearLocation());
        }
        else
        {
            super.onClick(view);
        }
    }

    @Override
    public boolean createShareGpx()
    {
        // Returns GpxHelper's result for writing the current place to a temporary GPX file for
        // sharing.
        return GpxHelper.createTempGpx( getActivity(), mPlace );
    }
}
