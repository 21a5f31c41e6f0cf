/*
 * Shows the GPS heading in a title-and-data panel. The value is fetched from TripComputerManager
 * each time the GPS provider reports a location; the Location argument itself is not read.
 * Enabling or disabling the provider resets the display through init to the same 9.9E24F value
 * that a failed fetch falls back to.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class GpsHeadingPanel extends GpsPanel {

    public GpsHeadingPanel(Context context) {
        super(context, PanelType.GPS_HEADING, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
		// Same value that onLocationChanged formats when the fetch throws, so reset and failure
		// look alike on screen.
		formatHeading(9.9E24F);
    }

    @Override
    public void onLocationChanged(Location location) {
		// Get Gps-heading data
        float gpsHeading = 9.9E24F;
        try {
        	// The heading is read from the trip computer rather than from the Location, so a fix
        	// only acts as the trigger for a refresh.
        	gpsHeading = TripComputerManager.getGpsHeadingDataFieldValue();
        } catch (GarminServiceException e) {
			// On failure the trace is printed and 9.9E24F is still formatted, so the panel keeps
			// refreshing.
			e.printStackTrace();
		}
        formatHeading(gpsHeading);
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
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
	public void onGpsStatusChanged(int event) {
	}

}
