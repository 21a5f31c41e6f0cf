/*
 * Map selection screen for building a route. It reads the route being edited from the host
 * activity's intent and, once its view exists, highlights that route's last point on the map.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;

/**
 * This class represents the UI of the Create Route on Map feature.
 */
public class CreateRouteOnMapFragment extends SelectFromMapFragment {
    public static final int UDB_RVW_RTE_IDX = 6;

    private UserRoute mRoute;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Retrieve the current route from the intent
        mRoute =
        (UserRoute) activity
        .getIntent()
        .getParcelableExtra(
                CreateRouteOnMapActivity.USER_ROUTE_BUNDLE_ID);
    }
    
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when a route with at least one point was passed; the last point in its list is
        // the one highlighted.
        if (mRoute != null && !mRoute.getPoints().isEmpty()) {
            // Add the last location to the map
            Place place = pointToPlace((UserRoutePoint)
                    mRoute.getPoints().get(
                            mRoute.getPoints().size() - 1));
            mMapActivity.getMapView().highlightPoint(place);
        }
    }
    
    /**
     * Copies only the name and the semicircle latitude and longitude into an anonymous Place; no
     * other point data is carried over.
     */
    private Place pointToPlace(UserRoutePoint point) {
        Place place = new Place() {
        };
        place.setName(point.getName());
        place.setSemicirclePosition(point.getPosition().getLatitude(),
                point.getPosition().getLongitude());
        return place;
    }
    
    public interface SelectFromMapListener {
        void onSelectPoint(Place place);
    }
}
