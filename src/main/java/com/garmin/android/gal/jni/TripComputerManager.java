package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.TripComputerData;
import com.garmin.android.gal.service.ServiceManager;

/**
 * The trip computer's data fields. A float field the engine has no value for is 9.9E24F
 * (GarminOsService.INV_FLOAT).
 */
public class TripComputerManager {

    private TripComputerManager() {}

    /**
     * @return the trip computer's data.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static TripComputerData getTripComputerData() throws GarminServiceException {
        try {
            return ServiceManager.getService().getTripComputerData();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * Resets the maximum speed.
     *
     * @throws GarminServiceException if the service can't be reached.
     */
    public static void resetMaxSpeed() throws GarminServiceException {
        try {
            ServiceManager.getService().resetMaxSpeed();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * Resets the trip data.
     *
     * @throws GarminServiceException if the service can't be reached.
     */
    public static void resetTripComputerData() throws GarminServiceException {
        try {
            ServiceManager.getService().resetTripComputerData();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the ambient pressure.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getAmbientPressureDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getAmbientPressureDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the pressure normalized to sea level.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getNormalizedPressureDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getNormalizedPressureDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the elevation.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getElevationDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getElevationDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the elevation above ground.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getElevationAboveGroundDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getElevationAboveGroundDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the bearing to the destination.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getBearingDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getBearingDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the heading.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getHeadingDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getHeadingDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the compass heading.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getCompassHeadingDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getCompassHeadingDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the GPS heading.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getGpsHeadingDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getGpsHeadingDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the turn.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getTurnDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getTurnDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the grade.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getGradeDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getGradeDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the glide ratio.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getGlideRatioDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getGlideRatioDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the glide ratio to the destination.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getGlideRatioToDestDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getGlideRatioToDestDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the odometer.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getOdometerDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getOdometerDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the track distance.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getTrackDistanceDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getTrackDistanceDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the velocity made good.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getVelocityMadeGoodDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getVelocityMadeGoodDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the vertical speed.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getVerticalSpeedDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getVerticalSpeedDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the vertical speed to the destination.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getVerticalSpeedToDestDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getVerticalSpeedToDestDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the vertical distance to the destination.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getVerticalDistToDestDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getVerticalDistToDestDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the vertical distance to the next point.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static float getVerticalDistToNextDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getVerticalDistToNextDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the name of the waypoint at the destination.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static String getWaypointAtDestDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getWaypointAtDestDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @return the name of the next waypoint.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static String getWaypointAtNextDataFieldValue() throws GarminServiceException {
        try {
            return ServiceManager.getService().getWaypointAtNextDataFieldValue();
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }
}
