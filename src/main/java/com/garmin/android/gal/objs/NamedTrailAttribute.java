/*
 * Reads and writes a named trail's id, and reads the trail's bounding box corners, all stored as
 * ints in a Place's attribute bundle under the keys below. Only the id has a setter here.
 */
package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to manipulate the named trail id and the trail's bounding box (south-west and
 * north-east corners, in semicircles) in the Attribute portion of a Place Object.
 */
public class NamedTrailAttribute {

    public static final String TRAIL_ID = "trail_id";
    public static final String TRAIL_BBOX_SWC_LAT = "trail_bbox_swc_lat";
    public static final String TRAIL_BBOX_SWC_LON = "trail_bbox_swc_lon";
    public static final String TRAIL_BBOX_NEC_LAT = "trail_bbox_nec_lat";
    public static final String TRAIL_BBOX_NEC_LON = "trail_bbox_nec_lon";
    public static final int INV_TRAIL_ID = -1;

    public static boolean hasTrailId(Place place) {
        return place.getAttributes().containsKey(TRAIL_ID);
    }

    /**
     * Gives INV_TRAIL_ID (-1) when no id is stored, so callers can test hasTrailId or compare the
     * result against -1.
     */
    public static int getTrailId(Place place) {
        return place.getAttributes().getInt(TRAIL_ID, INV_TRAIL_ID);
    }

    public static void setTrailId(Place place, int trailId) {
        place.getAttributes().putInt(TRAIL_ID, trailId);
    }

    /**
     * The corner getters pass no default, so an absent key reads as 0, which looks the same as a
     * corner at latitude or longitude 0.
     */
    public static int getTrailBboxSwcLat(Place place) {
        return place.getAttributes().getInt(TRAIL_BBOX_SWC_LAT);
    }

    public static int getTrailBboxSwcLon(Place place) {
        return place.getAttributes().getInt(TRAIL_BBOX_SWC_LON);
    }

    public static int getTrailBboxNecLat(Place place) {
        return place.getAttributes().getInt(TRAIL_BBOX_NEC_LAT);
    }

    public static int getTrailBboxNecLon(Place place) {
        return place.getAttributes().getInt(TRAIL_BBOX_NEC_LON);
    }
}
