package com.garmin.android.apps.outdoor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManagerGlobal;

import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;
import com.garmin.android.apps.outdoor.util.FilePath;

import device.MediaProvider;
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
        "com.garmin.android.apps.outdoor.settings.MapInfoSettings#mDisabledMaps",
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
        "com.garmin.android.apps.outdoor.service.NavigationService#dialogShown",
    };

    /** The device's compass calibration sensor: values {mag status, mag progress, accel status, accel progress}. */
    public static final int CALIBRATION_SENSOR = 202;
    /** The device's UV index sensor: values {index}. */
    public static final int UV_SENSOR = 100;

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
    /** The surface views whose surfaces exist, as the window manager creates them for views laid out in a window. */
    private static final Set<SurfaceView> sSurfaces =
            Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());
    private static int sLastWidgetId;
    /** The services the app bound: Robolectric runs them and also lists their intents as started ones. */
    private static final Set<ComponentName> sBound = new HashSet<ComponentName>();

    private Host() {
    }

    /** Before the app's onCreate: a clean process on a device with GPS on and a battery. */
    static void prepare(Application app) {
        // The services of the last run end with its process.
        for (ServiceController<? extends Service> controller : sServices.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // It belonged to a process that is gone.
            }
        }
        resetStatics();
        // The device's wall clock shows the real date (Robolectric's starts in 1970): the app and the engine read it,
        // idleFor advances it. java.util.Date, left on the machine's clock by Robolectric, agrees with it here.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Engine.reset();
        SimulatedAnt.reset();
        HostWallpaperManager.reset();
        delete(new File(FilePath.GPX_DIR).getParentFile());
        // FilePath keeps the external storage of the first run; the device has one storage, the same for all.
        ShadowEnvironment.setExternalStorageDirectory(new File(FilePath.GPX_DIR).getParentFile().getParentFile().toPath());
        sServices.clear();
        sBound.clear();
        sSurfaces.clear();
        if (sSerialTasks != null) {
            sSerialTasks.mThreads.shutdownNow();
            sParallelTasks.mThreads.shutdownNow();
        }
        sSerialTasks = new Tasks(Executors.newSingleThreadExecutor());
        sParallelTasks = new Tasks(Executors.newCachedThreadPool());
        sLastWidgetId = 0;
        Settings.Secure.putInt(app.getContentResolver(), "gps_enabled", 1);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
                CALIBRATION_SENSOR, UV_SENSOR, Sensor.TYPE_PRESSURE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        app.registerReceiver(new RestoreDefaultsReceiver(), new IntentFilter(RestoreDefaultsReceiver.RESTORE_DEFAULTS));
        // The device's media provider: a camera's file:// output becomes a content URI through it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The device's sounds: any media source, such as a ringtone, plays as a second of sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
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

    /**
     * A photo as a camera saves it at a place (a 200 px JPEG, its EXIF holding the place and a quarter turn), then
     * scanned into the device's media store as a gallery's photo is. Gives its URI in the images table.
     * Needs the native graphics mode.
     */
    public static Uri photo(String name, double lat, double lon) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(lat));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bundle scanned = app().getContentResolver().call(MediaStore.AUTHORITY, "scan_file", file.getPath(), null);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentUris.parseId(scanned.<Uri>getParcelable(Intent.EXTRA_STREAM)));
    }

    /** An angle as EXIF writes it: degrees, minutes and thousandths of seconds. */
    private static String rational(double angle) {
        long thousandths = Math.round(Math.abs(angle) * 3600000);
        return thousandths / 3600000 + "/1," + thousandths / 60000 % 60 + "/1," + thousandths % 60000 + "/1000";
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
            boolean changed = runServices() | runSurfaces();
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

    static void bound(Intent service) {
        sBound.add(service.getComponent());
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
        // Stops first: a service the app stopped and started again in one turn (a route replaced) runs on.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            changed = true;
            Class<? extends Service> type = serviceClass(intent);
            ServiceController<? extends Service> controller = type != null ? sServices.remove(type) : null;
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            changed = true;
            Class<? extends Service> type = serviceClass(intent);
            if (type == null || sBound.contains(intent.getComponent())) {
                continue;
            }
            ServiceController<? extends Service> controller = sServices.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                sServices.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, sServices.size());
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

    /**
     * Creates the surface of each surface view laid out in a window, and destroys that of each one taken off its
     * window, calling the holders' callbacks as a device does (Robolectric calls none).
     */
    private static boolean runSurfaces() {
        boolean changed = false;
        for (SurfaceView view : sSurfaces.toArray(new SurfaceView[0])) {
            if (!view.isAttachedToWindow()) {
                sSurfaces.remove(view);
                SurfaceHolder holder = view.getHolder();
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()
                        .toArray(new SurfaceHolder.Callback[0])) {
                    callback.surfaceDestroyed(holder);
                }
                changed = true;
            }
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            changed |= createSurfaces(windows.getRootView(name));
        }
        return changed;
    }

    private static boolean createSurfaces(View view) {
        boolean changed = false;
        if (view instanceof SurfaceView && view.isAttachedToWindow() && view.getWidth() > 0
                && sSurfaces.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            changed = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                changed |= createSurfaces(((ViewGroup) view).getChildAt(i));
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

    /** The activity's options menu as the action bar shows it. */
    public static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Picks the menu's item, as a tap on it does. */
    public static void select(Activity activity, Menu menu, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle();
    }

    /** The activity that the app started last, started: created, resumed and shown. */
    public static Activity startedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent != null ? launch(intent) : null;
    }

    /** The intent as an activity receives it: a copy, through a parcel, as it crosses to the system and back. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app().getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Starts an activity from an intent, as the launcher or another screen does, and shows it (unless it finishes). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, delivered(intent)).create();
            // One that finishes while it is created goes no further, as on a device.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The launcher drops a widget of the given provider on the home screen: it binds a new id to the provider in
     * AppWidgetManager, with the provider info of the manifest's meta-data, and the system tells the provider
     * (APPWIDGET_ENABLED for its first widget, then APPWIDGET_UPDATE). The launcher tells the app (widgetAdded) once
     * the widget is configured.
     */
    public static int bindWidget(Class<? extends AppWidgetProvider> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), provider);
        try {
            int xml = app().getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
                    .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            XmlResourceParser parser = app().getResources().getXml(xml);
            while (parser.next() != XmlResourceParser.START_TAG) {
            }
            String configure = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
            info.configure = configure != null ? new ComponentName(app().getPackageName(), configure) : null;
        } catch (Exception e) {
            throw new IllegalStateException("No widget info for " + provider, e);
        }
        boolean first = manager.getAppWidgetIds(info.provider).length == 0;
        int id = ++sLastWidgetId;
        shadowOf(manager).addBoundWidget(id, info);
        if (first) {
            toProvider(info.provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED, id);
        }
        toProvider(info.provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        return id;
    }

    /** The launcher starts the configuration activity that a bound widget's provider info names. */
    public static Activity configureWidget(int id) {
        ComponentName configure = AppWidgetManager.getInstance(app()).getAppWidgetInfo(id).configure;
        return launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /** The launcher tells the app that a (configured) widget is on the home screen. */
    public static void widgetAdded(int id) {
        app().sendBroadcast(new Intent("com.android.launcher2.ACTION_WIDGET_ADDED")
                .putExtra("com.android.launcher2.APPWIDGET_ID_EXTRA", id));
        idle();
    }

    /** A widget that needs no configuration placed on the home screen: bound, then the app told. */
    public static int placeWidget(Class<? extends AppWidgetProvider> provider) {
        int id = bindWidget(provider);
        widgetAdded(id);
        return id;
    }

    /**
     * The launcher removes a widget: it tells the app, and deletes the id; the system tells the provider
     * (APPWIDGET_DELETED, then APPWIDGET_DISABLED with its last widget). The id goes after APPWIDGET_DELETED:
     * Robolectric's AppWidgetManager fails the updates that a device ignores for a deleted id.
     */
    public static void removeWidget(int id) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        ComponentName provider = manager.getAppWidgetInfo(id).provider;
        app().sendBroadcast(new Intent("com.android.launcher2.ACTION_WIDGET_REMOVED")
                .putExtra("com.android.launcher2.APPWIDGET_ID_EXTRA", id));
        toProvider(provider, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(manager), "widgetInfos").remove(id);
        if (manager.getAppWidgetIds(provider).length == 0) {
            toProvider(provider, AppWidgetManager.ACTION_APPWIDGET_DISABLED, id);
        }
    }

    /** A broadcast of the system's widget service, which goes to the provider's component whatever its filters. */
    private static void toProvider(ComponentName provider, String action, int id) {
        try {
            AppWidgetProvider receiver = (AppWidgetProvider) Class.forName(provider.getClassName()).newInstance();
            receiver.onReceive(app(), new Intent(action).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id})
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The widget as the home screen shows it: the views the app pushed to it, applied. */
    public static View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    }

    /** A tap on a view of a widget on the home screen. */
    public static void tapWidget(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        idle();
    }
}
