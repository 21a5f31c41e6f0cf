/*
 * Exercises each home-screen widget end to end in Robolectric. Host binds or places a widget, runs
 * its configuration activity, feeds location fixes, sensor events and GNSS status, and sends the
 * launcher's broadcasts. The tests read the views the widget services push back through
 * Host.widget(id) and check text, visibility and bitmaps. Native graphics mode makes bitmaps real,
 * so images can be compared pixel by pixel and drawn. The helpers at the end hold the device at a
 * heading, run the trip computer picker, send launcher broadcasts and read widget views.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotActivity;
import com.garmin.android.apps.outdoor.geocaching.GeocacheDetailsActivity;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.views.widget.settings.Refresh;
import com.garmin.android.apps.outdoor.views.widget.settings.ScreenBrightnessDialog;
import com.garmin.android.gal.jni.GeocacheManager;

/**
 * The home-screen widgets, from their placement by the launcher (the host binds the id and sends the launcher's
 * broadcasts) to the views their services push, with fixes, the device's sensors and satellites as input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @Test
    public void compassWidgetTurnsWithTheDevice() {
        Host.start();
        // Placing a compass widget starts its service, which then redraws from the accelerometer
        // and magnetometer events fed by point().
        int id = Host.placeWidget(CompassWidgetProvider.class);
        assertNotNull(Host.service(CompassWidgetService.class));

        point(0);
        // The heading-0 image is copied so the comparison after turning to 90 degrees uses a
        // snapshot, not whatever bitmap the widget holds later.
        Bitmap north = image(id, R.id.imageView).copy(Bitmap.Config.ARGB_8888, false);
        point(90);
        assertFalse(north.sameAs(image(id, R.id.imageView)));
    }

    @Test
    public void outdoorWidgetShowsHeadingElevationAndBarometer() {
        Host.start();
        int id = Host.placeWidget(OutdoorWidgetProvider.class);
        // Before any fix or sensor event the heading reads "No data".
        assertEquals("No data", text(id, R.id.heading_degrees));

        Host.fix(45.5, -122.5, 300, 0, System.currentTimeMillis());
        point(90);
        // The widget updates asynchronously, so a second of idle time lets it take in the fix and
        // the smoothed heading.
        Host.idleFor(1000);
        // The 2-degree tolerance allows for the smoothing of the sensor readings.
        assertEquals(90, Integer.parseInt(text(id, R.id.heading_degrees).replace("°", "")), 2);
        assertEquals("E", text(id, R.id.heading_letters));
        // The fix's 300 m elevation is shown in feet: 300 × 3.2808 = 984.2, shown as 984.
        assertEquals("984", text(id, R.id.elevation).trim());
        assertEquals("ft", text(id, R.id.elevation_units));
        assertEquals("no barometer on this device", "----", text(id, R.id.barometer));
        assertNotNull(image(id, R.id.compass));
    }

    @Test
    public void recreationalWidgetCountsDownToTheNextSunsetOrSunrise() {
        Host.start();
        SystemClock.setCurrentTimeMillis(4117284000000L); // 2100-06-21 18:00 UTC: the device's clock only goes on
        int id = Host.placeWidget(RecreationalWidgetProvider.class);
        // The fix's elevation is 46 m, which shows as 151 ft (46 × 3.2808 = 150.9).
        Host.fix(51.4779, 0, 46, 0, System.currentTimeMillis());
        Host.idleFor(1000);
        // At Greenwich on that day the sun sets at 20:21 and rises at 03:43 UTC.
        assertEquals("Sunset in", text(id, R.id.sun_info_label));
        // From 18:00 to the 20:21 sunset is 2 h 21 min. The minutes are checked within 2 to allow
        // for the sun calculation.
        assertEquals("2", text(id, R.id.sun_info_hours));
        assertEquals(21, Integer.parseInt(text(id, R.id.sun_info_minutes)), 2);
        assertEquals("151", text(id, R.id.elevation).trim());
        assertNotNull(image(id, R.id.sun));

        // Five hours later, at 23:00, the next event is the 03:43 sunrise, 4 h 43 min away.
        SystemClock.setCurrentTimeMillis(4117302000000L); // 23:00 UTC
        Host.idleFor(1000);
        assertEquals("Sunrise in", text(id, R.id.sun_info_label));
        assertEquals("4", text(id, R.id.sun_info_hours));
        assertEquals(43, Integer.parseInt(text(id, R.id.sun_info_minutes)), 2);

        // This fix is 0.009 degrees of latitude north of the last, about 1.0 km, so the odometer
        // reads 0.62 mi (1.0008 km / 1.609).
        Host.fix(51.4869, 0, 46, 5, System.currentTimeMillis() + 200000);
        Host.idleFor(1000);
        assertEquals("0.62", text(id, R.id.odometer));
        assertEquals("mi", text(id, R.id.odometer_units));
    }

    @Test
    public void geocacheWidgetWithoutCachesSaysSoAndOpensTheList() {
        Host.start();
        // No GPX file is present, so the widget has no cache to show, blanks the distance and
        // hides the type icon.
        int id = Host.placeWidget(GeocacheWidgetProvider.class);
        Host.idleFor(1000);
        assertEquals("No geocaches", text(id, R.id.name));
        assertEquals("", text(id, R.id.distance));
        assertEquals(View.GONE, Host.widget(id).findViewById(R.id.type).getVisibility());
        assertNotNull(image(id, R.id.compass));

        // With no cache, a tap opens the geocache list.
        Host.tapWidget(id, R.id.geocache_info);
        assertEquals(GeocacheListActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void geocacheWidgetShowsTheClosestUnattemptedCacheAndOpensIt() {
        // One traditional cache 0.01 degrees north of the fix below is loaded from GPX before the
        // app starts.
        Host.putFile("GPX/cache.gpx", "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\""
                + " xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:groundspeak=\"http://www.groundspeak.com/cache/1/0\">\n"
                + "<wpt lat=\"38.86\" lon=\"-94.8\"><name>GC1ABC</name><type>Geocache|Traditional Cache</type>"
                + "<groundspeak:cache id=\"1\"><groundspeak:name>Old Mill</groundspeak:name>"
                + "<groundspeak:type>Traditional Cache</groundspeak:type><groundspeak:difficulty>2</groundspeak:difficulty>"
                + "<groundspeak:terrain>1.5</groundspeak:terrain></groundspeak:cache></wpt>\n</gpx>\n");
        Host.start();
        // The fix comes before the widget is placed, so the first update can pick the closest
        // unattempted cache.
        Host.fix(38.85, -94.8, 300, 0, System.currentTimeMillis());
        int id = Host.placeWidget(GeocacheWidgetProvider.class);
        Host.idleFor(1000);
        assertEquals("Old Mill", text(id, R.id.name));
        assertEquals(View.VISIBLE, Host.widget(id).findViewById(R.id.type).getVisibility());
        Host.tapWidget(id, R.id.geocache_info);
        Activity list = Host.startedActivity();
        assertTrue(list instanceof GeocacheListActivity);

        // While it is navigated to, a tap opens the cache itself.
        NavigationLaunchActivity.startNavigation(list, GeocacheManager.findClosestUnattemptedGeocache());
        Host.startedActivity();
        Host.idleFor(2000);
        Host.tapWidget(id, R.id.geocache_info);
        assertEquals(GeocacheDetailsActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void satelliteWidgetShowsThePositionAndATapSwapsSkyViewAndBars() {
        Host.start();
        int id = Host.placeWidget(SatelliteWidgetProvider.class);
        Host.fix(38.85, -94.8, 300, 0, System.currentTimeMillis());
        // One GPS satellite used in the fix gives the sky view something to draw.
        Host.gnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 35f, 60f, 90f, true, true, true, false, 0, false, 0)
                .build());
        assertEquals("N38.85000°", text(id, R.id.gpsLocationLat));
        // Longitude is shown with a hemisphere letter and three integer digits, so 94.8 W becomes
        // "W094.80000°".
        assertEquals("W094.80000°", text(id, R.id.gpsLocationLon));
        assertEquals("16 ft", text(id, R.id.gpsAccuracy));
        assertEquals(View.VISIBLE, Host.widget(id).findViewById(R.id.satelliteView).getVisibility());
        assertEquals(View.GONE, Host.widget(id).findViewById(R.id.signalStrengthView).getVisibility());
        // A recycled bitmap would make draw() fail, so each view is checked and then drawn as the
        // home screen would.
        assertFalse(image(id, R.id.satelliteView).isRecycled());
        draw(id);

        // A tap swaps the sky view for signal bars and hides the position lines.
        Host.tapWidget(id, R.id.satelliteBase);
        Host.sensor(Sensor.TYPE_ORIENTATION, 45, 0, 0);
        assertEquals(View.GONE, Host.widget(id).findViewById(R.id.satelliteView).getVisibility());
        assertEquals(View.GONE, Host.widget(id).findViewById(R.id.gpsLocationLat).getVisibility());
        assertEquals(View.VISIBLE, Host.widget(id).findViewById(R.id.signalStrengthView).getVisibility());
        assertFalse(image(id, R.id.signalStrengthView).isRecycled());
        draw(id);
    }

    @Test
    public void altimeterWidgetShowsThePickedPlotAndATapOpensIt() {
        Host.start();
        // bindWidget only binds the id. The configuration activity must finish with RESULT_OK
        // before widgetAdded sends the first update, as a launcher does.
        int id = Host.bindWidget(AltimeterWidgetProvider.class);
        Activity config = Host.configureWidget(id);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = types.getListView();
        assertEquals("Barometric Pressure", list.getItemAtPosition(2));
        // Item 2 is Barometric Pressure. The pick is saved per widget id and ends configuration
        // with RESULT_OK.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(AltimeterSettings.PlotType.BAROMETRIC_PRESSURE,
                AltimeterSettings.WidgetPlotTypes.getAtIndex(config, id));
        Host.widgetAdded(id);

        assertEquals("Barometric Pressure", text(id, R.id.info_view));
        assertNotNull("the plot, empty until the engine keeps pressure records", image(id, R.id.image_view));
        Host.tapWidget(id, R.id.image_view);
        Intent plot = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ElevationPlotActivity.class.getName(), plot.getComponent().getClassName());
        // The plot screen receives the plot type as its enum ordinal under "extra_plot_type".
        assertEquals(AltimeterSettings.PlotType.BAROMETRIC_PRESSURE.ordinal(), plot.getIntExtra("extra_plot_type", -1));
    }

    @Test
    public void configurationCancelledKeepsNoWidget() {
        Host.start();
        int id = Host.bindWidget(AltimeterWidgetProvider.class);
        Activity config = Host.configureWidget(id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the type dialog finishes configuration with RESULT_CANCELED, the result that
        // tells a launcher not to keep the widget.
        Host.idle();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    @Test
    public void tripComputerWidgetShowsThePickedFieldResizesAndDuplicates() {
        Host.start();
        int id = placeTripComputerWidget("Speed and Distance", "Maximum Speed");
        long now = System.currentTimeMillis();
        // The maximum speed shows as 22 mph: the higher of the two speeds, 10, read as metres per
        // second, is 10 × 2.237 = 22.4.
        Host.fix(45.5, -122.5, 100, 5, now);
        Host.fix(45.5005, -122.5, 100, 10, now + 5000);
        Host.idleFor(1000);
        assertEquals("Max Speed", text(id, R.id.title));
        assertEquals("22", text(id, R.id.data));
        assertEquals("mph", text(id, R.id.subdata));

        // At 3x2 the full title "Maximum Speed" fits. At 4x1 the short "Max Speed" comes back, and
        // going from 3x2 to 4x2 enlarges the value text.
        resize(id, 3, 2);
        assertEquals("Maximum Speed", text(id, R.id.title));
        float big = ((TextView) Host.widget(id).findViewById(R.id.data)).getTextSize();
        resize(id, 4, 2);
        assertTrue(((TextView) Host.widget(id).findViewById(R.id.data)).getTextSize() > big);
        resize(id, 4, 1);
        assertEquals("Max Speed", text(id, R.id.title));
        resize(id, 4, 2);

        long profile = ProfileManager.instance(Host.app()).getActiveProfileId();
        int copy = Host.bindWidget(TripComputerWidgetProvider.class);
        // The launcher reports a widget copied into another profile. Both ids are sent as longs,
        // as the duplication broadcast carries them.
        launcher(new Intent("com.android.launcher2.ACTION_WIDGET_DUPLICATED")
                .putExtra("com.android.launcher2.OLD_PROFILE_ID_EXTRA", profile)
                .putExtra("com.android.launcher2.NEW_PROFILE_ID_EXTRA", profile + 1)
                .putExtra("com.android.launcher2.OLD_APPWIDGET_ID_EXTRA", (long) id)
                .putExtra("com.android.launcher2.NEW_APPWIDGET_ID_EXTRA", (long) copy)
                .putExtra("com.android.launcher2.CLASS_NAME", TripComputerWidgetProvider.class.getName()));
        Host.idleFor(1000);
        // Each profile keeps its trip computer widgets in its own preferences file. The copy lands
        // in slot 0 of the new profile with the new id and the original's type and size. The
        // defaults -1 and -2 differ, so a missing key fails the comparison.
        SharedPreferences originals = Host.app().getSharedPreferences("tripcomputer_widgets_" + profile, 0);
        SharedPreferences copies = Host.app().getSharedPreferences("tripcomputer_widgets_" + (profile + 1), 0);
        assertEquals(1, originals.getInt("num_widgets", 0));
        assertEquals(copy, copies.getInt("widget_id_0", -1));
        assertEquals(originals.getInt("widget_type_0", -1), copies.getInt("widget_type_0", -2));
        assertEquals(originals.getInt("widget_size_0", -1), copies.getInt("widget_size_0", -2));
    }

    @Test
    public void settingsWidgetTogglesTheOrientationLock() {
        Host.start();
        int id = Host.bindWidget(SettingsWidgetProvider.class);
        ListActivity config = (ListActivity) Host.configureWidget(id);
        ListView options = config.getListView();
        // Two options are offered. Row 1 is the orientation lock, and picking it ends
        // configuration with RESULT_OK.
        assertEquals(2, options.getCount());
        View row = options.getAdapter().getView(1, null, options);
        assertEquals("Screen Orientation Lock", ((TextView) row.findViewById(android.R.id.text1)).getText());
        options.performItemClick(row, 1, 1);
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        Host.widgetAdded(id);
        assertTrue(shows(id, R.drawable.widget_icons_screen_oreintation_unlocked));

        // Each tap flips ACCELEROMETER_ROTATION, first to 0 and then back to 1, and the icon
        // follows.
        Host.tapWidget(id, R.id.settings_widget_container);
        assertEquals(0, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(shows(id, R.drawable.widget_icons_screen_oreintation_locked));
        Host.tapWidget(id, R.id.settings_widget_container);
        assertEquals(1, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        // Turned off elsewhere: the widget shows it when the launcher comes back.
        Settings.System.putInt(Host.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        launcher(new Intent("com.android.launcher.LAUNCHER_RESUMED"));
        assertTrue(shows(id, R.drawable.widget_icons_screen_oreintation_locked));
    }

    @Test
    public void settingsWidgetSetsTheScreenBrightness() {
        Host.start();
        int id = Host.bindWidget(SettingsWidgetProvider.class);
        ListActivity config = (ListActivity) Host.configureWidget(id);
        ListView options = config.getListView();
        // Row 0 makes the widget a brightness control.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Host.idle();
        Host.widgetAdded(id);
        assertTrue(shows(id, R.drawable.widget_icons_screen_brightness));

        Host.tapWidget(id, R.id.settings_widget_container);
        Activity dialog = Host.startedActivity();
        assertTrue(dialog instanceof ScreenBrightnessDialog);
        SeekBar level = (SeekBar) dialog.findViewById(R.id.screen_brightness_dialog_seekbar);
        // The dialog opens at 127. Moving the bar to 199 stores 200, one more than the bar's
        // progress.
        assertEquals(127, level.getProgress());
        level.setProgress(199);
        dialog.findViewById(R.id.screen_brightness_dialog_ok).performClick();
        Host.idle();
        assertEquals(200, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertTrue(dialog.isFinishing());
        // After OK a Refresh activity is started and finishes at once.
        Activity refresh = Host.startedActivity();
        assertTrue(refresh instanceof Refresh);
        assertTrue(refresh.isFinishing());

        Host.tapWidget(id, R.id.settings_widget_container);
        dialog = Host.startedActivity();
        ((SeekBar) dialog.findViewById(R.id.screen_brightness_dialog_seekbar)).setProgress(9);
        // Cancel discards the moved bar, so the stored brightness stays 200.
        dialog.findViewById(R.id.screen_brightness_dialog_cancel).performClick();
        assertEquals(200, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void widgetsStopWhileTheLauncherIsPausedAndWhenRemoved() {
        Host.start();
        int compass = Host.placeWidget(CompassWidgetProvider.class);
        // Two compass widgets share one CompassWidgetService.
        int second = Host.placeWidget(CompassWidgetProvider.class);
        int trip = placeTripComputerWidget("Elevation", "Elevation");
        assertNotNull(Host.service(CompassWidgetService.class));
        assertNotNull(Host.service(TripComputerWidgetService.class));

        // While the launcher is paused both services stop, so the fix below is not shown and the
        // trip widget still reads "----".
        launcher(new Intent("com.android.launcher.LAUNCHER_PAUSED"));
        assertNull(Host.service(CompassWidgetService.class));
        assertNull(Host.service(TripComputerWidgetService.class));
        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        Host.idleFor(1000);
        assertEquals("----", text(trip, R.id.data).replace(" ", ""));

        // On resume the services restart and show the fix's 100 m elevation as 328 ft (100 ×
        // 3.2808 = 328.1).
        launcher(new Intent("com.android.launcher.LAUNCHER_RESUMED"));
        Host.idleFor(1000);
        assertNotNull(Host.service(CompassWidgetService.class));
        assertNotNull(Host.service(TripComputerWidgetService.class));
        assertEquals("328", text(trip, R.id.data).trim());

        // Removing one of the two compass widgets keeps the service. Removing the last widget of
        // each kind stops both services.
        Host.removeWidget(compass);
        Host.idleFor(1000);
        assertNotNull("one compass widget is left", Host.service(CompassWidgetService.class));
        Host.removeWidget(second);
        Host.removeWidget(trip);
        Host.idleFor(1000);
        assertNull(Host.service(CompassWidgetService.class));
        assertNull(Host.service(TripComputerWidgetService.class));
    }

    /** Holds the device flat, pointing at the given heading, until the app's smoothed heading settles. */
    private static void point(double heading) {
        double radians = Math.toRadians(heading);
        // Sixty readings let the app's smoothed heading settle. The accelerometer reads 9.81 on z,
        // so the device lies flat face up.
        for (int i = 0; i < 60; i++) {
            Host.sensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
            // The horizontal field turns with the heading. At 0 degrees it is (0, 30), and at 90
            // degrees it is (-30, 0), so the device's top points east. The vertical component
            // stays -40.
            Host.sensor(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(radians)), (float) (30 * Math.cos(radians)),
                    -40);
        }
    }

    /** Places a trip computer widget, configured to show the given field of the given category. */
    private static int placeTripComputerWidget(String category, String field) {
        int id = Host.bindWidget(TripComputerWidgetProvider.class);
        Activity config = Host.configureWidget(id);
        // Configuration asks for a field picker for a result and excludes the "other" category.
        // The picker is launched by hand, and its result is handed back to the configuration
        // activity.
        ShadowActivity.IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("exclude_category_other", false));
        Activity picker = Host.launch(request.intent);
        // The category is picked first, then a field from the list that follows.
        click(picker, category);
        click(picker, field);
        shadowOf(config).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The widget is added only after configuration ends with RESULT_OK, so its first update
        // uses the chosen field.
        Host.widgetAdded(id);
        return id;
    }

    private static void resize(int id, int width, int height) {
        // Width and height are in home-screen cells, as the resize broadcast carries them.
        launcher(new Intent("com.android.launcher.WIDGET_RESIZED").putExtra("appWidgetId", id)
                .putExtra("widgetWidth", width).putExtra("widgetHeight", height));
    }

    /** A broadcast of the launcher. */
    private static void launcher(Intent intent) {
        Host.app().sendBroadcast(intent);
        // Idling after the broadcast lets every receiver and the services they start run before
        // the test checks views.
        Host.idle();
    }

    private static void click(Activity picker, String item) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Rows are matched by their list item text. If no row matches, an AssertionError names the
        // option that was not offered.
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static String text(int widget, int view) {
        return ((TextView) Host.widget(widget).findViewById(view)).getText().toString();
    }

    /** Draws the widget as the home screen does (a recycled bitmap can't be drawn). */
    private static void draw(int widget) {
        View view = Host.widget(widget);
        // Exact 320x160 specs give the widget a fixed size so layout and drawing reach every child
        // view.
        view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(160, MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 160);
        view.draw(new Canvas(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap image(int widget, int view) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) Host.widget(widget).findViewById(view)).getDrawable();
        // This is null when the ImageView has no drawable, and it fails with a cast error if the
        // drawable is not a BitmapDrawable.
        return drawable != null ? drawable.getBitmap() : null;
    }

    /** Whether the widget's icon is the given drawable. */
    private static boolean shows(int widget, int drawable) {
        // The resource is decoded and compared pixel by pixel with the widget's icon. The
        // comparison is false when the widget shows no icon bitmap.
        return BitmapFactory.decodeResource(Host.app().getResources(), drawable).sameAs(
                image(widget, R.id.settings_widget_icon));
    }
}
