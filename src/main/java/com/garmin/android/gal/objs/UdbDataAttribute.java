package com.garmin.android.gal.objs;

import android.os.Bundle;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to manipulate the Attribute portion of a Place Object to retrieve and set the
 * UDB Data Connector values.
 */
public class UdbDataAttribute {

    public static final String UDB_WPT_IDX = "udb_wpt_idx";
    public static final int INV_UDB_WPT_IDX = -1;

    public static int getUdbWptIdx(Place place) {
        final Bundle attributes = place.getAttributes();
        // Returns -1 when the key is absent. A stored -1 reads the same, so hasUdbWptIdx can be
        // true while hasValidUdbWptIdx is false.
        return attributes.getInt(UDB_WPT_IDX, INV_UDB_WPT_IDX);
    }

    public static void setUdbWptIdx(Place place, int wptIdx) {
        final Bundle attributes = place.getAttributes();
        attributes.putInt(UDB_WPT_IDX, wptIdx);
    }

    public static boolean hasUdbWptIdx(Place place) {
        final Bundle attributes = place.getAttributes();
        return attributes.containsKey(UDB_WPT_IDX);
    }

    public static boolean hasValidUdbWptIdx(Place place) {
        // False both for a missing key and for a stored -1.
        return getUdbWptIdx(place) != INV_UDB_WPT_IDX;
    }
}
