package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to attach a {@link MapPoint} to the Attribute portion of a Place Object, so that
 * MapPoint(Place) can rebuild the point.
 */
public class MapPointAttribute {

    public static final String MAP_POINT = "map_point";

    public static boolean hasMapPoint(Place place) {
        return place.getAttributes().containsKey(MAP_POINT);
    }

    public static MapPoint getMapPoint(Place place) {
        return place.getAttributes().getParcelable(MAP_POINT);
    }

    public static void setMapPoint(Place place, MapPoint point) {
        place.getAttributes().putParcelable(MAP_POINT, point);
    }
}
