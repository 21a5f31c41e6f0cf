/*
 * Formats the fix's accuracy with the GpsPanel formatter. init, and either provider change, show
 * the invalid value so no stale reading stays on screen, and status events change nothing.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Shows the accuracy of each GPS fix.
 */
public class GpsAccuracyPanel extends GpsPanel {

    public GpsAccuracyPanel(Context context) {
        super(context, PanelType.ACCURACY_OF_GPS, PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
        formatGpsAccuracy(INV_FLOAT);
    }

    @Override
    public void onLocationChanged(Location location) {
        // getAccuracy is in meters; a fix without accuracy shows the invalid value, not zero.
        formatGpsAccuracy(location.hasAccuracy() ? location.getAccuracy() : INV_FLOAT);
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
