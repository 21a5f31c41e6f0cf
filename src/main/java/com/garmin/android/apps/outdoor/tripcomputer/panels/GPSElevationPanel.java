/*
 * Formats the fix's altitude with the GpsPanel formatter. init, and either provider change, show
 * the invalid value so no stale height stays on screen, and status events change nothing.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Shows the altitude of each GPS fix.
 */
public class GPSElevationPanel extends GpsPanel {

    public GPSElevationPanel(Context context) {
        super(context, PanelType.GPS_ELEVATION, PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
        formatElevation(INV_FLOAT);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix without altitude shows the invalid value rather than the 0 that getAltitude
        // returns.
        formatElevation(location.hasAltitude() ? (float) location.getAltitude() : INV_FLOAT);
    }

    @Override
    public void onProviderDisabled(String provider) {
        init();
    }

    @Override
    public void onProviderEnabled(String provider) {
        init();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

}
