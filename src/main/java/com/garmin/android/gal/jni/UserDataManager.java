package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Imports the user's data files (GPX) into the engine. Failures are printed, never thrown.
 */
public class UserDataManager {

    private UserDataManager() {}

    /**
     * Imports the data files that are new or changed.
     */
    public static void sync() {
        try {
            ServiceManager.getService().userDataSync();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the file index of the last imported file, or -1 on error.
     */
    public static int getLastImportedFlogIdx() {
        try {
            return ServiceManager.getService().getLastImportedFlogIdx();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @param aType 0 waypoints, 1 geocaches, 2 tracks, 3 routes.
     * @return how many items of the type the last import brought; 0 for another type or on error.
     */
    public static int getImportedSize(int aType) {
        try {
            switch (aType) {
                case 0:
                    return ServiceManager.getService().getImportedWaypointSize();
                case 1:
                    return ServiceManager.getService().getImportedGeocacheSize();
                case 2:
                    return ServiceManager.getService().getImportedTrackSize();
                case 3:
                    return ServiceManager.getService().getImportedRouteSize();
                default:
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
