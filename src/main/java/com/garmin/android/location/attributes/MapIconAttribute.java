package com.garmin.android.location.attributes;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to manipulate the handle of the map icon drawn for a Place in its Attribute
 * portion.
 */
public class MapIconAttribute {

    public static final String MAP_ICON_HANDLE = "map_icon_handle";

    public static boolean hasMapIconHandle(Place place) {
        return place.getAttributes().containsKey(MAP_ICON_HANDLE);
    }

    public static int getMapIconHandle(Place place) {
        return place.getAttributes().getInt(MAP_ICON_HANDLE);
    }

    public static void setMapIconHandle(Place place, int handle) {
        place.getAttributes().putInt(MAP_ICON_HANDLE, handle);
    }
}
