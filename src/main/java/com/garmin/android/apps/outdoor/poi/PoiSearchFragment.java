package com.garmin.android.apps.outdoor.poi;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.MdbTypeFilterList;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.search.GmapConstants;

import java.util.ArrayList;

/**
 * Nearest-POI search list. It waits for a location update when the search-near option gives no
 * position.
 */
public class PoiSearchFragment extends SearchResultFragment<SearchResult> implements LocationListener {
	// Values associated with a marine poi or marine poi service search. These
	// types of searches have a filter mask associated with them. 
	private final int NO_MARINE_POI_FILTER = 0;
	/**
	 * 0 means no marine mask. Only a marine services search changes it.
	 */
	private int mMarinePoiMask = 0;
	
	// The POI category for the PoiSearchActivity.
	private SearchManager.SearchCategory mCategory;
	// The POI subcategory for the PoiSearchActivity.
	private SearchManager.SubCategory mSubCategory;
	
	// The POI Filter for the search. This is set by extras passed in to the
	// activity if a filter for the activity already exists. Otherwise, this
	// filter is created from the SearchCategory and SubCategory.
	private MdbTypeFilter mFilter;
	// The filter is added to this list for the search call.
	private MdbTypeFilterList mFilterList;
	
	// The search near helper handles the searchNear option chosen by the user
	// on the search screen.
	private SearchNearHelper mSearchNearHelper;
	
	// If position is present, it was determined from the search near option.
	// Otherwise, it is null and will be set from a location update.
	private SemiCirclePosition mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Bundle extras = getArguments();
		MdbTypeFilter supportedFilter = extras.getParcelable("filter");
		Activity activity = getActivity();
		// A passed "filter" extra takes precedence; mCategory and mSubCategory then stay null, so
		// the marine case below never applies.
		if (supportedFilter == null) {
	        int categoryIndex = extras.getInt("category", -1);
	        if(categoryIndex != -1) {
	            mCategory = SearchManager.SearchCategory.values()[categoryIndex];
	        } else {
	            mCategory = null;
	        }
	        int subCategoryIndex = extras.getInt("subcategory", -1);
	        if(subCategoryIndex != -1) {
	            mSubCategory = SearchManager.SubCategory.values()[subCategoryIndex];
	        } else {
	            mSubCategory = null;
	        }
	        
	        // Create a filter for nearest point searching.
	        mFilter = new MdbTypeFilter(GmapConstants.getFilterForSearchType(mCategory, mSubCategory), 50);
		} else {
		    // Use the supported filter that was passed via an extra. This
		    // filter is used when performing the search.
		    mFilter = supportedFilter;
		}
		
		// Initialize the filter list for the search call.
		ArrayList<MdbTypeFilter> filters = new ArrayList<MdbTypeFilter>(1);
		filters.add(mFilter);
		mFilterList = new MdbTypeFilterList(filters);
		
		// The extras are passed through the search near helper to determine the
		// search near position for the nearest search.
		mSearchNearHelper = new SearchNearHelper(extras);
		// Null when the search-near option gives no position; the first location update then
		// supplies it.
		mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(activity);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // The search near helper might know a reference location already. If it
        // does not, position updates must be pulled from the location propagator
        // before a search can be performed.
        if(mPosition == null) {
            // Updates are requested only without a position, but onPause removes them in every
            // case.
            mLocPropagatorHelper.requestLocationUpdates(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocPropagatorHelper.removeUpdates(this);
    }

	@Override
	public SearchResultAdapter<SearchResult> createAdapter() {
		SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<SearchResult>(getActivity());
		// Pass the appropriate location or location propagator to the adapter
		// for updating its view as the distance becomes known.
		if(mSearchNearHelper.isReferenceLocationSet()) {
			adapter.setReferenceLocation(mPosition.toLocation());
		} else {
			adapter.setLocationPropagator(this);
		}
		
		return adapter;
	}

	@Override
	public void performSearch(String query) {
		// Runs before the position check, so the list is reset even while waiting for a location.
		initialize();

		// Without a position the search waits for a location update.
		if(mPosition == null) {
			mEmpty.setText(R.string.waiting_for_location);
		} else {
		    // A search for marine services must be handled specially.
		    if (mCategory == SearchManager.SearchCategory.SRCH_CAT_MARINE_SERVICES) {
		        // grab the mdbSubType to be used as a mask for the filter.
		        mMarinePoiMask = GmapConstants.getFilterForSearchType(mCategory, mSubCategory)
		                .get(String.valueOf(18)).getSubtype();
		        
		        // set the the filter to all marine points now since the search
		        // will filter based on the mask.
		        mFilter = new MdbTypeFilter(
		                GmapConstants.getFilterForSearchType(
		                        mCategory, SearchManager.SubCategory.SRCH_MARINE_SERVICES_SUBCAT_ALL), 50);
		        
		        // update the filter list to contain the mdb type Filter.
		        ArrayList<MdbTypeFilter> filters = new ArrayList<MdbTypeFilter>(1);
		        filters.add(mFilter);
		        mFilterList = new MdbTypeFilterList(filters);
		    }
		    
			// The first search after a location fix passes an empty query.
			mTask = SearchManager.nearestPointsSearch(50,
					                                  mFilterList,
					                                  query,
					                                  mPosition,
					          					      mMarinePoiMask,
					                                  mListener);
			mTask.execute();
		}
	}

	@Override
	public String getHintText() {
		return getString(R.string.poi_search_hint);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first non-null location fixes the position. Updates then stop, so later movement
		// does not re-run the search.
		if(location != null) {
			mPosition = new SemiCirclePosition(location);
			// Stop listening for location updates.
			mLocPropagatorHelper.removeUpdates(this);
			// Initialize the adapter and search.
			performSearch("");
		}
	}
	
	// Unused methods from the LocationListener interface.
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
