/*
 * Maps a heading in degrees to a localized eight-point compass label such as N or SW. It rounds
 * the heading to the nearest multiple of 45 degrees and uses that as an index into a table of
 * string resources.
 */
package com.garmin.android.apps.outdoor.util;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;

public class CompassHeading {

	/**
	 * Nine entries, with north at both ends, so a rounded index of 8 (headings of about 337.5 to
	 * 360) still gives north.
	 */
	private static final int mDirections[] = {
        R.string.direction_n, R.string.direction_ne, R.string.direction_e, R.string.direction_se,R.string.direction_s, R.string.direction_sw, R.string.direction_w, R.string.direction_nw, R.string.direction_n
    };

	public static String toString( float heading ) {
		if (heading == 0f) {
            return OutdoorApplication.getAppContext().getString(mDirections[0]);
        } else {
        	// Normalize input
            if (heading < 0f) {
                heading += 360f;
            }

            // For example, a heading of -30 becomes 330, and 330/45 = 7.33 rounds to 7, giving NW;
            // 350/45 = 7.78 rounds to 8, giving north.
            return OutdoorApplication.getAppContext().getString(mDirections[Math.round(heading % 360f / 45f)]);
        }
	}
}
