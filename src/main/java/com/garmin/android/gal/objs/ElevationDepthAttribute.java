package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to manipulate the elevation and depth (meters) in the Attribute portion of a Place
 * Object.
 */
public class ElevationDepthAttribute {

    public static final String ELEVATION = "elevation";
    public static final String DEPTH = "depth";
    /** Returned for a value that is not set. */
    public static final float INV_FLOAT = 1.0e25f;

    public static boolean hasElevation(Place place) {
        return place.getAttributes().containsKey(ELEVATION);
    }

    public static float getElevation(Place place) {
        return place.getAttributes().getFloat(ELEVATION, INV_FLOAT);
    }

    public static void setElevation(Place place, float elevation) {
        place.getAttributes().putFloat(ELEVATION, elevation);
    }

    public static boolean hasDepth(Place place) {
        return place.getAttributes().containsKey(DEPTH);
    }

    public static float getDepth(Place place) {
        return place.getAttributes().getFloat(DEPTH, INV_FLOAT);
    }
}
