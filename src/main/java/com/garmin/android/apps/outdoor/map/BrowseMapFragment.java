/*
 * Shows the browsable map and a callout for the points that a map scan reports. While resumed, the
 * fragment registers a scan listener on the host activity's map view. Each reported batch replaces
 * mScanPoints, and updateScanResults redraws the bubble for the selected point, the list button
 * and the Go button. The list button opens a popup of every point; picking one changes the
 * selection, highlights that point on the map and shows its details. The point list and the
 * selected index are saved to and restored from the instance state bundle, and a back press clears
 * the scan while the results panel is visible.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.views.widget.MapLegend;
import com.garmin.android.apps.outdoor.views.widget.NorthArrowButton;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.widget.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the browsable map.
 */
public class BrowseMapFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    /**
     * Bundle key for the saved list of scan points.
     */
    private static final String STATE_SCAN_POINTS = "scanPoints";

    /**
     * Bundle key for the saved index of the selected scan point.
     */
    private static final String STATE_SELECTED_INDEX = "selectedIndex";

    protected NorthArrowButton mNorthArrow;

    protected ViewGroup mScanPointsView;

    protected AdapterView mScanPointBubble;

    protected ImageButton mScanPointsList;

    protected Button mActionButton;

    protected AbstractMapActivity mMapActivity;

    /**
     * When true, updateScanResults shows the action button as a Go button handled by onClick; when
     * false, that method leaves the button untouched.
     */
    protected boolean mIsGoButton = true;

    protected SearchNearHelper mSearchNearHelper;

    /**
     * Points from the latest scan, in the order the map reported them. The list is emptied on exit
     * and refilled on each scan report or state restore.
     */
    protected ArrayList<Place> mScanPoints = new ArrayList<Place>();

    /**
     * Index into mScanPoints of the point shown in the bubble. It is reset to 0 whenever the list
     * is replaced.
     */
    protected int mSelectedScanPointIndex = 0;

    /**
     * The open popup listing every scan point; onDismiss sets it back to null.
     */
    private ListPopupWindow mPopup;

    /**
     * gathers extras from the activity
     */
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be an AbstractMapActivity; any other host throws
        // ClassCastException here.
        mMapActivity = (AbstractMapActivity) activity;

        // Built from the fragment arguments. It supplies the search-near location passed along
        // with details and sets up the popup adapter.
        mSearchNearHelper = new SearchNearHelper(getArguments());
    }

    /**
     * pulls any saved states
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring here runs before any view exists, so it only fills the fields; onResume
            // draws them through updateScanResults.
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * inflates the UI for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browse_map, container, false);

        // initialize map custom components
        mScanPointsView = (ViewGroup) view.findViewById(R.id.scan_results);
        mScanPointBubble = (AdapterView) view.findViewById(R.id.scan_bubble);
        mScanPointsList = (ImageButton) view.findViewById(R.id.scan_list);
        mActionButton = (Button) view.findViewById(R.id.action);
        // Tapping the bubble opens details for getSelectedPoint rather than for the clicked
        // position, because the bubble adapter only ever holds that one point.
        mScanPointBubble.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                LocationReviewManager.showDetails(getActivity(),
                        getSelectedPoint(),
                        mSearchNearHelper.getSearchNearLocation());
            }
        });
        mScanPointsList.setOnClickListener(this);
        // The zoom buttons and the legend live in this layout but are handed to the activity,
        // which updates them.
        mMapActivity.setZoomButtons(
                (ImageButton) view.findViewById(R.id.btn_zoom_in),
                (ImageButton) view.findViewById(R.id.btn_zoom_out));
        mNorthArrow = (NorthArrowButton) view.findViewById(R.id.btn_north_arrow);

        mMapActivity.setLegend((MapLegend) view.findViewById(R.id.map_legend));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The legend is updated here, after onCreateView has given the activity the legend view
        // through setLegend.
        mMapActivity.updateLegend();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added only while resumed and removed in onPause, so scan reports that
        // arrive while paused are not applied.
        mMapActivity.getMapView().addScanListener(mScanListener);
        // Draws any points restored from saved state or kept from before the pause.
        updateScanResults();
        mMapActivity.updateZoomButton();
        // The north arrow is handed to the activity only if the layout contains one.
        if (mNorthArrow != null)
        {
            mMapActivity.setNorthArrow(mNorthArrow);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapActivity.getMapView().removeScanListener(mScanListener);
    }

    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
        // The whole point list and the selection are stored so that onRestoreInstanceState can
        // rebuild the panel after recreation.
        saveState.putParcelableArrayList(STATE_SCAN_POINTS, mScanPoints);
        saveState.putInt(STATE_SELECTED_INDEX, mSelectedScanPointIndex);
    }

    public void onRestoreInstanceState(Bundle savedState) {
        ArrayList<Place> points =
                savedState.<Place>getParcelableArrayList(STATE_SCAN_POINTS);
        // addAll appends to the list already held in the field rather than replacing the field.
        mScanPoints.addAll(points);
        mSelectedScanPointIndex = savedState.getInt(STATE_SELECTED_INDEX);
    }

    /**
     * Updates UI showing current scan result
     */
    protected void updateScanResults() {
        // For example, with 3 points and index 1, the panel shows the second point and the list
        // button is visible. With exactly 1 point the list button is hidden, and with 0 points the
        // whole panel is hidden.
        if (mScanPoints.size() > 0) {
            mScanPointsView.setVisibility(View.VISIBLE);

            ArrayList<SearchResult> p =
                    new ArrayList<SearchResult>(1);
            // The bubble adapter holds only the selected point. The cast expects each scan point
            // to be a SearchResult.
            p.add((SearchResult) mScanPoints.get(mSelectedScanPointIndex));
            SearchResultAdapter<SearchResult> adapter =
                    new SearchResultAdapter<SearchResult>(mMapActivity, p);
            mScanPointBubble.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (mScanPoints.size() > 1) {
                mScanPointsList.setVisibility(View.VISIBLE);
            } else {
                mScanPointsList.setVisibility(View.GONE);
            }
            if (mIsGoButton) {
                mActionButton.setVisibility(View.VISIBLE);
                mActionButton.setText(R.string.btn_go);
                mActionButton.setOnClickListener(this);
            }
        } else {
            mScanPointsView.setVisibility(View.GONE);
            // The Go button is hidden only when this fragment manages it.
            if (mIsGoButton) {
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles clicks on the scan list button and the action button.
     */
    @Override
    public void onClick(View v) {
        if (v == mScanPointsList) {
            // A new popup and adapter are built on every click, so the list reflects the current
            // mScanPoints.
            mPopup = new ListPopupWindow(mMapActivity, null, android.R.attr.popupMenuStyle);
            mPopup.setOnDismissListener(this);
            mPopup.setOnItemClickListener(this);
            mPopup.setModal(true);
            SearchResultAdapter<SearchResult> adapter =
                    new SearchResultAdapter<SearchResult>(mMapActivity, (ArrayList) mScanPoints);
            mSearchNearHelper.setupSearchResultAdapter(adapter, mMapActivity);
            mPopup.setAdapter(adapter);
            mPopup.setAnchorView(mScanPointsView);
            // Converts a 4 dp offset to pixels; for example, a density of 2.0 gives 8 px.
            mPopup.setVerticalOffset((int) (4
                    * getResources().getDisplayMetrics().density));
            mPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            // The popup width matches the results panel, read at click time after layout.
            int width = mScanPointsView.getWidth();
            mPopup.setContentWidth(width);
            mPopup.show();
        } else if (v == mActionButton) {
            // Starts navigation to the point currently shown in the bubble.
            NavigationLaunchActivity.startNavigation(getActivity(),
                    getSelectedPoint());
        }
    }

    /**
     * Handles clicks on the pop listing scan results.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing fires onDismiss, which sets mPopup to null, so mPopup is not used again
        // below.
        mPopup.dismiss();
        // A popup position maps directly to an index in mScanPoints, because the popup adapter was
        // built on that same list.
        mSelectedScanPointIndex = position;
        mMapActivity.getMapView().highlightPoint(
                mScanPoints.get(mSelectedScanPointIndex));
        updateScanResults();
        LocationReviewManager.showDetails(getActivity(),
                mScanPoints.get(mSelectedScanPointIndex),
                mSearchNearHelper.getSearchNearLocation());
    }

    @Override
    public void onDismiss() {
        mPopup = null;
    }

    /**
     * Returns true when the results panel was visible and has been closed, and false otherwise.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mScanPointsView.getVisibility() == View.VISIBLE) {
            exitScanResultsMode();
            handled = true;
        }
        return handled;
    }

    /**
     * Updates callout bubble with scan results.
     */
    private MapView.MapScanListener mScanListener =
            new MapView.MapScanListener() {
                // Each batch that the map reports replaces the current results.
                @Override
                public boolean mapScanPoints(List<Place> foundPoints) {
                    enterScanResultsMode(foundPoints);
                    return false;
                }

                @Override
                public boolean mapScanEnabled() {
                    // Forwards to the mapReadyForScans hook for subclasses.
                    mapReadyForScans();
                    return false;
                }
            };

    /**
     * Lists the places by name in simple one-line rows, reusing convertView when one is given.
     */
    private class ScanResultsAdapter extends BaseAdapter {

        private ArrayList<Place> mResults;

        private Context mContext;

        public ScanResultsAdapter(Context context, ArrayList<Place> results) {
            mResults = results;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public Object getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the place's hashCode as the item id, so places with equal hashes share an id.
            return mResults.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view =
                        inflater.inflate(
                                android.R.layout.simple_list_item_1,
                                parent,
                                false);
            }
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(mResults.get(position).getName());
            return view;
        }

    }

    /**
     * Allow subclasses to know when the map is ready.
     */
    protected void mapReadyForScans() {

    }

    /**
     * Replaces the points with the new batch and selects the first one. A null or empty batch
     * leaves the list empty, which hides the panel.
     */
    protected void enterScanResultsMode(List<Place> results) {
        mScanPoints.clear();
        mSelectedScanPointIndex = 0;
        if (results != null && results.size() > 0) {
            mScanPoints.addAll(results);
        }
        updateScanResults();
    }

    /**
     * Unlike enterScanResultsMode, this method also clears the scan on the map view itself.
     */
    protected void exitScanResultsMode() {
        mScanPoints.clear();
        mSelectedScanPointIndex = 0;
        mMapActivity.getMapView().clearScan();
        updateScanResults();
    }

    /**
     * Returns null when the list is empty or the index is negative or larger than the count;
     * otherwise it returns the point at the selected index.
     */
    protected Place getSelectedPoint() {
        int itemCount = mScanPoints.size();
        Place p =
                (itemCount == 0 || mSelectedScanPointIndex > itemCount
                        || mSelectedScanPointIndex < 0) ? null : mScanPoints
                        .get(mSelectedScanPointIndex);
        return p;
    }

}
