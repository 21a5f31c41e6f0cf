package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Class to accommodate use of Place objects for Marine Navaids.
 *
 * The Navaid string is kept in the extended attribute list of the
 * Place object. The use of the attribute list for POIs is defined
 * in the ParagraphAttribute class.
 */
public class NavaidAttribute {
    /** Type name of the Navaid extended attribute. */
    public static final String NAVAID_ID = "marine_navaid";

    /** Return a Navaid string for the given place, if any. */
    public static String getNavaidString(Place place) {
        // place must not be null. NAVAID_ID must differ from ParagraphAttribute.PARAGRAPH_ID
        // because both share the same attribute list.
        return place.getAttributes().getString(NAVAID_ID);
    }

    /** Returns if a given Place object has an attached Navaid string. */
    public static boolean hasNavaidString(Place place) {
        // This checks only that the key exists, not the value stored under it.
        return place.getAttributes().containsKey(NAVAID_ID);
    }

    /** Attach the given Navaid string to the given place. */
    public static void setNavaidString(Place place, String value) {
        place.getAttributes().putString(NAVAID_ID, value);
    }
}
