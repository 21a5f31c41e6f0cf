/*
 * Runs a started service that owns active track recording, moving between RECORDING, PAUSED and
 * OFF and showing that state in an ongoing foreground notification and in local broadcasts. Static
 * entry points act on the single live instance held in sInstance. The record-active-track setting
 * decides whether the service runs: initialize registers a preference listener and an ON/OFF
 * receiver that start or stop it. While the service runs, a GPS listener stores the latest speed,
 * one background thread reloads the current track while recording, and another polls that speed
 * each second to auto-pause or auto-resume. Elapsed recording and pause times accumulate in track
 * settings, and area calculation forces recording and later restores the previous state.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GpsFix;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Unbound started service; sInstance points at the running instance so static callers can reach
 * its fields and methods.
 */
public class TrackRecordingService extends Service {

    /**
     * Id passed to startForeground; every updateNotification call reuses it, so the one ongoing
     * notification is replaced rather than duplicated.
     */
    private static final int NOTIFICATION = 1000;

    /**
     * These two actions only flip the record-active-track setting through sTrackRecordingReceiver;
     * the setting listener then starts or stops the service.
     */
    public static final String ACTION_TRACK_RECORDING_ON = "com.garmin.outdoor.TRACK_RECORDING_ON";
    public static final String ACTION_TRACK_RECORDING_OFF = "com.garmin.outdoor.TRACK_RECORDING_OFF";
    /**
     * Local broadcast sent by setState on each real state change, carrying the state's ordinal
     * under EXTRA_RECORDING_STATE.
     */
    public static final String ACTION_TRACK_RECORDING_STATE_CHANGE = "com.garmin.outdoor.TRACK_STATE_CHANGE";
    /**
     * Pause and resume reach onStartCommand through the notification button's PendingIntent.
     */
    public static final String ACTION_PAUSE_TRACK = "com.garmin.outdoor.TRACK_PAUSE";
    public static final String ACTION_RESUME_TRACK = "com.garmin.outdoor.TRACK_RESUME";
    public static final String EXTRA_RECORDING_STATE = "recordingState";

    /**
     * Sleep in milliseconds between track reloads in UpdateCurrentTrackRunnable, so a reload
     * happens about every 10 seconds.
     */
    public static final int ACTIVE_TRACK_REFRESH_RATE = 10000;

    /**
     * Sleep in milliseconds between auto-pause checks; the *_TIME values below are counts of these
     * checks, not times.
     */
    public static final int AUTO_PAUSE_CHECK_TIME = 1000;
    /**
     * Speeds are in m/s to match Location.getSpeed, converted from the mph figures written here.
     */
    public static final float AUTO_PAUSE_THRESHOLD_SPEED = Convert.mphToMps(1.5f);
    /**
     * Pause counters must exceed these values, so a slow pause needs 31 consecutive slow checks
     * and a fast pause needs 4.
     */
    public static final int AUTO_PAUSE_SLOW_PAUSE_TIME = 30;
    public static final int AUTO_PAUSE_FAST_PAUSE_TIME = 3;  // Pause after 3 checks below the threshold speed if the run speed was reached.
    public static final float AUTO_PAUSE_FAST_START_SPEED = Convert.mphToMps(3.0f);
    public static final float AUTO_PAUSE_RUN_SPEED = Convert.mphToMps(5.0f);
    /**
     * Resume counters must also exceed their value: 3 consecutive checks above the fast start
     * speed, or 31 above the threshold speed.
     */
    public static final int AUTO_PAUSE_SLOW_RESUME_TIME = 30;
    public static final int AUTO_PAUSE_FAST_RESUME_TIME = 2;

    /**
     * The ordinal of this enum is what gets broadcast, so reordering the constants changes the
     * meaning of sent values.
     */
    public enum State {
        RECORDING,
        PAUSED,
        OFF
    };

    /**
     * Set in onCreate and cleared in onDestroy; null means the service is not running, and the
     * static getters then return defaults.
     */
    private static TrackRecordingService sInstance;

