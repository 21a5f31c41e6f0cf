package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Access to the adventures stored by the navigation engine.
 */
public class AdventureManager {

    private AdventureManager() {}

    /**
     * Loads the details of an adventure.
     *
     * @param aGdbIdx the adventure's index.
     * @return the details, or null if the service has none.
     * @throws GarminServiceException if the service can't be reached.
     */
    public static AdventureDetails getAdventureDetails(int aGdbIdx) throws GarminServiceException {
        try {
            return ServiceManager.getService().getAdventureDetails(aGdbIdx);
        } catch (RemoteException e) {
            throw new GarminServiceException(e);
        }
    }
}
