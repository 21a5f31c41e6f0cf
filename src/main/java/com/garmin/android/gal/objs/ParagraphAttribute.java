package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Class to accommodate use of Place objects for POIs (Points of Interest).
 *
 * The paragraph is kept in the extended attribute list of the Place
 * object. The use of the attribute list for Navaids is defined in the
 * NavaidAttribute class.
 */
public class ParagraphAttribute {

    /** Name of the paragraph extended attribute. */
    public static final String PARAGRAPH_ID = "paragraph";

    /** Return the paragraph for the given place, if any. */
    public static String getParagraph(Place place) {
        // place must not be null. PARAGRAPH_ID must differ from NavaidAttribute.NAVAID_ID because
        // both share one attribute list.
        return place.getAttributes().getString(PARAGRAPH_ID);
    }

    /** Returns, if the given Place object has a paragraph attached. */
    public static boolean hasParagraph(Place place) {
        // This checks only that the key exists, not the value stored under it.
        return place.getAttributes().containsKey(PARAGRAPH_ID);
    }

    /** Attach the given paragraph to the given place. */
    public static void setParagraph(Place place, String paragraph) {
        place.getAttributes().putString(PARAGRAPH_ID, paragraph);
    }
}
