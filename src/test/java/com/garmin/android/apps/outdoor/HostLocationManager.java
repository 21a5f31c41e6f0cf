package com.garmin.android.apps.outdoor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * The device's LocationManager as an app that targets SDK 17 sees it: GpsStatus still answers. Robolectric's shadow
 * refuses GpsStatus on any SDK above 30, whatever the app targets; this one gives the GPS status of the GNSS status
 * a run simulates (none: no satellites).
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {

    private GnssStatus mGnssStatus;

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        mGnssStatus = status;
        super.simulateGnssStatus(status);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(mGnssStatus != null ? mGnssStatus : new GnssStatus.Builder().build(), 0);
    }
}
