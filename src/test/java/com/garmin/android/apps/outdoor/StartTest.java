/*
 * Drives the app's start under Robolectric. Files are placed with Host.putFile before Host.start.
 * Each test then checks the engine, notifications, activities, wake locks or settings after a
 * broadcast or content change, calling Host.idle or Host.idleFor before asserting. Every test
 * calls Host.start before relying on the engine, except the startup-gate test, which first opens a
 * screen to see what happens while the engine is not yet available.
 */
package com.garmin.android.apps.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import com.garmin.android.apps.outdoor.compass.CompassActivity;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.service.GarminOsShutdownActivity;
import com.garmin.android.apps.outdoor.service.GarminOsStartupActivity;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tracks.TrackRecordingService;
import com.garmin.android.apps.outdoor.tracks.TrackSettings;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.UserDataManager;
import com.garmin.android.gal.jni.VoiceManager;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GpsFix;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.service.ServiceManager;

import garminos.Engine;

/** The app's start: engine start and data sync, the startup gate, the GPS feed, the reactions to the system. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A minimal GPX 1.1 document with one waypoint and one two-point track; the import test
     * expects exactly one imported file, this one.
     */
    private static final String GPX = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\""
            + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
            + "<wpt lat=\"38.85\" lon=\"-94.8\"><ele>320</ele><name>Camp</name></wpt>\n"
            + "<trk><name>Loop</name><trkseg><trkpt lat=\"38.85\" lon=\"-94.8\"/><trkpt lat=\"38.86\" lon=\"-94.8\"/>"
            + "</trkseg></trk>\n</gpx>\n";

    /**
     * Reads the posted notification through the shadow of the system NotificationManager; it gives
     * null when nothing is posted under the id, which is how the start test sees the notification
     * removed.
     */
    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void theStartCommandTakesTheUsersFolderAndTheScreenListsItsWaypoints() throws Exception {
        Activity screen = Launch.start("WaypointManagerActivity", "stubs/garminos/sample");
        List<String> texts = new ArrayList<String>();
        Launch.collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(),
                texts.containsAll(Arrays.asList("Home", "Lake Trailhead", "Ridge Lookout", "Camp")));
    }

    @Test
    public void theEngineStartsAndImportsTheGpxFiles() {
        Host.putFile("GPX/trip.gpx", GPX);
        // A file in the GPX folder that is not GPX must not be imported: the import list checked
        // below holds one entry, for trip.gpx only.
        Host.putFile("GPX/welcome.txt", "Not a GPX file");
        final List<String> imported = new ArrayList<String>();
        final List<Integer> progress = new ArrayList<Integer>();
        // Collects each import-progress event's string and int data on the main looper, so the
        // assertions after Host.start see what the engine reported.
        GalEventManager.registerHandler(new EventHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                imported.add(((Event) msg.getData().getParcelable("event")).getStringData());
                progress.add(((Event) msg.getData().getParcelable("event")).getIntData());
            }
        }, Arrays.asList(Event.Type.TYPE_DATA_IMPORT_PROGRESS)));

        // Before Host.start the startup notification already shows indeterminate progress and the
        // engine is reported unavailable.
        Notification starting = notification(3000);
        assertEquals("Starting up", shadowOf(starting).getContentTitle());
        assertTrue(shadowOf(starting).isIndeterminate());
        assertFalse(OutdoorApplication.isGarminOsAvailable());

        Host.start();
        assertTrue(OutdoorApplication.isGarminOsAvailable());
        assertTrue(OutdoorApplication.isDataSyncComplete());
        assertEquals(1, imported.size());
        assertTrue(imported.get(0).endsWith("GPX/trip.gpx"));
        // A single progress value of 100 for the one file imported.
        assertEquals(Arrays.asList(100), progress);
        assertEquals(1, UserDataManager.getImportedSize(0));
        assertEquals(1, UserDataManager.getImportedSize(2));
        assertEquals("Start complete", shadowOf(notification(3000)).getContentText());

        // The finished notification stays for a while and is gone after 3000 ms of simulated time.
        Host.idleFor(3000);
        assertNull(notification(3000));
    }

    @Test
    public void aScreenOpenedBeforeTheEngineIsReadyWaitsForItThenComesBack() {
        // The file is not a valid map image, so after the start the waiting screen shows the
        // invalid-file message instead of its progress dialog.
        Host.putFile("BirdsEye/area.jnx", "not a map image");
        // Created before Host.start, the compass screen finishes at once and hands over to the
        // startup screen.
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).create().get();
        assertTrue(compass.isFinishing());
        Intent startup = shadowOf(compass).getNextStartedActivity();
        assertEquals(GarminOsStartupActivity.class.getName(), startup.getComponent().getClassName());

        // The startup screen is built from the very intent the compass started, so it can relaunch
        // the compass afterwards.
        GarminOsStartupActivity waiting = Robolectric.buildActivity(GarminOsStartupActivity.class, startup).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        Host.start();
        Host.idleFor(500);

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(warning instanceof ProgressDialog);
        assertEquals(Host.app().getString(R.string.invalid_jnx_file), shadowOf(warning).getMessage().toString());
        // Confirming the warning lets the waiting screen go on: it starts the compass again and
        // finishes itself.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent relaunch = shadowOf(waiting).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void gpsFixesReachTheEngineWhileGpsIsOnAndDemoModeReplacesThem() throws Exception {
        Host.start();
        // A GPS position reported while GPS is enabled reaches the engine, which then reports the
        // three-dimensional position type.
        Host.fix(38.85, -94.8, 320, 1.5f, System.currentTimeMillis());
        Location engine = Engine.get().position();
        assertEquals(38.85, engine.getLatitude(), 1e-9);
        assertEquals(GpsFix.GpsFixType.GPS_THREE_D.ordinal(), ServiceManager.getService().getGpsFix());

        // The app holds a wake lock while GPS runs; the release and acquire broadcasts toggle it,
        // and each is checked only after Host.idle.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Host.app().sendBroadcast(new Intent(OutdoorApplication.ACTION_OUTDOOR_APP_WAKELOCK_RELEASE));
        Host.idle();
        assertFalse(lock.isHeld());
        Host.app().sendBroadcast(new Intent(OutdoorApplication.ACTION_OUTDOOR_APP_WAKELOCK_ACQUIRE));
        Host.idle();
        assertTrue(lock.isHeld());

        // The user switches GPS off in the system settings.
        Settings.Secure.putInt(Host.app().getContentResolver(), "gps_enabled", 0);
        // Both the settings-change notification and the preference broadcast are sent, so
        // whichever one the app reacts to is delivered.
        Host.app().getContentResolver().notifyChange(Settings.Secure.getUriFor("gps_enabled"), null);
        Host.app().sendBroadcast(new Intent("com.garmin.android.GPS_PREFERENCE_CHANGED"));
        Host.idle();
        assertFalse(lock.isHeld());
        assertTrue(ServiceManager.getService().isInDemoMode());
        // With GPS off a new position does not reach the engine: it keeps the earlier latitude
        // 38.85 rather than 40.
        Host.fix(40, -90, 100, 0, System.currentTimeMillis());
        assertEquals(38.85, Engine.get().position().getLatitude(), 1e-9);
    }

    @Test
    public void carModeTheDockAndUsbMassStorageChangeTheAppAsTheSystemDoes() throws Exception {
        Host.start();
        ProfileManager profiles = ProfileManager.instance(Host.app());
        // The third and second default profile names serve as the home and dock profiles, so the
        // array needs at least three entries.
        String[] names = Host.app().getResources().getStringArray(R.array.default_profiles);
        String home = names[2];
        String dock = names[1];
        profiles.setCurrentProfile(home);
        profiles.setDockProfile(dock);
        // Entering car mode switches the active profile to the dock profile, and leaving it
        // restores the current one.
        Host.app().sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        Host.idle();
        assertEquals(dock, profiles.getActiveProfile().getName());
        Host.app().sendBroadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
        Host.idle();
        assertEquals(home, profiles.getActiveProfile().getName());

        // Sent sticky, as the system sends battery changes, so a receiver registered later still
        // gets it; with AC plugged the app takes a wake lock tagged MountExternalPower.
        Intent ac = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_AC);
        Host.app().sendStickyBroadcast(ac);
        Host.idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("MountExternalPower", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());

        // A track recorded and a route navigated: the files written on a USB connection carry their names.
        Host.fix(45, -122, 100, 0, System.currentTimeMillis());
        // The destination is 0.01 degrees north of the position just reported, so both a recorded
        // track and a route exist to be saved when USB connects.
        SearchResult summit = new SearchResult();
        summit.setLat(45.01);
        summit.setLon(-122);
        NavigationManager.newRoute(summit);
        Host.idleFor(1000);
        // Each broadcast copies this base USB-state intent with mtp set and adds connected true or
        // false, so the two cases differ only in that extra.
        Intent usb = new Intent("android.hardware.usb.action.USB_STATE").putExtra("mtp", true);
        Host.app().sendBroadcast(new Intent(usb).putExtra("connected", true));
        Host.idle();
        assertEquals(Host.app().getString(R.string.current_track_and_route_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(Paths.get(FilePath.GPX_DIR, "Current Track.gpx")), "UTF-8")
                .contains("<name>Current Track</name>"));
        assertTrue(new String(Files.readAllBytes(Paths.get(FilePath.GPX_DIR, "Current Route.gpx")), "UTF-8")
                .contains("<name>Current Route</name>"));
        // Disconnecting USB makes the app start the shutdown activity from the application
        // context.
        Host.app().sendBroadcast(new Intent(usb).putExtra("connected", false));
        Host.idle();
        Intent shutdown = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(GarminOsShutdownActivity.class.getName(), shutdown.getComponent().getClassName());

        // Mounting the card afterwards ends the process, which the shadow records as killed for
        // the current pid.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        Host.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aShutdownWhileRecordingKeepsTheRecordingTime() {
        Host.start();
        // Recording is already running right after the start, without any user action.
        assertEquals(TrackRecordingService.State.RECORDING, TrackRecordingService.getRecordingState());
        // A minute of simulated time passes before the shutdown, so the saved total must be at
        // least 60000 ms; >= allows for time recorded around it.
        Host.idleFor(60000);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        Host.idle();
        assertTrue(TrackSettings.ActiveTrackTotalTime.get(Host.app()) >= 60000);
    }

    @Test
    public void aNewLocaleSetsItsUnitsAndVoiceAndTheTimeZoneFollowsThePosition() throws Exception {
        // Three voice records; the start picks the American English one for the default locale,
        // and the German one after the change to de-rDE.
        Host.putFile("MapData.txt", "VOICE|0,0|English - Tom|English|006-D2022-00\n"
                + "VOICE|0,0|American English - Jill|English|006-D3276-00\n"
                + "VOICE|0,0|Deutsch - Anna|German|006-D3255-00\n");
        Host.start();
        // Statute units follow from the default locale; after the qualifiers switch to de-rDE and
        // the locale broadcast, units become metric.
        assertEquals(UnitSettings.Distance.Statute, UnitSettings.Distance.Setting.get(Host.app()));
        assertEquals("American English - Jill", VoiceManager.getCurrentVoiceName());
        RuntimeEnvironment.setQualifiers("de-rDE");
        Host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Host.idle();
        assertEquals(UnitSettings.Distance.Metric, UnitSettings.Distance.Setting.get(Host.app()));
        assertEquals("Deutsch - Anna", VoiceManager.getCurrentVoiceName());

        // The default time zone is JVM-wide, so it is saved here and restored in finally to keep
        // other tests unaffected.
        TimeZone before = TimeZone.getDefault();
        try {
            // Automatic time zone is switched on so that the passive location can set the zone;
            // the expected raw offset of 3600 * 1000 ms is one hour.
            Settings.System.putInt(Host.app().getContentResolver(), Settings.System.AUTO_TIME_ZONE, 1);
            Location there = new Location("passive");
            there.setLatitude(48.1);
            there.setLongitude(11.6);
            shadowOf((android.location.LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(android.location.LocationManager.PASSIVE_PROVIDER, there);
            Host.idle();
            assertEquals(3600 * 1000, TimeZone.getDefault().getRawOffset());
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
