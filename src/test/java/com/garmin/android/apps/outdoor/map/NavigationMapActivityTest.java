/*
 * Drives NavigationMapActivity under Robolectric with a fix at LAT, LON. It covers the zoom
 * buttons and legend, the orientation cycle, gestures sent through Touch, tap-to-scan browsing,
 * the map-image and OSGB notices, and the guidance dashboard during navigation. Three tests go
 * through startMap, which starts the app and gives the fix before the map is launched;
 * SelectFromMapActivityTest uses it too. The centre and metres helpers turn the map's semicircle
 * centre into degrees and measure metres between points. Tolerances are then given in pixels'
 * worth of getMapMetersPerPixel.
 */
package com.garmin.android.apps.outdoor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.dashboards.NoneDashboard;
import com.garmin.android.apps.outdoor.dashboards.NuviDashboard;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationDetailsActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager.DashboardType;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.widget.MapView;

@RunWith(RobolectricTestRunner.class)
public class NavigationMapActivityTest {

    private static final double LAT = 38.85;
    private static final double LON = -94.8;

    /**
     * An explicit MAIN/LAUNCHER intent aimed at NavigationMapActivity, as a home-screen launch
     * would send; it serves both Host.launch and Robolectric.buildActivity.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(Host.app(), NavigationMapActivity.class));
    }

    /** The app started with a fix, and the map from the launcher. */
    static NavigationMapActivity startMap() {
        // The fix is given before the launch, so the map is opened with the position already
        // known; the later checks against LAT, LON depend on that order.
        Host.start();
        Host.fix(LAT, LON, 300, 0, 1000);
        return Host.launch(launcher());
    }

    /**
     * Reads the map centre in semicircles, index 0 latitude and index 1 longitude as the
     * comparisons with LAT and LON show, and converts each to decimal degrees.
     */
    private static double[] centre(MapView map) {
        int[] position = map.getCurrentPosition();
        return new double[] { SemicircleMath.semicircleToDecmal(position[0]),
                SemicircleMath.semicircleToDecmal(position[1]) };
    }

    /**
     * Great-circle distance in metres between two {lat, lon} pairs; with a one-slot array,
     * distanceBetween writes only the distance, into result[0].
     */
    private static float metres(double[] from, double[] to) {
        float[] result = new float[1];
        Location.distanceBetween(from[0], from[1], to[0], to[1], result);
        return result[0];
    }

    @Test
    public void mapShowsThePositionWithItsControlsAndKeepsTheZoom() {
        // Built through a controller rather than Host.launch so the test can pause, stop and
        // destroy this instance itself; it is created before the fix but only set up after it.
        ActivityController<NavigationMapActivity> controller =
                Robolectric.buildActivity(NavigationMapActivity.class, launcher());
        Host.start();
        Host.fix(LAT, LON, 300, 0, 1000);
        NavigationMapActivity activity = controller.setup().get();
        Host.idle();
        MapView map = activity.getMapView();
        assertEquals(0, metres(centre(map), new double[] { LAT, LON }), 1);
        // No dashboard setting is made in this test, and the fragment tagged "dashboard" is the
        // NoneDashboard.
        assertTrue(activity.getFragmentManager().findFragmentByTag("dashboard") instanceof NoneDashboard);
        TextView legend = (TextView) activity.findViewById(R.id.map_legend);
        assertEquals("0.1 mi", legend.getText().toString());

        // One zoom step in, with 300 ms of idling before the checks; the legend must follow the
        // zoom from 0.1 mi to 200 ft.
        activity.findViewById(R.id.btn_zoom_in).performClick();
        Host.idleFor(300);
        assertEquals(MapState.MapZoom.MAP_R300MU, map.getMapZoom());
        assertEquals("200 ft", legend.getText().toString());

        // The north arrow cycles through three states: flat track up with tilt 0, 3D track up with
        // a positive tilt, then north up.
        View northArrow = activity.findViewById(R.id.btn_north_arrow);
        assertEquals(View.VISIBLE, northArrow.getVisibility());
        northArrow.performClick();
        Host.idle();
        assertEquals(MapState.MAP_ORNT_TRK_UP, map.getMapOrientation());
        assertEquals(0, map.getTiltAngle());
        northArrow.performClick();
        Host.idle();
        assertEquals(MapState.MAP_ORNT_3D_TRK_UP, map.getMapOrientation());
        assertTrue(map.getTiltAngle() > 0);
        northArrow.performClick();
        Host.idle();
        assertEquals(MapState.MAP_ORNT_NORTH_UP, map.getMapOrientation());

        // Leaving the map saves its zoom; the next map opens at it.
        controller.pause().stop().destroy();
        // The first map showed 0.1 mi, so its zoom was not MAP_R300MU; a fresh launch opening at
        // MAP_R300MU can only come from the zoom saved when the controller destroyed the first
        // one.
        NavigationMapActivity next = Host.launch(launcher());
        assertEquals(MapState.MapZoom.MAP_R300MU, next.getMapView().getMapZoom());
    }

