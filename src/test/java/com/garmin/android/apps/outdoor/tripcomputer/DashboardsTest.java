/*
 * Drives the trip computer and compass screens through their change-dashboard menu, then checks
 * each dashboard's views and values as simulated fixes arrive. Every test starts a screen with the
 * shared helpers of TripComputerTest and moves it with legs. It then reads cells or text views
 * inside the R.id.dashboard container. choose both answers the dialog and lets one stationary leg
 * pass, so the new dashboard has a fix to show. The chosen type is also read back from the
 * settings under the screen's key, which shows that the selection is stored and not only drawn.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.cells;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.legs;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.menu;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.pick;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.start;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.compass.CompassActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.SettingsManager.DashboardType;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;

/**
 * The dashboards over the trip computer and the compass: the change-dashboard dialog, and each dashboard it offers
 * with its live values.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest {

    /** Opens the change-dashboard dialog, answers it with the dashboard named and returns the names it offered. */
    private static List<String> choose(Activity screen, String name) {
        // The menu item is expected to open an AlertDialog with a list, which is read back as the
        // latest dialog shown.
        menu(screen, R.id.changeDashboard);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i).toString());
        }
        // The name must be one the dialog offers; otherwise indexOf gives -1 and getView is asked
        // for a row that does not exist.
        int position = names.indexOf(name);
        // Clicking with the adapter's own view for the row, and passing the position as the id
        // too, makes the list report the pick as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // One 10 s leg at 0 m/s gives the freshly shown dashboard a fix to draw, without adding
        // distance or height to the trip.
        legs(1, 0);
        return names;
    }

    /**
     * Searches only inside the dashboard, so views of the same id on the page behind it are not
     * matched; the text is trimmed of padding.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(R.id.dashboard).findViewById(id)).getText().toString().trim();
    }

    @Test
    public void eachDashboardOfTheDialogShowsLiveValues() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        // Six legs at 10 m/s take the trip 600 m north and 30 m up; choose then adds only
        // stationary legs. Elevation stays 130 m (426.5 ft, shown 427) and the odometer 600 m
        // (0.373 mi, shown 0.37).
        legs(6, 10);
        ViewGroup dashboard = (ViewGroup) screen.findViewById(R.id.dashboard);

        assertEquals(Arrays.asList("None", "Altimeter", "Compass", "Geocache", "Large Data Fields", "Outdoor",
                "Recreational", "Satellite", "Small Data Fields"), choose(screen, "None"));
        // "None" leaves the dashboard container with no child views at all.
        assertEquals(0, dashboard.getChildCount());
        assertEquals(DashboardType.NONE, SettingsManager.getDashboardType(screen, "trip_computer", DashboardType.RECREATIONAL));

        choose(screen, "Altimeter");
        assertTrue(dashboard.findViewById(R.id.elevation_plot) instanceof ElevationPlotView);

        choose(screen, "Compass");
        assertTrue(dashboard.findViewById(R.id.rotating_compass) instanceof RotatingCompassView);

        choose(screen, "Geocache");
        assertEquals("No geocaches", text(screen, R.id.name));

        choose(screen, "Large Data Fields");
        assertEquals("{Elevation=427 ft}", cells(dashboard).toString());

        choose(screen, "Outdoor");
        assertEquals("427", text(screen, R.id.elevation));
        assertEquals("----", text(screen, R.id.barometer));

        choose(screen, "Recreational");
        assertEquals("427", text(screen, R.id.elevation));
        assertEquals("0.37", text(screen, R.id.odometer));
        assertEquals("mi", text(screen, R.id.odometer_units));
        assertTrue(text(screen, R.id.sun_info_label).matches("Sunrise in|Sunset in"));

        choose(screen, "Satellite");
        // Latitude is 45 + 600/111195 ≈ 45.0054, hence the N45.005 prefix.
        assertEquals("16 ft", text(screen, R.id.gpsAccuracy));
        assertTrue(text(screen, R.id.gpsLocationLat).startsWith("N45.005"));
        View skyView = dashboard.findViewById(R.id.satelliteView);
        // The state is recorded first because the container click flips the sky view whichever way
        // it started.
        boolean shown = skyView.getVisibility() == View.VISIBLE;
        dashboard.findViewById(R.id.satelliteContainer).performClick();
        assertEquals(!shown, skyView.getVisibility() == View.VISIBLE);

        choose(screen, "Small Data Fields");
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("Elevation", "427 ft");
        expected.put("Trip Odom", "0.37 mi");
        expected.put("Dist to Next", "-- ft");
        expected.put("ETA Dest", "--:--");
        assertEquals(expected, cells(dashboard));
        assertEquals(DashboardType.SMALL_DATA, SettingsManager.getDashboardType(screen, "trip_computer", DashboardType.RECREATIONAL));
    }

    @Test
    public void theSpeedLimitFieldShowsTheLimitOfTheStreetTheUserIsOn() {
        Host.putFile("MapData.txt", "STREET|45.0,-122|Main St|11.2\n");
        // The street line sits at 45.0,-122, the very point of the first fix that start delivers.
        TripComputerActivity screen = start(TripComputerActivity.class);
        choose(screen, "Small Data Fields");
        View dashboard = screen.findViewById(R.id.dashboard);
        tap(dashboard, "Trip Odom");
        pick(screen, 9, "Speed Limit");
        // The stored 11.2 matches 11.2 m/s ≈ 25.05 mph, shown as 25 mph.
        assertEquals("25 mph", cells(dashboard).get("Speed Limit"));

        // 300 m on (the field asks every 10 s), no street is known.
        legs(3, 10);
        assertEquals("-- mph", cells(dashboard).get("Speed Limit"));
    }

    @Test
    public void theCompassOffersItsOwnDashboards() {
        CompassActivity screen = start(CompassActivity.class);

        List<String> names = choose(screen, "Large Data Fields");
        // The compass's own list leaves out the Compass dashboard.
        assertFalse(names.contains("Compass"));
        // Only choose's stationary leg has passed, so the speed is 0 mph.
        assertEquals("{Speed=0 mph}", cells(screen.findViewById(R.id.dashboard)).toString());
        // The setting is kept under the "compass" key, apart from the trip computer's; NONE is
        // only the fallback when nothing is stored.
        assertEquals(DashboardType.LARGE_DATA, SettingsManager.getDashboardType(screen, "compass", DashboardType.NONE));
    }

    @Test
    public void dataFieldCellsArePickedLockedAndRestored() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        choose(screen, "Small Data Fields");
        View dashboard = screen.findViewById(R.id.dashboard);

        tap(dashboard, "Trip Odom");
        // The picked field takes the tapped Trip Odom slot and shows its short title, Max Speed.
        pick(screen, 4, "Maximum Speed");
        legs(2, 10);
        assertEquals("[Elevation, Max Speed, Dist to Next, ETA Dest]", cells(dashboard).keySet().toString());
        // Two legs at 10 m/s: 22.37 mph, shown as 22 mph.
        assertEquals("22 mph", cells(dashboard).get("Max Speed"));

        menu(screen, R.id.lockPanels);
        tap(dashboard, "Elevation");
        // With the panels locked, tapping a cell starts no picker.
        assertNull(shadowOf(screen).getNextStartedActivity());

        menu(screen, R.id.restoreDefaults);
        // Restoring defaults puts Trip Odom back in the slot that Max Speed had taken.
        assertEquals("[Elevation, Trip Odom, Dist to Next, ETA Dest]", cells(dashboard).keySet().toString());
    }
}
