package com.garmin.android.gal.service;

import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Holds the navigation engine's service once the application has bound it.
 */
public final class ServiceManager {

    private static volatile IGarminOsService sService;

    private ServiceManager() {
    }

    /**
     * @return the bound service.
     * @throws GarminServiceException when no service is bound.
     */
    public static IGarminOsService getService() throws GarminServiceException {
        IGarminOsService service = sService;
        if (service == null) {
            throw new GarminServiceException("The navigation engine's service is not bound");
        }
        return service;
    }

    public static void setService(IGarminOsService service) {
        sService = service;
    }
}