    @Test
    public void gesturesMoveZoomTiltAndTurnTheMap() {
        NavigationMapActivity activity = startMap();
        MapView map = activity.getMapView();
        Touch touch = new Touch(map);
        // mpp is read before any gesture, because every pan distance below is measured in pixels
        // of this starting zoom, which the pinch then changes.
        float mpp = map.getMapMetersPerPixel();
        double[] start = centre(map);

        // A finger drawn 100 pixels right moves the map with it: the centre goes west by 100 pixels' worth.
        touch.drag(100, 200, 200, 200);
        // The tolerance is 5 pixels' worth; panned[1] is longitude, so a smaller value means west.
        // The pan also puts the activity into browse mode.
        double[] panned = centre(map);
        assertEquals(100 * mpp, metres(start, panned), 5 * mpp);
        assertTrue(panned[1] < start[1]);
        assertTrue(activity.isBrowseMap());

        // Fingers spread apart zoom in.
        touch.twoFingers(110, 150, 210, 250, 60, 100, 260, 300);
        // The spread doubles the gap between the fingers, from (110,150)-(210,250), about 141 px
        // apart, to (60,100)-(260,300), about 283 px, so each pixel must cover fewer metres than
        // at the start.
        assertTrue(map.getMapMetersPerPixel() < mpp);

        // A flick upwards sends the map coasting north.
        double[] beforeFlick = centre(map);
        touch.fling(160, 350, 160, 100);
        assertTrue(centre(map)[0] < beforeFlick[0]);

        // Two fingers drawn down together tilt the map to 3D; two fingers turning rotate it.
        touch.twoFingers(110, 100, 210, 100, 110, 300, 210, 300);
        // Both fingers move 200 px straight down while keeping their 100 px gap, so the gesture is
        // read as a tilt and not a pinch.
        assertTrue(map.getTiltAngle() > 0);
        touch.twoFingers(100, 200, 220, 200, 120, 140, 200, 260);
        // The fingers start level, 120 px apart, and end at (120,140)-(200,260), about 144 px
        // apart on a line near 56° from horizontal. With a delta of 1, assertNotEquals needs the
        // rotation to differ from 0 by more than one degree.
        assertNotEquals(0f, map.getCurrentRotate(), 1f);
    }

