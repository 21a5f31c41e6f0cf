package com.garmin.android.apps.outdoor.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Utility class to build consistent date and time formats based on locale.
 *
 */
public class FormatUtils {

    /**
     * Creates a default name based on locale-specific date and time formatting.
     *
     * Creates a default date and time name formatted as such, the date format
     * order (day, month, year) is based on preference. For example "dd-MM-yyyy
     * kk:mm:ss"
     *
     * @return default name with date and time.
     */
    public static String getDefaultName(Context context) {
        Date currentDate = new Date();
        StringBuilder nameFormat = new StringBuilder();

        // The order of day, month and year follows the user's locale setting. For example, a
        // day-month-year order gives dd-MM-yyyy.
        char[] dateFormat = DateFormat.getDateFormatOrder(context);
        for (int i = 0; i < dateFormat.length; i++) {
            switch (dateFormat[i]) {
            case DateFormat.DATE:
                nameFormat.append("dd");
                break;
            case DateFormat.MONTH:
                nameFormat.append("MM");
                break;
            case DateFormat.YEAR:
                nameFormat.append("yyyy");
                break;
            // Unrecognised characters add no field but still get a separator after them.
            default:
                break;
            }

            // Puts a dash between fields and none after the last.
            if (i < dateFormat.length - 1) {
                nameFormat.append("-");
            }
        }

        // The time part is fixed and does not follow the locale order.
        nameFormat.append(" ").append("kk:mm:ss");

        return (String) DateFormat.format(nameFormat.toString(), currentDate);
    }
}
