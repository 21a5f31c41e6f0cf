package com.garmin.android.apps.outdoor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.recents.RecentFindsActivity;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.waypoints.WaypointManagerActivity;
import com.garmin.android.apps.outdoor.whereto.CitySearchActivity;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * Keeps the point a search is made near. A null place means current location; otherwise the place
 * is paired with the kind of pick it came from.
 */
public class SearchNearHelper {

	/**
	 * These codes are claimed by onActivityResult below, so the host fragment must not reuse them
	 * for other requests.
	 */
	public static final int REQUEST_CODE_WAYPOINT = 8300;
	public static final int REQUEST_CODE_MAP_POINT = 8302;
	public static final int REQUEST_CODE_RECENT_FIND = 8301;
    public static final int REQUEST_CODE_CITIES = 8303;

	private Place mSearchNearLocation;
	private SearchNear mType = SearchNear.CURRENT_LOCATION;

	//for intents not managed by this helper class
	public static void attachSearchNearPlaceToIntent(final Place place, final Intent intent) {
		if (place != null) {
			intent.putExtra("searchNear", place);
		}
	}
	
	//for intents not managed by this helper class
	public static void attachSearchNearPlaceToIntent(final Place place, final SearchNear type, final Intent intent) {
		// The type is written only with a place. With a null place nothing is attached, and the
		// receiving constructor falls back to current location.
		if (place != null) {
			intent.putExtra("searchNear", place);
			intent.putExtra("searchNearType", type);
		}
	}

	public SearchNearHelper(final Bundle bundle) {
		if (bundle != null) {
			mSearchNearLocation = (Place)bundle.getParcelable("searchNear");
			
			// If searchNearType is present, use that. If missing, we were not supplied a type, so check 
			// whether a place was supplied, and if so, use the default for place, otherwise
			// use the default for current location.
			final SearchNear searchType = (SearchNear)bundle.getSerializable("searchNearType");

			if (searchType != null) {
				mType = searchType;
			} else {
				// A place supplied without a type is treated as a waypoint.
				mType = mSearchNearLocation != null ? SearchNear.WAYPOINT : SearchNear.CURRENT_LOCATION;
			}
		}
	}

	public Place getSearchNearLocation() {
		return mSearchNearLocation;
	}

	/**
	 * Changes only the place and leaves the type as it was. Use setSearchNear to keep the two
	 * consistent.
	 */
	public void setSearchNearLocation(final Place place) {
		mSearchNearLocation = place;
	}

	//type must be valid for the place passed in
	//use Place property of null with SearchNearType of CURRENT_LOCATION to represent current location
	public void setSearchNear(final Place place, final SearchNear type) {
		setSearchNearLocation(place);
		// A null place always means current location, whatever type is passed. A real place never
		// keeps CURRENT_LOCATION; it becomes WAYPOINT.
		if (place == null) {
			mType = SearchNear.CURRENT_LOCATION;
		} else {
			if (type == SearchNear.CURRENT_LOCATION) {
				mType = SearchNear.WAYPOINT;
			} else {
				mType = type;
			}
		}
	}

	public SearchNear getSearchNearType() {
		return mType;
	}

	public boolean isReferenceLocationSet() {
		// Decided by the type, not by whether a place is stored.
		return mType != SearchNear.CURRENT_LOCATION;
	}

	/**
	 * Helper method to configure a search results adapter with information
	 * about the current reference location.
	 * @param adapter The SearchResultAdapter to configure.
	 */
	public void setupSearchResultAdapter(final SearchResultAdapter<? extends SearchResult> adapter,
			final LocationPropagator propagator) {
		// A fixed place gives the adapter a static reference point. Otherwise the adapter follows
		// the live position through the propagator.
		if (mSearchNearLocation != null) {
			adapter.setReferenceLocation(mSearchNearLocation.toLocation());
		} else {
			adapter.setLocationPropagator(propagator);
		}
	}
	
