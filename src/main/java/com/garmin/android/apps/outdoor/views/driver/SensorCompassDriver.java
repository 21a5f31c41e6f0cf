package com.garmin.android.apps.outdoor.views.driver;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Compass driver fed by the device's accelerometer and magnetometer, read through the application
 * context so that the driver may outlive an activity. Each reading becomes a magnetic heading in
 * degrees; it goes to the compasses first, then to the update listeners, on the main thread.
 */
public class SensorCompassDriver extends CompassDriver implements SensorEventListener {

    /**
     * Told after every compass has been given a new heading.
     */
    public interface OnCompassUpdateListener {
        void onCompassUpdate();
    }

    /** Handed to the compasses when the device has no compass sensors. */
    private static final float INVALID_HEADING = 9.9E24F;

    private final boolean mServiceMode;
    private final List<OnCompassUpdateListener> mListeners = new ArrayList<OnCompassUpdateListener>();
    private boolean mStarted;
    private float[] mAccel;
    private float[] mMag;

    public SensorCompassDriver() {
        this(false);
    }

    /**
     * @param serviceMode true for a driver that feeds widgets from a service: its readings come
     *        at the normal sensor rate rather than the faster UI rate.
     */
    public SensorCompassDriver(boolean serviceMode) {
        mServiceMode = serviceMode;
    }

    public void addOnCompassUpdateListener(OnCompassUpdateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnCompassUpdateListener(OnCompassUpdateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void start() {
        if (!mStarted) {
            mStarted = true;
            final SensorManager manager = getSensorManager();
            final Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            final Sensor mag = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accel == null || mag == null) {
                update(INVALID_HEADING);
            } else {
                final int rate = mServiceMode ? SensorManager.SENSOR_DELAY_NORMAL : SensorManager.SENSOR_DELAY_UI;
                manager.registerListener(this, accel, rate);
                manager.registerListener(this, mag, rate);
            }
        }
    }

    @Override
    public void stop() {
        if (mStarted) {
            mStarted = false;
            getSensorManager().unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mAccel = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mMag = event.values.clone();
        }

        // A heading needs one reading of each sensor.
        if (mAccel != null && mMag != null) {
            update((float) Math.toDegrees(DisplayUtil.convertSensorInfoToHeading(mAccel, mMag)));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void update(float degrees) {
        setDegrees(degrees);
        for (OnCompassUpdateListener listener : new ArrayList<OnCompassUpdateListener>(mListeners)) {
            listener.onCompassUpdate();
        }
    }

    private static SensorManager getSensorManager() {
        return (SensorManager) OutdoorApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }
}
