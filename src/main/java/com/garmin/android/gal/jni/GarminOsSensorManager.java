package com.garmin.android.gal.jni;

import android.hardware.Sensor;
import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Turns the engine's sensors on and off. The engine counts the users of each sensor: every enable needs a matching
 * disable. Failures are printed, never thrown.
 */
public class GarminOsSensorManager {

    /** The sensor type of the compass, as the engine counts it. */
    public static final int SENSOR_TYPE_COMPASS = Sensor.TYPE_MAGNETIC_FIELD;

    private GarminOsSensorManager() {}

    /**
     * Adds a user of the compass.
     */
    public static void enableCompass() {
        try {
            ServiceManager.getService().sensorManagerEnableSensor(SENSOR_TYPE_COMPASS);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a user of the compass.
     */
    public static void disableCompass() {
        try {
            ServiceManager.getService().sensorManagerDisableSensor(SENSOR_TYPE_COMPASS);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the compass give the heading.
     */
    public static void enableCompassHeading() {
        try {
            ServiceManager.getService().sensorManagerEnableCompassHeading();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the compass from giving the heading.
     */
    public static void disableCompassHeading() {
        try {
            ServiceManager.getService().sensorManagerDisableCompassHeading();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }
}
