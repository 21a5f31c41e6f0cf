package com.garmin.android.apps.outdoor.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.routes.RouteDetailsActivity;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.service.ServiceManager;

/** Go, the navigation service, the turn list and guidance, the navigation test screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** A route from the start (45, -122): north 1.1 km to Ridge, then east 790 m to Summit. */
    private static final String ROUTE_GPX = "<gpx><rte><name>Ridge Loop</name>"
            + "<rtept lat=\"45.01\" lon=\"-122.0\"><name>Ridge</name></rtept>"
            + "<rtept lat=\"45.01\" lon=\"-121.99\"><name>Summit</name></rtept></rte></gpx>";

    @Test
    public void goNavigatesTheRouteAndTheNotificationGuidesAlongItToArrival() throws Exception {
        goFromRouteDetails();
        assertTrue(NavigationManager.isNavigating());
        assertEquals("Go to Ridge", notificationText());

        fix(45.005, -122.0);
        assertEquals("Continue to Ridge", notificationText());
        fix(45.0096, -122.0);
        assertEquals("Arriving at Ridge", notificationText());
        fix(45.01, -122.0);
        assertEquals("Turn right to Summit", notificationText());

        fix(45.012, -121.995);
        assertEquals(0, NavigationManager.getCourseDeviationDistance(), 1);

        fix(45.01, -121.99);
        assertFalse(NavigationManager.isNavigating());
        assertFalse(NavigationManager.canResumeNavigating());
        assertNull(Host.service(NavigationService.class));
    }

    /** The stored route Ridge Loop, opened from the route planner and started with its Go button. */
    static void goFromRouteDetails() {
        Host.putFile("GPX/route.gpx", ROUTE_GPX);
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(new ComponentName(Host.app(), RouteManagerActivity.class));
        Activity planner = Host.launch(launcher);
        ListView list = (ListView) planner.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RouteDetailsActivity details = (RouteDetailsActivity) Host.startedActivity();
        details.findViewById(R.id.action).performClick();
        Host.idle();
        launchStarted(NavigationLaunchActivity.class);
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());
    }

    /** A fix at a walking pace. */
    static void fix(double lat, double lon) {
        Host.fix(lat, lon, 100, 1.5f, System.currentTimeMillis());
        Host.idleFor(1000);
    }

    /** The text of the navigation notification, or null without one. */
    static String notificationText() {
        NavigationService service = Host.service(NavigationService.class);
        if (service == null) {
            return null;
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    /** Launches the next started activity of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchStarted(Class<T> type) {
        Activity activity = Host.startedActivity();
        assertEquals(type, activity.getClass());
        return (T) activity;
    }

    static String startedComponent() {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        return intent != null ? intent.getComponent().getClassName() : null;
    }
}
