package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Elevation and barometric altimeter functions of the navigation engine. Failures are printed, never thrown.
 */
public class AltimeterManager {

    /** The value returned when there is no elevation (callers compare with 1E25F). */
    private static final float INVALID_ELEVATION = 1E25F;

    private AltimeterManager() {}

    /**
     * @return the altitude of the current GPS fix in metres, or 1E25F.
     */
    public static float getCurrentGpsAltitude() {
        try {
            return ServiceManager.getService().getCurrentGpsAltitude();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return INVALID_ELEVATION;
    }

    /**
     * @param aPosition the position to look up.
     * @return the elevation at the position in metres, or 1E25F.
     */
    public static float getElevationForPosition(SemiCirclePosition aPosition) {
        try {
            return ServiceManager.getService().getElevationForPosition(aPosition);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return INVALID_ELEVATION;
    }

    /**
     * @return the time in milliseconds of the last pressure trend record, or 0 on error.
     */
    public static long getLastTrendRecordTime() {
        try {
            return ServiceManager.getService().getLastTrendRecordTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Calibrates the altimeter to a known altitude.
     *
     * @param aAltitude the altitude in metres.
     */
    public static void calibrateFromAltitude(float aAltitude) {
        try {
            ServiceManager.getService().calibrateFromAltitude(aAltitude);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calibrates the altimeter to a known pressure.
     *
     * @param aPressure the pressure in pascals.
     */
    public static void calibrateFromPressure(float aPressure) {
        try {
            ServiceManager.getService().calibrateFromPressure(aPressure);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }
}
