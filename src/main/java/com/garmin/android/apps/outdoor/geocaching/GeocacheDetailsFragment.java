/*
 * Shows one geocache's details as a page hosted by GeocacheDetailsActivity. It reads the details,
 * the inventory and the search result from its arguments, inflates a basic, a rating and a
 * full-details section, and fills each through helper classes. It registers with the host as a
 * waypoint listener, so the Go button can wait for the host's waypoint loader: a progress dialog
 * stands in until waypointsLoaded or onResume resumes the choice. The Log button opens the logging
 * screen, and a returned cache replaces this screen.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.antplus.ChirpActivity;
import com.garmin.android.apps.outdoor.fragment.ProgressDialog;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

import java.util.ArrayList;
import java.util.List;

public class GeocacheDetailsFragment extends Fragment implements GeocacheDetailsActivity.WaypointListener, GpxHelper.IGpxSharer{
	/**
	 * The tag lets onResume and waypointsLoaded find the same pending progress dialog, whichever
	 * of them runs first after the load.
	 */
	private static final String WAYPOINT_LOAD_TAG = "waypoint_load_tag_details";
	
	private SearchResult mSearchResult;
	private GeocacheDetails mGeocacheDetails;
	private GeocacheInventory[] mGeocacheInventory;

	private ViewGroup mBasicDetails;
	private ViewGroup mFullDetails;
	private ViewGroup mRatingDetails;
	private Button mGoButton;
	private Button mLogButton;
	private SearchNearHelper mSearchNearHelper;
	private GeocacheDetailsActivity mActivity;
	
	private GpxHelper mGpxHelper = null;
	
	public GeocacheDetailsFragment() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GeocacheDetailsActivity, or this cast throws; mActivity is kept so
		// onPrepareOptionsMenu can read its mLoadDone flag.
		mActivity = (GeocacheDetailsActivity)activity;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		mSearchNearHelper = new SearchNearHelper(getArguments());
		
		// Get the geocache details
		mGeocacheDetails = (GeocacheDetails) getArguments().getParcelable(GeocacheDetailsActivity.EXTRAS_GEOCACHE_DETAILS);
		
		// Get the inventory
		Parcelable[] arrayParcel = getArguments().getParcelableArray(GeocacheDetailsActivity.EXTRAS_GEOCACHE_INVENTORY);
		// A missing inventory becomes a zero-length array, so the full-details helper never
		// receives null. Copying element by element builds an array whose type really is
		// GeocacheInventory[].
		int inventorySize = (arrayParcel == null) ? 0 : arrayParcel.length;
		mGeocacheInventory = new GeocacheInventory[inventorySize];
		for(int i = 0; i < inventorySize; ++i) {
			mGeocacheInventory[i] = (GeocacheInventory) arrayParcel[i];
		}
		
		// Get the geocache
		mSearchResult = SearchResult.getFromBundle(getArguments());

		((GeocacheDetailsActivity) getActivity()).addWaypointListener(this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout.
		View rootView = inflater.inflate(R.layout.geocache_details_fragment, container, false);
		
		// Go does not navigate directly; showWaypointDialogOrGo decides between waiting,
		// navigating, or asking which waypoint to use.
		mGoButton = (Button) rootView.findViewById(R.id.go_button);
		mGoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWaypointDialogOrGo();
			}	
		});
		
		// Go to log this geocache
		mLogButton = (Button) rootView.findViewById(R.id.log_button);
		mLogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GeocacheLoggingActivity.class);
				intent.putExtra("gdb_idx", GdbDataAttribute.getGdbIdx(mSearchResult));
				mSearchResult.attachToIntent(intent);
				// Request code 1 is the code that onActivityResult handles, so the two must stay
				// equal.
				startActivityForResult(intent, 1);
			}});

		// Get the pointers to the two layouts
		mBasicDetails = (ViewGroup) rootView.findViewById(R.id.geocache_basic_details_layout);
		mFullDetails = (ViewGroup) rootView.findViewById(R.id.geocache_full_details_layout);
		
		// Setup our rating details
		ViewGroup parent = (ViewGroup) mBasicDetails.getParent();
		
		// The vendor picks which rating layout is inflated, and populateDetails repeats the same
		// test to pick the matching helper; change both together.
		if(GeocacheInfoAttribute.getVendor(mSearchResult) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
			mRatingDetails = (ViewGroup) inflater.inflate(R.layout.geocache_rating_details, parent, false);
		} else {
			mRatingDetails = (ViewGroup) inflater.inflate(R.layout.geocache_groundspeak_rating_details, parent, false);
		}
		
		// Put the rating details after the mBasicDetails layout
		parent.addView(mRatingDetails, parent.indexOfChild(mBasicDetails) + 1);
		
		// Fill in all the details
		populateDetails();
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// waypointsLoaded leaves the progress dialog alone unless the fragment is resumed. This
		// check picks up a load that finished while paused: the dialog still exists, the waypoints
		// are now non-null, so the dialog is dismissed and the Go choice carries on.
		ProgressDialog waypointLoad = (ProgressDialog) getFragmentManager().findFragmentByTag(WAYPOINT_LOAD_TAG);
		if (waypointLoad != null && ((GeocacheDetailsActivity) getActivity()).getWaypoints() != null) {
			waypointLoad.dismiss();
			showWaypointDialogOrGo();
		} 
		// A new GpxHelper is made on each resume, with this fragment as the sharer whose
		// createShareGpx builds the file.
		mGpxHelper = new GpxHelper(this, getActivity());
	}
	
	@Override
	public void onDestroy() {
		// This undoes the addWaypointListener call in onCreate, so the host stops notifying a
		// destroyed fragment.
		super.onDestroy();
		((GeocacheDetailsActivity) getActivity()).removeWaypointListener(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.geocache_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    // Keep the first menu item disabled until the activity has loaded its waypoints
        if(!mActivity.mLoadDone) {
            // Only disabling happens here. Once the load is done, waypointsLoaded calls
            // invalidateOptionsMenu, the menu is inflated afresh with the item enabled, and
            // because the host sets mLoadDone before notifying listeners, this branch is then
            // skipped.
            MenuItem logItem = menu.getItem(0);
            logItem.setEnabled(false);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_add_stage:
				NewGeocacheWaypointDialogFragment addStageDialog = new NewGeocacheWaypointDialogFragment();
				Bundle args = new Bundle();
				// With no last known location the dialog gets no "semi_circle_location" argument
				// at all.
				Location current = LocationHelper.getLastKnownLocation(getActivity());
				if (current != null) {
					args.putParcelable("semi_circle_location", new SemiCirclePosition(current));
				}
				addStageDialog.setArguments(args);
				addStageDialog.show(getFragmentManager(), "new_waypoint");
				break;
			case R.id.menu_chirp:
				Intent intent = new Intent(getActivity(), ChirpActivity.class);
				startActivity(intent);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean createShareGpx() {
		// A fresh Place is built from the details' point and name and is given this cache's gdb
		// index before being written to a temporary GPX file.
		int gdbIdx = GdbDataAttribute.getGdbIdx(mSearchResult);
		Place place = new SearchResult();
		place.setSemicirclePosition(mGeocacheDetails.getPoint().getLatitude(), mGeocacheDetails.getPoint().getLongitude());
		place.setName(mGeocacheDetails.getName());
    	GdbDataAttribute.setGdbIdx(place, gdbIdx);
		return GpxHelper.createTempGpx(getActivity(), place);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 1:
				// Only an OK result that carries a SearchResult acts: that cache's details are
				// shown and this activity finishes, so the new screen takes this one's place.
				// Cancelled or empty results leave the screen as it is.
				if(resultCode == Activity.RESULT_OK) {
					// we need to go to the next geocache in the list
					if(data != null) {
						SearchResult result = SearchResult.getFromIntent(data);
						if(result != null) {
						    LocationReviewManager.showDetails(getActivity(), result, null);
							getActivity().finish();
						}
					}
				}
				break;
		}
	}
		
	/**
	 * If the details or the search result is null, the layouts stay as inflated.
	 */
	private void populateDetails() {
		if (mGeocacheDetails != null && mSearchResult != null) {
			Activity activity = getActivity();
			
			// setup our basic details layout
			GeocacheBasicDetailsHelper.populateLayout(activity, mSearchNearHelper, mBasicDetails, mSearchResult, mGeocacheDetails);
			
			// set our activity title after we've loaded the basic details so we can get the name once
			activity.setTitle(((TextView)mBasicDetails.findViewById(R.id.name)).getText());
			
			// setup the ratings details
			if(GeocacheInfoAttribute.getVendor(mSearchResult) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
				GeocacheRatingDetailsHelper.populateLayout(activity, mRatingDetails, mSearchResult, mGeocacheDetails);
			} else {
				GeocacheGroundspeakRatingDetailsHelper.populateLayout(activity, mRatingDetails, mSearchResult, mGeocacheDetails);
			}
			
			// setup the full details layout
			GeocacheFullDetailsHelper.populateLayout(activity, mFullDetails, mSearchResult, mGeocacheDetails, mGeocacheInventory);
		}
	}
	
	private void showWaypointDialogOrGo() {
		// Waypoints are null until the activity's loader has finished
		List<SearchResult> waypoints = ((GeocacheDetailsActivity) getActivity()).getWaypoints();

		// A null list means the host's loader has not finished: a cancelable progress dialog is
		// shown under WAYPOINT_LOAD_TAG, and this method runs again once the waypoints arrive. An
		// empty list navigates straight to the cache. Otherwise the dialog lists the cache first,
		// then its waypoints; two waypoints give three rows, at 0, 1 and 2.
		if (waypoints == null) {
			ProgressDialog waypointLoad = ProgressDialog.create(null);
			waypointLoad.setCancelable(true);
			waypointLoad.show(getFragmentManager(), WAYPOINT_LOAD_TAG);
		} else if (waypoints.isEmpty()) {
			NavigationLaunchActivity.startNavigation(getActivity(), mSearchResult);
		} else {
			ArrayList<SearchResult> dialogWaypoints = new ArrayList<SearchResult>();
			dialogWaypoints.add(mSearchResult);
			dialogWaypoints.addAll(waypoints);

			WaypointSelectDialog waypointSelectDialog = new WaypointSelectDialog();
			Bundle args = new Bundle();
			args.putParcelableArrayList(WaypointSelectDialog.ARG_WAYPOINTS, dialogWaypoints);
			waypointSelectDialog.setArguments(args);
			// commitAllowingStateLoss avoids an exception if the state has already been saved, at
			// the cost of losing the dialog on restore.
			getFragmentManager().beginTransaction().add(waypointSelectDialog, "select_waypoint").commitAllowingStateLoss();
		}
	}

	// Waypoint listener
	@Override
	public void waypointsLoaded(List<SearchResult> waypoints) {
		ProgressDialog waypointLoad = (ProgressDialog) getFragmentManager().findFragmentByTag(WAYPOINT_LOAD_TAG);
		if (waypointLoad != null) {
			// When not resumed, the dialog stays so that onResume finds it and finishes the job.
			if (isResumed()) { // Only dismiss if we are in the resumed state
				getFragmentManager().beginTransaction().remove(waypointLoad).commitAllowingStateLoss();
				showWaypointDialogOrGo();
			}
		}
        // This runs whether or not a dialog was pending, so the disabled menu item is re-enabled
        // in every case.
        getActivity().invalidateOptionsMenu();
	}

	@Override
	public void waypointSelected(int position) {
		// no op
	}

	@Override
	public void waypointAdded(SearchResult waypoint) {
		// no op
	}
	
	// DialogFragment for selecting which waypoint to navigate to.
	public static class WaypointSelectDialog extends DialogFragment {
		public static final String ARG_WAYPOINTS = "arg_waypoints";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The geocache followed by its waypoints
			final List<SearchResult> waypoints = getArguments().getParcelableArrayList(ARG_WAYPOINTS);
			
			WaypointAdapter waypointAdapter = new WaypointAdapter(getActivity(), waypoints);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.select_a_waypoint)
				   .setAdapter(waypointAdapter, new DialogInterface.OnClickListener() {
					   	@Override
					   	public void onClick(DialogInterface dialog, int which) {
							// which indexes the combined list, so 0 navigates to the cache itself.
							NavigationLaunchActivity.startNavigation(getActivity(), waypoints.get(which));
					   	}
				   	});

			return builder.create();
		}
	}
}
