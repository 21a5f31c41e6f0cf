package com.garmin.android.apps.outdoor.geocaching;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Loader;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.views.widget.CustomViewPager;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.LocationPropagatorHelper;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.jni.GeocacheManager;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a four-page pager (0 map, 1 details, 2 logs, 3 photos) for one geocache, loads the
 * geocache's waypoints once and relays waypoint events to registered listeners.
 */
public class GeocacheDetailsActivity extends Activity implements LoaderManager.LoaderCallbacks<ArrayList<SearchResult>>,
			NewGeocacheWaypointDialogFragment.NewGeocacheWaypointDialogListener, LocationPropagator {
	public static final String EXTRAS_GEOCACHE_DETAILS = "extras_geocache_details";
	public static final String EXTRAS_GEOCACHE_INVENTORY = "extras_geocache_inventory";
	public static final String EXTRAS_GEOCACHE_LOGS = "extras_geocache_logs";
	
	private static final int LOADER_WAYPOINTS = 1;
	
	// Store the state of this activity so we can make sure not to keep reloading data
	int mSelectedWaypoint = -1;
	ArrayList<SearchResult> mWaypoints;
	List<WaypointListener> mWaypointListeners = new ArrayList<WaypointListener>();
    
    /*
     * Local references to this passed in Geocache
     */
	GeocacheMapFragment mMapFragment;
	SearchResult mSearchResult;
	GeocacheDetails mGeocacheDetails;
	GeocacheLog[] mGeocacheLogs;
	GeocacheInventory[] mGeocacheInventory;

    LocationPropagatorHelper mHelper = new LocationPropagatorHelper(this);
    
    protected boolean mLoadDone = false;
	
	/*
	 * The {@link android.support.v13.app.FragmentStatePagerAdapter} that will provide
	 * fragments for each of the sections.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	CustomViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup the ActionBar
    	ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Restored before super.onCreate so the saved list is already in place when super.onCreate
        // re-creates the pager fragments.
        if(savedInstanceState != null) {
			mSelectedWaypoint = savedInstanceState.getInt("mSelectedWaypoint");
			// A restored non-null list makes onLoadFinished ignore the loader result, so waypoints
			// added earlier are not replaced.
			mWaypoints = savedInstanceState.getParcelableArrayList("mWaypoints");
        }

		super.onCreate(savedInstanceState);

		setContentView(R.layout.geocache_details_activity);

		mSearchResult = SearchResult.getFromIntent(getIntent());
		
		// On failure finish() only schedules the close; the rest of onCreate still runs, and
		// fields not yet fetched stay null.
		try {
			mGeocacheDetails = GeocacheManager.getGeocacheDetails(GdbDataAttribute.getGdbIdx(mSearchResult));
			mGeocacheLogs = GeocacheManager.getGeocacheLogs(GdbDataAttribute.getGdbIdx(mSearchResult));
			mGeocacheInventory = GeocacheManager.getGeocacheInventory(GdbDataAttribute.getGdbIdx(mSearchResult));
		} catch (GarminServiceException e) {
			e.printStackTrace();
			finish();
		}

		// Create the adapter that will return a fragment for each of the
		// sections.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Open on the details page rather than the map.
		mViewPager.setCurrentItem(1);

		getLoaderManager().initLoader(LOADER_WAYPOINTS, null, this);
	}

	/**
	 * Null until the first load finishes or state is restored; callers treat null as still
	 * loading. The live list is returned, so additions here are visible to callers.
	 */
	public List<SearchResult> getWaypoints() {
		return mWaypoints;
	}

	public int getSelectedWaypoint() {
		return mSelectedWaypoint;
	}

	/**
	 * Position indexes mWaypoints; -1 means nothing selected. Listeners run in registration order.
	 */
	public void selectWaypoint(int position) {
		mSelectedWaypoint = position;

		for (WaypointListener listener : mWaypointListeners) {
			listener.waypointSelected(position);
		}
	}

	/**
	 * Page indices must match SectionsPagerAdapter.getItem.
	 */
	public void showMap(boolean smoothScroll) {
		mViewPager.setCurrentItem(0, smoothScroll);
	}

	public void showDetails(boolean smoothScroll) {
		mViewPager.setCurrentItem(1, smoothScroll);
	}

	/**
	 * No duplicate check; a listener added twice receives every event twice.
	 */
	public void addWaypointListener(WaypointListener listener) {
		mWaypointListeners.add(listener);
	}

	public void removeWaypointListener(WaypointListener listener) {
		mWaypointListeners.remove(listener);
	}

	@Override
	public Loader<ArrayList<SearchResult>> onCreateLoader(int id, Bundle args) {
		GeocacheWaypointLoader loader = new GeocacheWaypointLoader(this);
		loader.setGeocache(mSearchResult);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<SearchResult>> loader, ArrayList<SearchResult> data) {
		// Only the first delivered result is kept and announced, so later redeliveries neither
		// overwrite waypoints added since nor notify listeners again.
		if (mWaypoints == null) {
			mWaypoints = data;
            mLoadDone = true;
			// Notify waypoint listeners
			for (WaypointListener listener : mWaypointListeners) {
				listener.waypointsLoaded(data);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<SearchResult>> loader) {
		// no op
	}

	/**
	 * Creates a stored waypoint at the given position, appends it to the list, then selects it and
	 * shows it on the map.
	 */
	@Override
	public void addNewWaypoint(SemiCirclePosition location, String encodedDescription) {
		// create new Search result from the place
		SearchResult searchResult = new SearchResult(location.toLocation());

		// first set the elevation
		ElevationDepthAttribute.setElevation(searchResult,
				AltimeterManager.getElevationForPosition(new SemiCirclePosition(searchResult.getLat(), searchResult.getLon())));

		// set comment
		CommentAttribute.setComment(searchResult, encodedDescription);

		// set waypoint name
		String name = "RP" + GeocacheInfoAttribute.getGCCode(mSearchResult).substring(2); // knock off first two letters

		// first create the waypoint in the database
		int index = WaypointManager.createNewWaypointFromPlace(searchResult, name);
		// -1 means the waypoint was not created; nothing is added or selected.
		if (index != -1) {
			// then create a search result from the waypoint so that we have a proper gdb index
			searchResult = WaypointManager.createWaypointSearchResult(index);
			if (searchResult != null) {
				// set the description
				CommentAttribute.setComment(searchResult, encodedDescription);
				
				// First add it to our current list of waypoints
				mWaypoints.add(searchResult);
				
				// Then notify any listeners as to the new waypoint
				for (WaypointListener listener : mWaypointListeners) {
					listener.waypointAdded(searchResult);
				}
				
				// finally, select this new waypoint and show it on the map
				selectWaypoint(mWaypoints.size() - 1);
				showMap(true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read in onCreate.
		outState.putInt("mSelectedWaypoint", mSelectedWaypoint);
		outState.putParcelableArrayList("mWaypoints", mWaypoints);
	}

	public interface WaypointListener {
		void waypointsLoaded(List<SearchResult> waypoints);
		void waypointSelected(int position);
		void waypointAdded(SearchResult waypoint);
	}

	/**
	 * A {@link android.support.v13.app.FragmentStatePagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        /**
         * Every page gets the same fresh bundle of details, logs, inventory and search result.
         * Position 0, and any value outside 1 to 3, yields the map.
         */
        @Override
		public Fragment getItem(int position) {
        	Fragment fragment;
        	
        	// Give the Fragment all the data passed to us via the intent
        	Bundle args = new Bundle();
        	args.putParcelable(EXTRAS_GEOCACHE_DETAILS, mGeocacheDetails);
        	args.putParcelableArray(EXTRAS_GEOCACHE_LOGS, mGeocacheLogs);
        	args.putParcelableArray(EXTRAS_GEOCACHE_INVENTORY, mGeocacheInventory);
        	mSearchResult.attachToBundle(args);

			// getItem is called to instantiate the fragment for the given page.
			switch(position) {
				case 1:
					fragment = new GeocacheDetailsFragment();
					fragment.setArguments(args);
					break;
				case 2:
					fragment = new GeocacheLogsFragment();
					fragment.setArguments(args);
					break;
				case 3:
					fragment = new GeocachePhotosFragment();
					fragment.setArguments(args);
					break;
				default:
					fragment = new GeocacheMapFragment();
					fragment.setArguments(args);
					break;
			}
			return fragment;
		}

		/**
		 * Must agree with the cases in getItem and getPageTitle and with the indices used by
		 * showMap and showDetails.
		 */
		@Override
		public int getCount() {
			// Show 4 total pages.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
				case 0:
					title = getString(R.string.geocache_map);
					break;
				case 1:
					title = getString(R.string.details);
					break;
				case 2:
					title = getString(R.string.geocache_logs);
					break;
				case 3:
					title = getString(R.string.photos);
					break;
			}
			return title;
		}
	}

    @Override
    public void requestLocationUpdates(LocationListener listener) {
        mHelper.requestLocationUpdates(listener);
    }

    @Override
    public void removeUpdates(LocationListener listener) {
        mHelper.removeUpdates(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is told about resume and pause so location updates follow the activity's
        // visibility.
        mHelper.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHelper.onActivityPause();
    }

    public void setMapFragment(GeocacheMapFragment fragment) {
        mMapFragment = fragment;
    }

    /**
     * Does nothing until the map fragment has registered itself through setMapFragment.
     */
    public void mapLayersUpdated() {
    	if(mMapFragment != null) {
    		mMapFragment.mapLayersUpdated();
    	}
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
