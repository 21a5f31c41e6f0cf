package com.garmin.android.apps.outdoor.coordinates;

import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat.CoordinateChangeListener;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.coordinates.formats.DegreesFormat;
import com.garmin.android.apps.outdoor.coordinates.formats.TaiwanFormat;
import com.garmin.android.apps.outdoor.coordinates.formats.UserFormat;
import com.garmin.android.apps.outdoor.coordinates.formats.UtmUpsFormat;

/**
 * Picks the entry strategy for a coordinate format.
 */
public class CoordinateFormatFactory {

    /**
     * @param listener told of every edit; may be null
     * @return the format's entry, or null for GEO_INVALID
     */
    public static CoordinateFormat getCoordinateFormat(CoordinateFormatType format,
            CoordinateChangeListener listener) {
        switch (format) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
        case GEO_LAT:
        case GEO_LON:
            return new DegreesFormat(format, listener);
        case GEO_UTM:
            return new UtmUpsFormat(listener);
        case GEO_T67:
            return new TaiwanFormat(listener);
        case GEO_USR_GRID:
            return new UserFormat(listener);
        case GEO_INVALID:
            return null;
        case GEO_BNG:
        case GEO_IG:
        case GEO_MDH:
        case GEO_MGRS:
        case GEO_SA:
        case GEO_USNG:
            return new CoordinateFormatGeneric(format, listener, true);
        default:
            // The other grids and Loran TD have two parts only.
            return new CoordinateFormatGeneric(format, listener, false);
        }
    }
}
