package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.PlotPoint;
import com.garmin.android.gal.service.ServiceManager;

/**
 * The points of the elevation and pressure plots. Failures are printed, never thrown, and give null.
 */
public class ElevationPlotManager {

    private ElevationPlotManager() {}

    /**
     * @return the elevation profile of the current track, or null.
     */
    public static PlotPoint[] getElevationPointsCurrentTrack() {
        try {
            return ServiceManager.getService().getElevationPointsCurrentTrack();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the elevation profile ahead on the active route, or null.
     */
    public static PlotPoint[] getElevationPointsCurrentNav() {
        try {
            return ServiceManager.getService().getElevationPointsCurrentNav();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the elevation profile of a saved track, or null.
     */
    public static PlotPoint[] getElevationPointsSavedTrack(int aTrackIdx) {
        try {
            return ServiceManager.getService().getElevationPointsSavedTrack(aTrackIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the elevation profile of a saved route, or null.
     */
    public static PlotPoint[] getElevationPointsSavedRoute(int aUdbIdx) {
        try {
            return ServiceManager.getService().getElevationPointsSavedRoute(aUdbIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the ambient pressure history, or null.
     */
    public static PlotPoint[] getPressurePointsAmbient() {
        try {
            return ServiceManager.getService().getPressurePointsAmbient();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the barometric pressure history at a fixed elevation, or null.
     */
    public static PlotPoint[] getPressurePointsBarometricFixed() {
        try {
            return ServiceManager.getService().getPressurePointsBarometricFixed();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the barometric pressure history at a variable elevation, or null.
     */
    public static PlotPoint[] getPressurePointsBarometricVariable() {
        try {
            return ServiceManager.getService().getPressurePointsBarometricVariable();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }
}
