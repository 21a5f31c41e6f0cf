package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the description from the Attribute portion of a Place Object.
 */
public class DescriptionAttribute {

    public static final String DESCRIPTION = "description";

    public static boolean hasDescription(Place place) {
        return place.getAttributes().containsKey(DESCRIPTION);
    }

    /** The description, or "" when there is none. */
    public static String getDescription(Place place) {
        return place.getAttributes().getString(DESCRIPTION, "");
    }
}
