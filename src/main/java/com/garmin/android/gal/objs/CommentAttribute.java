package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to manipulate the comment stored in the Attribute portion of a Place Object.
 */
public class CommentAttribute {

    public static final String COMMENT = "comment";

    public static boolean hasComment(Place place) {
        return place.getAttributes().containsKey(COMMENT);
    }

    /** The comment, or "" when there is none. */
    public static String getComment(Place place) {
        return place.getAttributes().getString(COMMENT, "");
    }

    public static void setComment(Place place, String comment) {
        place.getAttributes().putString(COMMENT, comment);
    }
}
