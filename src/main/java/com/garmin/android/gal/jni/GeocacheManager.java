package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.GeocacheUserLog;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Access to the geocaches stored by the navigation engine: details, logs, inventory, verification and export.
 */
public class GeocacheManager {

    private GeocacheManager() {}

    /**
     * @param aGdbIdx the geocache's index.
     * @return the geocache's details, or null if the service has none.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static GeocacheDetails getGeocacheDetails(int aGdbIdx) throws GarminServiceException {
        try {
            return ServiceManager.getService().getGeocacheDetails(aGdbIdx);
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @param aGdbIdx the geocache's index.
     * @return the geocache's logs, or null if the service has none.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static GeocacheLog[] getGeocacheLogs(int aGdbIdx) throws GarminServiceException {
        try {
            return ServiceManager.getService().getGeocacheLogs(aGdbIdx);
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @param aGdbIdx the geocache's index.
     * @return the items in the geocache, or null if the service has none.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static GeocacheInventory[] getGeocacheInventory(int aGdbIdx) throws GarminServiceException {
        try {
            return ServiceManager.getService().getGeocacheInventory(aGdbIdx);
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }

    /**
     * @param aGdbIdx the geocache's index.
     * @return the geocache as a search result, or null, also on error.
     */
    public static SearchResult getSearchResultFromGdbIdx(int aGdbIdx) {
        try {
            return ServiceManager.getService().getSearchResultFromGdbIdx(aGdbIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the closest geocache the user hasn't attempted yet, or null, also on error.
     */
    public static SearchResult findClosestUnattemptedGeocache() {
        try {
            return ServiceManager.getService().findClosestUnattemptedGeocache();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the user's log of a geocache. A failure is only printed.
     */
    public static void saveGeocacheLog(GeocacheUserLog aLog) {
        try {
            ServiceManager.getService().saveGeocacheUserLog(aLog);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if the code is the geocache's secret code; false also on error.
     */
    public static boolean verifyGeocacheSecretCode(int aGdbIdx, String aCode) {
        try {
            return ServiceManager.getService().verifyGeocacheSecretCode(aGdbIdx, aCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return true if the phrase is the geocache's phrase; false also on error.
     */
    public static boolean verifyGeocachePhrase(int aGdbIdx, String aPhrase) {
        try {
            return ServiceManager.getService().verifyGeocachePhrase(aGdbIdx, aPhrase);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return true if the QR code is the geocache's code; false also on error.
     */
    public static boolean verifyGeocacheQrCode(int aGdbIdx, String aQrCode) {
        try {
            return ServiceManager.getService().verifyGeocacheQrCode(aGdbIdx, aQrCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Exports a geocache to a file.
     *
     * @return true on success.
     */
    public static boolean exportGeocache(int aGdbIdx, String aFileName) {
        try {
            return ServiceManager.getService().exportGeocache(aGdbIdx, aFileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }
}
