package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Access information about existing saved routes.
 */
public class RouteManager {

    /**
     * The class has only static methods, and the private constructor keeps it from being
     * instantiated.
     */
    private RouteManager() {}

    /**
     * Returns the Name of the route given route id.
     *
     * @param  aRouteId The ID of the loaded route.
     * @return String The name of the route, or null on error
     */
    public static String getRouteName(int aRouteId) {
        try {
            // Failures are logged and swallowed, so null means either a failed call or a null name
            // from the service.
            return ServiceManager.getService().getRouteName(aRouteId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exports the User route to a file.
     *
     * @param  aRouteId The ID of the loaded route.
     * @param  aRouteName The file name to export to
     * @return True if exported successfully, otherwise false
     */
    public static boolean exportUserRoute(int aRouteId, String aRouteName) {
        try {
            return ServiceManager.getService().exportUserRoute(aRouteId, aRouteName);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

}
