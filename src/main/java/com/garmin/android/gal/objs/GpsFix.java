/*
 * Only a namespace for the GpsFixType enum; GpsFix itself has no fields or methods.
 */
package com.garmin.android.gal.objs;

public class GpsFix {

    public enum GpsFixType {
        GPS_FORCE_NO_SOLN,
        GPS_NO_SOLN,
        GPS_DR,
        GPS_TWO_D,
        GPS_THREE_D,
        GPS_TWO_D_DIFF,
        GPS_THREE_D_DIFF
    }

}
