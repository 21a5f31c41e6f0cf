/*
 * Eight of the fifteen tests begin with goFromRouteDetails. It writes ROUTE_GPX, starts the app
 * with a fix at the route start, opens the route planner on the first route and presses Go. It
 * then checks that NavigationLaunchActivity hands over to NavigationMapActivity. The tests feed
 * positions through fix, which idles a second after each, and read guidance through
 * notificationText, which inflates the service's foreground notification. startedComponent and
 * launchStarted each take the next started activity from the queue, so they must be called in the
 * order the app starts screens.
 */
package com.garmin.android.apps.outdoor.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.compass.CompassActivity;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.routes.RouteDetailsActivity;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.apps.outdoor.settings.RouteSettingsActivity;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.UserDataManager;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.service.ServiceManager;

import garminos.Engine;

/** Go, the navigation service, the turn list and guidance, the navigation test screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** A route from the start (45, -122): north 1.1 km to Ridge, then east 790 m to Summit. */
    private static final String ROUTE_GPX = "<gpx><rte><name>Ridge Loop</name>"
            + "<rtept lat=\"45.01\" lon=\"-122.0\"><name>Ridge</name></rtept>"
            + "<rtept lat=\"45.01\" lon=\"-121.99\"><name>Summit</name></rtept></rte></gpx>";

    @Test
    public void goNavigatesTheRouteAndTheNotificationGuidesAlongItToArrival() throws Exception {
        // The notification follows the fix. Halfway up the first leg (45.005) it says Continue,
        // about 44 m short of Ridge (45.0096) it says Arriving, and at Ridge itself it gives the
        // next turn.
        goFromRouteDetails();
        assertTrue(NavigationManager.isNavigating());
        assertEquals("Go to Ridge", notificationText());

        fix(45.005, -122.0);
        assertEquals("Continue to Ridge", notificationText());
        fix(45.0096, -122.0);
        assertEquals("Arriving at Ridge", notificationText());
        fix(45.01, -122.0);
        assertEquals("Turn right to Summit", notificationText());

        // 45.012, -121.995 lies about 220 m north of the Ridge–Summit leg at 45.01. With the
        // recalculation mode left unset in this test, no deviation remains, unlike the prompted
        // mode of the next test.
        fix(45.012, -121.995);
        assertEquals(0, NavigationManager.getCourseDeviationDistance(), 1);

        // Reaching Summit ends navigation for good: no resume is offered and the navigation
        // service is gone.
        fix(45.01, -121.99);
        assertFalse(NavigationManager.isNavigating());
        assertFalse(NavigationManager.canResumeNavigating());
        assertNull(Host.service(NavigationService.class));
    }

    @Test
    public void offRoutePromptsBeforeRecalculating() throws Exception {
        // Recalculation is set to prompted for RTE_ACTIVITY_DIRECT before the route starts.
        RouteSettings.RouteRecalcMode.Setting.setForActivity(Host.app(), RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT,
                RouteSettings.RouteRecalcMode.RTE_RECALC_PROMPTED);
        goFromRouteDetails();
        fix(45.005, -121.997);
        // The first leg runs along -122.0. 0.003° of longitude at latitude 45 is about 0.003 ×
        // 111.3 km × cos 45° ≈ 236 m, checked within 5 m.
        assertEquals(236, NavigationManager.getCourseDeviationDistance(), 5);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.off_course_description), shadowOf(prompt).getMessage().toString());
        // Accepting the prompt recalculates from the fix and leaves no deviation.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, NavigationManager.getCourseDeviationDistance(), 1);
    }

    @Test
    public void aRouteThatCanNotBeCalculatedIsReportedAndTheServiceStops() throws Exception {
        // No fix is given in this test. The service is up right after the launch; after 300 ms of
        // idling the calculation error shows and the service has stopped.
        Host.start();
        NavigationLaunchActivity.startNavigation(caller(), place("Summit", 45.01, -121.99));
        launchStarted(NavigationLaunchActivity.class);
        assertTrue(Host.service(NavigationService.class) != null);
        Host.idleFor(300);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.route_calculation_error_no_road_near_destination),
                shadowOf(error).getMessage().toString());
        assertNull(Host.service(NavigationService.class));
        assertFalse(NavigationManager.isNavigating());
    }

    @Test
    public void goWhileNavigatingAddsAViaOrStartsANewDestination() throws Exception {
        RouteSettings.RouteActivity.Setting.set(Host.app(), RouteSettings.RouteActivity.RTE_ACTIVITY_HIKING);
        Activity caller = goFromRouteDetails();
        // Go for Camp during navigation asks first. The negative button inserts Camp as a via
        // before Ridge, makes guidance point 1 active and returns straight to the map without a
        // new launch screen.
        NavigationLaunchActivity.startNavigation(caller, place("Camp", 45.005, -122.005));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());
        assertEquals("[Start point, Camp, Ridge, Summit]", vias());
        assertEquals(1, NavigationManager.getActiveGuidancePoint());

        // The positive button replaces the route with one to Hut alone, through a new
        // NavigationLaunchActivity.
        NavigationLaunchActivity.startNavigation(caller, place("Hut", 45.02, -122.0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        launchStarted(NavigationLaunchActivity.class);
        assertEquals("[Hut]", vias());
        assertEquals("Go to Hut", notificationText());
    }

    @Test
    public void promptedActivityAndCalculationMethodAreAskedAndKept() throws Exception {
        // With the activity prompt on, Go asks two single-choice questions in turn. Item 3 of the
        // first gives cycling and item 1 of the second the shortest method, and both answers are
        // stored before navigation starts.
        RouteSettings.ActivityPromptedSetting.set(Host.app(), true);
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        NavigationLaunchActivity.startNavigation(caller(), place("Summit", 45.01, -121.99));
        launchStarted(NavigationLaunchActivity.class);
        choose(3);
        choose(1);
        assertEquals(RouteSettings.RouteActivity.RTE_ACTIVITY_CYCLING, RouteSettings.RouteActivity.Setting.get(Host.app()));
        assertEquals(RouteSettings.RouteCalcMethod.RTE_CALC_MTHD_SHORTEST.ordinal(),
                RouteSettings.ActivityPromptedCalcMethodSetting.get(Host.app()).intValue());
        assertTrue(NavigationManager.isNavigating());
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());
    }

    @Test
    public void demoModeMovesToTheDestinationOrSimulatesTheDrive() throws Exception {
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        // GPS is switched off through the secure setting and the change is broadcast; after that,
        // Go offers the demo options used below.
        Settings.Secure.putInt(Host.app().getContentResolver(), "gps_enabled", 0);
        Host.app().sendBroadcast(new Intent("com.garmin.android.GPS_PREFERENCE_CHANGED"));
        Host.idle();

        NavigationLaunchActivity.startNavigation(caller(), place("Summit", 45.01, -121.99));
        // Move to location puts the engine's position at the destination, Summit at 45.01, without
        // navigating.
        demoOption(launchStarted(NavigationLaunchActivity.class), R.id.demo_move_to_location_button);
        assertEquals(45.01, Engine.get().position().getLatitude(), 1e-6);
        assertFalse(NavigationManager.isNavigating());
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());

        NavigationLaunchActivity.startNavigation(caller(), place("Ridge", 45.02, -121.99));
        // The simulation starts from Summit, 0.01° of latitude south of Ridge at 45.02, which is
        // about 1112 m. It runs at 2.235 m/s, that is 5 × 1609.344 m / 3600 s, and 60 s of it
        // covers 2.235 × 60 ≈ 134 m.
        demoOption(launchStarted(NavigationLaunchActivity.class), R.id.demo_sim_yes_button);
        assertEquals(2.235, Engine.get().position().getSpeed(), 0.001);
        assertEquals("Ridge", NavigationManager.getDestinationPoint().getName());
        // The simulator drives towards Ridge at the 5 mph asked: a minute covers 134 m of the 1.1 km.
        Host.idleFor(60000);
        float[] left = new float[1];
        Location.distanceBetween(Engine.get().position().getLatitude(), Engine.get().position().getLongitude(),
                45.02, -121.99, left);
        assertEquals(1112 - 134, left[0], 10);
    }

    @Test
    public void aGoogleNavigationLinkNavigatesToItsPlaceInItsMode() throws Exception {
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        // ll gives the destination and mode=w the walking activity; the link is aimed explicitly
        // at NavigationLaunchActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:ll=45.02,-122.01&mode=w"));
        link.setComponent(new ComponentName(Host.app(), NavigationLaunchActivity.class));
        Host.launch(link);
        // The map is the only screen started: the second startedComponent call finds the queue
        // empty.
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());
        assertNull(startedComponent());
        assertEquals(RouteSettings.RouteActivity.RTE_ACTIVITY_PEDESTRIAN_WALKING,
                RouteSettings.RouteActivity.Setting.get(Host.app()));
        assertEquals(45.02, NavigationManager.getDestinationPoint().getPosn().toLocation().getLatitude(), 1e-6);
    }

    @Test
    public void aGpiRouteAsksHowToFollowIt() throws Exception {
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        // A GPI route opens an options dialog as the launch screen's first fragment. Going to the
        // beginning starts the map and finishes the launch screen.
        NavigationLaunchActivity.startGpiRouteNavigation(caller(), place("Trail", 45.01, -122.0));
        NavigationLaunchActivity launch = launchStarted(NavigationLaunchActivity.class);
        DialogFragment options = (DialogFragment) launch.getFragmentManager().getFragments().get(0);
        options.getDialog().findViewById(R.id.to_beginning_button).performClick();
        Host.idle();
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void theNotificationStopsNavigationAndTheMenuResumesIt() throws Exception {
        goFromRouteDetails();
        NavigationService service = Host.service(NavigationService.class);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
        // action can be clicked like an ordinary view.
        View notification = shadowOf(service).getLastForegroundNotification().contentView.apply(Host.app(),
                new FrameLayout(Host.app()));
        notification.findViewById(R.id.action).performClick();
        Host.idle();
        assertFalse(NavigationManager.isNavigating());
        assertNull(Host.service(NavigationService.class));

        // After the stop, another screen's menu shows resume under the same stop_resume_navigation
        // item, and selecting it restores the guidance to Ridge.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(new ComponentName(Host.app(), CompassActivity.class));
        Activity compass = Host.launch(launcher);
        Menu menu = Host.menu(compass);
        assertEquals(compass.getString(R.string.nav_resume_navigation), menu.findItem(R.id.stop_resume_navigation)
                .getTitle().toString());
        compass.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.stop_resume_navigation));
        Host.idle();
        assertTrue(NavigationManager.isNavigating());
        assertEquals("Go to Ridge", notificationText());
    }

    @Test
    public void theTurnListPagesThroughTheGuidancePoints() throws Exception {
        RouteSettings.RouteActivity.Setting.set(Host.app(), RouteSettings.RouteActivity.RTE_ACTIVITY_HIKING);
        goFromRouteDetails();
        // The list is read after a fix on the first leg. texts builds every row through the
        // adapter, so rows off screen count too.
        fix(45.002, -122.0);
        NavigationInstructionsActivity turns = Host.launch(new Intent(Host.app(), NavigationInstructionsActivity.class));
        ListView list = turns.getListView();
        assertEquals("[Go to Ridge, Turn right to Summit]", texts(list, R.id.guidance_text));
        // Row 1 opens the info screen on gallery item 1, the last of the two, so next is disabled;
        // previous goes back to item 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        GuidancePointInfoActivity info = launchStarted(GuidancePointInfoActivity.class);
        GuidancePointGallery gallery = (GuidancePointGallery) info.findViewById(R.id.guidance_point_gallery);
        assertEquals(1, gallery.getCurrentItem());
        assertFalse(info.findViewById(R.id.next_guidance_point).isEnabled());
        info.findViewById(R.id.previous_guidance_point).performClick();
        assertEquals(0, gallery.getCurrentItem());
        assertEquals("Go to Ridge", ((GuidancePoint) ((GuidancePointGalleryAdapter) gallery.getAdapter())
                .getItem(0)).getLabel());
    }

    @Test
    public void aDirectRouteMovesOnAtTheTappedPointOrByDistanceAsItsTransitionsAreSet() throws Exception {
        goFromRouteDetails();
        // Manual transitions are set after navigation has started, and the turn list shows the
        // manual hint.
        RouteSettings.RouteDirectTransition.Setting.set(Host.app(),
                RouteSettings.RouteDirectTransition.RTE_TRANSITION_MANUAL);
        NavigationInstructionsActivity turns = Host.launch(new Intent(Host.app(), NavigationInstructionsActivity.class));
        assertEquals(View.VISIBLE, turns.findViewById(R.id.manual_transition_text).getVisibility());
        // At Ridge: only the turn list moves on.
        fix(45.0099, -122.0);
        // 45.0099 is only about 11 m short of Ridge, yet guidance stays at point 1; tapping row 2
        // then moves it to point 2.
        assertEquals(1, NavigationManager.getActiveGuidancePoint());
        ListView list = turns.getListView();
        list.performItemClick(list.getChildAt(2), 2, 0);
        Host.idle();
        assertEquals(2, NavigationManager.getActiveGuidancePoint());
        assertEquals("Turn right to Summit", NavigationManager.getNavInfo().getAutoText());

        // Back to Ridge, then by distance: 90 m short of it is near enough.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Row 1 put guidance back at point 1 before the distance mode was set. 45.0092 is 0.0008°,
        // about 89 m, short of Ridge, and that alone moves guidance to point 2.
        RouteSettings.RouteDirectTransition.Setting.set(Host.app(),
                RouteSettings.RouteDirectTransition.RTE_TRANSITION_DISTANCE);
        fix(45.0092, -122.0);
        assertEquals(2, NavigationManager.getActiveGuidancePoint());
    }

    @Test
    public void aUsbConnectionWritesTheCurrentTrackAndTheActiveRouteForTheNextStartToImport() throws Exception {
        goFromRouteDetails();
        fix(45.001, -122.0);
        fix(45.002, -122.0);
        // An MTP USB connection is broadcast. The three track points checked match the three fixes
        // given so far: the start and the two above.
        Host.app().sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("mtp", true)
                .putExtra("connected", true));
        Host.idle();
        // What the next start's sync imports from Garmin/GPX.
        UserDataManager.sync();
        assertEquals(3, Engine.get().savedTrack("Current Track").size());
        // -1 is passed as it stands. The active route is taken as the last user route returned,
        // and its last point is Summit.
        UserRoute[] routes = ServiceManager.getService().getUserRoutes(-1);
        UserRoute active = routes[routes.length - 1];
        assertEquals("Summit", active.getPoints().get(active.getPoints().size() - 1).getName());
    }

    @Test
    public void theTestScreenStartsAndStopsARouteInTheChosenMode() throws Exception {
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        MapPoint summit = new MapPoint(place("Summit", 45.01, -121.99));
        Intent intent = new Intent(Host.app(), NavigationTestActivity.class).putExtra("mappoint", summit);
        // Threads alive before the screen opens are recorded, so the check after destruction looks
        // only at threads started since.
        Set<Thread> running = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ActivityController<NavigationTestActivity> screen =
                Robolectric.buildActivity(NavigationTestActivity.class, intent).setup();
        Host.idle();
        NavigationTestActivity test = screen.get();
        assertEquals("Inactive", text(test, R.id.navstate));
        ((Spinner) test.findViewById(R.id.navmode)).setSelection(2);
        // The action button toggles: the first press starts a route to the Summit MapPoint from
        // the intent, and the second stops it, after which the button reads Go again.
        test.findViewById(R.id.actionButton).performClick();
        Host.idle();
        assertEquals("Navigating", text(test, R.id.navstate));
        assertEquals("Has active route", text(test, R.id.hasRoute));
        assertTrue(text(test, R.id.details), text(test, R.id.details).contains("Navigation Mode: MODE_PEDESTRIAN"));
        test.findViewById(R.id.actionButton).performClick();
        Host.idle();
        assertEquals("Inactive", text(test, R.id.navstate));
        assertEquals("Go", text(test, R.id.actionButton));

        // Its once-a-second poll ends with the screen.
        screen.pause().stop().destroy();
        // java.util.Timer names its thread "Timer-" plus a number. Each such new thread must end
        // within 2 s of the screen's destruction.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void marineAlarmsSoundOffCourseAndWhenTheAnchorDrags() throws Exception {
        goFromRouteDetails();
        // The off-course alarm is set to 50 and enabled. The next fix lies 0.001° of longitude,
        // about 79 m, east of the first leg, and starts the alarm screen with the OFF_COURSE type.
        ServiceManager.getService().setOffCourseAlarm(50, true);
        fix(45.005, -121.999);
        Intent alarm = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MarineAlarmDialogFragment.AlarmType.OFF_COURSE.ordinal(), alarm.getIntExtra("alarm_type", -1));
        Activity alarmScreen = Host.launch(alarm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.off_course), shadowOf(dialog).getMessage().toString());
        // Back on the leg, the app starts a clear_alarm intent; delivering it through onNewIntent
        // finishes the alarm screen.
        fix(45.006, -122.0);
        Intent cleared = shadowOf(Host.app()).getNextStartedActivity();
        assertTrue(cleared.getBooleanExtra("clear_alarm", false));
        new Instrumentation().callActivityOnNewIntent(alarmScreen, cleared);
        Host.idle();
        assertTrue(alarmScreen.isFinishing());

        // The anchor drag alarm is set to 30. It then gets a fix at 45.006 and one 0.0004° north
        // of it, about 44 m away.
        ServiceManager.getService().setAnchorDragAlarm(30, true);
        fix(45.006, -122.0);
        fix(45.0064, -122.0);
        assertEquals(MarineAlarmDialogFragment.AlarmType.ANCHOR_DRAG.ordinal(),
                shadowOf(Host.app()).getNextStartedActivity().getIntExtra("alarm_type", -1));
    }

    @Test
    public void routeSettingsAreKeptForTheActivityAndToldToTheEngine() throws Exception {
        Host.start();
        RouteSettingsActivity screen = Host.launch(new Intent(Host.app(), RouteSettingsActivity.class));
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("main");
        // Preference row 0 with item 3 chooses cycling. The engine gets "3" under route_activity
        // and is told which route setting changed.
        click(settings, 0);
        choose(3);
        assertEquals(RouteSettings.RouteActivity.RTE_ACTIVITY_CYCLING, RouteSettings.RouteActivity.Setting.get(Host.app()));
        assertEquals("3", Engine.get().setting("route_activity"));
        assertEquals("route_activity", Engine.get().reportedRouteSetting());

        // Row 3, item 2 and a confirm change the avoidances. The mask is stored for cycling, the
        // activity just chosen, and compared as given.
        click(settings, 3);
        choose(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(2 | 8 | 32 | 128 | 512, RouteSettings.AvoidanceFieldType.Setting.getForActivity(Host.app(),
                RouteSettings.RouteActivity.RTE_ACTIVITY_CYCLING));
        assertEquals("route_avoidances", Engine.get().reportedRouteSetting());
    }

    /** The stored route Ridge Loop, opened from the route planner and started with its Go button: the planner. */
    static Activity goFromRouteDetails() {
        // The route file is written before the start, so Ridge Loop is there when row 0 of the
        // planner is clicked.
        Host.putFile("GPX/route.gpx", ROUTE_GPX);
        Host.start();
        Host.fix(45.0, -122.0, 100, 0, System.currentTimeMillis());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(new ComponentName(Host.app(), RouteManagerActivity.class));
        Activity planner = Host.launch(launcher);
        ListView list = (ListView) planner.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RouteDetailsActivity details = (RouteDetailsActivity) Host.startedActivity();
        // Go on the route details goes through NavigationLaunchActivity, which starts
        // NavigationMapActivity; both are taken from the queue here.
        details.findViewById(R.id.action).performClick();
        Host.idle();
        launchStarted(NavigationLaunchActivity.class);
        assertEquals(NavigationMapActivity.class.getName(), startedComponent());
        // The planner is returned rather than the details screen, and tests use it as the caller
        // for later Go requests.
        return planner;
    }

    /** A screen that offers Go for a place: the route planner. */
    private static Activity caller() {
        return Host.launch(new Intent(Host.app(), RouteManagerActivity.class));
    }

    /** A fix at a walking pace. */
    static void fix(double lat, double lon) {
        // Each fix is followed by a second of idling before the caller checks anything.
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
        // The foreground notification's RemoteViews are inflated into a fresh FrameLayout, and its
        // R.id.text is read.
        View view = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    /** Launches the next started activity of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchStarted(Class<T> type) {
        Activity activity = Host.startedActivity();
        // The class is asserted before the unchecked cast, so a wrong screen fails here and not
        // with a ClassCastException later.
        assertEquals(type, activity.getClass());
        return (T) activity;
    }

    static String startedComponent() {
        // Takes the next queued started intent, so each call moves one along; it returns null once
        // the queue is empty, as the link test checks.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        return intent != null ? intent.getComponent().getClassName() : null;
    }
    private static SearchResult place(String name, double lat, double lon) {
        SearchResult place = new SearchResult();
        place.setName(name);
        place.setLat(lat);
        place.setLon(lon);
        return place;
    }

    /** The names of the active route's points. */
    private static String vias() throws Exception {
        List<String> names = new ArrayList<String>();
        // The vias come in route order and are rendered through List.toString, for example [Hut].
        for (MapPoint via : ServiceManager.getService().getActiveRouteVias()) {
            names.add(via.getName());
        }
        return names.toString();
    }

    /** Chooses an item of the single-choice dialog on top. */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is passed as both position and id; idling lets the choice take effect
        // before the next step.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        Host.idle();
    }

    /** Taps the preference at the given row. */
    private static void click(PreferenceFragment fragment, int row) {
        // The parent and view are passed as null; the preference screen's click works from the row
        // position alone.
        fragment.getPreferenceScreen().onItemClick(null, null, row, 0);
        Host.idle();
    }

    private static void demoOption(Activity launch, int button) {
        // The demo options are the DialogFragment tagged demo_mode_options, and the button is
        // looked up in its content view.
        DialogFragment options = (DialogFragment) launch.getFragmentManager().findFragmentByTag("demo_mode_options");
        options.getView().findViewById(button).performClick();
        Host.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a view of each of the list's rows. */
    private static String texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each adapter position, so
            // rows not on screen are read as well.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts.toString();
    }
}
