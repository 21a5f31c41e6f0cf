/*
 * Formats each fix's coordinates with the GpsPanel formatter in a two-line layout. init passes
 * nulls so that no position is shown, and provider enable or disable events call init to clear it.
 * Status events are ignored.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;

/**
 * Shows the position of each GPS fix in degrees and minutes, whatever the position format setting.
 */
public class LocationLatLonPanel extends GpsPanel {

    public LocationLatLonPanel(Context context) {
        super(context, PanelType.LOCATION_LAT_LON, PanelLayoutType.TITLE_DATA_2LINE);
    }

    @Override
    public void init() {
        formatCoordinates(null, null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // This constant is the only difference from LocationSelectedPanel, which reads the format
        // on each fix.
        formatCoordinates(location, CoordinateSettings.CoordinateFormatType.GEO_DM);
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
