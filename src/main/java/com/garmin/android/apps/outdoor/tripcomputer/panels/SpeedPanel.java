/*
 * Formats the fix's speed with the GpsPanel formatter. init, and provider enable or disable, show
 * the invalid value, while status events change nothing.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Shows the speed of each GPS fix.
 */
public class SpeedPanel extends GpsPanel {

    public SpeedPanel(Context context) {
        super(context, PanelType.SPEED, PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
        formatSpeed(INV_FLOAT);
    }

    @Override
    public void onLocationChanged(Location location) {
        // getSpeed is in meters per second; a fix without speed shows the invalid value rather
        // than zero.
        formatSpeed(location.hasSpeed() ? location.getSpeed() : INV_FLOAT);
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
