/*
 * Holds both the tests of the trip computer as the launcher opens it and the static helpers the
 * dashboard and field tests import. The helpers keep one simulated position and clock in static
 * fields: start resets them and delivers a first fix, legs advances them and delivers later fixes,
 * and pick pauses and resumes the controller that start stored. cells reads the views back,
 * mapping each shown data cell's title to its text. tap, touch, menu and pick drive the views, and
 * each idles the host so posted work settles before the asserts. start must come first in a test,
 * since legs and pick rely on the state it sets.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.satellite.SatelliteActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.gal.objs.SearchResult;

/**
 * The trip computer from its launcher entry: its pages follow the fixes, cells are changed through the picker and
 * locked, the trip is reset and the pages are set up.
 */
@RunWith(RobolectricTestRunner.class)
public class TripComputerTest {

    /**
     * Fixed longitude: every leg runs due north along it.
     */
    private static final double LON = -122;
    /**
     * The position, altitude and clock of the next fix, reset by start so each test's path begins
     * at the same fix.
     */
    private static double sLatitude;
    private static double sAltitude;
    private static long sTime;
    /**
     * The controller of the screen start last built; pick pauses and resumes it around the picker.
     */
    private static ActivityController<? extends Activity> sScreen;

    /** Starts the app and the trip computer as the launcher does, at a first fix: standing, 100 m up. */
    static <T extends Activity> T start(Class<T> screen) {
        Host.start();
        // An explicit ACTION_MAIN intent, as from the launcher; setup takes the screen through
        // create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                new Intent(Intent.ACTION_MAIN).setClass(Host.app(), screen)).setup();
        sScreen = controller;
        // Lets posted start-up work run before the first fix arrives.
        Host.idle();
        T activity = controller.get();
        sLatitude = 45;
        sAltitude = 100;
        sTime = 1700000000000L;
        Host.fix(sLatitude, LON, sAltitude, 0, sTime);
        return activity;
    }

    /** Legs of 10 s north, each ending with a fix: at the speed given (m/s), climbing 5 m a leg while moving. */
    static void legs(int count, float speed) {
        for (int i = 0; i < count; i++) {
            // The host clock advances the full 10 s before the fix, so timed work sees the leg
            // pass first.
            Host.idleFor(10000);
            // 10 m/s for 10 s is 100 m, and 100/111195 ≈ 0.0009° of latitude.
            sLatitude += speed * 10 / 111195.0;
            // A moving leg climbs 5 m whatever its speed; a stationary leg keeps the altitude.
            sAltitude += speed > 0 ? 5 : 0;
            sTime += 10000;
            Host.fix(sLatitude, LON, sAltitude, speed, sTime);
        }
        // A final 1.5 s lets the views refresh after the last fix.
        Host.idleFor(1500);
    }

    /** The cells on screen: title to "value units". */
    static Map<String, String> cells(View view) {
        // LinkedHashMap keeps depth-first view order; a repeated title keeps its first place but
        // takes the later value.
        Map<String, String> cells = new LinkedHashMap<String, String>();
        // A cell that is not shown is not recorded.
        if (view instanceof PanelCellView && view.isShown()) {
            // The value and units are joined and trimmed, so a value with no units, such as
            // "01:00", carries no trailing space.
            String value = text(view, R.id.data) + " " + text(view, R.id.subdata);
            cells.put(((PanelCellView) view).getTitle(), value.trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells.putAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cells;
    }

    static Map<String, String> cells(Activity screen) {
        return cells(screen.getWindow().getDecorView());
    }

    private static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        // Empty when the cell lacks that view, so a missing unit adds nothing.
        return text != null ? text.getText().toString() : "";
    }

    /** Taps the cell of the given title. */
    static void tap(Activity screen, String title) {
        tap(screen.getWindow().getDecorView(), title);
    }

    static void tap(View view, String title) {
        // Throws NullPointerException when no shown cell has the title.
        touch(cell(view, title).findViewById(R.id.panel_layout));
    }

    private static PanelCellView cell(View view, String title) {
        if (view instanceof PanelCellView && view.isShown() && ((PanelCellView) view).getTitle().equals(title)) {
            return (PanelCellView) view;
        }
        PanelCellView cell = null;
        // Stops at the first match, depth-first.
        for (int i = 0; cell == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cell = cell(((ViewGroup) view).getChildAt(i), title);
        }
        return cell;
    }

    /** A finger down and up on the view, which clicks it only if it is clickable. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at (1,1) and an up 50 ms later; both are dispatched to the view itself.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle();
    }

    /** The page the pager shows. */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the scroll offset is the page in view; during a
            // scroll none may match, and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Answers the data-field picker that the started screen opened: the category at the given position, then the
     * field of the given name. The screen pauses while the picker shows, and gets its result as it resumes.
     * Returns the picker.
     */
    static Activity pick(Activity screen, int category, String field) {
        // The picker's request must already be recorded, or request is null and the class check
        // fails.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Discards the next plain started intent, so a later getNextStartedActivity check does not
        // find it.
        shadowOf(screen).getNextStartedActivity();
        sScreen.pause();
        assertEquals(PanelViewSelectionActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Host.launch(request.intent);
        click(picker, category);
        ListView fields = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < fields.getCount(); i++) {
            if (field.equals(fields.getItemAtPosition(i))) {
                // Every row equal to the name is clicked.
                click(picker, i);
            }
        }
        // A finishing picker shows the pick set a result.
        assertTrue(picker.isFinishing());
        // The picker's code and data reach the screen as the result of the same request intent.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        sScreen.resume();
        Host.idle();
        return picker;
    }

    private static void click(Activity picker, int position) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    static void menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        Host.idle();
    }

