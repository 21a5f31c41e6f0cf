/*
 * Part of the navigation engine stand-in (see Engine): the Sensors natives. The engine counts the users of each
 * sensor; while the compass has users it reads the device's accelerometer and magnetometer through Android's
 * SensorManager, as the engine does on a device, and while compass heading is enabled that reading is the heading.
 */
package garminos;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garmin.android.apps.outdoor.OutdoorApplication;

class Sensors implements SensorEventListener {

    static final float INVALID = 9.9E24F;

    private final Map<Integer, Integer> mUsers = new HashMap<Integer, Integer>();
    private boolean mCompassHeadingEnabled = true;
    private float[] mAccel;
    private float[] mMag;

    void sensorManagerEnableSensor(int type) {
        final int users = users(type) + 1;
        mUsers.put(type, users);
        if (type == Sensor.TYPE_MAGNETIC_FIELD && users == 1) {
            final SensorManager manager = sensorManager();
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** A disable without a matching enable is ignored. */
    void sensorManagerDisableSensor(int type) {
        final int users = users(type);
        if (users == 0) {
            return;
        }
        mUsers.put(type, users - 1);
        if (type == Sensor.TYPE_MAGNETIC_FIELD && users == 1) {
            sensorManager().unregisterListener(this);
            mAccel = null;
            mMag = null;
        }
    }

    void enableCompassHeading() {
        mCompassHeadingEnabled = true;
    }

    void disableCompassHeading() {
        mCompassHeadingEnabled = false;
    }

    /** The last value the app gave for each ANT+ sensor (TrackManager.AntSensorType ordinal), kept for the panels. */
    final java.util.Map<Integer, Float> antPlusValues = new java.util.HashMap<Integer, Float>();

    void setAntPlusSensorValue(int type, float value) {
        antPlusValues.put(type, value);
    }

    int users(int type) {
        final Integer users = mUsers.get(type);
        return users != null ? users : 0;
    }

    /**
     * The magnetic heading from the compass in degrees (0 up to 360), or INVALID while the compass has no users, has
     * given no reading yet or compass heading is disabled.
     */
    float compassHeading() {
        if (!mCompassHeadingEnabled || mAccel == null || mMag == null) {
            return INVALID;
        }
        final float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, mAccel, mMag)) {
            return INVALID;
        }
        final float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
        return ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (Engine.LOCK) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccel = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMag = event.values.clone();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static SensorManager sensorManager() {
        return (SensorManager) OutdoorApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }
}