    /**
     * Static, so it stays registered across service instances; only the record-active-track key
     * triggers a start or stop.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener sSettingsChangeHandler = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(TrackSettings.RecordActiveTrackSetting.getKey())) {
                updateServiceBasedOnSetting(OutdoorApplication.getAppContext());
            }
        }
    };

    private static final BroadcastReceiver sTrackRecordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_TRACK_RECORDING_ON)) {
                TrackSettings.RecordActiveTrackSetting.set(context, true);
            } else if (action.equals(ACTION_TRACK_RECORDING_OFF)) {
                TrackSettings.RecordActiveTrackSetting.set(context, false);
            }
        }
    };

    // 1E25 marks an invalid temperature and 255 an invalid cadence.
    private static final BroadcastReceiver sAntPlusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Each value action forwards the reading; each status action resets the sensor to its
            // invalid value whenever the status is anything but "Tracking", including a missing
            // extra.
            if ("TEMPERATURE".equals(action)) {
                float temp = intent.getFloatExtra("TEMPERATURE", 1E25f);
                TrackManager.setAntPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_TEMPE, temp);
            } else if ("TEMPE_STATUS".equals(action)) {
                String status = intent.getStringExtra("TEMPE_STATUS");
                if (!"Tracking".equals(status))
                    TrackManager.setAntPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_TEMPE, 1E25f);
            } else if ("HEARTRATE".equals(action)) {
                // A missing extra gives 0, the same value the HRM status branch writes when the
                // sensor stops tracking.
                int hr = intent.getIntExtra("HEARTRATE", 0);
                TrackManager.setAntPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_HR, hr);
            } else if ("HRM_STATUS".equals(action)) {
                String status = intent.getStringExtra("HRM_STATUS");
                if (!"Tracking".equals(status))
                    TrackManager.setAntPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_HR, 0.0f);
            } else if ("CADENCE".equals(action)) {
                int cadence = intent.getIntExtra("CADENCE", 255);
                TrackManager.setAntPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_CAD, cadence);
            } else if ("CADENCE_STATUS".equals(action)) {
                String status = intent.getStringExtra("CADENCE_STATUS");
                if (!"Tracking".equals(status))
                    TrackManager.setAntPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_CAD, 255.0f);
            }
        }
    };

    //Holds speed from GPS in m/s
    private static float mSpeed = 0.0f;
    /**
     * Fed by GPS updates requested in onCreate every 1000 ms with no minimum distance; only the
     * speed is kept, and the auto-pause thread reads it.
     */
    private static final LocationListener sLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onLocationChanged(Location location) {
            mSpeed = location.getSpeed();
        }
    };

    /**
     * Created with the Looper of whichever thread first initializes this class; the auto-pause
     * toast and the resume retry both run there.
     */
    private static Handler mHandler = new Handler();
    /**
     * Tracks whether sAntPlusReceiver is registered, so resume registers it once and pause and
     * onDestroy unregister it only when needed.
     */
    private static boolean mListeningForAnt = false;

    /**
     * Stays OFF until a state is set; setState compares against it, so the first RECORDING or
     * PAUSED in onCreate is broadcast.
     */
    private State mState = State.OFF;
    /**
     * State saved by startAreaCalc and restored by finishAreaCalc.
     */
    private State mOriginalState = State.OFF;
    /**
     * Garmin OS time when area calculation began; 0 means it could not be read, and finishAreaCalc
     * then returns 0.
     */
    private long mAreaCalcStartTime = 0;

    /**
     * Each worker loops only while its field still references its own thread, so nulling these
     * fields in onDestroy ends both loops after their current sleep.
     */
    private Thread mUpdateCurrentTrackThread = null;
    private Thread mCheckAutoPauseThread = null;

    /**
     * Wall-clock ms when the current recording stretch began; 0 means there is no stretch to add
     * to the stored total.
     */
    private long mActiveTrackRecordStartTime = 0;
    /**
     * Wall-clock ms when the current pause began; 0 means there is no pause time to add on resume.
     */
    private long mActiveTrackPauseTimestamp = 0;
    private Track mCurrentTrack = null;
    /**
     * True only for pauses made by the auto-pause thread; auto-resume acts only when it is set, so
     * a manual pause is never auto-resumed.
     */
    private boolean mAutoPaused = false;
    /**
     * Consecutive checks that met a resume condition; reset to 0 when a check is too slow or after
     * resuming.
     */
    private int mResumeWaitCount = 0;
    /**
     * Consecutive checks below the threshold speed while recording; reset by any faster check or
     * after pausing.
     */
    private int mPauseWaitCount = 0;
    /**
     * Latched once speed reaches the run speed while recording, which switches pausing to the fast
     * count; only resetActiveTrackData clears it.
     */
    private boolean mIsRunning = false;

    /**
     * Registers the preference listener and the ON/OFF receiver, then applies the current setting
     * so the service state matches it right away.
     */
    public static void initialize(Context context) {
        SettingsManager.registerSettingsChangeListener(context, sSettingsChangeHandler);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TRACK_RECORDING_ON);
        intentFilter.addAction(ACTION_TRACK_RECORDING_OFF);
        context.registerReceiver(sTrackRecordingReceiver, intentFilter);

        updateServiceBasedOnSetting(context);
    }

    /**
     * Calling startService on a running service only delivers another onStartCommand with no
     * action, which onStartCommand ignores.
     */
    private static void updateServiceBasedOnSetting(Context context) {
        Intent serviceIntent = new Intent(context, TrackRecordingService.class);
        if (TrackSettings.RecordActiveTrackSetting.get(context)) {
            context.startService(serviceIntent);
        } else {
            context.stopService(serviceIntent);
        }
    }

    public static State getRecordingState() {
        return (sInstance != null) ? sInstance.mState : State.OFF;
    }

    public static void registerForBroadcasts(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter(ACTION_TRACK_RECORDING_STATE_CHANGE);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static void unregisterForBroadcasts(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Setting the flag to true lets the listener start the service; if no instance exists yet,
     * only the stored totals are reset and onCreate sets the instance fields.
     */
    public static void startRecording() {
        TrackManager.clearCurrentTrack();
        TrackSettings.RecordActiveTrackSetting.set(OutdoorApplication.getAppContext(), true);
        resetActiveTrackData();
    }

    public static void pauseRecording() {
        if (sInstance != null) {
            sInstance.pause();
        }
    }

    /**
     * Without an instance, startRecording starts the service and the runnable keeps retrying until
     * onCreate has set sInstance.
     */
    public static void resumeRecording() {
        if (sInstance != null) {
            sInstance.resume();
        } else {
            startRecording();
            // The service may not be up yet, so keep retrying the resume on the handler
            // until it is.
            mHandler.post(new ResumeWhenInstanceAvailableRunnable());
        }
    }

    public static void stopRecording() {
        TrackSettings.RecordActiveTrackSetting.set(OutdoorApplication.getAppContext(), false);
    }

    /**
     * Does nothing when the service is not running.
     */
    public static void startAreaCalculation() {
        if (sInstance != null) {
            sInstance.startAreaCalc();
        }
    }

    /**
     * Resumes only a running service; it never starts one.
     */
    public static void resumeAreaCalculation() {
        if (sInstance != null) {
            resumeRecording();
        }
    }

    /**
     * Returns 0 when the service is not running.
     */
    public static double finishAreaCalculation() {
        if (sInstance != null) {
            return sInstance.finishAreaCalc();
        } else {
            return 0.0;
        }
    }

    public static long getAreaCalcStartTime() {
        if (sInstance != null) {
            return sInstance.mAreaCalcStartTime;
        } else {
            return 0;
        }
    }

    /**
     * Zeroes the stored totals and, on a live instance, restarts the stretch clock at now and
     * reloads the cached track.
     */
    public static void resetActiveTrackData() {
        TrackSettings.ActiveTrackTotalTime.set(OutdoorApplication.getAppContext(), 0L);
        TrackSettings.ActiveTrackPauseTime.set(OutdoorApplication.getAppContext(), 0L);
        if (sInstance != null) {
            sInstance.mActiveTrackRecordStartTime = System.currentTimeMillis();
            sInstance.mCurrentTrack = TrackManager.loadCurrentTrack();
            sInstance.mAutoPaused = false;
            sInstance.mIsRunning = false;
        }
    }

    /**
     * Returns seconds: while recording, the live stretch is added to the stored total, for example
     * a stored 120000 ms plus a stretch that started 30000 ms ago gives (30000 + 120000) / 1000 =
     * 150; while paused the same total gives 120.
     */
    public static long getActiveTrackTime() {
        long storedTrackTime = TrackSettings.ActiveTrackTotalTime.get(OutdoorApplication.getAppContext());
        long trackTime = storedTrackTime / 1000;
        if (sInstance != null) {
            if (sInstance.mState == State.RECORDING) {
                trackTime = ((System.currentTimeMillis() - sInstance.mActiveTrackRecordStartTime)
                        + storedTrackTime) / 1000;
            }
            // A stretch start later than now would make the sum negative; it is clamped to 0.
            if (trackTime < 0)
                trackTime = 0;
        } else {
            trackTime = 0;
        }

        return trackTime;
    }

    /**
     * Returns 0 when the trip computer call throws.
     */
    public static float getActiveTrackDistance() {
        float trackDistance = 0;
        try {
            trackDistance = TripComputerManager.getTrackDistanceDataFieldValue();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return trackDistance;
    }

    public static Track getActiveTrack() {
        return (sInstance != null) ? sInstance.mCurrentTrack : null;
    }

    /**
     * Adds the current stretch's elapsed ms to the stored total; pause and onDestroy call it only
     * while recording, and resume restarts the stretch, so each stretch is added once.
     */
    public static void saveCurrentTrackTime() {
        if (sInstance != null && sInstance.mActiveTrackRecordStartTime != 0) {
            TrackSettings.ActiveTrackTotalTime.set(OutdoorApplication.getAppContext(),
                    TrackSettings.ActiveTrackTotalTime.get(OutdoorApplication.getAppContext())
                    + (int) (System.currentTimeMillis() - sInstance.mActiveTrackRecordStartTime));
        }
    }

    /**
     * Not bindable; clients use the static methods instead.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * START_STICKY has the system recreate the service after it is killed, in which case the
     * intent can be null, hence the null check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)   {
            if (ACTION_PAUSE_TRACK.equals(intent.getAction())) {
                pause();
            } else if (ACTION_RESUME_TRACK.equals(intent.getAction())) {
                resume();
            }
        }

        return START_STICKY;
    }

    /**
     * sInstance is set first so both worker loops and the static calls see a live instance from
     * their first pass.
     */
    @Override
    public void onCreate() {
        sInstance = this;

        LocationManager locationManager = (LocationManager)OutdoorApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, sLocationListener);

        if (mUpdateCurrentTrackThread == null) {
            mUpdateCurrentTrackThread = new Thread(new UpdateCurrentTrackRunnable(), "UpdateTrack");
        }
        mUpdateCurrentTrackThread.start();

        if (mCheckAutoPauseThread == null) {
            mCheckAutoPauseThread = new Thread(new CheckAutoPauseRunnable(), "CheckAutoPause");
        }
        mCheckAutoPauseThread.start();

        // With auto start, state is already RECORDING when resume runs, so resume only registers
        // the ANT+ receiver; without auto start no receiver is registered until a later resume.
        if (TrackSettings.AutoStartSetting.get(this)) {
            setState(State.RECORDING);
            updateNotification();
            TrackManager.resumeRecording();
            resume();
            mActiveTrackRecordStartTime = System.currentTimeMillis();
            mActiveTrackPauseTimestamp = 0;
        } else {
            setState(State.PAUSED);
            updateNotification();
            TrackManager.pauseRecording();
            mActiveTrackRecordStartTime = 0;
            mActiveTrackPauseTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Saving time must come before sInstance is cleared, because saveCurrentTrackTime reads the
     * stretch start through sInstance.
     */
    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (mState == State.RECORDING) {
            saveCurrentTrackTime();
        }
        stopForeground(true);
        sInstance = null;
        // Broadcasts OFF to listeners; getRecordingState already returns OFF because sInstance is
        // null.
        setState(State.OFF);
        mUpdateCurrentTrackThread = null;
        mCheckAutoPauseThread = null;
        LocationManager locationManager = (LocationManager)OutdoorApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(sLocationListener);
        if (mListeningForAnt) {
            LocalBroadcastManager.getInstance(OutdoorApplication.getAppContext()).unregisterReceiver(sAntPlusReceiver);
            mListeningForAnt = false;
        }
    }

    /**
     * Time is saved before the pause timestamp is taken, and the track is reloaded so the cache
     * holds the points up to the pause; the ANT+ receiver is dropped even if not recording.
     */
    private synchronized void pause() {
        if (mState == State.RECORDING) {
            setState(State.PAUSED);
            updateNotification();
            TrackManager.pauseRecording();
            saveCurrentTrackTime();
            mActiveTrackPauseTimestamp = System.currentTimeMillis();
            mCurrentTrack = TrackManager.loadCurrentTrack();
        }

        if (mListeningForAnt) {
            LocalBroadcastManager.getInstance(OutdoorApplication.getAppContext()).unregisterReceiver(sAntPlusReceiver);
            mListeningForAnt = false;
        }
    }

    /**
     * Shares the service monitor with pause and with the auto-pause check, so state changes from
     * different threads cannot interleave.
     */
    private synchronized void resume() {
        // Register the broadcast receiver for ANT Plus events
        if (!mListeningForAnt) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("TEMPERATURE");
            intentFilter.addAction("TEMPE_STATUS");
            intentFilter.addAction("HEARTRATE");
            intentFilter.addAction("HRM_STATUS");
            intentFilter.addAction("CADENCE");
            intentFilter.addAction("CADENCE_STATUS");
            LocalBroadcastManager.getInstance(OutdoorApplication.getAppContext()).registerReceiver(sAntPlusReceiver, intentFilter);
            mListeningForAnt = true;
        }

        // Pause time accumulates, for example a stored 10000 ms plus a pause that began 45000 ms
        // ago stores 55000; the stretch clock then restarts at now, and mAutoPaused is cleared so
        // a manual resume stops auto-resume tracking.
        if (mState == State.PAUSED) {
            setState(State.RECORDING);
            updateNotification();
            TrackManager.resumeRecording();
            if (mActiveTrackPauseTimestamp != 0) {
                TrackSettings.ActiveTrackPauseTime.set(OutdoorApplication.getAppContext(),
                        TrackSettings.ActiveTrackPauseTime.get(OutdoorApplication.getAppContext())
                        + (int) (System.currentTimeMillis() - mActiveTrackPauseTimestamp));
                mActiveTrackPauseTimestamp = 0;
            }
            mActiveTrackRecordStartTime = System.currentTimeMillis();
            mAutoPaused = false;
        }
    }

    /**
     * Every call site sets RECORDING or PAUSED first, so the OFF case never reaches the default
     * branch here.
     */
    private void updateNotification() {
        final Notification.Builder notificationBuilder = new Notification.Builder(this);

        String text;
        int actionIcon;
        int notificationIcon;
        String action;
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.track_statusbar);

        switch (mState) {
            case PAUSED:
                text = getString(R.string.track_recording_paused);
                actionIcon = R.drawable.statusbar_play;
                notificationIcon = R.drawable.notification_tracks;
                action = ACTION_RESUME_TRACK;
                break;

            case RECORDING:
            default:
                text = getString(R.string.track_recording_in_progress);
                actionIcon = R.drawable.statusbar_pause;
                notificationIcon = R.drawable.notification_tracks_recording;
                action = ACTION_PAUSE_TRACK;
                break;
        }

        Intent serviceIntent = new Intent(action);
        ComponentName comp = new ComponentName(this, TrackRecordingService.class);
        serviceIntent.setComponent(comp);

        // Both actions use request code 0, but their intents differ by action, so each gets its
        // own PendingIntent.
        PendingIntent service = PendingIntent.getService(this, 0, serviceIntent, 0);
        views.setImageViewResource(R.id.action, actionIcon);
        views.setOnClickPendingIntent(R.id.action, service);
        views.setTextViewText(R.id.title, text);
        notificationBuilder.setContent(views);

        notificationBuilder.setContentTitle(text);
        notificationBuilder.setSmallIcon(notificationIcon);
        notificationBuilder.setOngoing(true);

        // Posted through mHandler because an auto pause arrives on the CheckAutoPause thread, not
        // a thread with a Looper.
        if (mAutoPaused && mState == State.PAUSED) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    long time = getActiveTrackTime();
                    // Splits seconds into h:m:s, for example 3725 gives 1, 2 and 5 and formats as
                    // 01:02:05.
                    long hours = time / 3600;
                    long minutes = (time % 3600) / 60;
                    long seconds = (time % 3600) % 60;
                    String trackTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    String formattedString = String.format(getString(R.string.track_recording_autopaused), trackTime);
                    // Use the app context for the toast.
                    Toast.makeText(OutdoorApplication.getAppContext(), formattedString, Toast.LENGTH_LONG).show();
                }
            });
        }

        Intent intent = new Intent(this, TrackDetailsActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent);

        // Reusing NOTIFICATION replaces the shown notification and keeps the service in the
        // foreground.
        startForeground(NOTIFICATION, notificationBuilder.getNotification());
    }

    /**
     * Broadcasts only on a real change, so repeating the same state sends nothing.
     */
    private void setState(State state) {
        if (mState != state) {
            mState = state;
            sendStatusChange();
        }
    };

    private void sendStatusChange() {
        Intent intent = new Intent(ACTION_TRACK_RECORDING_STATE_CHANGE);
        intent.putExtra(EXTRA_RECORDING_STATE, mState.ordinal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Remembers the state for finishAreaCalc and forces recording: a paused service resumes
     * directly, and OFF sets the record setting so the service starts.
     */
    public void startAreaCalc() {
        mOriginalState = mState;
        mAreaCalcStartTime = 0;

        // Start recording while getting the calculated area
        switch (mState) {
            case PAUSED:
                resumeRecording();
                break;

            case OFF:
                startRecording();
                break;

            case RECORDING:
                break;
        }

        IGarminOsService service = null;
        try {
            service = ServiceManager.getService();
        } catch (GarminServiceException e1) {
            e1.printStackTrace();
        }

        // mAreaCalcStartTime stays 0 if the Garmin OS service or its clock call fails.
        if (service != null) {
            try {
                mAreaCalcStartTime = service.getCurrentTime();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the remembered state first, so the state is restored even when the area cannot be
     * computed.
     */
    public double finishAreaCalc() {
        switch (mOriginalState) {
            case PAUSED:
                pauseRecording();
                break;

            case OFF:
                stopRecording();
                break;

            case RECORDING:
                break;
        }

        // A start time of 0 means startAreaCalc could not read the Garmin OS clock, so there is no
        // area to ask for.
        if (mAreaCalcStartTime == 0) {
            return 0;
        }

        double areaResult = 0.0;
        IGarminOsService service = null;
        try {
            service = ServiceManager.getService();
        } catch (GarminServiceException e1) {
            e1.printStackTrace();
        }

        if (service != null) {
            try {
                areaResult = service.areaCalculate(mAreaCalcStartTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return areaResult;
    }

    /*
     * Check if we need to auto pause or resume this recording.
     * 
     * This runnable is set up and started in onCreate() using the same style as UpdateCurrentTrackRunnable. It waits
     * AUTO_PAUSE_CHECK_TIME between successive checks for an auto pause situation. The scenarios are:
     *      1. Below AUTO_PAUSE_THRESHOLD_SPEED after AUTO_PAUSE_RUN_SPEED was reached: Pause after AUTO_PAUSE_FAST_PAUSE_TIME checks
     *      2. Below AUTO_PAUSE_THRESHOLD_SPEED otherwise: Pause after AUTO_PAUSE_SLOW_PAUSE_TIME checks
     *      3. Above AUTO_PAUSE_FAST_START_SPEED while auto paused: Resume after AUTO_PAUSE_FAST_RESUME_TIME checks
     *      4. Above AUTO_PAUSE_THRESHOLD_SPEED while auto paused: Resume after AUTO_PAUSE_SLOW_RESUME_TIME checks
     *
     * The idea is to detect if the user is running by his speed.
     * Checks are only made with auto pause enabled, a GPS fix and Garmin OS available.
     */
    private class CheckAutoPauseRunnable implements Runnable {
        @Override
        public void run() {

            Thread thisThread = Thread.currentThread();
            // Loops until onDestroy nulls the field; interrupts are only logged and do not end the
            // loop.
            while (mCheckAutoPauseThread == thisThread) {
                if (sInstance != null && mCheckAutoPauseThread != null) {

                    //Check if gps is valid
                    boolean gpsValid = false;
                    try {
                        // A fix counts as valid when the reported fix value is above GPS_NO_SOLN's
                        // ordinal; any service failure counts as no fix.
                        gpsValid = ServiceManager.getService().getGpsFix() > GpsFix.GpsFixType.GPS_NO_SOLN.ordinal();
                    } catch (GarminServiceException | RemoteException e) {
                        gpsValid = false;
                    }

                    boolean autoPauseEnabled = TrackSettings.AutoPauseSetting.get(OutdoorApplication.getAppContext());
                    //condition for executing pause or resume
                    if (autoPauseEnabled && gpsValid && OutdoorApplication.isGarminOsAvailable()) {
                        //speed must be in m/s
                        float speed = mSpeed;
                        // Locks the same monitor as pause and resume, so a check cannot run while
                        // another thread changes the state.
                        synchronized (TrackRecordingService.this) {
                        if (mAutoPaused && mState == State.PAUSED) { //if we are paused

                            // Both resume branches share one counter, for example two checks
                            // between the two speeds and then one fast check give a count of 3,
                            // above 2, and resume.
                            if (speed > AUTO_PAUSE_FAST_START_SPEED) {
                                //reasonably accelerating so resume sooner
                                mResumeWaitCount++;
                                if (mResumeWaitCount > AUTO_PAUSE_FAST_RESUME_TIME) {
                                    mAutoPaused = false;
                                    mResumeWaitCount = 0;
                                    resume();
                                }
                            } else if (speed > AUTO_PAUSE_THRESHOLD_SPEED) {
                                //Speed in between thresholds, so resume after a longer period
                                mResumeWaitCount++;
                                if (mResumeWaitCount > AUTO_PAUSE_SLOW_RESUME_TIME) {
                                    mAutoPaused = false;
                                    mResumeWaitCount = 0;
                                    resume();
                                }
                            } else {
                                //Slow or stopped means we haven't met either resume requirements
                                mResumeWaitCount = 0;
                            }
                        } else { //we are either recording or off
                            // A manual pause leaves mAutoPaused false, and PAUSED is not
                            // RECORDING, so such a pause gets no action here.
                            if (mState == State.RECORDING) {
                                if (!mIsRunning) {
                                    if (speed >= AUTO_PAUSE_RUN_SPEED) {
                                        mIsRunning = true;
                                    }
                                }

                                //if not fast enough
                                if (speed < AUTO_PAUSE_THRESHOLD_SPEED) {
                                    mPauseWaitCount++;
                                    // Once running speed was seen, four straight slow checks
                                    // (counts 1 to 4, the last above 3) pause after about four
                                    // seconds; otherwise the count must pass 30.
                                    if (mIsRunning && mPauseWaitCount > AUTO_PAUSE_FAST_PAUSE_TIME) {
                                        mAutoPaused = true;
                                        mPauseWaitCount = 0;
                                        pause();
                                    } else if (mPauseWaitCount > AUTO_PAUSE_SLOW_PAUSE_TIME) {
                                        mAutoPaused = true;
                                        mPauseWaitCount = 0;
                                        pause();
                                    }
                                } else {
                                    mPauseWaitCount = 0;
                                }
                            }
                        }
                        }
                    }
                }

                try {
                    Thread.sleep(AUTO_PAUSE_CHECK_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
        }

    }

    private class UpdateCurrentTrackRunnable implements Runnable {

        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            // Loops until onDestroy nulls the field; the cached track is refreshed only while
            // recording and Garmin OS is available.
            while (mUpdateCurrentTrackThread == thisThread) {
                if (sInstance != null && mUpdateCurrentTrackThread != null) {
                    if (OutdoorApplication.isGarminOsAvailable()) {
                        if (sInstance.mState == State.RECORDING) {
                            mCurrentTrack = TrackManager.loadCurrentTrack();
                        }
                    }
                } else {
                    // Without a live instance the cached track is dropped, so getActiveTrack
                    // cannot hand out stale data.
                    mCurrentTrack = null;
                }
                
                try {
                    Thread.sleep(ACTIVE_TRACK_REFRESH_RATE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }

    /**
     * Retries every 500 ms on mHandler's thread, with no limit, until onCreate has set sInstance.
     */
    private static class ResumeWhenInstanceAvailableRunnable implements Runnable {

        @Override
        public void run() {
            if (sInstance != null) {
                sInstance.resume();
            } else {
                mHandler.postDelayed(this, 500);
            }
        }

    }

}
