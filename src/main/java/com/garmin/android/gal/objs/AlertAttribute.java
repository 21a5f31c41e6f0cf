package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the proximity alert values (on/off, distance and minimum speed) from the
 * Attribute portion of a Place Object.
 */
public class AlertAttribute {

    /** Whether the alert is on ({@code boolean}). */
    public static final String ALERT_ENABLED = "alert_enabled";
    /** Alert distance in meters ({@code float}). */
    public static final String ALERT_DISTANCE = "alert_distance";
    /** Minimum speed in hundredths of a meter per second ({@code int}). */
    public static final String ALERT_MIN_SPEED = "alert_min_speed";

    public static boolean isEnabled(Place place) {
        return place.getAttributes().getBoolean(ALERT_ENABLED, false);
    }

    public static boolean hasDistance(Place place) {
        return place.getAttributes().containsKey(ALERT_DISTANCE);
    }

    public static float getDistance(Place place) {
        return place.getAttributes().getFloat(ALERT_DISTANCE);
    }

    public static boolean hasMinSpeed(Place place) {
        return place.getAttributes().containsKey(ALERT_MIN_SPEED);
    }

    public static int getMinSpeed(Place place) {
        return place.getAttributes().getInt(ALERT_MIN_SPEED);
    }
}
