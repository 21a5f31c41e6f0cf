package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.Map;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Creates the engine's maps.
 */
public class MapManager {

    private MapManager() {}

    /**
     * Creates a map in the given state.
     *
     * @param aState the state to start from.
     * @return the new map.
     * @throws RemoteException if the call to the service fails.
     * @throws GarminServiceException if the service isn't bound.
     */
    public static Map createMap(MapState aState) throws RemoteException, GarminServiceException {
        return ServiceManager.getService().mapManagerCreateMap(aState);
    }
}