    @Test
    public void pageCellsFollowTheFixes() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        // The first fix is at rest.
        assertEquals("0 mph", cells(screen).get("Speed"));

        legs(6, 10);
        // 10 m/s ≈ 22.37 mph, shown as 22.
        assertEquals("22 mph", cells(screen).get("Speed"));
        legs(3, 0);

        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("Speed", "0 mph");
        expected.put("Max Speed", "22 mph");
        expected.put("Moving Time", "01:00");
        expected.put("Moving Avg", "22 mph");
        expected.put("Stopped Time", "00:30");
        // 600 m over 90 s is 6.67 m/s ≈ 14.9 mph, shown as 15; Moving Avg counts only the 60 s in
        // motion and stays at 22.
        expected.put("Overall Avg", "15 mph");
        assertEquals(expected, cells(screen.findViewById(R.id.trip_computer_panels)));
    }

    @Test
    public void aTappedCellIsReplacedByThePickedField() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        legs(2, 10);

        tap(screen, "Speed");
        Activity picker = pick(screen, 5, "Elevation");
        // The picker's title names the cell being replaced.
        assertEquals("Replace Speed", picker.getTitle());

        // 100 m + 2 × 5 m = 110 m ≈ 360.9 ft, shown as 361 ft.
        assertEquals("361 ft", cells(screen).get("Elevation"));
        assertNull(cells(screen).get("Speed"));
        // Stored for page 0, slot 0, in both sizes: big slot 0 follows small slot 0.
        assertEquals(23, SettingsManager.getTripComputerPanels(screen, 0, PanelConfig.SMALL_PANEL_PREFIX, 6)[0]);
        assertEquals(23, SettingsManager.getTripComputerPanels(screen, 0, PanelConfig.BIG_PANEL_PREFIX, 2)[0]);
    }

    @Test
    public void lockedCellsOpenNoPicker() {
        TripComputerActivity screen = start(TripComputerActivity.class);

        menu(screen, R.id.lockPanels);
        tap(screen, "Max Speed");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(SettingsManager.getTripComputerLockPanels(screen));

        menu(screen, R.id.lockPanels);
        tap(screen, "Max Speed");
        assertEquals(PanelViewSelectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetClearsTheTripOnYesOnly() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        legs(3, 10);

        menu(screen, R.id.reset);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the 30 s of moving time from the three legs.
        assertEquals("00:30", cells(screen).get("Moving Time"));

        menu(screen, R.id.reset);
        answer(DialogInterface.BUTTON_POSITIVE);
        Host.idleFor(1500);
        assertEquals("00:00", cells(screen).get("Moving Time"));
        assertEquals("0 mph", cells(screen).get("Max Speed"));
        assertEquals("0 mph", cells(screen).get("Moving Avg"));
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the dialog is the reset prompt before a button is pressed.
        assertEquals("Reset the trip data?", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        Host.idleFor(1500);
    }

    @Test
    public void pageSetupInsertsResizesAndRemovesPages() {
        TripComputerActivity screen = start(TripComputerActivity.class);

        menu(screen, R.id.setup);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TripComputerActivity setup = Host.launch(request.intent);
        // The setup request opens the trip computer class again, now with its setup buttons;
        // remove is disabled while there is a single page.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.setupbuttons).getVisibility());
        assertFalse(setup.findViewById(R.id.remove_button).isEnabled());

        setup.findViewById(R.id.insert_button).performClick();
        Host.idle();
        ViewPager pager = (ViewPager) setup.findViewById(R.id.trip_computer_panels);
        assertEquals(2, pager.getAdapter().getCount());
        // The inserted page follows the current one and is brought into view; its first cell is
        // None.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("None", cells(page(pager)).keySet().iterator().next());

        TextView size = (TextView) setup.findViewById(R.id.panel_size_button);
        assertEquals("Big Numbers", size.getText());
        size.performClick();
        Host.idle();
        // The label names the size a click switches to: after the click the page shows big numbers
        // and the label offers small ones.
        assertEquals("Small Numbers", size.getText());
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.big_numbers_panel).getVisibility());
        assertEquals(View.INVISIBLE, page(pager).findViewById(R.id.small_numbers_panel).getVisibility());
        // The mode of page 1 is stored as soon as it is changed.
        assertEquals(PanelConfig.PanelMode.MODE_BIG.ordinal(), SettingsManager.getTripComputerPanelMode(setup, 1));

        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        ViewPager pages = (ViewPager) screen.findViewById(R.id.trip_computer_panels);
        // Even a cancelled setup leaves the main screen with two pages, since each change was
        // stored as it was made.
        assertEquals(2, pages.getAdapter().getCount());

        pager.setCurrentItem(0);
        Host.idle();
        setup.findViewById(R.id.remove_button).performClick();
        Host.idle();
        // Removing page 0 leaves only the inserted page, whose first cell is None.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("None", cells(page(pager)).keySet().iterator().next());

        menu(setup, R.id.restoreDefaults);
        assertEquals(1, SettingsManager.getTripComputerNumPanels(setup));
        // Defaults bring back a single page whose first cell is Speed.
        assertEquals("Speed", cells(page(pager)).keySet().iterator().next());
    }

    @Test
    public void demoModePositionsReachTheScreensAsFixesDo() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        // GPS off: the engine simulates, and the user drives to a place at the simulator's 5 mph.
        Settings.Secure.putInt(Host.app().getContentResolver(), "gps_enabled", 0);
        // The broadcast tells the app that the GPS setting changed, after it was turned off.
        Host.app().sendBroadcast(new Intent("com.garmin.android.GPS_PREFERENCE_CHANGED"));
        Host.idle();
        SearchResult place = new SearchResult();
        place.setLat(45.02);
        place.setLon(LON);
        NavigationLaunchActivity.startNavigation(screen, place);
        Activity launch = Host.startedActivity();
        ((DialogFragment) launch.getFragmentManager().findFragmentByTag("demo_mode_options")).getView()
                .findViewById(R.id.demo_sim_yes_button).performClick();
        Host.idleFor(60000);
        // Checks the simulator's speed after 60 s of simulated drive.
        assertEquals("5.0 mph", cells(screen).get("Speed"));
        // Each simulated second is a fix at the device's time: the trip grows with the drive, a point a fix.
        assertTrue(cells(screen).get("Moving Time").startsWith("00:5"));
        assertEquals("5.0 mph", cells(screen).get("Moving Avg"));
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // 5 mph ≈ 2.235 m/s, and about 60 s of it is ≈ 134 m, or 0.0012° north of 45.
        assertEquals(45.0012, locations.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), 1e-4);
        Activity satellites = Host.launch(new Intent(Host.app(), SatelliteActivity.class));
        Host.idleFor(1000);
        // The satellite screen hides its status view while positions are simulated.
        assertEquals(View.GONE, satellites.findViewById(R.id.sat_status).getVisibility());
        assertTrue(((TextView) satellites.findViewById(R.id.satcoordinates_lat)).getText().toString().contains("45"));
    }
}
