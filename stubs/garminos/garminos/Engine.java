/*
 * Stand-in for the native navigation engine (libgarminos), which is a host engine and not rebuilt here. One
 * in-memory, thread-safe engine object: it keeps what the app hands it and what it is fed (Android location fixes,
 * GPX files in external storage Garmin/GPX, the map-data file), computes what is asked from that state, and answers
 * events through the app's own GalEventManager.handleNotification on the main looper. The renderer is not rebuilt.
 * Robolectric shadows of the classes with native methods (ShadowGarminOsService, ShadowOSNative,
 * ShadowGarminOsLocationManager) call into it, each under LOCK.
 */
package garminos;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.GalObject;
import com.garmin.android.gal.objs.Waypoint;

public final class Engine {

    /** Guards all engine state: every native enters it. */
    public static final Object LOCK = new Object();

    private static Engine sEngine = new Engine();

    final Position position = new Position();
    final Clock clock = new Clock();
    final Settings settings = new Settings();
    final Marine marine = new Marine();
    final Voices voices = new Voices();
    final UserData userData = new UserData();
    final Coordinates coordinates = new Coordinates();
    final Waypoints waypoints = new Waypoints();
    final Tracks tracks = new Tracks();
    final Routes routes = new Routes();
    final Navigation navigation = new Navigation();
    final Search search = new Search();
    final Trails trails = new Trails();
    final Geocaches geocaches = new Geocaches();
    final Maps maps = new Maps();
    final TripComputer tripComputer = new TripComputer();
    final Sensors sensors = new Sensors();
    final Altimeter altimeter = new Altimeter();

    private final Set<Integer> mRegisteredEvents = new HashSet<Integer>();
    private int mNextIndex = 1;

    private Engine() {
    }

    public static Engine get() {
        return sEngine;
    }

    /** Replaces the engine with a fresh one, as a new process would have. */
    public static void reset() {
        synchronized (LOCK) {
            sEngine = new Engine();
        }
    }

    /** The engine's data folder in external storage: the app's (FilePath). */
    static File garminDir() {
        return new File(FilePath.GPX_DIR).getParentFile();
    }

    /** A new index for a stored item: waypoints, tracks, routes and caches share one index space. */
    int nextIndex() {
        return mNextIndex++;
    }

    /** OSNative.init: starts the engine; the user data sync follows on the main looper, as it does on a device. */
    int init() {
        // The engine's data folders, which the app copies GPX files into.
        new File(garminDir(), "GPX/Archive").mkdirs();
        reportMapImages(garminDir());
        altimeter.start();
        fire(Event.Type.TYPE_GAL_INIT_DONE, 0, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    userData.userDataSync();
                    fire(Event.Type.TYPE_DATA_SYNC_DONE, 0, null, null);
                }
            }
        });
        return 0;
    }

    /** Raster map images (JNX) are for the renderer, which is not rebuilt: each one found is reported as not loaded. */
    private void reportMapImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                reportMapImages(file);
            } else if (file.getName().toLowerCase().endsWith(".jnx")) {
                fire(Event.Type.TYPE_RMF_JNX_INVALID_FILE, 0, file.getAbsolutePath(), null);
            }
        }
    }

    /** The engine's current position, or null before the first fix: for the host code. */
    public Location position() {
        synchronized (LOCK) {
            return position.getCurrentPosition();
        }
    }

    /** The value the app last told the engine for a setting, or null: for the host code. */
    public String setting(String key) {
        synchronized (LOCK) {
            return settings.values.get(key);
        }
    }

    /** The geocache logs the user saved, oldest first, under GeocacheUserLog's keys: for the host code. */
    public List<Bundle> geocacheUserLogs() {
        synchronized (LOCK) {
            return new ArrayList<Bundle>(geocaches.userLogs);
        }
    }

    /** The marine alarms the app set, in metres, 0 when off: anchor drag, off course; for the host code. */
    public float[] marineAlarms() {
        synchronized (LOCK) {
            return new float[] { settings.anchorDragAlarm, settings.offCourseAlarm };
        }
    }

    /** The last ANT+ sensor value the app gave for the type (TrackManager.AntSensorType ordinal), or null. */
    public Float antPlusSensorValue(int type) {
        synchronized (LOCK) {
            return sensors.antPlusValues.get(type);
        }
    }

    /** The route setting the app last reported changed, or null: for the host code. */
    public String reportedRouteSetting() {
        synchronized (LOCK) {
            return settings.reportedRouteSetting;
        }
    }

    void registerForEvent(int type) {
        mRegisteredEvents.add(type);
    }

    void deregisterForEvent(int type) {
        mRegisteredEvents.remove(type);
    }

    /** Posts the event to the app on the main looper, if the app registered for its type. */
    void fire(Event.Type type, int intData, String stringData, GalObject objectData) {
        if (!mRegisteredEvents.contains(type.ordinal())) {
            return;
        }
        post(new Event(type.ordinal(), intData, null, stringData, objectData));
    }

    /** Posts an event to the app on the main looper whoever registered: the maps send theirs so. */
    void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GalEventManager.handleNotification(event);
            }
        });
    }

    /** The stored user waypoints, as copies, in the order they were stored. */
    public List<Waypoint> waypoints() {
        synchronized (LOCK) {
            return waypoints.all();
        }
    }

    /** The points of the saved track of the given name, or null. */
    public List<Location> savedTrack(String name) {
        synchronized (LOCK) {
            return tracks.savedTrack(name);
        }
    }

    /** The layer mask (Map.MAP_LAYER_* bits) of the map created last, -1 before the app set one. */
    public int mapLayers() {
        synchronized (LOCK) {
            return maps.layers();
        }
    }

    /** Whether the map created last zooms automatically. */
    public boolean mapAutoZoom() {
        synchronized (LOCK) {
            return maps.autoZoom();
        }
    }

    /**
     * A fix from Android's GPS: every area that follows the position sees it. In demo mode it is the simulator's
     * position, which the app handed on to the GPS test provider and the areas have seen already.
     */
    void onFix(Location fix) {
        if (!position.simulating()) {
            position.onFix(fix);
        }
    }
}
