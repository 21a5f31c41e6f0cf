package com.garmin.android.apps.outdoor.coordinates;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;

/**
 * Splits the service's coordinate strings (positionToString, stringToPosition, validateCharacter)
 * into the parts the entry views edit, and joins them back. The strings are:
 * <ul>
 * <li>GEO_DEG, GEO_DM, GEO_DMS: latitude then longitude, each a hemisphere letter directly
 * followed by the zero-padded value, one space between: "N38.85615° W094.79875°",
 * "N38°51.369' W094°47.925'", "N38°51'22.1\" W094°47'55.5\"". Parts: latitude hemisphere,
 * latitude value, longitude hemisphere, longitude value.</li>
 * <li>GEO_LAT, GEO_LON: one such half, in the minutes style: "N38°51.369'", "W094°47.925'".
 * Parts: hemisphere, value.</li>
 * <li>GEO_UTM: zone (two digits) and latitude band letter, easting and northing, seven digits
 * each: "15S 0343923 4302351"; UPS has the band letter alone: "Z 2019280 1890660". Parts: zone,
 * band, easting, northing.</li>
 * <li>Every other format: space-separated fields whose last two are the easting and the northing
 * (or what the format has in their place); whatever comes before them is the first part, which
 * may be empty. Parts: first, second, third.</li>
 * </ul>
 * Positions an entry view has not filled yet are sent as CoordinatesEditText.BLANK.
 */
public class CoordinateFormatParser {

    public static final int FIRST_GRID_PART = 0;
    public static final int SECOND_GRID_PART = 1;
    public static final int THIRD_GRID_PART = 2;
    public static final int FOURTH_GRID_PART = 3;

    /**
     * Joins the parts into the service's string for the format.
     */
    public static String formatCoordinates(String[] parts, CoordinateFormatType format) {
        switch (format) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
            return parts[FIRST_GRID_PART] + parts[SECOND_GRID_PART] + " "
                    + parts[THIRD_GRID_PART] + parts[FOURTH_GRID_PART];
        case GEO_LAT:
        case GEO_LON:
            return parts[FIRST_GRID_PART] + parts[SECOND_GRID_PART];
        case GEO_UTM:
            return parts[FIRST_GRID_PART] + parts[SECOND_GRID_PART] + " "
                    + parts[THIRD_GRID_PART] + " " + parts[FOURTH_GRID_PART];
        default:
            StringBuilder joined = new StringBuilder();
            for (String part : parts) {
                if (part != null && !part.isEmpty()) {
                    if (joined.length() > 0) {
                        joined.append(' ');
                    }
                    joined.append(part);
                }
            }
            return joined.toString();
        }
    }

    /**
     * Splits a service string into the parts of the format; the inverse of formatCoordinates.
     * Returns null when the string does not have the format's fields.
     */
    public static String[] getCoordinateParts(String coordinates, CoordinateFormatType format) {
        // The service may send the degree sign as its private-use glyph.
        String[] fields = coordinates.replace("\ue0b0", "\u00b0").trim().split("\\s+");

        switch (format) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
            if (fields.length != 2 || fields[0].length() < 2 || fields[1].length() < 2) {
                return null;
            }
            return new String[] { fields[0].substring(0, 1), fields[0].substring(1),
                    fields[1].substring(0, 1), fields[1].substring(1) };
        case GEO_LAT:
        case GEO_LON:
            if (fields.length != 1 || fields[0].length() < 2) {
                return null;
            }
            return new String[] { fields[0].substring(0, 1), fields[0].substring(1) };
        case GEO_UTM:
            if (fields.length != 3 || fields[0].isEmpty()) {
                return null;
            }
            int band = fields[0].length() - 1;
            return new String[] { fields[0].substring(0, band), fields[0].substring(band),
                    fields[1], fields[2] };
        default:
            if (fields.length < 2) {
                return null;
            }
            StringBuilder first = new StringBuilder();
            for (int i = 0; i < fields.length - 2; i++) {
                if (i > 0) {
                    first.append(' ');
                }
                first.append(fields[i]);
            }
            return new String[] { first.toString(), fields[fields.length - 2],
                    fields[fields.length - 1] };
        }
    }

    /**
     * Start offset of each part in the service string, for the formats whose strings have fixed
     * widths (see the class comment); null for the others.
     */
    public static int[] getCoordinatePartIndexes(CoordinateFormatType format) {
        switch (format) {
        case GEO_DEG:
            // N##.#####° W###.#####°
            return new int[] { 0, 1, 11, 12 };
        case GEO_DM:
            // N##°##.###' W###°##.###'
            return new int[] { 0, 1, 12, 13 };
        case GEO_DMS:
            // N##°##'##.#" W###°##'##.#"
            return new int[] { 0, 1, 13, 14 };
        case GEO_LAT:
        case GEO_LON:
            return new int[] { 0, 1 };
        case GEO_UTM:
            // ##B ####### #######
            return new int[] { 0, 2, 4, 12 };
        default:
            return null;
        }
    }
}
