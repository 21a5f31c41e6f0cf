package com.garmin.android.framework.util.location;

/**
 * Projects a point a distance along a bearing on the WGS84 ellipsoid (Vincenty's direct
 * formula, the ellipsoid Location.distanceTo measures on).
 */
public final class LocationProjection {

    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double B = A * (1 - F);

    private LocationProjection() {
    }

    /**
     * @param lat Start latitude in degrees.
     * @param lon Start longitude in degrees.
     * @param bearingDeg Bearing in degrees clockwise from true north.
     * @param meters Distance in meters.
     * @return {latitude, longitude} of the projected point in degrees, longitude in -180..180.
     */
    public static double[] projectPoint(double lat, double lon, double bearingDeg, double meters) {
        double alpha1 = Math.toRadians(bearingDeg);
        double sinAlpha1 = Math.sin(alpha1);
        double cosAlpha1 = Math.cos(alpha1);

        double tanU1 = (1 - F) * Math.tan(Math.toRadians(lat));
        double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;
        double sigma1 = Math.atan2(tanU1, cosAlpha1);
        double sinAlpha = cosU1 * sinAlpha1;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
        double bigA = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double bigB = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));

        double sigma = meters / (B * bigA);
        double sigmaPrev;
        double sinSigma;
        double cosSigma;
        double cos2SigmaM;
        int iterations = 0;
        do {
            cos2SigmaM = Math.cos(2 * sigma1 + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4
                    * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - bigB / 6 * cos2SigmaM
                    * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
            sigmaPrev = sigma;
            sigma = meters / (B * bigA) + deltaSigma;
        } while (Math.abs(sigma - sigmaPrev) > 1e-12 && ++iterations < 200);

        cos2SigmaM = Math.cos(2 * sigma1 + sigma);
        sinSigma = Math.sin(sigma);
        cosSigma = Math.cos(sigma);
        double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
        double lat2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
                (1 - F) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lambda = Math.atan2(sinSigma * sinAlpha1,
                cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double c = F / 16 * cosSqAlpha * (4 + F * (4 - 3 * cosSqAlpha));
        double l = lambda - (1 - c) * F * sinAlpha * (sigma + c * sinSigma
                * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));

        double lon2 = lon + Math.toDegrees(l);
        lon2 = ((lon2 + 540) % 360) - 180;
        return new double[] { Math.toDegrees(lat2), lon2 };
    }
}
