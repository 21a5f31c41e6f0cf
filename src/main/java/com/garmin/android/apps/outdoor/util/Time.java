/*
 * Breaks millisecond durations into hours, minutes, seconds and sub-second parts, and formats them
 * as clock-style or decimal strings with localized unit labels. It converts between Java epoch
 * milliseconds and Garmin time, which counts whole seconds, so sub-second precision is dropped.
 * The start-of-day helpers snap a time down to a multiple of 86,400,000 ms, optionally shifted by
 * a time zone offset that the Garmin service reports for a semicircle position. updateTimeZone
 * gets that same offset for the last passive location and sets the device zone when automatic time
 * zone is on.
 */
package com.garmin.android.apps.outdoor.util;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.RemoteException;
import android.provider.Settings;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Time {

    private static final int GARMIN_TIME_OFFSET_SECONDS = 631065600; // Garmin time is seconds since 12/31/1989 UTC

    /**
     * Filled only by parseMillis; millis keeps just the remainder below one second, and hundredths
     * is that remainder divided by 10.
     */
    public static class Part {
        long hours;
        long minutes;
        long seconds;
        long millis;
        long hundredths;
    }

    /**
     * Peels off hours, then minutes, then seconds by integer division, skipping any unit the
     * remainder is too small for. Example: 3,723,456 gives hours 1 (123,456 left), minutes 2
     * (3,456 left), seconds 3, millis 456, hundredths 45. A negative input passes no branch, so
     * only millis and hundredths are set.
     */
    public static Part parseMillis(long milliseconds) {
        Part time = new Part();
        time.millis = milliseconds;
        if (time.millis >= 3600000) {
            time.hours = time.millis / 3600000;
            time.millis -= (time.hours * 3600000);
        }
        if (time.millis >= 60000) {
            time.minutes = time.millis / 60000;
            time.millis -= (time.minutes * 60000);
        }
        if (time.millis >= 1000) {
            time.seconds = time.millis / 1000;
            time.millis -= (time.seconds * 1000);
        }
        time.hundredths = time.millis / 10;
        return time;
    }
    
    /**
     * The absolute difference makes argument order irrelevant, and division truncates to whole
     * 24-hour spans, so 47 hours apart gives 1.
     */
    public static int daysBetweenDates(Date date1, Date date2) {
        long diff = Math.abs(date1.getTime() - date2.getTime());
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return (int)diffDays;
    }

    /**
     * Hours appear only when nonzero, and a colon also precedes the hundredths: 3,723,456 gives
     * "01:02:03:45".
     */
    public static String formatToHundredths(long milliseconds) {
        Part time = parseMillis(milliseconds);

        StringBuilder builder = new StringBuilder();
        if (time.hours > 0) {
            builder.append(String.format("%02d:", time.hours));
        }
        builder.append(String.format("%02d:", time.minutes));
        builder.append(String.format("%02d:", time.seconds));
        builder.append(String.format("%02d", time.hundredths));
        return builder.toString();
    }

    /**
     * 3,723,456 gives "01:02:03.456"; 65,000 gives "01:05.000".
     */
    public static String formatMillis(long milliseconds) {
        Part time = parseMillis(milliseconds);

        StringBuilder builder = new StringBuilder();
        if (time.hours > 0) {
            builder.append(String.format("%02d:", time.hours));
        }
        builder.append(String.format("%02d:", time.minutes));
        builder.append(String.format("%02d", time.seconds));
        builder.append(String.format(".%03d", time.millis));
        return builder.toString();
    }

    /**
     * Cuts at the last dot to drop the ".000" that whole seconds always produce, so 3725 gives
     * "01:02:05".
     */
    public static String formatSeconds(long seconds) {
        String string = formatMillis(seconds * 1000);
        int pos = string.lastIndexOf(".");
        if (pos > 0)
            string = string.substring(0, pos);
        return string;
    }

    
    /**
     * Seconds are dropped, not rounded, and with zero hours the result starts with a space before
     * the minute count.
     */
    public static String formatHoursMinutesWithUnits(long milliseconds) {
        Part time = parseMillis(milliseconds);
        String hrsString = OutdoorApplication.getAppContext().getString(R.string.unit_label_hours);
        String minString = OutdoorApplication.getAppContext().getString(R.string.unit_label_minutes);
        StringBuilder builder = new StringBuilder();
        if (time.hours > 0) {
            builder.append(String.format("%d %s", time.hours, hrsString));
        }
        
        builder.append(String.format(" %d %s", time.minutes, minString));
        return builder.toString();
    }
    
    public static String formatDecimalMinutes(long milliseconds) {
        float minutes = milliseconds/(float)60000;
        String minString = OutdoorApplication.getAppContext().getString(R.string.unit_label_minutes);
        return String.format("%.2f %s", minutes, minString);
    }
    
    public static String formatDecimalHours(long milliseconds) {
        float hours = milliseconds/(float)3600000;
        String minString = OutdoorApplication.getAppContext().getString(R.string.unit_label_hours);
        return String.format("%.2f %s", hours, minString);
    }

    /**
     * Milliseconds are truncated before the offset is subtracted, so converting back returns a
     * time ending in 000 ms.
     */
    public static long convertTimeToGarminTime(long time) {
        return (time / 1000 - GARMIN_TIME_OFFSET_SECONDS);
    }

    public static long convertGarminTimeToTime(long garminTime) {
        return (garminTime + GARMIN_TIME_OFFSET_SECONDS) * 1000;
    }

    /**
     * Subtracting the remainder modulo one day rounds down to a UTC midnight before addTime is
     * added.
     */
    public static long timeFromBeginningOfDay(long timeMillis, long addTime) {
        long begday = timeMillis-( timeMillis %86400000);
        long ntime = begday+addTime;
        return ntime;       
    }
    
    /**
     * Shifts into local time by the service offset in seconds, truncates to local midnight, adds
     * addTime, then shifts back so the result is again UTC. Example: offset -18,000 and 03:00 UTC
     * becomes 22:00 local the previous day, whose midnight is 05:00 UTC the previous day. If the
     * service fails, the offset stays 0 and this behaves like the two-argument form.
     */
    public static long timeFromBeginningOfDay(long timeMillis, long addTime, int lat, int lon) {
        long millisOffset = 0;
        int tzOffset = 0;
        try {
            tzOffset = ServiceManager.getService().getTimeZoneOfst(lat, lon);
        } catch (RemoteException e) {
            // Ignore failures and default to UTC 
        } catch (GarminServiceException e) {
            // Ignore failures and default to UTC 
        }
        
        millisOffset = tzOffset * 1000;
        timeMillis += millisOffset;
        long startOfDay = timeMillis-( timeMillis %86400000);
        startOfDay = startOfDay+addTime-millisOffset;
        return startOfDay;       
    }
    
    /**
     * Update the device time zone with the current coordinates
     */
    public static void updateTimeZone() {
        // This if guards the whole try block, so without the Garmin OS the method does nothing.
        if (OutdoorApplication.isGarminOsAvailable())
        try {
            int autoTimeZone = Settings.System.getInt(OutdoorApplication.getAppContext().getContentResolver(),        
                    Settings.Global.AUTO_TIME_ZONE, 0);
           
            // A missing setting reads as 0, which also skips the update.
            if (autoTimeZone > 0) {
                Location loc = ((LocationManager)OutdoorApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (loc == null) {
                    return;
                }
                // The service takes semicircle coordinates, as the int lat and lon in
                // timeFromBeginningOfDay do.
                int latSemi = SemicircleMath.decmalToSemicircle(loc.getLatitude());
                int lonSemi = SemicircleMath.decmalToSemicircle(loc.getLongitude());
                int ofst = ServiceManager.getService().getTimeZoneOfst(latSemi, lonSemi);
                
                // Offset in seconds, written as hhmm
                String timeZoneOffsetString = String.format(Locale.US, "GMT%+4d", (ofst / 3600 * 100 + ofst % 3600 / 60));
                // For ofst 19,800 the expression gives 5*100 + 30 = 530 and the ID "GMT+530"; a
                // negative offset keeps its sign in both terms, so -16,200 gives -430.
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneOffsetString);
                String tzoneID = timeZone.getID();
                AlarmManager alarm = (AlarmManager) OutdoorApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
                // Changing the device zone through AlarmManager needs the SET_TIME_ZONE
                // permission.
                alarm.setTimeZone(tzoneID);
                
                 
            }
        } catch (RemoteException e) {
            // Service failures are only printed, leaving the device zone unchanged.
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }
}
