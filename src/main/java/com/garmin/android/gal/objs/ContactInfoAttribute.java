package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the contact information (homepage and e-mail address) from the Attribute
 * portion of a Place Object.
 */
public class ContactInfoAttribute {

    public static final String HOMEPAGE = "homepage";
    public static final String EMAIL = "email";

    public static boolean hasHomepage(Place place) {
        return place.getAttributes().containsKey(HOMEPAGE);
    }

    /** The homepage, or "" when there is none. */
    public static String getHomepage(Place place) {
        return place.getAttributes().getString(HOMEPAGE, "");
    }

    public static boolean hasEmail(Place place) {
        return place.getAttributes().containsKey(EMAIL);
    }

    /** The e-mail address, or "" when there is none. */
    public static String getEmail(Place place) {
        return place.getAttributes().getString(EMAIL, "");
    }
}
