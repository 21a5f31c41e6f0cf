/*
 * Drives the elevation plot screen, the elevation pages of saved tracks and routes, and the
 * altimeter dashboard under Robolectric, against a host that supplies fixes, pressure readings and
 * files. Each test starts the host, feeds it fixes through walk or a GPX file, builds the screen
 * with a launcher intent and idles the main looper before it reads any views. The helpers read
 * shown text and data cells, tap a plot at a fraction of its width, and pick menu items and popup
 * rows. The helpers that act idle afterwards, so the next assertion sees the settled screen.
 * sScreen holds the controller of the screen that start built last, which the scale test needs for
 * its pause, resume and destroy steps.
 */
package com.garmin.android.apps.outdoor.elevationplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.AltimeterSettingsActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.tracks.TrackManagerActivity;
import com.garmin.android.apps.outdoor.tripcomputer.PanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewSelectionActivity;
import com.garmin.android.apps.outdoor.tripcomputer.TripComputerActivity;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationDataLoader;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;

/**
 * The elevation plot screen from the launcher, on the current track's fixes and the barometer's readings; the
 * altimeter dashboard's plot.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationPlotTest {

    /**
     * Timestamp in milliseconds of the first fix that walk gives; the expected times on the plot
     * are derived from it.
     */
    private static final long T0 = 1700000000000L;
    /**
     * Controller of the screen built by start, kept so a test can drive that screen's lifecycle
     * after start returns.
     */
    private static ActivityController<ElevationPlotActivity> sScreen;

    /** Fixes a minute apart, walking north from 45N 122W at 100 m and climbing 10 m each. */
    private static void walk(int count) {
        // Fix i lies at latitude 45 + 0.001·i and elevation 100 + 10·i m, so walk(5) ends at
        // 45.004 and 140 m (459 ft), and each step is about 111.2 m north.
        for (int i = 0; i < count; i++) {
            Host.fix(45 + i * 0.001, -122, 100 + 10 * i, 1.5f, T0 + i * 60000L);
        }
    }

    /** The app started, the fixes given, then the plot screen as the launcher starts it. */
    private static ElevationPlotActivity start(int fixes) {
        Host.start();
        walk(fixes);
        // setup takes the screen through create, start and resume, so the fixes must already be in
        // the host when it runs.
        sScreen = Robolectric.buildActivity(ElevationPlotActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ElevationPlotActivity.class)).setup();
        Host.idle();
        return sScreen.get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The data field in the cell: "title value units". */
    private static String cell(Activity screen, int id) {
        // The cell's container holds one PanelCellView, and its data and subdata texts are joined
        // into the value.
        PanelCellView cell = (PanelCellView) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
        String value = ((TextView) cell.findViewById(R.id.data)).getText() + " "
                + ((TextView) cell.findViewById(R.id.subdata)).getText();
        // Collapsing runs of whitespace makes the value and its units read as "394 ft" whatever
        // spacing the two views hold.
        return cell.getTitle() + " " + value.replaceAll("\\s+", " ").trim();
    }

    private static ElevationPlotView plot(Activity screen, int id) {
        return (ElevationPlotView) screen.findViewById(id);
    }

    /** A finger down and up at the given fraction of the view's width. */
    static void touch(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        // y at half the height keeps the touch inside the view; a fraction of 0 hits the first
        // point and 1 the last.
        float x = fraction * view.getWidth(), y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down with no move between them, so the pair reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    static void menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        Host.idle();
    }

    /** Picks the entry at the position in the list popup shown last (a spinner's). */
    private static void pickFromPopup(int position) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The last root name belongs to the window opened most recently, which is the spinner's
        // dropdown just shown.
        String[] names = windows.getViewRootNames();
        ListView list = listIn(windows.getRootView(names[names.length - 1]));
        // performItemClick takes a row view, so one is built from the adapter for the chosen
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none; a
     * view that is not a group ends the loop at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void aTouchOnTheCurrentTrackSelectsItsPointAndBackUnwinds() {
        ElevationPlotActivity screen = start(5);
        assertEquals("Current Track", text(screen, R.id.summary_label));
        assertEquals("Elevation 459 ft", cell(screen, R.id.second_cell));
        // Each leg of 0.001° of latitude is about 111.2 m, so four legs give 4 × 111.2 ≈ 444.8 m
        // across the whole summary.
        ElevationPlotView summary = plot(screen, R.id.summary_elevation_plot);
        // The summary spans the whole track: four legs of 0.001 degrees of latitude.
        assertEquals(444.8, summary.getHorizontalScale() * summary.getNumCellsHorizontal(), 0.5);

        // The first point is at 100 m, shown as 328 ft; the last, touched next, is at 140 m (459
        // ft) with T0 plus four minutes as its time.
        touch(summary, 0);
        assertEquals(DateUtils.formatDateTime(screen, T0, DateUtils.FORMAT_SHOW_TIME), text(screen, R.id.time));
        assertEquals("328 ft", text(screen, R.id.value));
        touch(summary, 1);
        assertEquals(DateUtils.formatDateTime(screen, T0 + 240000, DateUtils.FORMAT_SHOW_TIME),
                text(screen, R.id.time));
        assertEquals("459 ft", text(screen, R.id.value));
        // Choosing the last point centres the detail plot on it, 444.8 m along the track.
        double[] centre = plot(screen, R.id.detail_elevation_plot).getCenterPoint();
        assertEquals(444.8, centre[0], 0.5);

        // Back unwinds one step per press: the first clears the selection, the second moves the
        // detail plot off the chosen point, and only the third finishes the screen.
        screen.onBackPressed();
        assertEquals("No data", text(screen, R.id.value));
        screen.onBackPressed();
        assertTrue(plot(screen, R.id.detail_elevation_plot).getCenterPoint()[0] != centre[0]);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMenuChangesThePlotTypeShowsThePointLocksAndResets() {
        ElevationPlotActivity screen = start(3);
        touch(plot(screen, R.id.summary_elevation_plot), 1);
        menu(screen, R.id.view_map);
        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationReviewActivity.class.getName(), review.getComponent().getClassName());
        // The last of three fixes is at latitude 45.002, and the place handed to the map carries
        // it.
        assertEquals(45.002, Place.getFromIntent(review).getLat(), 0.00001);

        menu(screen, R.id.settings);
        assertEquals(AltimeterSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The fields are locked (or unlocked) while no point is selected.
        screen.onBackPressed();
        // The lock is picked after Back has cleared the selection; once locked, a tap on a cell
        // starts no field chooser.
        menu(screen, R.id.lock_data_fields);
        assertTrue(AltimeterSettings.DataFieldsLocked.get(screen));
        ((ViewGroup) screen.findViewById(R.id.first_cell)).getChildAt(0).findViewById(R.id.panel_layout).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Three fixes climb 100, 110 and 120 m, so the ascent is 20 m, shown as 66 ft.
        assertEquals("Ascent 66 ft", cell(screen, R.id.first_cell));
        menu(screen, R.id.reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset takes effect after the confirmation's positive button, and 1.5 s of idle lets
        // the cell show the zeroed ascent.
        Host.idleFor(1500);
        assertEquals("Ascent 0 ft", cell(screen, R.id.first_cell));

        menu(screen, R.id.change_plot_type);
        // Item 0 of the plot type dialog is elevation against time.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Host.idleFor(100);
        assertEquals(AltimeterSettings.PlotType.ELEVATION_TIME, AltimeterSettings.PlotType.Setting.get(screen));
        // Against time, the summary spans the three fixes' two minutes, 120000 ms.
        ElevationPlotView summary = plot(screen, R.id.summary_elevation_plot);
        // The summary spans the track's two minutes.
        assertEquals(120000, summary.getHorizontalScale() * summary.getNumCellsHorizontal(), 1);

        // Two pressure readings a minute apart give the pressure plot a first point of 1000 mbar
        // and a last of 990 mbar.
        Host.sensor(Sensor.TYPE_PRESSURE, 1000);
        Host.idleFor(60000);
        Host.sensor(Sensor.TYPE_PRESSURE, 990);
        menu(screen, R.id.change_plot_type);
        // Item 3 picks ambient pressure, which also changes the summary label and the value's
        // title.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        Host.idleFor(100);
        assertEquals(AltimeterSettings.PlotType.AMBIENT_PRESSURE, AltimeterSettings.PlotType.Setting.get(screen));
        assertEquals("Ambient Pressure", text(screen, R.id.summary_label));
        assertEquals("Ambient", text(screen, R.id.value_title));
        touch(summary, 0);
        assertEquals("1000.00 mbar", text(screen, R.id.value));
        touch(summary, 1);
        assertEquals("990.00 mbar", text(screen, R.id.value));
    }

    @Test
    public void theScaleSpinnersAndDataFieldsAreChosenAndKept() {
        ElevationPlotActivity screen = start(3);
        PlotScaleSpinner horizontal = (PlotScaleSpinner) screen.findViewById(R.id.horizontal_scale_button);
        // Half a mile is the horizontal scale shown before any choice.
        assertEquals("0.50 mi", horizontal.getText().toString());

        horizontal.performClick();
        // Entry 3 of the horizontal popup is one mile, stored and applied as 1609.344 m.
        pickFromPopup(3);
        assertEquals("1.00 mi", horizontal.getText().toString());
        assertEquals(1609.344, AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(screen), 0.001);
        assertEquals(1609.344, plot(screen, R.id.detail_elevation_plot).getHorizontalScale(), 0.001);
        PlotScaleSpinner vertical = (PlotScaleSpinner) screen.findViewById(R.id.vertical_scale_button);
        vertical.performClick();
        // Entry 0 of the vertical popup is 40 ft, applied as 40 × 0.3048 = 12.192 m.
        pickFromPopup(0);
        assertEquals("40 ft", vertical.getText().toString());
        assertEquals(12.192, plot(screen, R.id.detail_elevation_plot).getVerticalScale(), 0.001);

        ((ViewGroup) screen.findViewById(R.id.second_cell)).getChildAt(0).findViewById(R.id.panel_layout).performClick();
        // A tap on the cell asks for a field through a screen started for a result.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PanelViewSelectionActivity.class.getName(), request.intent.getComponent().getClassName());
        // The plot screen is paused while the chooser runs and is resumed after it gets the
        // result, the order a device goes through.
        sScreen.pause();
        Activity picker = Host.launch(request.intent);
        click(picker, 5);
        ListView fields = (ListView) picker.findViewById(android.R.id.list);
        // The row is found by its text, so the order of the field list does not matter.
        for (int i = 0; i < fields.getCount(); i++) {
            if ("Maximum Elevation".equals(fields.getItemAtPosition(i))) {
                click(picker, i);
            }
        }
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        sScreen.resume();
        Host.idleFor(1500);
        // Three fixes peak at 120 m, shown as 394 ft.
        assertEquals("Max Elev 394 ft", cell(screen, R.id.second_cell));
        // Destroying the screen and building it again checks that the scale and the chosen field
        // come back from saved settings.
        sScreen.pause().stop().destroy();

        ElevationPlotActivity again = Robolectric.buildActivity(ElevationPlotActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ElevationPlotActivity.class)).setup().get();
        Host.idleFor(1500);
        assertEquals("1.00 mi", text(again, R.id.horizontal_scale_button));
        assertEquals("Max Elev 394 ft", cell(again, R.id.second_cell));
    }

    private static void click(Activity picker, int position) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    @Test
    public void whileNavigatingThePlotGoesOnWithTheWayAhead() {
        Host.start();
        walk(5);
        SearchResult foot = new SearchResult();
        foot.setName("Foot");
        foot.setLat(45.0);
        foot.setLon(-122.0);
        // Navigation toward Foot, where the walk began, starts from a bare activity before the
        // plot screen exists.
        NavigationLaunchActivity.startNavigation(Robolectric.buildActivity(Activity.class).setup().get(), foot);
        Host.startedActivity();
        Host.idleFor(1000);
        ElevationPlotActivity screen = Robolectric.buildActivity(ElevationPlotActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ElevationPlotActivity.class)).setup().get();
        Host.idle();

        ElevationPlotView summary = plot(screen, R.id.summary_elevation_plot);
        // The track's 445 m, then back to where it started 100 m up.
        assertEquals(889.6, summary.getHorizontalScale() * summary.getNumCellsHorizontal(), 1);
        touch(summary, 1);
        // The far end is Foot, whose elevation is that of the walk's first fix, 100 m or 328 ft.
        assertEquals("328 ft", text(screen, R.id.value));
    }

    /** The elevation page of the details screen that the list's row opens. */
    private static Activity elevationPage(Class<? extends Activity> list, int row) {
        Activity manager = Host.launch(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), list));
        ListView rows = listIn(manager.getWindow().getDecorView());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        Host.idle();
        // The details screen the row started is taken from the host; page 2 of its pager holds the
        // elevation plot, and the date and time title is hidden there.
        Activity details = Host.startedActivity();
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        Host.idleFor(100);
        assertEquals(View.GONE, details.findViewById(R.id.date_time_title).getVisibility());
        return details;
    }

    @Test
    public void aSavedTracksElevationPagePlotsItsPoints() {
        Host.putFile("GPX/hikes.gpx", "<gpx><trk><name>Ridge Hike</name><trkseg>"
                + "<trkpt lat=\"45.01\" lon=\"-122\"><ele>200</ele><time>2023-11-14T22:10:00Z</time></trkpt>"
                + "<trkpt lat=\"45.011\" lon=\"-122\"><ele>220</ele><time>2023-11-14T22:11:00Z</time></trkpt>"
                + "<trkpt lat=\"45.012\" lon=\"-122\"><ele>240</ele><time>2023-11-14T22:12:00Z</time></trkpt>"
                + "</trkseg></trk></gpx>");
        Host.start();
        // The list's first row is the current track's.
        Activity details = elevationPage(TrackManagerActivity.class, 1);

        assertEquals("Ridge Hike", text(details, R.id.summary_label));
        // The first point is at 200 m (656 ft) and the last at 240 m (787 ft); the expected time
        // is written as 200 s before T0's value.
        touch(plot(details, R.id.summary_elevation_plot), 0);
        assertEquals(DateUtils.formatDateTime(details, 1700000000000L - 200000, DateUtils.FORMAT_SHOW_TIME),
                text(details, R.id.time));
        assertEquals("656 ft", text(details, R.id.value));
        touch(plot(details, R.id.summary_elevation_plot), 1);
        assertEquals("787 ft", text(details, R.id.value));
    }

    @Test
    public void theRoutesElevationPageTakesTheElevationsRecordedAtItsPoints() {
        Host.putFile("GPX/route.gpx", "<gpx><rte><name>Ridge</name>"
                + "<rtept lat=\"45.0\" lon=\"-122.0\"><name>Foot</name></rtept>"
                + "<rtept lat=\"45.002\" lon=\"-122.0\"><name>Shoulder</name></rtept>"
                + "<rtept lat=\"45.004\" lon=\"-122.0\"><name>Top</name></rtept></rte></gpx>");
        Host.start();
        walk(5);
        // The five fixes put elevations at the route's latitudes 45.0, 45.002 and 45.004: 100, 120
        // and 140 m.
        Activity details = elevationPage(RouteManagerActivity.class, 0);

        assertEquals("Ridge", text(details, R.id.summary_label));
        // There is one plot point per route point, three in all.
        assertEquals(3, ElevationDataLoader.getPlotPoints(details,
                ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_SAVED_ROUTE, 6).length);
        touch(plot(details, R.id.summary_elevation_plot), 1);
        // The last route point lies on the fix at 140 m, shown as 459 ft.
        assertEquals("459 ft", text(details, R.id.value));
        // Route points have no time.
        assertEquals("No data", text(details, R.id.time));
    }

    @Test
    public void theAltimeterDashboardPlotsTheTrackAndOpensThePlot() {
        Host.start();
        // The trip computer's dashboard is set to the altimeter kind before that screen is built,
        // so the screen holds the elevation plot.
        SettingsManager.setDashboardType(Host.app(), SettingsManager.DashboardType.ALTIMETER, "trip_computer");
        walk(4);
        Activity trip = Robolectric.buildActivity(TripComputerActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(Host.app(), TripComputerActivity.class)).setup().get();
        Host.idleFor(100);
        ElevationPlotView dashboard = plot(trip, R.id.elevation_plot);
        // Four fixes end at 100 + 10 × 3 = 130 m, where the dashboard plot is centred.
        assertEquals(ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV,
                dashboard.getPlotViewMode());
        // Centred on the last point: 130 m up.
        assertEquals(130, dashboard.getCenterPoint()[1], 0.01);

        // A tap in the middle of the dashboard plot starts the full plot screen.
        touch(dashboard, 0.5f);
        assertEquals(ElevationPlotActivity.class.getName(),
                shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
    }
}
