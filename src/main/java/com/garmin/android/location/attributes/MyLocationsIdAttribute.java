package com.garmin.android.location.attributes;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the id of a saved favorite ("my location") from the Attribute portion of a
 * Place Object. A Place with the id is a favorite.
 */
public class MyLocationsIdAttribute {

    public static final String MY_LOCATION_ID = "my_location_id";
    public static final int INV_MY_LOCATION_ID = -1;

    public static boolean isFavorite(Place place) {
        return place.getAttributes().containsKey(MY_LOCATION_ID);
    }

    public static int getMyLocationId(Place place) {
        return place.getAttributes().getInt(MY_LOCATION_ID, INV_MY_LOCATION_ID);
    }
}
