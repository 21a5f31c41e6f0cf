package com.garmin.android.apps.outdoor.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.whereto.WhereToPointSelectActivity;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.service.ServiceManager;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Test
    public void routePlannerAddsARouteFromPickedPoints() throws Exception {
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(new ComponentName(Host.app(), RouteManagerActivity.class));
        RouteManagerActivity planner = Host.launch(launcher);
        Menu menu = menu(planner);
        assertTrue(menu.findItem(R.id.addRoute).isVisible());
        select(planner, menu, R.id.addRoute);
        RouteDetailsActivity details = (RouteDetailsActivity) Host.startedActivity();
        assertEquals("Route 001", details.getTitle().toString());
        pick(details, "Ridge", 45.01, -122.0);
        pick(details, "Summit", 45.02, -122.01);
        UserRoute[] routes = ServiceManager.getService().getUserRoutes(-1);
        assertEquals(1, routes.length);
        assertEquals(2, routes[0].getPoints().size());
    }

    static void pick(Activity activity, String name, double lat, double lon) {
        select(activity, menu(activity), R.id.addPoint);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(Host.app(), WhereToPointSelectActivity.class), pick.getComponent());
        SearchResult place = new SearchResult();
        place.setName(name);
        place.setLat(lat);
        place.setLon(lon);
        Intent result = new Intent();
        place.attachToIntent(result);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        Host.idle();
    }

    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static void select(Activity activity, Menu menu, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        Host.idle();
    }
}
