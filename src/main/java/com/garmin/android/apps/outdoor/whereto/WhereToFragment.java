/*
 * Shows the list of destination categories a user can search from, and sends each choice to the
 * matching search, manager or map activity. On creation it asks the search engine, asynchronously,
 * for the supported type filter, near the search-near position when there is one. newResult then
 * stores that filter, builds the settings manager and adapter, and hides the progress bar, so the
 * list stays empty until that callback. Launched activities answer through onActivityResult, keyed
 * by the request codes. When the host activity was started with ACTION_PICK, the chosen place
 * becomes its result and it finishes; otherwise the place is navigated to or shown.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adventures.AdventureListActivity;
import com.garmin.android.apps.outdoor.coordinates.CoordinatesActivity;
import com.garmin.android.apps.outdoor.custompois.GpiDatabaseActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListActivity;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.namedtrail.NamedTrailSearchActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.poi.PoiCategoryActivity;
import com.garmin.android.apps.outdoor.poi.PoiSearchActivity;
import com.garmin.android.apps.outdoor.recents.RecentFindsActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.searchbar.SearchBarFragment;
import com.garmin.android.apps.outdoor.tracks.TrackManagerActivity;
import com.garmin.android.apps.outdoor.views.widget.DraggableListView;
import com.garmin.android.apps.outdoor.waypoints.WaypointManagerActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.internal.GalAsyncTask;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.jni.SearchManager.SearchCategory;
import com.garmin.android.gal.jni.SearchManager.SubCategory;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.TypeSubtypePair;
import com.garmin.android.gal.search.GmapConstants;
import com.garmin.android.location.attributes.MediaStoreImageAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhereToFragment extends ListFragment
	implements ISearchResultListener<MdbTypeFilter>,
	SearchResultFragment.OnSearchResultSelectedListener<SearchResult>
{
	/**
	 * Request codes for startActivityForResult, each distinct so onActivityResult can tell which
	 * launched activity answered; waypoints and geocaches share REQ_CODE_WAYPOINT_PICK.
	 */
	private static final int REQ_CODE_ADDRESS = 2;
	private static final int REQ_CODE_CITY = 4;
	private static final int REQ_CODE_IMAGE = 5;
	private static final int REQ_CODE_INTERSECTION = 3;
	private static final int REQ_CODE_MAP_POINT = 6;
	private static final int REQ_CODE_COORDS = 1;
	private static final int REQ_CODE_WAYPOINT_PICK = 7;
	private static final int REQ_CODE_POI_SEARCH = 8;
	private static final int REQ_CODE_POI_CATEGORY_SEARCH = 9;
	private static final int REQ_CODE_RECENT = 10;
 	private static final int REQ_CODE_NAMEDTRAIL = 11;
 	private static final int REQ_CODE_ADVENTURES = 12;
 	
    /**
     * Bundle key for whether reorder mode was on, read back in onViewCreated.
     */
    private static final String IS_REORDERING = "isReordering";

    private WhereToAdapter mAdapter;
    private WhereToSettingsManager mWhereToManager;

    /**
     * Starts empty, so no row can be clicked before loadWhereToState replaces it with the
     * manager's items; onListItemClick indexes it by row position.
     */
    private ArrayList<WhereToAdapter.WhereToItem> mItems
    	= new ArrayList<WhereToAdapter.WhereToItem>();

    //flag to let the poi search to know if it should focus in on a more detailed
    //filter or not
    private boolean mIsContainDeatilSearch = false;

	/**
	 * The host activity's intent action, set to "" when absent so the many mAction.equals checks
	 * never meet null; ACTION_PICK makes the fragment return a place instead of acting on it.
	 */
	private String mAction;

    /**
     * True once createBaseMapMdbFilter has added the base-map pair to mMdbTypeFilter; newResult
     * clears it whenever a fresh filter arrives.
     */
    private boolean mIsBaseMapFiterTypeCreated = false;

    private SearchNearHelper mSearchNearHelper;

    private View mView;
    /**
     * Supported type filter delivered by newResult, null until the first result; handed to the
     * settings manager and to the POI searches.
     */
    private MdbTypeFilter mMdbTypeFilter;
    private ProgressBar mProgress;
    /**
     * Set by loadWhereToState, so a view created after loading keeps the progress bar hidden.
     */
    private boolean mWhereToStateLoaded = false;


    private DraggableListView mListView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		this.mAction = getActivity().getIntent().getAction();
		if(mAction == null){
			mAction = "";
		}
		mSearchNearHelper = new SearchNearHelper(this.getArguments());
		updateSearchNearDisplay();
		// Starts the asynchronous filter lookup; the list itself is built later, in newResult.
		updateWhereToListOptions(getActivity());
		// A search-bar or pick launch that carries a "search string" extra opens the search bar at
		// once with that text.
		if(
				(mAction.equals("com.garmin.outdoor.SEARCH_BAR"))
				 || (mAction.equals(Intent.ACTION_PICK))
		){
			if(getActivity().getIntent().hasExtra("search string")){
				launchSearchbar(getActivity().getIntent().getExtras().getString("search string", ""));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated only once per fragment instance and then reused, so coming back from the search
		// bar's back-stack entry keeps the same view.
		if(mView == null){
			mView = inflater.inflate(R.layout.search, container, false);
		}
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (DraggableListView) getListView();

		// Dragging a row moves it in the settings manager and reloads the adapter from the
		// manager's reordered items; this relies on loadWhereToState having created
		// mWhereToManager.
		mListView.setDropListener(new DraggableListView.DropListener(){
		public void drop(int from, int to) {
                mWhereToManager.move(from, to);
        		mAdapter.setItems(mWhereToManager.getWhereToItems());
            }
		});


		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		// The progress bar shows until newResult has loaded the list.
		if(!mWhereToStateLoaded){
			mProgress.setVisibility(View.VISIBLE);
		}
		// Restores reorder mode and scroll position; if the adapter is not built yet,
		// setReordering only sets the list view's drag state.
		if (savedInstanceState != null) {
            setReordering(savedInstanceState.getBoolean(IS_REORDERING));
            mListView.setSelectionFromTop(savedInstanceState.getInt("ListPosition"), 0);
        }
	}


	@Override
	public void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	    // isReordering reports false while there is no adapter.
	    outState.putBoolean(IS_REORDERING, isReordering());
	    // The list view exists only after onViewCreated.
	    if( mListView != null ){
	    	outState.putInt("ListPosition", mListView.getFirstVisiblePosition());
	    }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.where_to, menu);
		inflater.inflate(R.menu.search_near, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// In reorder mode only the done action shows, and the search-near and search-bar actions
		// stay hidden until it ends; setReordering invalidates the menu so this runs again.
		if(isReordering()) {
	        menu.findItem(R.id.menu_reorder_done).setVisible(true);
	        menu.findItem(R.id.menu_reorder).setVisible(false);
	        menu.findItem(R.id.search_near).setVisible(false);
	        menu.findItem(R.id.menu_searchbar).setVisible(false);
	    }
	    else {
	        menu.findItem(R.id.menu_reorder_done).setVisible(false);
	        menu.findItem(R.id.menu_reorder).setVisible(true);
	        menu.findItem(R.id.search_near).setVisible(true);
	        menu.findItem(R.id.menu_searchbar).setVisible(true);
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The search-near helper sees the item first. A change of reference point updates the
		// subtitle, and choosing the current location also refetches the supported filters for the
		// new position, which rebuilds the list through newResult.
		if(mSearchNearHelper.onOptionsItemSelected(this, item)){
			updateSearchNearDisplay();
			if(R.id.near_current_location == item.getItemId()){
				updateWhereToListOptions(getActivity());
			}
		} else {
			switch(item.getItemId()){
			case R.id.menu_searchbar:
				launchSearchbar();
				break;
			case R.id.menu_reorder_done:
				setReordering(false);
				break;
			case R.id.menu_reorder:
				setReordering(true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the search-near helper recognises are consumed there, with the subtitle and
		// filters refreshed, and the request codes below are then not checked.
		if(mSearchNearHelper.onActivityResult(requestCode, resultCode, data)){
			updateSearchNearDisplay();
			updateWhereToListOptions(getActivity());
		} else
		if( resultCode == Activity.RESULT_OK ){
			switch (requestCode) {
			case REQ_CODE_COORDS:
				// Coordinates come back in decimal degrees and are converted to semicircles; a
				// missing extra reads as 0.
				int lat = SemicircleMath.decmalToSemicircle(data.getDoubleExtra("latitude", 0));
				int lon = SemicircleMath.decmalToSemicircle(data.getDoubleExtra("longitude", 0));
				Place place = new SearchResult();
				place.setSemicirclePosition(lat, lon);
				// Pick mode returns the place as this activity's result; otherwise navigation to
				// it starts.
				if(mAction.equals(Intent.ACTION_PICK)){
					Intent returndata = new Intent();
					place.attachToIntent(returndata);
					getActivity().setResult(Activity.RESULT_OK, returndata);
					getActivity().finish();
				} else {
					NavigationLaunchActivity.startNavigation(getActivity(), place);
				}
				break;
			// These results carry no further handling outside pick mode; in pick mode the returned
			// intent is forwarded unchanged as this activity's result.
			case REQ_CODE_ADDRESS:
            case REQ_CODE_INTERSECTION:
            case REQ_CODE_CITY:
            case REQ_CODE_POI_SEARCH:
            case REQ_CODE_POI_CATEGORY_SEARCH:
            case REQ_CODE_RECENT:
            case REQ_CODE_NAMEDTRAIL:
            case REQ_CODE_ADVENTURES:
				if(mAction.equals(Intent.ACTION_PICK)){
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				break;
			// The gallery returns a content URI, from which a search result is built.
			case REQ_CODE_IMAGE:
				Uri uri = data.getData();
				place = MediaStoreImageAttribute.createSearchResultFromContentUri(getActivity(), uri);
				if(mAction.equals(Intent.ACTION_PICK)){
					Intent intent = new Intent();
					place.attachToIntent(intent);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					LocationReviewManager.showPlace(getActivity(), place);
				}
				break;

			// Pick mode forwards the map's intent unchanged; otherwise the place is read from it
			// and navigated to.
			case REQ_CODE_MAP_POINT:
				if (mAction.equals(Intent.ACTION_PICK)) {
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else {
					place = Place.getFromIntent(data);
					NavigationLaunchActivity.startNavigation(getActivity(), place);
				}
				break;
			// Reached from both the waypoint and the geocache entries.
			case REQ_CODE_WAYPOINT_PICK:
				if(mAction.equals(Intent.ACTION_PICK)){
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				break;
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		 // Taps are ignored in reorder mode, where rows are dragged instead.
		 if(!isReordering()) {
			// The item id is used as an ordinal of WhereToActions, so the ids the settings manager
			// assigns must match the enum order.
			WhereToSettingsManager.WhereToActions action = WhereToSettingsManager.WhereToActions.values()[mItems.get(position).id];
             switch(action){
                 case RECENT_FINDS:
                	Intent recentsIntent = new Intent(getActivity(), RecentFindsActivity.class);
                	mSearchNearHelper.attachSearchNearOptionsToIntent(recentsIntent);
                	 // Manager-style lists get ACTION_PICK in pick mode and ACTION_VIEW otherwise,
                	 // while the search activities further down receive mAction itself.
                	 if(mAction.equals(Intent.ACTION_PICK)){
                		 recentsIntent.setAction(Intent.ACTION_PICK);
                	 } else {
                		 recentsIntent.setAction(Intent.ACTION_VIEW);
                	 }
                	 this.startActivityForResult(recentsIntent, REQ_CODE_RECENT);
                	 break;
                 case USE_MAP:
             		// When the host's intent has the route-on-map flag, several locations are
             		// picked; otherwise a single one.
             		if (getActivity().getIntent().hasExtra(
 					"com.garmin.android.CreateRouteOnMap_Flag")) {
             			MapActivitiesHelper.pickLocations(this, REQ_CODE_MAP_POINT);
             		} else {
             			MapActivitiesHelper.pickLocation(this, REQ_CODE_MAP_POINT);
             		}
                	break;
                case WAYPOINTS:
                	Intent wptIntent = new Intent(getActivity(), WaypointManagerActivity.class);
                	mSearchNearHelper.attachSearchNearOptionsToIntent(wptIntent);
               	 	if(mAction.equals(Intent.ACTION_PICK)){
               	 		wptIntent.setAction(Intent.ACTION_PICK);
               	 	} else {
               	 		wptIntent.setAction(Intent.ACTION_VIEW);
               	 	}
               	 	startActivityForResult(wptIntent, REQ_CODE_WAYPOINT_PICK);
                     break;
                 case PHOTOS_VIDEOS:
                	 Intent gallery;
                	 // Only in pick mode is the gallery started for a result; otherwise it is
                	 // started to show photos on a map and nothing comes back.
                	 if(mAction.equals(Intent.ACTION_PICK)){
                		 gallery = new Intent(Intent.ACTION_GET_CONTENT);
                	 } else {
                		 gallery = new Intent("com.android.gallery3d.action.SHOW_ON_MAP");
                	 }
                	 gallery.setType("image/*");
                	 // When a search-near place is set, its position goes along as the
                	 // "sort-position" extra.
                	 Place nearLocation = mSearchNearHelper.getSearchNearLocation();
                	 if(nearLocation != null){
                		 gallery.putExtra("sort-position", new SemiCirclePosition(nearLocation.getLat(), nearLocation.getLon()));
                	 }

                	 if(mAction.equals(Intent.ACTION_PICK)){
                 		startActivityForResult(gallery, REQ_CODE_IMAGE);
                	 } else {
                		 startActivity(gallery);
                	 }
                	 break;
                 case TRACKS:
                	 // Tracks and routes always open in view mode without a result, even when
                	 // picking.
                	 Intent tracks = new Intent(getActivity(), TrackManagerActivity.class);
                	 mSearchNearHelper.attachSearchNearOptionsToIntent(tracks);
                	 tracks.setAction(Intent.ACTION_VIEW);
                	 startActivity(tracks);
                	 break;
                 case ROUTES:
                	 Intent routes = new Intent(getActivity(), RouteManagerActivity.class);
                	 routes.setAction(Intent.ACTION_VIEW);
                	 startActivity(routes);
                     break;
                 case NAMED_TRAILS:
                	Intent namedtrailIntent = new Intent(getActivity(), NamedTrailSearchActivity.class);
                	namedtrailIntent.setAction(mAction);
                	mSearchNearHelper.attachSearchNearOptionsToIntent(namedtrailIntent);
                	startActivityForResult(namedtrailIntent, REQ_CODE_NAMEDTRAIL);
                	break;
                 case GEOCACHES:
                	Intent geocacheIntent = new Intent(getActivity(), GeocacheListActivity.class);
                	mSearchNearHelper.attachSearchNearOptionsToIntent(geocacheIntent);
                 	if(mAction.equals(Intent.ACTION_PICK)){
                		 geocacheIntent.setAction(Intent.ACTION_PICK);
                	 } else {
                		 geocacheIntent.setAction(Intent.ACTION_VIEW);
                	 }
                 	// Geocaches share the waypoint request code, so their pick result is forwarded
                 	// the same way.
                 	startActivityForResult(geocacheIntent, REQ_CODE_WAYPOINT_PICK);
                	break;
                 case ADVENTURES:
                 	Intent adventureIntent = new Intent(getActivity(), AdventureListActivity.class);
                 	mSearchNearHelper.attachSearchNearOptionsToIntent(adventureIntent);
                  	if(mAction.equals(Intent.ACTION_PICK)){
                 		adventureIntent.setAction(Intent.ACTION_PICK);
                 	 } else {
                 		adventureIntent.setAction(Intent.ACTION_VIEW);
                 	 }
                  	startActivityForResult(adventureIntent, REQ_CODE_ADVENTURES);
                 	break;
                 case COORDINATES:
                	// This entry gets no search-near options; the degrees it returns are converted
                	// in onActivityResult.
                	Intent coordIntent = new Intent(getActivity(), CoordinatesActivity.class);
                 	startActivityForResult(coordIntent, REQ_CODE_COORDS);
                 	break;
                 case CUSTOM_POIS:
                	Intent intent = new Intent(getActivity(), GpiDatabaseActivity.class);
                	mSearchNearHelper.attachSearchNearOptionsToIntent(intent);
                	 intent.setAction(mAction);
                 	startActivity(intent);
                 	break;
                 case ALL_POIS:
                	intent = new Intent(getActivity(), PoiSearchActivity.class);
                	// If the supported filter has a type outside the base-map list it is sent as
                	// it is; otherwise the last base-map type is first added to it, once, by
                	// createBaseMapMdbFilter.
                	if(mIsContainDeatilSearch){
                		intent.putExtra("filter", mMdbTypeFilter);
                	} else {
                		if(!mIsBaseMapFiterTypeCreated){
                			createBaseMapMdbFilter();
                		}
                		intent.putExtra("filter", mMdbTypeFilter);
                	}
                	intent.setAction(mAction);
         	       	mSearchNearHelper.attachSearchNearOptionsToIntent(intent);
                 	startActivityForResult(intent, REQ_CODE_POI_SEARCH);
                 	 break;
                 case CITIES:
                 	Intent cityIntent = new Intent(getActivity(), CitySearchActivity.class);
                 	mSearchNearHelper.attachSearchNearOptionsToIntent(cityIntent);
                 	cityIntent.setAction(mAction);
                 	startActivityForResult(cityIntent, REQ_CODE_CITY);
                     break;
                 case INTERSECTIONS:
                 	Intent intersecIntent = new Intent(getActivity(), IntersectionSearchWizardActivity.class);
                 	mSearchNearHelper.attachSearchNearOptionsToIntent(intersecIntent);
                 	intersecIntent.setAction(mAction);
                 	startActivityForResult(intersecIntent, REQ_CODE_INTERSECTION);
                     break;
                 case ADDRESSES:
                 	Intent addressIntent = new Intent(getActivity(), AddressSearchWizardActivity.class);
                 	mSearchNearHelper.attachSearchNearOptionsToIntent(addressIntent);
                 	addressIntent.setAction(mAction);
                 	startActivityForResult(addressIntent, REQ_CODE_ADDRESS);
                     break;
                 case SHOPPING:
         			// Categories given an "all" subcategory open the category browser, while those
         			// given null go straight to the POI search.
         			launchPoiSearch(SearchCategory.SRCH_CAT_SHOPPING, SubCategory.SRCH_SHOP_SUBCAT_ALL);
                     break;
                 case FOOD:
         			launchPoiSearch(SearchCategory.SRCH_CAT_FOOD, SubCategory.SRCH_FOOD_SUBCAT_ALL);
                     break;
                 case FUEL:
         			launchPoiSearch(SearchCategory.SRCH_CAT_FUEL, null);
                     break;
                 case LODGING:
         			launchPoiSearch(SearchCategory.SRCH_CAT_LODGING, SubCategory.SRCH_LODGING_SUBCAT_ALL);
                     break;
                 case ENTERTAINMENT:
         			launchPoiSearch(SearchCategory.SRCH_CAT_ENTERTAINMENT, SubCategory.SRCH_ENTERTAIN_SUBCAT_ALL);
                     break;
                 case RECREATION:
         			launchPoiSearch(SearchCategory.SRCH_CAT_RECREATION, SearchManager.SubCategory.SRCH_RECREATION_SUBCAT_ALL);
                     break;
                 case ATTRACTIONS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_ATTRACTIONS, SubCategory.SRCH_ATTRACTION_SUBCAT_ALL);
                     break;
                 case TRANSPORTATION:
         			launchPoiSearch(SearchCategory.SRCH_CAT_TRANSPORTATION, SubCategory.SRCH_TRANSPORTATION_SUBCAT_ALL);
                     break;
                 case AUTO_SERVICES:
         			launchPoiSearch(SearchCategory.SRCH_CAT_AUTO_SERVICES, SubCategory.SRCH_AUTO_SRVC_SUBCAT_ALL);
                     break;
                 case COMMUNITY:
         			launchPoiSearch(SearchCategory.SRCH_CAT_COMMUNITY, SubCategory.SRCH_COMMUNITY_SUBCAT_ALL);
                     break;
                 case HOSPITAL:
         			launchPoiSearch(SearchCategory.SRCH_CAT_HOSPITAL, null);
                     break;
                 case OTHERS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_OTHER, SubCategory.SRCH_OTHER_SUBCAT_ALL);
                     break;
                 case GEO_POINTS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_GEO_POINTS, SubCategory.SRCH_GEO_POINT_SUBCAT_ALL);
                     break;
                 case OBSTRUCTIONS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_OBSTRUCTIONS, null);
                     break;
                 case TIDES:
         			launchPoiSearch(SearchCategory.SRCH_CAT_TIDES, null);
                     break;
                 case CURRENTS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_CURRENTS, null);
                     break;
                 case NAVAIDS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_NAVAIDS, null);
                     break;
                 case MARINE_SERVICES:
         			launchPoiSearch(SearchCategory.SRCH_CAT_MARINE_SERVICES, SubCategory.SRCH_MARINE_SERVICES_SUBCAT_ALL);
                     break;
                 case ANCHORAGES:
         			launchPoiSearch(SearchCategory.SRCH_CAT_ANCHORAGES, null);
                     break;
                 case RESTRICTED_AREAS:
         			launchPoiSearch(SearchCategory.SRCH_CAT_RESTRICTED_AREAS, null);
                     break;
                 case FHS_INFO:
         			launchPoiSearch(SearchCategory.SRCH_CAT_FHS_INFO, null);
                     break;
                 case FHS_FACILITIES:
         			launchPoiSearch(SearchCategory.SRCH_CAT_FHS_FACILITIES, null);
                     break;
             }
         }
	}

	/**
	 * With a subcategory, opens the category browser with both ordinals and the supported filter;
	 * with null, opens the POI search with only the category ordinal. Both answer under POI
	 * request codes, which onActivityResult forwards in pick mode.
	 */
	private void launchPoiSearch(SearchCategory category, SubCategory subcategory){
		if(subcategory != null){
			Intent intent = new Intent(getActivity(), PoiCategoryActivity.class);
			intent.putExtra("category", category.ordinal());
			intent.putExtra("subcategory", subcategory.ordinal());
			mSearchNearHelper.attachSearchNearOptionsToIntent(intent);
			intent.putExtra("supportedFilter", mMdbTypeFilter);
			intent.setAction(mAction);
	    	startActivityForResult(intent, REQ_CODE_POI_CATEGORY_SEARCH);
		} else {
			Intent intent = new Intent(getActivity(), PoiSearchActivity.class);
			intent.putExtra("category", category.ordinal());
			intent.setAction(mAction);
			mSearchNearHelper.attachSearchNearOptionsToIntent(intent);
	    	startActivityForResult(intent, REQ_CODE_POI_SEARCH);
		}
	}

	/**
	 * Shows the helper's description of the search-near point as the action bar subtitle; it needs
	 * an attached activity.
	 */
	private void updateSearchNearDisplay(){
		Activity activity = this.getActivity();
		String nearText = mSearchNearHelper.getNearText(activity);
		activity.getActionBar().setSubtitle(nearText);
	}

	@Override
	public void newResult(MdbTypeFilter result) {
		if(result != null){
			List<TypeSubtypePair> types;
			types = result.getMdbTypeFilterArray();
			// Both flags restart for the new filter: the detail flag is recomputed from every
			// type, and the base-map pair will be added again if needed.
			mIsContainDeatilSearch = false;
			mIsBaseMapFiterTypeCreated = false;
			for ( int i = 0; i < types.size(); i++ ){
				TypeSubtypePair pair = types.get(i);
				// Once one type is found outside the base-map list, later types no longer change
				// the flag.
				isContainDeatilSearchType(pair.getType());
				Log.d("Found POI type/subtype", String.format("%d:%d", pair.getType(), pair.getSubtype()));
	        }
			//set member var of the Mdb filter
			mMdbTypeFilter = result;
			// Rebuilds the manager, items and adapter from the new filter.
			loadWhereToState();
			// The result can arrive before the view and its progress bar exist.
			if(mProgress != null)
				mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void searchCancelled() {
	}

	@Override
	public void searchCancelRequested() {
	}

	@Override
	public void searchComplete() {
	}

	@Override
	public void searchError() {
		Log.d("Garmin", "searchError");
	}

	/**
	 * Builds a new settings manager from the current filter and the pick mode, then replaces the
	 * items and the adapter with ones made from it.
	 */
	private void loadWhereToState() {
		Activity activity = getActivity();
		// The asynchronous result can arrive after the fragment has left its activity; then
		// nothing is rebuilt and mWhereToStateLoaded stays false.
		if(activity != null) {
			mWhereToManager = new WhereToSettingsManager(getActivity(), mMdbTypeFilter, mAction.equals(Intent.ACTION_PICK));
	        mItems = mWhereToManager.getWhereToItems();

	        mAdapter = new WhereToAdapter(getActivity(), mItems);
	        if(mListView != null)
	        	mListView.setAdapter(mAdapter);
	        mWhereToStateLoaded = true;
		}
	}


	/**
	 * Reorder mode is held by the adapter, so this is false until loadWhereToState has built one.
	 */
	public boolean isReordering() {
        return mAdapter != null ? mAdapter.getReorderMode() : false;
    }

	/**
	 * Besides the adapter, switches the list view's drag state and refreshes the menu; it uses
	 * mListView and the activity unchecked, so it expects onViewCreated to have run.
	 */
	public void setReordering(boolean reordering) {
        if(mAdapter != null){
        	mAdapter.setReorderMode(reordering);
            mAdapter.notifyDataSetChanged();
        }
		mListView.setReorderState(reordering ? DraggableListView.ReorderState.ACTIVE : DraggableListView.ReorderState.NONE);
        getActivity().invalidateOptionsMenu();
    }

	@Override
	public void itemClicked(SearchResult item) {
    	// Outside pick mode the place is shown; in pick mode it is returned as the result and the
    	// activity finishes.
        if ( Intent.ACTION_PICK.equals(mAction) ) {
            Intent returndata = new Intent();
            item.attachToIntent(returndata);
            getActivity().setResult(Activity.RESULT_OK, returndata);
            getActivity().finish();
        } else {
            LocationReviewManager.showPlace(getActivity(), item);
        }
	}

	private void launchSearchbar() {
		launchSearchbar("");
	}

	/**
	 * Does nothing if the container already shows a search bar, so a second one is never stacked.
	 * The new search bar replaces this fragment in the container under the back-stack name
	 * "search", so Back returns here, and it reports the chosen result to itemClicked.
	 */
	private void launchSearchbar(String searchString){
        // Create a new Fragment to replace the current
        // Start transaction.
		Fragment currentFragment = this.getFragmentManager().findFragmentById(R.id.container);
		if(!(currentFragment instanceof SearchBarFragment)){
	        FragmentManager fm = getActivity().getFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        // create and initialize the search bar fragment
	        SearchBarFragment sbf = new SearchBarFragment();
	        sbf.setQueryAsTyped(false);
	        sbf.setAutoSearch(false);
	        sbf.setAutoExpandSearch(true);
	        sbf.setOnSelectedListener(this);
	        sbf.setHomeAsUpEnabled(false);
	        // A non-empty string goes in as "initSearch" with auto search turned on; an empty or
	        // null string keeps auto search off.
	        if(!TextUtils.isEmpty(searchString)){
	        	Bundle args = new Bundle();
	        	args.putString("initSearch", searchString);
	        	sbf.setAutoSearch(true);
	        	sbf.setArguments(args);
	        }
	        ft.replace(R.id.container, sbf);
	        ft.addToBackStack("search");

	        // Commit the transaction
	        ft.commit();
		}
	}

	/**
	 * Sets the flag that tells the POI search whether to use a more detailed
	 * filter, based on whether the given type is outside the base map types
	 * @param type
	 */
	private void isContainDeatilSearchType(int type) {
		// Compares the type with every base-map type except the last, and sets the flag only when
		// none of them match. With a base list of A, B, C: type B stops the loop at count 1, which
		// is not 2, so nothing changes; type C or any unlisted type passes both and reaches 2,
		// setting the flag. With a one-entry list, every type sets it.
		if(!mIsContainDeatilSearch){
			int[] types = GmapConstants.getMdbTypeFilterArrayBaseMap();
			int passedFilter = 0;
			for(int i = 0; i < types.length - 1; i++){
				if(types[i] != type){
					passedFilter++;
				} else {
					break;
				}
			}
			if(passedFilter == types.length - 1){
				mIsContainDeatilSearch = true;
			}
		}
	}

	/**
	 * Creates a BaseMap MDB type/subtype type filter
	 * from the last base map type and adds it to the supported filter
	 */
	private void createBaseMapMdbFilter(){
		// Runs at most once per supported filter, so it never gets the same base-map pair twice.
		// This mutates mMdbTypeFilter, so later category searches receive the enlarged filter as
		// "supportedFilter".
		if(!mIsBaseMapFiterTypeCreated){
			Map<String, TypeSubtypePair> hashMap = new HashMap<String, TypeSubtypePair>();
			int[] types = GmapConstants.getMdbTypeFilterArrayBaseMap();
			// The pair uses subtype -1 and is stored under the decimal string of its type.
			TypeSubtypePair additionalFilter = new TypeSubtypePair(types[types.length - 1], -1);
			mMdbTypeFilter.addTypeSubtype(Integer.toString(additionalFilter.getType()), additionalFilter);
			mIsBaseMapFiterTypeCreated = true;
		}
	}

	/**
	 * With a search-near position, asks for the filters around it, passing 50; without one, runs
	 * the unrestricted query. Either task reports to this fragment's newResult or searchError.
	 */
	protected void updateWhereToListOptions(Context context) {
		SemiCirclePosition position = mSearchNearHelper.getPositionBasedOnSearchNearOption(context);
		GalAsyncTask<MdbTypeFilter> task;
		if(position != null){
			task = SearchManager.getSupportedFilters(position, 50, this);
		} else {
			task = SearchManager.getSupportedFilters(this);
		}
		task.execute();
	}
}
