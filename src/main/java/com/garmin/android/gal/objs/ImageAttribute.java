package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the path of the image file attached to a Place from its Attribute portion.
 */
public class ImageAttribute {

    public static final String IMAGE_FILENAME = "image_filename";

    public static boolean hasImageFilename(Place place) {
        return place.getAttributes().containsKey(IMAGE_FILENAME);
    }

    /** The image's path, or "" when there is none. */
    public static String getImageFilename(Place place) {
        return place.getAttributes().getString(IMAGE_FILENAME, "");
    }
}
