package com.garmin.android.apps.outdoor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseArray;

import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;
import com.garmin.android.apps.outdoor.util.FilePath;

import device.RestoreDefaultsReceiver;
import garminos.Engine;

/**
 * The host's part, as a device and Android do it, for the start command (Launch) and the tests: a device with GPS
 * on and a battery, the app started from a clean process, the services it starts created, fixes from the GPS.
 */
public final class Host {

    /** Statics that a new process would have fresh; they live on across runs in one sandbox. */
    private static final String[] STATICS = {
        "com.garmin.android.apps.outdoor.OutdoorApplication#sGarminOsAvailable",
        "com.garmin.android.apps.outdoor.OutdoorApplication#sDataSyncComplete",
        "com.garmin.android.apps.outdoor.jni.GalEventManager#mRegisteredHandlers",
        "com.garmin.android.apps.outdoor.jni.GalEventManager#mEventMap",
        "com.garmin.android.apps.outdoor.jni.GarminOsLocationManager#mInstance",
        "com.garmin.android.apps.outdoor.jni.GarminOsLocationManager#mRefCount",
        "com.garmin.android.apps.outdoor.jni.GarminOsLocationManager#mLastGoodLocation",
        "com.garmin.android.apps.outdoor.profiles.ProfileManager#mInstance",
        "com.garmin.android.apps.outdoor.settings.SettingsManager#mSystemPrefsDefaults",
        "com.garmin.android.apps.outdoor.settings.SettingsManager#mProfilePrefsDefaults",
        "com.garmin.android.apps.outdoor.settings.SettingsManager#mCurrentProfilePrefs",
        "com.garmin.android.gal.service.ServiceManager#sService",
        "com.garmin.android.apps.outdoor.tracks.TrackRecordingService#sInstance",
        "com.garmin.android.apps.outdoor.tracks.TrackRecordingService#mListeningForAnt",
        "com.garmin.android.apps.outdoor.service.HeartRateService#pcc",
        "com.garmin.android.apps.outdoor.service.HeartRateService#asyncScanController",
        "com.garmin.android.apps.outdoor.service.HeartRateService#lastState",
        "com.garmin.android.apps.outdoor.service.HeartRateService#searchLoop",
        "com.garmin.android.apps.outdoor.service.HeartRateService#mAlreadyConnectedDeviceInfos",
        "com.garmin.android.apps.outdoor.service.HeartRateService#mScannedDeviceInfos",
        "com.garmin.android.apps.outdoor.service.TempeService#pcc",
        "com.garmin.android.apps.outdoor.service.TempeService#asyncScanController",
        "com.garmin.android.apps.outdoor.service.TempeService#lastState",
        "com.garmin.android.apps.outdoor.service.TempeService#searchLoop",
        "com.garmin.android.apps.outdoor.service.TempeService#mAlreadyConnectedDeviceInfos",
        "com.garmin.android.apps.outdoor.service.TempeService#mScannedDeviceInfos",
        "com.garmin.android.apps.outdoor.service.CadenceService#pcc",
        "com.garmin.android.apps.outdoor.service.CadenceService#asyncScanController",
        "com.garmin.android.apps.outdoor.service.CadenceService#lastState",
        "com.garmin.android.apps.outdoor.service.CadenceService#searchLoop",
        "com.garmin.android.apps.outdoor.service.CadenceService#mAlreadyConnectedDeviceInfos",
        "com.garmin.android.apps.outdoor.service.CadenceService#mScannedDeviceInfos",
        "com.garmin.android.apps.outdoor.service.ChirpService#lastState",
        "com.garmin.android.apps.outdoor.service.ChirpService$Chirp#mChirp",
        "com.garmin.android.apps.outdoor.service.ChirpService$Chirp#mChirpData",
        "com.garmin.android.apps.outdoor.service.ChirpService$Chirp#mChirpList",
        "com.garmin.android.apps.outdoor.service.NavigationService#sInstance",
        "com.garmin.android.apps.outdoor.service.NavigationService#sEventHandler",
        "com.garmin.android.apps.outdoor.tripcomputer.TripComputerDataManager#mInstance",
        "com.garmin.android.apps.outdoor.whereto.WhereToSettingsManager#mLastSelectedRegion",
    };

    /** The device's compass calibration sensor: values {mag status, mag progress, accel status, accel progress}. */
    public static final int CALIBRATION_SENSOR = 202;

    private static final Map<Class<?>, ServiceController<? extends Service>> sServices =
            new HashMap<Class<?>, ServiceController<? extends Service>>();
    /** Background work that Host.idle waits for: tasks counted from their hand-over until they end. */
    private static final class Tasks implements Executor {
        private final ExecutorService mThreads;
        private final AtomicInteger mPending = new AtomicInteger();

        Tasks(ExecutorService threads) {
            mThreads = threads;
        }