    @Test
    public void tapShowsWhatLiesThereAndBackLeavesBrowsing() {
        NavigationMapActivity activity = startMap();
        MapView map = activity.getMapView();
        // A tap 50 px east of the centre, with no drag; the tap alone enters browse mode and scans
        // at that point.
        new Touch(map).tap(map.getWidth() / 2 + 50, map.getHeight() / 2);
        assertTrue(activity.isBrowseMap());
        BrowseMapFragment browse =
                (BrowseMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        View results = browse.getView().findViewById(R.id.scan_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        ListView bubble = (ListView) browse.getView().findViewById(R.id.scan_bubble);
        // The first bubble item is the scanned point: 50 pixels' worth from the fix within one
        // pixel, with a greater longitude.
        Place found = (Place) bubble.getAdapter().getItem(0);
        float mpp = map.getMapMetersPerPixel();
        assertEquals(50 * mpp, metres(new double[] { found.getLat(), found.getLon() }, new double[] { LAT, LON }), mpp);
        assertTrue(found.getLon() > LON);

        // getNextStartedActivity removes the details intent from the queue, so the check after Go
        // reads Go's own intent.
        bubble.performItemClick(bubble.getChildAt(0), 0, 0);
        Intent details = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), details.getComponent().getClassName());

        TextView go = (TextView) browse.getView().findViewById(R.id.action);
        assertEquals("Go", go.getText().toString());
        go.performClick();
        Intent navigation = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(NavigationLaunchActivity.class.getName(), navigation.getComponent().getClassName());
        // Go passes the scanned place to NavigationLaunchActivity inside the intent, and
        // Place.getFromIntent reads it back.
        assertEquals(found.getName(), Place.getFromIntent(navigation).getName());

        // Back clears the scan, then leaves browsing: the map, moved meanwhile, goes back to the position.
        new Touch(map).drag(100, 200, 200, 300);
        // The drag above moved the centre away first. The first back only hides scan_results and
        // keeps browsing; the second leaves browsing.
        activity.onBackPressed();
        Host.idle();
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(activity.isBrowseMap());
        activity.onBackPressed();
        Host.idle();
        assertFalse(activity.isBrowseMap());
        // Because of that drag, this 1 m check shows that leaving browse mode recentres on the
        // fix; R.id.container then holds the NoneDashboard again.
        assertEquals(0, metres(centre(map), new double[] { LAT, LON }), 1);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof NoneDashboard);
    }

    @Test
    public void aTapOnATideStationOfTheMapShowsItAndOpensItsTable() {
        // One POI at exactly LAT, LON is written to MapData.txt before the app starts, so a tap at
        // the centre, where the fix is, finds it.
        Host.putFile("MapData.txt", "POI|" + LAT + "," + LON + "|Lake Gauge|29|0|1.0|0.8|64.66\n");
        NavigationMapActivity activity = startMap();
        MapView map = activity.getMapView();
        new Touch(map).tap(map.getWidth() / 2, map.getHeight() / 2);
        BrowseMapFragment browse =
                (BrowseMapFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ListView bubble = (ListView) browse.getView().findViewById(R.id.scan_bubble);
        assertEquals("Lake Gauge", ((Place) bubble.getAdapter().getItem(0)).getName());

        bubble.performItemClick(bubble.getChildAt(0), 0, 0);
        // Unlike the tap test, the details intent is actually launched here so its layout can be
        // checked for tide_details_card.
        Activity details = Host.launch(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tide_details_card).getVisibility());
    }

    @Test
    public void mapImageAndOrdnanceSurveyWarningsShowBeforeTheMap() {
        // A map opened before the engine is ready waits for it, and shows the warning of the map image it could not
        // load before it comes back.
        Host.putFile("BirdsEye/area.jnx", "not a map image");
        // Launched before Host.start, the map finishes at once instead of showing.
        NavigationMapActivity early = Host.launch(launcher());
        assertTrue(early.isFinishing());
        // Launches whatever the finishing map started, without checking its class, while the
        // engine is still not started.
        Host.startedActivity();
        Host.start();
        // After the start, 500 ms of idling bring up a warning about the .jnx file, which holds
        // plain text; it is the latest alert dialog.
        Host.idleFor(500);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Host.app().getString(R.string.invalid_jnx_file), shadowOf(warning).getMessage().toString());
        // Accepting the warning brings the map back; only then is the next started activity a
        // NavigationMapActivity.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        NavigationMapActivity map = (NavigationMapActivity) Host.startedActivity();

        // The engine's notice that an Ordnance Survey map will be deleted, with the date, 90 days on.
        int deleteTime = 1400000000;
        // The notice goes straight into GalEventManager as if the engine had sent it.
        GalEventManager.handleNotification(
                new Event(Event.Type.TYPE_RMF_JNX_OSGB_NAG.ordinal(), deleteTime, null, null, null));
        Host.idle();
        AlertDialog nag = ShadowAlertDialog.getLatestAlertDialog();
        // 90L makes the sum long before the × 1000. 1,400,000,000 + 7,776,000 s (90 days) gives
        // 1,407,776,000, and times 1000 that is far past the int limit of 2,147,483,647. The date
        // is formatted in the context's locale by android.text.format.DateFormat.
        String date = DateFormat.getDateFormat(map).format(new Date((deleteTime + 90L * 24 * 3600) * 1000));
        // The expected message is the nag text, a space, the date and a full stop.
        assertEquals(map.getString(R.string.osgb_nag_text) + " " + date + ".", shadowOf(nag).getMessage().toString());
        nag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(nag.isShowing());
    }

    @Test
    public void whileNavigatingTheMapShowsTheGuidanceDashboardAndItsMenuStopsAndResumes() throws Exception {
        Host.start();
        Host.fix(LAT, LON, 300, 0, 1000);
        // The navigating dashboard is set to NUVI. A route to Ridge, 0.01° (about 1.1 km) north of
        // the fix, is started before any map exists and given 500 ms of idling.
        MapSettings.DashboardNavigating.set(Host.app(), DashboardType.NUVI);
        Place ridge = new Place();
        ridge.setName("Ridge");
        ridge.setPosition(LAT + 0.01, LON);
        NavigationManager.newRoute(ridge);
        Host.idleFor(500);

        NavigationMapActivity map = Host.launch(launcher());
        // A map opened during navigation takes the NUVI dashboard, and its nav_text names the
        // destination.
        assertTrue(map.getFragmentManager().findFragmentByTag("dashboard") instanceof NuviDashboard);
        assertTrue(((TextView) map.findViewById(R.id.nav_text)).getText().toString().contains("Ridge"));
        // No speed limit is known: no sign.
        assertEquals(View.GONE, map.findViewById(R.id.speed_limit_layout).getVisibility());

        // The same menu item toggles. First it stops navigation and the dashboard falls back to
        // NoneDashboard; the second press resumes, and NUVI is back after 500 ms of idling.
        shadowOf(map).clickMenuItem(R.id.stop_resume_navigation);
        Host.idle();
        assertFalse(NavigationManager.isNavigating());
        assertTrue(map.getFragmentManager().findFragmentByTag("dashboard") instanceof NoneDashboard);

        shadowOf(map).clickMenuItem(R.id.stop_resume_navigation);
        Host.idleFor(500);
        assertTrue(NavigationManager.isNavigating());
        assertTrue(map.getFragmentManager().findFragmentByTag("dashboard") instanceof NuviDashboard);
    }
}
