/*
 * Lets the user pick a point on the browse map and hands it to the hosting activity, which must
 * implement SelectFromMapListener. A Place passed in the arguments is highlighted and shown as a
 * one-item scan result list; otherwise, outside route creation, the map scans the current location
 * once it is ready. The action button is visible only while scan results mode holds a non-empty
 * list, and tapping it reports getSelectedPoint to the listener.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.framework.util.location.Place;

import java.util.ArrayList;
import java.util.List;

public class SelectFromMapFragment extends BrowseMapFragment {
    public interface SelectFromMapListener {
        public void onSelectPoint(Place point);
    }

    private SelectFromMapListener mSelectListener;
    private Place mInitialPlace;
    private boolean mIsCreateRoute;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // SelectFromMapListener.
        mSelectListener = (SelectFromMapListener)activity;
        mInitialPlace = Place.getFromBundle(getArguments());
        // Only the presence of this extra is checked; its value is never read.
        mIsCreateRoute = activity.getIntent()
                .hasExtra("com.garmin.android.apps.outdoor.map.CreateRouteOnMapActivity_UserRouteBundleId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIsGoButton = false;

        // Hidden until enterScanResultsMode receives a non-empty list.
        mActionButton.setVisibility(View.GONE);
        mActionButton.setOnClickListener(this);

        String actionButtonText;

        Bundle args = getArguments();
        // An "actionText" argument replaces the default select label; a null or missing bundle
        // falls back to R.string.btn_select.
        if (args != null && args.containsKey("actionText")) {
            actionButtonText = args.getString("actionText");
        } else {
            actionButtonText = getString(R.string.btn_select);
        }

        mActionButton.setText(actionButtonText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onAttach has already run, so mInitialPlace reflects the arguments; without one the map's
        // own scan in mapReadyForScans supplies results.
        if (mInitialPlace != null) {
            mMapActivity.getMapView().highlightPoint(mInitialPlace);

            // Show the scan results list with just this place since
            // it was passed into the screen.
            ArrayList<Place> list = new ArrayList<Place>();
            list.add(mInitialPlace);

            // A one-element list makes the overridden enterScanResultsMode show the action button.
            enterScanResultsMode(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The action button and the bubble both act on the same getSelectedPoint value: one
        // reports it, the other opens its details.
        if (v == mActionButton) {
            mSelectListener.onSelectPoint(getSelectedPoint());
        } else if (v == mScanPointBubble) {
            LocationReviewManager.showDetails(getActivity(), getSelectedPoint(),
                                              mSearchNearHelper.getSearchNearLocation(), true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void enterScanResultsMode(List<Place> list) {
        super.enterScanResultsMode(list);
        // A null or empty list hides the button, so no empty selection can be reported.
        if (list != null && list.size() > 0) {
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void exitScanResultsMode() {
        super.exitScanResultsMode();
        mActionButton.setVisibility(View.GONE);
    }

    @Override
    protected void mapReadyForScans() {
        // Skipped when a place was passed in, so its one-item list is not replaced, and during
        // route creation.
        if (mInitialPlace == null && !mIsCreateRoute) {
            mMapActivity.getMapView().scanCurrentLocationForPoints(1);
        }
    }
}
