package com.garmin.android.framework.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * One-off location queries.
 */
public class SingleShotLocationManager {

    /**
     * The newest last known fix of the enabled providers (only the GPS provider's when gpsOnly is
     * set), or null when there is none.
     */
    public static Location getLastKnownLocation(Context context, boolean gpsOnly) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (gpsOnly) {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
