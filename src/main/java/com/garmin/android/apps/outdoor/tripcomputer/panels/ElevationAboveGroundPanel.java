/*
 * Shows elevation above ground, read again from TripComputerManager on every location update; the
 * Location passed in is not used. Turning the provider on or off resets the display to its initial
 * value. Status and GPS status changes are ignored.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class ElevationAboveGroundPanel extends GpsPanel {

	public ElevationAboveGroundPanel(Context context) {
		super(context, PanelType.ELEVATION_ABOVE_GROUND, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatElevation(9.9E24F);
	}

	@Override
	public void onLocationChanged(Location location) {
		float elevation = 9.9E24F;

		try {
			// A service exception leaves the starting value, so the panel shows what init shows
			// until a later update succeeds.
			elevation = TripComputerManager.getElevationAboveGroundDataFieldValue();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		formatElevation(elevation);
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
		// Do nothing.
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Do nothing.
	}

}
