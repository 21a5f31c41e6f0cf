package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the map database type and subtype of a point of interest from the
 * Attribute portion of a Place Object (numbers as in {@link com.garmin.android.gal.search.GmapConstants}).
 */
public class MdbTypeSubtypeAttribute {

    public static final String MDB_TYPE = "mdb_type";
    public static final String MDB_SUBTYPE = "mdb_subtype";
    public static final int INV_VALUE = -1;

    public static boolean hasType(Place place) {
        return place.getAttributes().containsKey(MDB_TYPE);
    }

    public static int getType(Place place) {
        return place.getAttributes().getInt(MDB_TYPE, INV_VALUE);
    }

    public static boolean hasSubtype(Place place) {
        return place.getAttributes().containsKey(MDB_SUBTYPE);
    }

    public static int getSubtype(Place place) {
        return place.getAttributes().getInt(MDB_SUBTYPE, INV_VALUE);
    }
}
