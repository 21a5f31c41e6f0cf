/*
 * Shows a geocache and its waypoints on a map, with one item selected at a time. The selection
 * index lives in GeocacheDetailsActivity: -1 is the geocache and 0..n-1 are waypoints. This
 * fragment registers with the activity in onAttach and gets its loaded, selected and added
 * callbacks until onDetach. The selected item's pin is removed, and the map centers on it and
 * draws a line to it. The distance text and compass bearing to that item update from the current
 * location, and each pin's reference is kept so the pin can be removed or restored later. A list
 * button opens a popup to pick a waypoint or add a new one, and a center button switches between
 * north-up and track-up following.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.ProgressDialog;
import com.garmin.android.apps.outdoor.map.MapFragment;
import com.garmin.android.apps.outdoor.map.MapSettings;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.PreferenceUtils;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.MapLegend;
import com.garmin.android.apps.outdoor.views.widget.NorthArrowButton;
import com.garmin.android.apps.outdoor.views.widget.UnitValueView;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.widget.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeocacheMapFragment extends MapFragment implements GeocacheDetailsActivity.WaypointListener,
        PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, LocationListener {
    /**
     * Multi-choice dialog of geocache map layers. The initial checks come from the stored layer
     * bitmask. OK writes a new mask and tells the activity to reapply it, and Cancel discards the
     * changes. It casts its activity to GeocacheDetailsActivity, so it must only be shown there.
     */
    public static class LayersDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final String[] values = getActivity().getResources().getStringArray(R.array.geocache_map_layers_values);
            // This array is shared by the two listeners below: item clicks change it and OK reads
            // it back.
            final boolean[]selectedItems = PreferenceUtils.getBooleanArrayFromMask(MapSettings.GeocacheLayerSetting.get(getActivity()).intValue(), values);

            // Set the dialog title
            builder.setTitle(R.string.map_layers)
            // Specify the list array, the items to be selected by default (null for none),
            // and the listener through which to receive callbacks when items are selected
            .setMultiChoiceItems(R.array.geocache_map_layers, selectedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                            // Changes stay in memory only; nothing is stored unless OK is pressed.
                            selectedItems[which] = isChecked;
                        }
                    })
                    // Set the action buttons
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The same values array is used to turn the checks back into a mask,
                            // so its order must match the geocache_map_layers labels.
                            MapSettings.GeocacheLayerSetting.set(getActivity(), PreferenceUtils.getMaskFromBooleanArray(selectedItems, values));
                            ((GeocacheDetailsActivity)getActivity()).mapLayersUpdated();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Tag of the loading ProgressDialog. onClick shows it, and waypointsLoaded and onResume look
     * it up to swap it for the popup.
     */
    private static final String WAYPOINT_LOAD_TAG = "waypoint_load_tag_map";

    /**
     * The ordinal is what gets saved in the instance state, so reordering these constants changes
     * what a restored fragment reads back.
     */
    private enum CenterState {NotCentered, CenterNorthUp, CenterTrackUp};
    
    /**
     * Non-null only while the popup is open: showPopup sets it and onDismiss clears it.
     * onBackPressed relies on this.
     */
    private ListPopupWindow mPopup;
    protected ViewGroup mScanPointsView;
    protected AdapterView<WaypointAdapter> mScanPointBubble;
    protected ImageButton mScanPointsList;
    RotatingCompassView mCompass;
    UnitValueView mDistance;
    NorthArrowButton mCenterButton;
    Location mCurrentLocation;
    CenterState mCenterState;
    SearchResult mSearchResult;
    protected SearchNearHelper mSearchNearHelper;
    SensorCompassDriver mDriver;
    /**
     * Reference returned by pinPlaceToMap for the geocache's own pin, used later to remove the pin
     * when the geocache is selected.
     */
    long mSearchResultIconReference;
    /**
     * Parallel to the activity's waypoint list: entry i is the pin reference of waypoint i. It
     * stays null until waypoints are loaded or restored.
     */
    long[] mWaypointIconReferences;
    // -2: nothing selected yet, -1: the geocache itself, otherwise a waypoint index
    int mLastSelectedWaypointIndex = -2;
    protected GeocacheDetailsActivity mActivity;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.geocache_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn;
        switch (item.getItemId()) {
        // Opens LayersDialog; its OK button ends in mapLayersUpdated through the activity.
        case R.id.menu_map_layers:
            LayersDialog layerDialog = new LayersDialog();
            layerDialog.show(getFragmentManager(), "layers");
            rtn = true;
            break;
        default:
            rtn = super.onOptionsItemSelected(item);
            break;
        }
        
        return rtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is never invoked and the layers item never
        // appears.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        mSearchResult = SearchResult.getFromBundle(getArguments());
        mSearchNearHelper = new SearchNearHelper(getArguments());
        mCenterState = CenterState.NotCentered;
        // Restores the selection and pin references; the keys must match those written in
        // onSaveInstanceState. mCurrentLocation below may still be null if no fix is known.
        if (savedInstanceState != null) {
            mCenterState = CenterState.values()[savedInstanceState.getInt("mCenterState")];
            mSearchResultIconReference = savedInstanceState.getLong("mSearchResultIconReference");
            mLastSelectedWaypointIndex = savedInstanceState.getInt("mLastSelectedWaypointIndex");
            mWaypointIconReferences = savedInstanceState.getLongArray("mWaypointIconReferences");
        }
        mCurrentLocation = LocationHelper.getLastKnownLocation(getActivity());
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        ((GeocacheDetailsActivity)getActivity()).addWaypointListener(this);
        ((GeocacheDetailsActivity)getActivity()).setMapFragment(this);
        mActivity = (GeocacheDetailsActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
        inflater.inflate(R.layout.geocache_map, mapContainer, true);
        
        // The inherited action button is hidden on this map.
        mActionButton.setVisibility(View.GONE);

        HeadingSettings.HeadingDisplay headingDisplayStyle = HeadingSettings.HeadingDisplay.Setting.get(getActivity());
        HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(getActivity());
        HeadingSettings.HeadingGoToLine goToLineStyle = HeadingSettings.HeadingGoToLine.Setting.get(getActivity());
        UnitSettings.Distance units = UnitSettings.Distance.Setting.get(getActivity());
        int zoom = HeadingSettings.HeadingCompassZoomSetting.get(getActivity()).intValue();
        
        // The compass takes its heading style, north reference, go-to line, units and zoom from
        // the heading settings.
        mCompass = (RotatingCompassView) mapContainer.findViewById(R.id.compass);
        mCompass.setHeadingDisplayStyle(headingDisplayStyle);
        mCompass.setNorthReference(northRef);
        mCompass.setGoToLineStyle(goToLineStyle);
        mCompass.setZoomUnits(units);
        mCompass.setZoomLevel(zoom);

        // The driver pushes sensor heading into both the compass and the center button, between
        // mDriver.start in onResume and mDriver.stop in onPause.
        mDriver = new SensorCompassDriver();
        mDriver.add(mCompass);
        
        mDistance = (UnitValueView) view.findViewById(R.id.distance_value);
        mScanPointsView = (ViewGroup) view.findViewById(R.id.scan_results);
        mScanPointBubble = (AdapterView<WaypointAdapter>) view.findViewById(R.id.scan_bubble);
        mScanPointsList = (ImageButton) view.findViewById(R.id.scan_list);

        // The bubble holds the selected item. Position 0 opens its details together with the
        // search-near location, and any other position p selects waypoint p - 1 without a smooth
        // move.
        mScanPointBubble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    LocationReviewManager.showDetails(getActivity(), getSelectedWaypoint(), mSearchNearHelper.getSearchNearLocation());
                } else {
                    waypointSelected(position - 1, false);
                }
            }
        });
        
        mScanPointsList.setOnClickListener(this);

        mCenterButton = (NorthArrowButton) view.findViewById(R.id.btn_center);
        mCenterButton.setOnClickListener(this);
        mCenterButton.setAutoUpdate(true);
        mDriver.add(mCenterButton);

        // The legend margins depend on orientation: portrait keeps 90 pixels free at the bottom,
        // and landscape keeps 140 pixels free on the left. These are raw pixel values, not dip.
        MapLegend legend = (MapLegend) view.findViewById(R.id.map_legend);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) legend.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.setMargins(5, 5, 5, 90);
        } else {
            params.setMargins(140, 5, 5, 5);
        }
        legend.setLayoutParams(params);
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // On first creation, this applies the layer mask and pins the geocache. On restore, the
        // pin reference already came from the bundle, so only the bubble, distance and heading are
        // rebuilt.
        if (savedInstanceState == null) {
            mapLayersUpdated();
            mSearchResultIconReference = mMapView.pinPlaceToMap(mSearchResult, false);
        } else {
            ArrayList<SearchResult> result = new ArrayList<SearchResult>(1);
            result.add(getSelectedWaypoint());
            NoDistanceBearingWaypointAdapter adapter = new NoDistanceBearingWaypointAdapter(getActivity(), result);
            mScanPointBubble.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            updateDistanceText();
            updateWaypointDestHeading();
        }
        mMapView.setShowActiveRoute(false);

        // Selecting here removes the pin of the activity's current selection and zooms without
        // animation.
        waypointSelected(((GeocacheDetailsActivity)getActivity()).getSelectedWaypoint(), false);

        // This rebuilds mWaypointIconReferences only if the activity already has waypoints;
        // otherwise the restored array, or null, is kept.
        putWaypointsOnMap();
        mMapView.addListener(mMapListener);
    }

    /**
     * Hides the distance/bearing row of each item, because the fragment shows distance in
     * mDistance and bearing on the compass.
     */
    private static class NoDistanceBearingWaypointAdapter extends WaypointAdapter {
        public NoDistanceBearingWaypointAdapter(Context ctx, List<SearchResult> items) {
            super(ctx, items);
        }
        
        @Override
        public View getSearchListItemView(View convertView, ViewGroup parent, SearchResult object, int layoutRes) {
            View view = super.getSearchListItemView(convertView, parent, object, layoutRes);
            SearchResultAdapter.SearchListItemHolder holder = (SearchResultAdapter.SearchListItemHolder)view.getTag();
            holder.mDistanceBearing.setVisibility(View.GONE);
            
            return view;
        }
    }

    @Override
    public int getMapPresentation() {
        return 0;
    }


    @Override
    public void onActionButtonClicked() {
        NavigationLaunchActivity.startNavigation(getActivity(), mSearchResult);
    }

    @Override
    public void waypointsLoaded(List<SearchResult> waypoints) {
        putWaypointsOnMap();

        ProgressDialog dialog = (ProgressDialog)getFragmentManager().findFragmentByTag(WAYPOINT_LOAD_TAG);
        if (dialog != null && isResumed()) {
            getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
            showPopup();
        }
    }

    @Override
    public void waypointSelected(int index) {
        // The move is animated only while the fragment is visible.
        waypointSelected(index, isVisible());
    }

    public void waypointSelected(int index, boolean smoothMove) {
        // This first restores the pin of the previous selection; -2 means there is none yet.
        // Example: going from waypoint 3 to the geocache pins waypoint 3 again, stores its new
        // reference at index 3, and then removes the geocache pin below.
        if (mLastSelectedWaypointIndex != -2) {
            if (mLastSelectedWaypointIndex == -1) {
                mSearchResultIconReference = mMapView.pinPlaceToMap(mSearchResult, false);
            } else if (mWaypointIconReferences != null) {
                mWaypointIconReferences[mLastSelectedWaypointIndex] = mMapView.pinPlaceToMap(((GeocacheDetailsActivity)getActivity()).getWaypoints().get(mLastSelectedWaypointIndex), false);
            }
        }
        
        mLastSelectedWaypointIndex = index;

        // enterBrowseMapMode also resets mCenterState to NotCentered, so the next center-button
        // press goes north-up.
        enterBrowseMapMode();
        ArrayList<SearchResult> result = new ArrayList<SearchResult>(1);
        result.add(getSelectedWaypoint());
        NoDistanceBearingWaypointAdapter adapter = new NoDistanceBearingWaypointAdapter(getActivity(), result);
        mScanPointBubble.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mMapView.centerMap(getSelectedWaypoint());
        mMapView.setGeocacheLineDestination(getSelectedWaypoint());

        // Hides the newly selected item's pin. Its old reference stays in the field or array until
        // the next selection re-pins it.
        if (index == -1) {
            mMapView.removePinnedImage(mSearchResultIconReference);
        } else if (mWaypointIconReferences != null) {
            mMapView.removePinnedImage(mWaypointIconReferences[index]);
        }
        // The map is forced north-up, and the zoom is set so the distance from here to the target
        // spans 40 to 140 dip.
        mMapView.setMapOrientation(0);
        zoomToWithinDip(40, 140, smoothMove);

        updateDistanceText();
        updateWaypointDestHeading();
    }
    
    @Override
    public void waypointAdded(SearchResult waypoint) {
        // The array grows by one, and the new pin goes at index length - 1, which must be the new
        // waypoint's index in the activity's list. Arrays.copyOf throws NullPointerException if
        // the array is still null.
        mWaypointIconReferences = Arrays.copyOf(mWaypointIconReferences, mWaypointIconReferences.length + 1);
        mWaypointIconReferences[mWaypointIconReferences.length-1] = mMapView.pinPlaceToMap(waypoint, false);
    }

    @Override
    public void onClick(View v) {
        // If waypoints are not loaded yet, a cancelable progress dialog is shown instead of the
        // popup. waypointsLoaded or onResume replaces it once the waypoints exist.
        if (v == mScanPointsList) {
            List<SearchResult> waypoints = ((GeocacheDetailsActivity)getActivity()).getWaypoints();
            if (waypoints == null) {
                ProgressDialog dialog = ProgressDialog.create(null);
                dialog.setCancelable(true);
                dialog.show(getFragmentManager(), WAYPOINT_LOAD_TAG);
            } else {
                showPopup();
            }
        } else if (v == mCenterButton) {
            // The button cycles NotCentered to NorthUp to TrackUp to NorthUp. Any map gesture
            // drops the state back to NotCentered.
            if (mCenterState == CenterState.NotCentered) {
                changeToCenterNorthUpState();
            } else if (mCenterState == CenterState.CenterNorthUp) {
                changeToCenterTrackUpState();
            } else if (mCenterState == CenterState.CenterTrackUp) {
                changeToCenterNorthUpState();
            }
        }
    }

    private void changeToCenterNorthUpState() {
        mCenterState = CenterState.CenterNorthUp;
        // With maxDip at Float.MAX_VALUE, the zoom only changes when the target spans under 40
        // dip, or when the 30 m per dip cap in zoomToWithinDip applies.
        zoomToWithinDip(40, Float.MAX_VALUE, true);
        exitBrowseMapMode();
        // Orientation 0 is north-up, so the arrow is set to 0 degrees.
        mCenterButton.setMapOrientation(0, mBrowseMap);
        mCenterButton.setMapDegrees(0);
        mMapView.setMapOrientation(0);
    }

    private void changeToCenterTrackUpState() {
        mCenterState = CenterState.CenterTrackUp;
        zoomToWithinDip(40, Float.MAX_VALUE, true);
        exitBrowseMapMode();
        // Orientation 1 is track-up; the arrow takes the map's goal rotation.
        mCenterButton.setMapOrientation(1, mBrowseMap);
        mCenterButton.setMapDegrees(mMapView.getGoalRotate());
        mMapView.setMapOrientation(1);
    }

    private void changeToNotCenteredState() {
        // Only the state changes here; the map and button updates are done by enterBrowseMapMode,
        // which calls this.
        mCenterState = CenterState.NotCentered;
    }
    
    /**
     * Adjusts the zoom so the distance from the current location to the selected item spans
     * between minDip and maxDip on screen. Example: 1 m per pixel at density 2 is 2 m per dip;
     * 1000 m / 2 = 500 dip, above 140, so the scale becomes 1000 / 140 ≈ 7.14 m per dip, which is
     * set as 3.57 m per pixel. Does nothing while mCurrentLocation is null.
     */
    private void zoomToWithinDip(float minDip, float maxDip, boolean smoothMove) {
        if (mCurrentLocation == null) {
            return;
        }
        // Converts meters per pixel to meters per dip so the comparisons below are density
        // independent.
        float mpd = mMapView.getMapMetersPerPixel() * getActivity().getResources().getDisplayMetrics().density;
        float distance = mCurrentLocation.distanceTo(getSelectedWaypoint().toLocation());
        float oldMpd = mpd;
        
        // Distances under 30 m count as 30 m. Example: a target 10 m away with minDip 40 gives at
        // most 0.75 m per dip instead of 0.25.
        distance = Math.max(30, distance);
        
        // The mpd > 0 guard keeps the divisions by mpd from running on a zero or negative scale.
        if (mpd > 0) {
            if (distance / mpd < minDip) {
                mpd = distance / minDip;
            } else if (distance / mpd > maxDip) {
                mpd = distance / maxDip;
            }
            // The scale is capped at 30 m per dip. Example: 10000 m / 140 = 71.4, which is cut to
            // 30, so the target may then lie beyond 140 dip.
            mpd = Math.min(30, mpd);
        }
        // The map is only told to change when the scale differs, which avoids a needless, possibly
        // animated, zoom call.
        if (mpd != oldMpd) {
            mMapView.setMetersPerPixel(mpd / getActivity().getResources().getDisplayMetrics().density, smoothMove);
        }
    }

    /**
     * Popup rows are the geocache at position 0, waypoint i at position i + 1, and the add-stage
     * row last. getWaypoints must be non-null here, since addAll on null throws; both callers
     * check this first. mLoadDone decides whether the add row is enabled.
     */
    private void showPopup() {
        mPopup = new ListPopupWindow(getActivity(), null, android.R.attr.popupMenuStyle);
        mPopup.setOnDismissListener(this);
        mPopup.setOnItemClickListener(this);
        mPopup.setModal(true);
        
        ArrayList<SearchResult> popupWaypoints = new ArrayList<SearchResult>();
        popupWaypoints.add(mSearchResult);
        popupWaypoints.addAll(((GeocacheDetailsActivity)getActivity()).getWaypoints());
        AddStageWaypointAdapter adapter = AddStageWaypointAdapter.createAdapter(getActivity(), popupWaypoints, mActivity.mLoadDone);
        mSearchNearHelper.setupSearchResultAdapter(adapter, (GeocacheDetailsActivity)getActivity());
        mPopup.setAdapter(adapter);
        mPopup.setAnchorView(mScanPointsView);
        // The offset is 4 dip converted to pixels, and the popup width matches the anchor view's
        // current width.
        mPopup.setVerticalOffset((int)(4 * getResources().getDisplayMetrics().density));
        mPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopup.setContentWidth(mScanPointsView.getWidth());
        mPopup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopup.dismiss();
        // The last row creates a new waypoint, preset with the current position in semicircles
        // when a fix is known. Other rows map position p to index p - 1, so row 0 selects -1, the
        // geocache.
        if (position == parent.getCount() - 1) {
            NewGeocacheWaypointDialogFragment dialog = new NewGeocacheWaypointDialogFragment();
            Bundle args = new Bundle();
            if (mCurrentLocation != null) {
                args.putParcelable("semi_circle_location", new SemiCirclePosition(mCurrentLocation));
            }
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "new_waypoint");
        } else {
            ((GeocacheDetailsActivity)getActivity()).selectWaypoint(position - 1);
        }
    }

    /**
     * Appends a blank SearchResult as the add-stage row and recognizes it by reference identity,
     * not by equals.
     */
    private static class AddStageWaypointAdapter extends WaypointAdapter {
        /**
         * Static, so it is shared by every instance; the last createAdapter call sets it for all
         * of them.
         */
        private static boolean mWaypointLoaded = false;
        private SearchResult mAddStageSearchResult;

        private AddStageWaypointAdapter(Context ctx, List<SearchResult> items) {
            super(ctx, items);
        }

        public static AddStageWaypointAdapter createAdapter(Context ctx, List<SearchResult> items, boolean waypointLoaded) {
            mWaypointLoaded = waypointLoaded;
            
            ArrayList<SearchResult> itemsWithAddStage = new ArrayList<SearchResult>(items);
            SearchResult result = new SearchResult();
            itemsWithAddStage.add(result);
            
            AddStageWaypointAdapter rtn = new AddStageWaypointAdapter(ctx, itemsWithAddStage);
            rtn.mAddStageSearchResult = result;
            
            return rtn;
        }
        
        @Override
        public boolean isEnabled(int position) {
            // The add-stage row is clickable only once waypoints have finished loading.
            return getItem(position) == mAddStageSearchResult ? mWaypointLoaded : super.isEnabled(position);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (getItem(position) == mAddStageSearchResult) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.add_stage_list_item, parent, false);
                if (!mWaypointLoaded) {
                    TextView text = (TextView) view.findViewById(R.id.list_item_text);
                    // The label is greyed with a fixed translucent ARGB color while loading is
                    // unfinished.
                    text.setTextColor(0xBBBDBDBD);
                }
            } else {
                // convertView is dropped so that a recycled add-stage view, which has a different
                // layout, is never reused for a waypoint row.
                view = super.getView(position, null, parent);
            }
            
            return view;
        }
    }

    @Override
    public void onDismiss() {
        // Clears the popup reference so onBackPressed stops consuming Back.
        mPopup = null;
    }
    
    /**
     * Returns true when Back closed the popup, and false to let the caller handle it.
     */
    public boolean onBackPressed() {
        boolean rtn = false;
        if (mPopup != null) {
            mPopup.dismiss();
            rtn = true;
        }
        return rtn;
    }
    
    /**
     * -1 means the geocache itself; any other index is looked up in the activity's waypoint list.
     */
    private SearchResult getSelectedWaypoint() {
        GeocacheDetailsActivity activity = (GeocacheDetailsActivity)getActivity();
        int index = activity.getSelectedWaypoint();
        return (index == -1) ? mSearchResult : ((GeocacheDetailsActivity)getActivity()).getWaypoints().get(index);
    }
    
    /**
     * Any fling, tap, zoom or rotate by the user enters browse mode, which stops centering.
     * Rotation also turns the north arrow. Each handler returns false.
     */
    private MapView.MapViewListener mMapListener = new MapView.MapViewListener() {
        @Override
        public boolean flicked() {
            enterBrowseMapMode();
            return false;
        }
        
        @Override
        public boolean clicked(MapCommand.ClickedActionType aClickType) {
            enterBrowseMapMode();
            return false;
        }
        
        @Override
        public boolean zoomed() {
            enterBrowseMapMode();
            return false;
        }
        
        @Override
        public boolean rotated(float degrees) {
            enterBrowseMapMode();
            mCenterButton.setMapDegrees(degrees);
            return false;
        }
    };
    
    @Override
    public void onDetach() {
        // Undoes the two registrations made in onAttach.
        super.onDetach();
        ((GeocacheDetailsActivity)getActivity()).removeWaypointListener(this);
        ((GeocacheDetailsActivity)getActivity()).setMapFragment(null);
    }
    
    @Override
    public void onLocationChanged(Location location) {
        // Null is ignored; onResume passes the last known location, which may be null.
        if (location != null) {
            mCurrentLocation = location;
            updateDistanceText();
            updateWaypointDestHeading();
        }
    }
    
    /**
     * Does nothing until a location is known; after that it shows the straight-line distance to
     * the selected item.
     */
    private void updateDistanceText() {
        if (mCurrentLocation == null) {
            return;
        }
        float dist = mCurrentLocation.distanceTo(getSelectedWaypoint().toLocation());
        mDistance.setDistance(dist);
    }
    
    /**
     * Feeds the bearing from the current location to the selected item into the compass's
     * destination pointer.
     */
    private void updateWaypointDestHeading() {
        if (mCurrentLocation == null) {
            return;
        }
        mCompass.setWaypointDestHeading(mCurrentLocation.bearingTo(getSelectedWaypoint().toLocation()));
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the position from the last known location on every resume.
        onLocationChanged(LocationHelper.getLastKnownLocation(getActivity()));
        
        // A loading dialog restored after recreation is dismissed and replaced by the popup if the
        // waypoints became available meanwhile.
        ProgressDialog dialog = (ProgressDialog)getFragmentManager().findFragmentByTag(WAYPOINT_LOAD_TAG);
        if (dialog != null && ((GeocacheDetailsActivity)getActivity()).getWaypoints() != null) {
            dialog.dismiss();
            showPopup();
        }
        // Sensor updates run only while resumed; onPause stops them.
        mDriver.start();

        updateDistanceText();
        updateWaypointDestHeading();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mDriver.stop();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the read in onCreate, and mCenterState is stored by ordinal.
        outState.putInt("mCenterState", mCenterState.ordinal());
        outState.putLong("mSearchResultIconReference", mSearchResultIconReference);
        outState.putInt("mLastSelectedWaypointIndex", mLastSelectedWaypointIndex);
        outState.putLongArray("mWaypointIconReferences", mWaypointIconReferences);
    }

    /**
     * Pins every waypoint in list order, so the reference at index i belongs to waypoint i. If the
     * waypoints are not loaded, the array is left as it was.
     */
    private void putWaypointsOnMap() {
        List<SearchResult> waypoints = ((GeocacheDetailsActivity)getActivity()).getWaypoints();
        if (waypoints != null) {
            mWaypointIconReferences = new long[waypoints.size()];
            int index = 0;
            for (SearchResult waypoint : waypoints) {
                mWaypointIconReferences[index] = mMapView.pinPlaceToMap(waypoint, false);
                ++index;
            }
        }
    }

    /**
     * Applies the stored geocache layer mask to the map; LayersDialog reaches this through the
     * activity after OK.
     */
    public void mapLayersUpdated() {
        mMapView.setMapLayers(MapSettings.GeocacheLayerSetting.get(getActivity()).intValue());
    }

    @Override
    protected void enterBrowseMapMode() {
        super.enterBrowseMapMode();
        // The center button stops auto-updating and shows browse mode, and the state becomes
        // NotCentered so the next press recenters north-up.
        mCenterButton.setAutoUpdate(false);
        mCenterButton.setBrowseMap(true);
        mMapView.setBrowseMap(true);
        changeToNotCenteredState();
    }

    @Override
    protected void exitBrowseMapMode() {
        super.exitBrowseMapMode();
        // Only the map's browse flag is cleared here; the center-state methods set the button's
        // orientation and degrees themselves.
        mMapView.setBrowseMap(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP returns true. Any other action returns false. In browse mode, neither detector
        // sees the event. Otherwise the gesture detector gets it first, and the scale detector
        // only when the gesture detector returns false.
        boolean rtn = true;
        if (event.getAction() != MotionEvent.ACTION_UP) {
            if (mBrowseMap || mGestureDetector.onTouchEvent(event)) {
            } else {
                mScaleDetector.onTouchEvent(event);
            }
            
            rtn = false;
        }
        return rtn;
    }
}
