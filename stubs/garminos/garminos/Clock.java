/*
 * Part of the navigation engine stand-in (see Engine): time and the sun. Every time of the engine is taken from the
 * device's wall clock, the one that the app's System.currentTimeMillis reads (Robolectric's, which the host sets and
 * advances). Engine time counts seconds from 1989-12-31 00:00 UTC; sunrise and sunset are given as seconds after
 * local midnight of the day asked for, by the NOAA sunrise equation, with the local zone taken from the longitude.
 */
package garminos;

import org.robolectric.shadows.ShadowSystem;

import com.garmin.android.framework.util.math.SemicircleMath;

class Clock {

    /** Seconds between 1970-01-01 and 1989-12-31 UTC. */
    static final long EPOCH_OFFSET = 631065600L;
    /** The answer for a day on which the sun doesn't rise or set. */
    private static final long NO_EVENT = 2147483647L;

    long getSunset(int lat, int lon, long date) {
        return sunEvent(lat, lon, date, false);
    }

    long getSunrise(int lat, int lon, long date) {
        return sunEvent(lat, lon, date, true);
    }

    /** The zone offset in seconds at a position: one hour each 15 degrees of longitude. */
    int getTimeZoneOfst(int lat, int lon) {
        return (int) Math.round(SemicircleMath.semicircleToDecmal(lon) / 15.0) * 3600;
    }

    long convertFromEpoch(long date) {
        return date - EPOCH_OFFSET;
    }

    long getCurrentTime() {
        return now() / 1000 - EPOCH_OFFSET;
    }

    /** The device's wall clock, in epoch milliseconds. */
    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    private long sunEvent(int latSemi, int lonSemi, long garminSeconds, boolean rise) {
        double lat = SemicircleMath.semicircleToDecmal(latSemi);
        double lon = SemicircleMath.semicircleToDecmal(lonSemi);
        int zone = getTimeZoneOfst(latSemi, lonSemi);
        // The local day that the given moment falls in, as a Julian day number at its noon.
        long localDay = Math.floorDiv(garminSeconds + EPOCH_OFFSET + zone, 86400L);
        double julianNoon = localDay + 2440587.5 + 0.5;
        double n = julianNoon - 2451545.0 + 0.0008 - lon / 360.0;
        double meanAnomaly = Math.toRadians((357.5291 + 0.98560028 * n) % 360);
        double center = 1.9148 * Math.sin(meanAnomaly) + 0.02 * Math.sin(2 * meanAnomaly)
                + 0.0003 * Math.sin(3 * meanAnomaly);
        double eclipticLon = Math.toRadians((Math.toDegrees(meanAnomaly) + center + 180 + 102.9372) % 360);
        double transit = 2451545.0 + n + 0.0053 * Math.sin(meanAnomaly) - 0.0069 * Math.sin(2 * eclipticLon);
        double declination = Math.asin(Math.sin(eclipticLon) * Math.sin(Math.toRadians(23.44)));
        double phi = Math.toRadians(lat);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        if (cosHourAngle < -1 || cosHourAngle > 1) {
            return NO_EVENT;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        double julianEvent = transit + (rise ? -hourAngle : hourAngle) / 360.0;
        long utcSeconds = Math.round((julianEvent - 2440587.5) * 86400.0);
        return Math.floorMod(utcSeconds + zone, 86400L);
    }
}