        @Override
        public void execute(final Runnable task) {
            mPending.incrementAndGet();
            mThreads.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        mPending.decrementAndGet();
                    }
                }
            });
        }

        boolean busy() {
            return mPending.get() > 0;
        }
    }

    private static Tasks sSerialTasks;
    private static Tasks sParallelTasks;

    private Host() {
    }

    /** Before the app's onCreate: a clean process on a device with GPS on and a battery. */
    static void prepare(Application app) {
        resetStatics();
        Engine.reset();
        SimulatedAnt.reset();
        HostWallpaperManager.reset();
        delete(new File(FilePath.GPX_DIR).getParentFile());
        // FilePath keeps the external storage of the first run; the device has one storage, the same for all.
        ShadowEnvironment.setExternalStorageDirectory(new File(FilePath.GPX_DIR).getParentFile().getParentFile().toPath());
        sServices.clear();
        if (sSerialTasks != null) {
            sSerialTasks.mThreads.shutdownNow();
            sParallelTasks.mThreads.shutdownNow();
        }
        sSerialTasks = new Tasks(Executors.newSingleThreadExecutor());
        sParallelTasks = new Tasks(Executors.newCachedThreadPool());
        Settings.Secure.putInt(app.getContentResolver(), "gps_enabled", 1);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, CALIBRATION_SENSOR}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        app.registerReceiver(new RestoreDefaultsReceiver(), new IntentFilter(RestoreDefaultsReceiver.RESTORE_DEFAULTS));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Writes a file of the given text into external storage, under Garmin/ (e.g. "GPX/caches.gpx"). */
    public static File putFile(String garminPath, String text) {
        File file = new File(new File(FilePath.GPX_DIR).getParentFile(), garminPath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    private static void resetStatics() {
        for (String name : STATICS) {
            String[] parts = name.split("#");
            try {
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof SparseArray) {
                    ((SparseArray<?>) value).clear();
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't reset " + name, e);
            }
        }
    }

    public static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Runs what is due: the main looper, the background tasks, the services the app started or stopped; until all is
     * quiet (or ten seconds have passed).
     */
    public static void idle() {
        // Quiet means nothing ran or was pending twice in a row, a moment apart: a background task may be about to
        // post its result. The count of rounds bounds the wait (this class's clock is Robolectric's, which stands).
        int quiet = 0;
        for (int round = 0; round < 5000 && quiet < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = runServices();
            if (!changed && !sSerialTasks.busy() && !sParallelTasks.busy()
                    && shadowOf(Looper.getMainLooper()).isIdle() && !intentServiceBusy()) {
                quiet++;
            } else {
                quiet = 0;
            }
            if (!changed) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Where AsyncTask.execute() runs tasks: one at a time. */
    static Executor serialTasks() {
        return sSerialTasks;
    }

    /** Where AsyncTask.THREAD_POOL_EXECUTOR runs tasks: side by side. */
    static Executor parallelTasks() {
        return sParallelTasks;
    }

    /** Lets the given time pass on the main looper, running what falls due, then what is left to do. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Starts the app as a cold start does and waits until the engine has started and synced its data. */
    public static void start() {
        idle();
        for (int i = 0; i < 100 && !OutdoorApplication.isDataSyncComplete(); i++) {
            idleFor(100);
        }
    }

    /** A GPS fix, as the device's receiver gives it. */
    public static void fix(double lat, double lon, double altitude, float speed, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** A reading of one of the device's sensors (Sensor.TYPE_..., or CALIBRATION_SENSOR), to its listeners. */
    public static void sensor(int type, float... values) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        idle();
    }

    /** The satellites the GPS receiver sees (build them with GnssStatus.Builder). */
    public static void gnssStatus(GnssStatus status) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateGnssStatus(status);
        idle();
    }

    /** The running instance of a service the app started, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = sServices.get(type);
        return controller != null ? (T) controller.get() : null;
    }

    /** Creates and starts the services the app asked for, and destroys those it stopped, as Android does. */
    private static boolean runServices() {
        ShadowApplication shadowApp = shadowOf(app());
        boolean changed = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            changed = true;
            Class<? extends Service> type = serviceClass(intent);
            if (type == null) {
                continue;
            }
            ServiceController<? extends Service> controller = sServices.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                sServices.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, sServices.size());
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            changed = true;
            Class<? extends Service> type = serviceClass(intent);
            ServiceController<? extends Service> controller = type != null ? sServices.remove(type) : null;
            if (controller != null) {
                controller.destroy();
            }
        }
        for (Class<?> type : sServices.keySet().toArray(new Class<?>[0])) {
            ServiceController<? extends Service> controller = sServices.get(type);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                sServices.remove(type);
                controller.destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** An IntentService still at work on its own thread: it stops itself when it is done. */
    private static boolean intentServiceBusy() {
        for (ServiceController<? extends Service> controller : sServices.values()) {
            if (controller.get() instanceof IntentService && !shadowOf(controller.get()).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The activity that the app started last, started: created, resumed and shown. */
    public static Activity startedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent != null ? launch(intent) : null;
    }

    /** Starts an activity from an intent, as the launcher or another screen does, and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
