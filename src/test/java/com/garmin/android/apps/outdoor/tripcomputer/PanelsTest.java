/*
 * Builds a column of every data field the picker offers, each at big size, over a started trip
 * computer, then advances simulated fixes and checks the text each field shows. The tests share
 * TripComputerTest's start, legs and cells. The fields are added after start and while the screen
 * shows, so cells can read them. Settings are changed before the legs so the fields pick up their
 * units. The navigation test creates a route through NavigationManager before the fields are
 * added.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.cells;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.legs;
import static com.garmin.android.apps.outdoor.tripcomputer.TripComputerTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView.PanelSize;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell.PanelType;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.Route;

/**
 * The data fields the picker offers: each shows its value from the engine or the fix, or its dash when there is
 * none, in the units set.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    /** Shows every field of the picker's full list in the screen, as the cells of a page do. */
    private static ViewGroup fields(Activity screen) {
        LinearLayout fields = new LinearLayout(screen);
        fields.setOrientation(LinearLayout.VERTICAL);
        // The key array holds PanelType ordinals, which are mapped back to types by position in
        // values().
        for (int key : screen.getResources().getIntArray(R.array.tripcomputer_panel_keys)) {
            fields.addView(PanelViewFactory.getPanelView(screen, PanelType.values()[key], PanelSize.BIG_PANEL));
        }
        // The -1, -1 layout params are MATCH_PARENT both ways, so the column lies over the screen
        // and each cell counts as shown.
        screen.addContentView(fields, new ViewGroup.LayoutParams(-1, -1));
        return fields;
    }

    @Test
    public void everyOfferedFieldShowsItsValueOrItsDash() {
        SystemClock.setCurrentTimeMillis(4102444800000L); // 2100-01-01 00:00 UTC, the day of the sun's times below
        TripComputerActivity screen = start(TripComputerActivity.class);
        legs(6, 10);
        ViewGroup fields = fields(screen);
        // Seven legs at 10 m/s in all: 700 m north and 35 m up from 100 m, 70 s of moving.
        legs(1, 10);

        // Each value is a regex. From the legs: 135 m is 443 ft, 100 m is 328 ft, 35 m is 115 ft,
        // 700 m is 0.43 mi, 10 m/s is 22 mph, 5 m per 10 s is 30 m/min or 98.4 ft/min, 5 m over
        // 100 m is a 5% grade, and 70 s is 01:10.
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("None", "");
        values.put("Ascent - Average", "98.4 ft/min");
        values.put("Ascent - Maximum", "98.4 ft/min");
        values.put("Automotive Turn", "");
        values.put("Battery Level", "");
        values.put("Date", "\\d+/\\d+ \\d+");
        values.put("Descent - Average", "0.0 ft/min");
        values.put("Descent - Maximum", "0.0 ft/min");
        values.put("Elevation", "443 ft");
        values.put("GPS Accuracy", "16 ft");
        values.put("GPS Elevation", "443 ft");
        values.put("GPS Heading", "N");
        values.put("GPS Signal Strength", "");
        values.put("Grade", "5%");
        values.put("Heading", "N");
        // 45 + 700/111195 = 45.006295°, and 0.006295 × 60 = 0.378 minutes.
        values.put("Location (lat/lon)", "N45°00.378' W122°00.000'");
        values.put("Location (selected)", "N45.00630° W122.00000°");
        values.put("Maximum Elevation", "443 ft");
        values.put("Maximum Speed", "22 mph");
        values.put("Minimum Elevation", "328 ft");
        values.put("Moving Average Speed", "22 mph");
        values.put("Odometer", "0.43 mi");
        values.put("Overall Average Speed", "22 mph");
        values.put("Pointer", "");
        values.put("Speed", "22 mph");
        // The engine's guidance, present while nothing is navigated, names no waypoint (and knows no speed limit).
        values.put("Waypoint at Destination", "");
        values.put("Waypoint at Next", "");
        values.put("Sunrise", "3:47 PM");
        values.put("Sunset", "12:35 AM");
        values.put("Time of Day", "\\d+:\\d\\d [AP]M");
        values.put("Total Ascent", "115 ft");
        values.put("Total Descent", "0 ft");
        values.put("Track Distance", "0.43 mi");
        values.put("Trip Odometer", "0.43 mi");
        values.put("Trip Time - Moving", "01:10");
        values.put("Trip Time - Stopped", "00:00");
        values.put("Trip Time - Total", "01:10");
        values.put("Vertical Speed", "98.4 ft/min");
        Map<String, String> cells = cells(fields);
        // Every offered key must give a distinct title, since cells would fold duplicate titles
        // into one entry and the count would fall short.
        assertEquals(screen.getResources().getIntArray(R.array.tripcomputer_panel_keys).length, cells.size());
        for (Map.Entry<String, String> cell : cells.entrySet()) {
            String value = values.get(cell.getKey());
            if (value != null) {
                assertTrue(cell.toString(), cell.getValue().matches(value));
            } else {
                // A field not named in the table must show a dash form, such as "--", "-- ft" or a
                // row of underscores.
                assertTrue(cell.toString(), cell.getValue().matches("-[-.:1]*|-+ \\S+|______"));
            }
        }
        // A sticky broadcast at level 50 of scale 100; idling delivers it to the battery field.
        Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Host.idle();
        ImageView battery = (ImageView) cell(fields, "Battery Level").findViewById(R.id.image);
        // Compares the resource id the drawable was created from, not the pixels.
        assertEquals(R.drawable.icon_device_battery_60, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void navigationFieldsFollowTheLegAndTheElevationsOfItsPoints() throws Exception {
        // Ridge, a waypoint 400 m up, lies north-west; Lake, 50 m up by the route that was imported, north of it.
        Host.putFile("GPX/lake.gpx", "<gpx><wpt lat=\"45.01\" lon=\"-122.01\"><ele>400</ele><name>Ridge</name></wpt>"
                + "<rte><rtept lat=\"45.02\" lon=\"-122.01\"><ele>50</ele><name>Lake</name></rtept></rte></gpx>");
        TripComputerActivity screen = start(TripComputerActivity.class);
        // Numeric degrees make Turn and To Course read in degrees before the mils check below.
        HeadingSettings.HeadingDisplay.Setting.set(screen, HeadingSettings.HeadingDisplay.HEADING_DISPLAY_NUMERIC_DEGREES);
        legs(1, 10);
        Place ridge = new Place();
        ridge.setPosition(45.01, -122.01);
        Place lake = new Place();
        lake.setPosition(45.02, -122.01);
        // The route runs to Ridge and then to Lake, so Ridge is the next point and Lake the
        // destination.
        NavigationManager.newRoute(Arrays.asList(new MapPoint(ridge), new MapPoint(lake)), Route.Mode.MODE_UNKNOWN);
        ViewGroup fields = fields(screen);
        // Heading north, 100 m on: right of the leg to Ridge, 110 m up, 2.3 km from Lake.
        legs(1, 10);

        Map<String, String> cells = cells(fields);
        assertEquals("41 °L", cells.get("Turn"));
        assertEquals("290°", cells.get("To Course"));
        // Ridge's 400 m less the 110 m now is 290 m ≈ 0.18 mi.
        assertEquals("0.18 mi", cells.get("Vertical Distance to Next"));
        // Lake's 50 m less 110 m is -60 m ≈ -197 ft.
        assertEquals("-197 ft", cells.get("Vertical Distance to Destination"));
        assertEquals("-51.0 ft/min", cells.get("Vertical Speed to Destination"));
        // 38.6 × 60 m ≈ 2.3 km, the distance to Lake over the drop to it.
        assertEquals("38.6:1", cells.get("Glide Ratio to Destination"));
        assertEquals("-- mph", cells.get("Speed Limit"));

        // A circle is 6400 mils.
        HeadingSettings.HeadingDisplay.Setting.set(screen, HeadingSettings.HeadingDisplay.HEADING_DISPLAY_MILS);
        // Gives the fields time to refresh in the new unit.
        Host.idleFor(1500);
        // 726 mils × 360/6400 ≈ 40.8°, the same turn shown above as 41 °L.
        assertEquals("726 L", cells(fields).get("Turn"));
    }

    /**
     * Casts every child, so the group must hold only PanelCellViews; it returns the first with the
     * title, or null when none has it.
     */
    private static View cell(ViewGroup fields, String title) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (((PanelCellView) fields.getChildAt(i)).getTitle().equals(title)) {
                return fields.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void valuesAndDashesFollowTheUnitsSet() {
        TripComputerActivity screen = start(TripComputerActivity.class);
        Context context = Host.app();
        // Units are set before the legs, so the fields built afterwards read them.
        UnitSettings.Distance.Setting.set(context, UnitSettings.Distance.Metric);
        UnitSettings.Elevation.Setting.set(context, UnitSettings.Elevation.Meters);
        SettingsManager.setVerticalSpeedUnits(context, UnitSettings.VerticalSpeed.MetersMinute);
        SettingsManager.setTemperatureUnits(context, UnitSettings.Temperature.Celsius);
        HeadingSettings.HeadingDisplay.Setting.set(context, HeadingSettings.HeadingDisplay.HEADING_DISPLAY_NUMERIC_DEGREES);
        legs(6, 10);
        ViewGroup fields = fields(screen);
        legs(1, 10);

        Map<String, String> cells = cells(fields);
        // 10 m/s × 3.6 = 36 kph. The 700 m trip stays in metres, below a kilometre. 135 m and 30
        // m/min come from the seven legs.
        assertEquals("36 kph", cells.get("Speed"));
        assertEquals("700 m", cells.get("Trip Odometer"));
        assertEquals("135 m", cells.get("Elevation"));
        assertEquals("30.0 m/min", cells.get("Vertical Speed"));
        assertEquals("0°", cells.get("Heading"));
        // Fields with no source show their dash in the units now set.
        assertEquals("-- m", cells.get("Distance to Destination"));
        assertEquals("---- m", cells.get("Elevation above Ground"));
        assertEquals("-- °C", cells.get("Temperature"));
    }
}
