/*
 * Defines fixed storage locations under a Garmin folder on external storage. The absolute paths
 * are built once, at class load, from the external storage root.
 */
package com.garmin.android.apps.outdoor.util;

import android.os.Environment;

public class FilePath {

    /**
     * Resolved once when the class loads, so later changes to the storage root are not picked up.
     */
    private final static String GARMIN_DIR = Environment.getExternalStorageDirectory() + "/Garmin";

    /**
     * The same folder as WAYPOINT_PICS_DIR, but relative and without the storage root.
     */
    static public final String WAYPOINT_PICS_REL_DIR = "Garmin/WaypointPictures";
    static public final String GPX_DIR = GARMIN_DIR + "/GPX";
    static public final String WAYPOINT_PICS_DIR = GARMIN_DIR + "/WaypointPictures";
    /**
     * Thumbnails are kept nested inside the waypoint pictures folder.
     */
    static public final String WAYPOINT_THUMBS_DIR = WAYPOINT_PICS_DIR + "/thumbs";
    static public final String SYMBOL_DIRECTORY = GARMIN_DIR + "/CustomSymbols";
    static public final String GEOCACHE_IMAGES_DIR = GARMIN_DIR + "/GeocachePhotos";
    static public final String VEHICLE_DIR = GARMIN_DIR + "/Vehicle";
    static public final String JPEG_DIR = GARMIN_DIR + "/JPEG";
    static public final String LANG_BIN_DIR = GARMIN_DIR + "/ExtData";

}
