package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

import java.util.Date;

/**
 * Helper class to read the date (such as a waypoint's creation time) from the Attribute portion of
 * a Place Object.
 */
public class DateAttribute {

    /** Milliseconds since the epoch ({@code long}). */
    public static final String DATE = "date";

    public static boolean hasDate(Place place) {
        return place.getAttributes().containsKey(DATE);
    }

    public static Date getDate(Place place) {
        return new Date(place.getAttributes().getLong(DATE));
    }
}
