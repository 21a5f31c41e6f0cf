package com.garmin.android.apps.outdoor.sensor;

import android.hardware.GeomagneticField;
import android.location.Location;

public class GarminOsSensorHelper {
	public static final int UV_INDEX_MIN = 1;
	public static final int UV_INDEX_MAX = 11;
	public static final int UV_SENSOR_INDEX_VALUE = 0;
	public static final int SENSOR_UV = 100;
	public static final int SENSOR_UV_UPDATE_RATE = 2;
	public static final int UV_INDEX_CLOTHING_THRESHOLD = 3;
	public static final int UV_INDEX_SHELTER_THRESHOLD = 8;
	public static final int SENSOR_MANUAL_CAL = 202;

	/**
	 * Declination comes from this location, its altitude and the current time. The result is not
	 * wrapped to 0-360: a bearing of 2 with a declination of -5 gives -3.
	 */
	public static float magneticToTrueNorth(Location currentLocation, float bearing) {
		final GeomagneticField geomagneticField = new GeomagneticField((float) currentLocation.getLatitude(),
				(float) currentLocation.getLongitude(), (float) currentLocation.getAltitude(), System.currentTimeMillis());
		bearing += geomagneticField.getDeclination();
		return bearing;
	}
}
