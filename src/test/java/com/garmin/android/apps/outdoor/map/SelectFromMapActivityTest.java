/*
 * Checks the map-picking screens: SelectFromMapActivity as MapActivitiesHelper opens it to pick a
 * new location or move an existing one, and CreateRouteOnMapActivity for drawing a route. Each
 * test taps the map through Touch, presses the action button and reads the place or places from
 * the result intent. Distances are checked with tolerances of one pixel's worth from
 * getMapMetersPerPixel. The picking tests use NavigationMapActivityTest.startMap as the caller, so
 * the app runs with a fix at LAT, LON.
 */
package com.garmin.android.apps.outdoor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.widget.MapView;

@RunWith(RobolectricTestRunner.class)
public class SelectFromMapActivityTest {

    private static final double LAT = 38.85;
    private static final double LON = -94.8;

    /**
     * Metres from a place to a latitude and longitude, taken from distanceBetween's first result
     * slot.
     */
    private static float metres(Place place, double lat, double lon) {
        float[] result = new float[1];
        Location.distanceBetween(place.getLat(), place.getLon(), lat, lon, result);
        return result[0];
    }

    @Test
    public void pickingOffersThePositionAndSelectReturnsIt() {
        Activity caller = NavigationMapActivityTest.startMap();
        // Request code 1. With no tap the pick is the current position, so the returned place lies
        // within 1 m of the fix.
        MapActivitiesHelper.pickLocation(caller, 1);
        SelectFromMapActivity select = (SelectFromMapActivity) Host.startedActivity();
        TextView action = (TextView) select.findViewById(R.id.action);
        assertEquals("Select", action.getText().toString());

        action.performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(0, metres(Place.getFromIntent(shadowOf(select).getResultIntent()), LAT, LON), 1);
    }

    @Test
    public void movingStartsAtThePlaceAndATapPicksAnother() {
        Activity caller = NavigationMapActivityTest.startMap();
        SearchResult current = new SearchResult();
        current.setName("Camp");
        // Camp is 0.01° north of the fix, about 1.1 km, far enough that a point near it cannot be
        // confused with the current position.
        current.setPosition(LAT + 0.01, LON);
        MapActivitiesHelper.moveLocation(caller, 1, current);
        SelectFromMapActivity select = (SelectFromMapActivity) Host.startedActivity();
        TextView action = (TextView) select.findViewById(R.id.action);
        assertEquals("Move", action.getText().toString());
        ListView bubble = (ListView) select.findViewById(R.id.scan_bubble);
        assertEquals("Camp", ((Place) bubble.getAdapter().getItem(0)).getName());

        // The map opens on the place; a tap 100 pixels east of the centre picks the point there.
        MapView map = select.getMapView();
        float mpp = map.getMapMetersPerPixel();
        // mpp is read before the tap. A point 100 px east of the centre lies 100 × mpp metres from
        // Camp, within one pixel, and has a greater longitude.
        new Touch(map).tap(map.getWidth() / 2 + 100, map.getHeight() / 2);
        action.performClick();
        Place moved = Place.getFromIntent(shadowOf(select).getResultIntent());
        assertEquals(100 * mpp, metres(moved, LAT + 0.01, LON), mpp);
        assertTrue(moved.getLon() > LON);
    }

    @Test
    public void routeOnTheMapReturnsThePointsPicked() {
        Host.start();
        Host.fix(LAT, LON, 300, 0, 1000);
        Intent intent = new Intent(Host.app(), CreateRouteOnMapActivity.class);
        // The cast picks a putExtra overload for the null. With no route passed, the result holds
        // only the two points tapped here.
        intent.putExtra(CreateRouteOnMapActivity.USER_ROUTE_BUNDLE_ID, (UserRoute) null);
        CreateRouteOnMapActivity create = Host.launch(intent);
        MapView map = create.getMapView();
        Touch touch = new Touch(map);
        TextView action = (TextView) create.findViewById(R.id.action);

        // The first point is 100 px above the centre, so north of the fix; the action adds it,
        // with a toast that begins "Adding ".
        touch.tap(map.getWidth() / 2, map.getHeight() / 2 - 100);
        action.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Adding "));
        touch.tap(map.getWidth() / 2 + 100, map.getHeight() / 2);
        action.performClick();
        // Back ends the route and returns RESULT_OK with both points in the order they were added.
        create.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Place[] route = Place.getPlacesFromIntent(shadowOf(create).getResultIntent());
        assertEquals(2, route.length);
        assertTrue(route[0].getLat() > LAT);
        assertTrue(route[1].getLon() > LON);
    }
}