	/**
	 * Gets the text to be used for the Search Near info bar top text
	 * @param context Context to retrieve localized strings
	 * @return String containing the localized search near text
	 */
	public String getNearText(final Context context) {
		String nearText;
		if (mSearchNearLocation != null) {
			nearText = String.format(context.getString(R.string.search_near_location_subtitle), mSearchNearLocation.getName());
		} else {
			nearText = context.getString(R.string.search_near_current_subtitle);
		}
		return nearText;
	}

	/**
	 * Handle an options item selection. Call from a Fragment.
	 * @param item the item to process
	 * @return true if handled
	 */
	public boolean onOptionsItemSelected(final Fragment fragment, final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.near_recent_find:
			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setClass(fragment.getActivity(), RecentFindsActivity.class);
			fragment.startActivityForResult(intent, REQUEST_CODE_RECENT_FIND);
			break;

		case R.id.near_waypoint:
			final Intent intent2 = new Intent(Intent.ACTION_PICK);
			intent2.setClass(fragment.getActivity(), WaypointManagerActivity.class);
			fragment.startActivityForResult(intent2, REQUEST_CODE_WAYPOINT);
			break;

		case R.id.near_current_location:
			// Clears the place so that searches use the device position again.
			setSearchNear(null, SearchNear.CURRENT_LOCATION);
			break;

		case R.id.near_map_point:
			MapActivitiesHelper.pickLocation(fragment, REQUEST_CODE_MAP_POINT);
			break;

        case R.id.near_city:
			final Intent intent4 = new Intent(Intent.ACTION_PICK);
			intent4.setClass(fragment.getActivity(), CitySearchActivity.class);
			fragment.startActivityForResult(intent4, REQUEST_CODE_CITIES);
            break;

		default:
			handled = false;
		}

		return handled;
	}

	/**
	 * Adds Search Near info to an intent to send to the results activity.
	 * @param intent
	 */
	public void attachSearchNearOptionsToIntent(final Intent intent) {
		// Nothing is attached for current location. The receiver then finds no extras and defaults
		// to CURRENT_LOCATION.
		if (mType != SearchNear.CURRENT_LOCATION) {
			intent.putExtra("searchNear", mSearchNearLocation);
			intent.putExtra("searchNearType", mType);
		}
	}

	/**
	 * Handle a search-near activity request result
	 * @param requestCode The activity request code
	 * @param resultCode The activity result code
	 * @param data The returned data
	 * @return true if handled, false if not handled and parent class
	 *         should call super for the request code.
	 */
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled results and results without data return false, so the caller can handle the
		// code itself. If the place read back is null, setSearchNear resets to current location.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_WAYPOINT && data != null) {
				final Place place = Place.getFromIntent(data);
				setSearchNear(place, SearchNear.WAYPOINT);
				return true;
			} else if (requestCode == REQUEST_CODE_MAP_POINT && data != null) {
				final Place place = Place.getFromIntent(data);
				setSearchNear(place, SearchNear.MAP_POINT);
				return true;
			} else if (requestCode == REQUEST_CODE_RECENT_FIND && data != null) {
				final Place place = Place.getFromIntent(data);
				setSearchNear(place, SearchNear.RECENT_FIND);
				return true;
			} else if (requestCode == REQUEST_CODE_CITIES && data != null) {
				final Place place = Place.getFromIntent(data);
				setSearchNear(place, SearchNear.CITY);
				return true;
			}
		}
		return false;
	}

	public SemiCirclePosition getPositionBasedOnSearchNearOption(final Context context) {
		// Without a chosen place, the last known device location is used.
		return mSearchNearLocation == null ? new SemiCirclePosition(LocationHelper.getLastKnownLocation(context))
				: new SemiCirclePosition(mSearchNearLocation.getLat(),
						mSearchNearLocation.getLon());
	}

	public Location getLocationBasedOnSearchNearOption(final Context context) {
		return mSearchNearLocation == null ? LocationHelper.getLastKnownLocation(context) : mSearchNearLocation.toLocation();
	}

	public static enum SearchNear {
		CURRENT_LOCATION, RECENT_FIND, WAYPOINT, MAP_POINT, PLACE, CITY
	}
}
