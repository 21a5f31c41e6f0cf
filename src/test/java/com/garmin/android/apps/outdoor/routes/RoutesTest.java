/*
 * Robolectric tests of the route planner list and the route details screen, each checking the
 * stored routes read back from the service beside what the lists show. Routes come from GPX files
 * or are built by answering the details screen's Add Point request with search results. Helpers
 * start the planner from the launcher or a caller's intent, read row texts, tap or drag rows, and
 * trigger options menu and action mode items; some read private list fields through
 * ReflectionHelpers to reach the multi-select action mode.
 */
package com.garmin.android.apps.outdoor.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.whereto.WhereToPointSelectActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.service.ServiceManager;

/** The route planner and route editing. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Two routes: Ridge Loop with Ridge, Lake and Summit 0.01° of latitude apart, and Lake Walk
     * with only Lake.
     */
    private static final String ROUTES_GPX = "<gpx><rte><name>Ridge Loop</name>"
            + "<rtept lat=\"45.01\" lon=\"-122.0\"><name>Ridge</name></rtept>"
            + "<rtept lat=\"45.02\" lon=\"-122.0\"><name>Lake</name></rtept>"
            + "<rtept lat=\"45.03\" lon=\"-122.0\"><name>Summit</name></rtept></rte>"
            + "<rte><name>Lake Walk</name><rtept lat=\"45.02\" lon=\"-122.0\"><name>Lake</name></rtept></rte></gpx>";

    @Test
    public void addRouteBuildsARouteFromPickedPoints() throws Exception {
        // With no intent the planner opens from the launcher, where Add Route is offered.
        RouteManagerActivity planner = startPlanner(null);
        Menu menu = menu(planner);
        assertTrue(menu.findItem(R.id.addRoute).isVisible());
        Host.select(planner, menu, R.id.addRoute);
        RouteDetailsActivity details = (RouteDetailsActivity) Host.startedActivity();
        // A new route gets a default numbered name.
        assertEquals("Route 001", details.getTitle().toString());

        // One place and then two in one result; the route keeps them in pick order.
        pick(details, place("Ridge", 45.01, -122.0));
        pick(details, place("Lake", 45.02, -122.0), place("Summit", 45.03, -122.01));
        assertEquals("[Ridge, Lake, Summit]", names(ServiceManager.getService().getUserRoutes(-1)[0]));
        assertEquals("[Ridge, Lake, Summit]", shownNames(details));
    }

    @Test
    public void plannerListsDeletesAndInViewModeOpensARoute() throws Exception {
        Host.putFile("GPX/a.gpx", ROUTES_GPX);
        Host.putFile("GPX/b.gpx", "<gpx><rte><name>River Run</name>"
                + "<rtept lat=\"45.0\" lon=\"-122.1\"><name>River</name></rtept></rte></gpx>");
        Host.start();
        // b.gpx is the last import; passing its index puts the planner in view mode limited to
        // that file's routes.
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra(RouteManagerFragment.ARG_FLOG_IDX,
                ServiceManager.getService().getLastImportedFlogIdx());
        RouteManagerActivity picker = startPlanner(view);
        assertEquals("[River Run]", shownNames(picker));
        // View mode hides Add Route.
        assertFalse(menu(picker).findItem(R.id.addRoute).isVisible());
        tap(picker, 0);
        // The route is started from the application, so the application's queue is read; choosing
        // a route finishes the planner.
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("River Run", ((UserRoute) opened.getParcelableExtra("route")).getName());
        assertTrue(picker.isFinishing());

        RouteManagerActivity planner = startPlanner(null);
        // Back in normal mode the routes of both files are listed in the order of the files and of
        // the routes within them.
        assertEquals("[Ridge Loop, Lake Walk, River Run]", shownNames(planner));
        ListView list = (ListView) planner.findViewById(android.R.id.list);
        // Checking rows 0 and 2 deletes Ridge Loop and River Run, leaving Lake Walk.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        actionItem(planner, list, R.id.menu_delete);
        assertEquals(1, ServiceManager.getService().getUserRoutes(-1).length);
        assertEquals("[Lake Walk]", shownNames(planner));
    }

    @Test
    public void aWaypointsPointGoesToATappedOrANewRoute() throws Exception {
        Host.putFile("GPX/a.gpx", ROUTES_GPX);
        Host.start();
        // The intent the waypoint editor's "add to route" starts the planner with.
        SemiCirclePosition camp = new SemiCirclePosition(45.04, -122.0);
        // Camp is registered with the service first so the point carries the service's index for
        // it.
        int index = ServiceManager.getService().getDbmIndex("Camp", camp);
        Intent addToRoute = new Intent().putExtra("addPoint", new UserRoutePoint(index, "Camp", camp));

        // An addPoint extra switches the planner to choosing a route, shown in its title.
        RouteManagerActivity planner = startPlanner(addToRoute);
        assertEquals(planner.getString(R.string.title_select_route), planner.getTitle().toString());
        // Tapping Lake Walk appends Camp to its end and opens the updated route.
        tap(planner, 1);
        assertEquals("[Lake, Camp]", names(ServiceManager.getService().getUserRoutes(-1)[1]));
        assertEquals("[Lake, Camp]", names((UserRoute) shadowOf(Host.app()).getNextStartedActivity()
                .getParcelableExtra("route")));

        // The intent is reused; startPlanner only sets its component, so the extra is still there.
        planner = startPlanner(addToRoute);
        // Add Route here creates a third route whose only point is Camp.
        Host.select(planner, menu(planner), R.id.addRoute);
        RouteDetailsActivity details = (RouteDetailsActivity) Host.startedActivity();
        assertEquals("[Camp]", shownNames(details));
        assertEquals("[Camp]", names(ServiceManager.getService().getUserRoutes(-1)[2]));
    }

    @Test
    public void pointsAreReorderedReversedAndDeleted() throws Exception {
        RouteDetailsActivity details = openRidgeLoop();
        ListView list = (ListView) details.findViewById(android.R.id.list);
        // Row 0 dropped onto row 2 moves Ridge to the end: [Ridge, Lake, Summit] becomes [Lake,
        // Summit, Ridge]; reversing then gives [Ridge, Summit, Lake].
        drag(list, 0, 2);
        assertEquals("[Lake, Summit, Ridge]", names(ServiceManager.getService().getUserRoutes(-1)[0]));
        Host.select(details, menu(details), R.id.reverseRoute);
        assertEquals("[Ridge, Summit, Lake]", shownNames(details));

        // After the reverse, row 1 is Summit.
        list.setItemChecked(1, true);
        actionItem(details, list, R.id.menu_delete);
        assertEquals("[Ridge, Lake]", names(ServiceManager.getService().getUserRoutes(-1)[0]));
        assertEquals("[Ridge, Lake]", shownNames(details));
    }

    @Test
    public void routeIsRenamedSharedAndDeleted() throws Exception {
        RouteDetailsActivity details = openRidgeLoop();
        ((EditText) details.findViewById(R.id.name)).setText("Lakeside");
        // The title follows the name field as it changes.
        assertEquals("Lakeside", details.getActionBar().getTitle().toString());
        // Finishing and then running performPause is what saves the rename; the stored name is
        // checked only after it.
        details.finish();
        ReflectionHelpers.callInstanceMethod(Activity.class, details, "performPause");
        assertEquals("Lakeside", ServiceManager.getService().getUserRoutes(-1)[0].getName());

        details = openRidgeLoop();
        Menu menu = menu(details);
        ShareActionProvider share = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
        // The share provider's private listener is called directly with a send intent, which
        // writes exported.gpx in the app's files directory.
        ShareActionProvider.OnShareTargetSelectedListener listener =
                ReflectionHelpers.getField(share, "mOnShareTargetSelectedListener");
        listener.onShareTargetSelected(share, new Intent(Intent.ACTION_SEND));
        String gpx = new String(Files.readAllBytes(new File(Host.app().getFilesDir(), "exported.gpx").toPath()));
        assertTrue(gpx, gpx.contains("<name>Lakeside</name>") && gpx.contains("<name>Summit</name>"));

        // Delete Route asks for confirmation; the positive button deletes the route and closes the
        // screen, leaving Lake Walk.
        Host.select(details, menu, R.id.deleteRoute);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, ServiceManager.getService().getUserRoutes(-1).length);
        assertTrue(details.isFinishing());
    }

    /** The route planner, from the launcher or started with the given intent. */
    static RouteManagerActivity startPlanner(Intent intent) {
        // Each call starts the app and sets a fix, so a test can call it more than once.
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // The given intent is changed in place: only its component is set, keeping its action and
        // extras.
        intent.setComponent(new ComponentName(Host.app(), RouteManagerActivity.class));
        return Host.launch(intent);
    }

    /** Ridge Loop (Ridge, Lake, Summit), imported and opened from the planner. */
    private static RouteDetailsActivity openRidgeLoop() {
        Host.putFile("GPX/a.gpx", ROUTES_GPX);
        RouteManagerActivity planner = startPlanner(null);
        tap(planner, 0);
        return (RouteDetailsActivity) Host.startedActivity();
    }

    private static Place place(String name, double lat, double lon) {
        // A search result serves as the picked place, holding a name and a position only.
        SearchResult place = new SearchResult();
        place.setName(name);
        place.setLat(lat);
        place.setLon(lon);
        return place;
    }

    /** Add Point on the details screen; the point select screen hands back the places. */
    private static void pick(Activity details, Place... places) {
        Host.select(details, menu(details), R.id.addPoint);
        Intent pick = shadowOf(details).getNextStartedActivity();
        assertEquals(WhereToPointSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent result = new Intent();
        // One place goes through the instance attach, several through the static one that puts
        // them all in the result.
        if (places.length == 1) {
            places[0].attachToIntent(result);
        } else {
            Place.attachToIntent(result, places);
        }
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, result);
        Host.idle();
    }

    private static void tap(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Uses the laid-out child at that position, so the row must be on screen.
        list.performItemClick(list.getChildAt(row), row, 0);
        Host.idle();
    }

    /** Drags a row by its handle onto another row. */
    private static void drag(ListView list, int from, int to) {
        // The handle's drawing rect is moved into list coordinates so the touch lands on it.
        View handle = list.getChildAt(from).findViewById(R.id.dragimage);
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(handle, bounds);
        View target = list.getChildAt(to);
        long now = SystemClock.uptimeMillis();
        // A down at the handle's center and an up at the target row's vertical center, with no
        // moves between and one shared timestamp.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.centerX(),
                (target.getTop() + target.getBottom()) / 2, 0));
        Host.idle();
    }

    /** Taps an item of the multi-select action mode that the checked rows started. */
    private static void actionItem(Activity activity, ListView list, int id) {
        // Both fields are private to AbsListView and are set only once a checked row has started
        // the action mode.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(id));
        Host.idle();
    }

    private static String names(UserRoute route) {
        // Names of the stored route's points in order, as a list's toString, such as [Ridge,
        // Lake].
        List<String> names = new ArrayList<String>();
        for (UserRoutePoint point : route.getPoints()) {
            names.add(point.getName());
        }
        return names.toString();
    }

    /** The texts of the list's rows. */
    private static String shownNames(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row may be a TextView itself or hold its text in a label view.
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.label);
            names.add(label.getText().toString());
        }
        return names.toString();
    }

    /** The activity's options menu, as it shows now. */
    static Menu menu(Activity activity) {
        // Invalidating and idling rebuilds the menu so item visibility reflects the activity's
        // current mode.
        activity.invalidateOptionsMenu();
        Host.idle();
        return shadowOf(activity).getOptionsMenu();
    }
}
