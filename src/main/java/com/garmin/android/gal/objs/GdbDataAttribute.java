package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to manipulate the Attribute portion of a Place Object to retrieve and set the
 * GDB index (the engine's index of a geocache, adventure or saved track).
 */
public class GdbDataAttribute {

    public static final String GDB_IDX = "gdb_idx";
    public static final int INV_GDB_IDX = -1;

    /** The index, or -1 when there is none. */
    public static int getGdbIdx(Place place) {
        return place.getAttributes().getInt(GDB_IDX, INV_GDB_IDX);
    }

    public static void setGdbIdx(Place place, int gdbIdx) {
        place.getAttributes().putInt(GDB_IDX, gdbIdx);
    }

    public static boolean hasValidGdbIdx(Place place) {
        return getGdbIdx(place) != INV_GDB_IDX;
    }
}
