/*
 * Part of the navigation engine stand-in (see Engine): the Loran TD position format for Coordinates. A position's
 * time differences (microseconds) to the two secondaries of the chain that the app's Loran setup chose, from the
 * stations' positions and emission delays, the geodesic distances on WGS 84 and the primary phase factor, plus the
 * user's offsets; and back, by Newton's method from the last position it wrote (or the middle of the three
 * stations), so that of a pair of TDs that two places share, the one the user looked at is read.
 * The chains are the ones whose station data the table holds; another chain, or a secondary the chain lacks, gives
 * no string.
 */
package garminos;

import java.util.Locale;
import java.util.Map;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.LoranTdChain;

class Loran {

    /**
     * GRI; master latitude longitude; then each secondary's letter, latitude, longitude and emission delay (us).
     */
    private static final String[] CHAINS = {
        "5930;46.8075847 -67.9269886;X 41.2533461 -69.9773711 11000.00;Y 46.7757611 -53.1744861 25000.00;"
            + "Z 52.3764694 -55.7079667 38000.00",
        "5990;51.9663556 -122.3671583;X 55.4391500 -131.2553028 27000.00;Y 47.0633611 -119.7441611 41000.00;"
            + "Z 50.6082861 -127.3579111 11000.00",
        "6731;49.1486861 -1.5047306;X 43.7397806 -1.3804528 12000.00;Y 54.8083167 8.2935917 27300.00",
        "7001;68.6350600 14.4631528;X 70.9142994 -8.7323681 11000.00;Y 70.8452972 29.2044556 26000.00",
        "7270;49.3315694 -54.8620333;W 46.7757611 -53.1744861 11000.00;X 52.3764694 -55.7079667 25300.00",
        "7499;54.8083167 8.2935917;X 49.1486861 -1.5047306 11000.00;Y 61.2970667 4.6962917 29500.00",
        "7960;63.3285778 -142.8087083;X 57.4389722 -152.3695000 13804.45;Y 55.4391500 -131.2553028 29651.14",
        "7980;30.9941306 -85.1690861;W 30.7259000 -90.8287528 12809.54;X 26.5319917 -97.8332000 27443.38;"
            + "Y 27.0329139 -80.1146667 45201.87;Z 34.0628356 -77.9130014 61542.72",
        "8970;39.8521272 -87.4866928;W 30.9941306 -85.1690861 14355.11;X 42.7140878 -76.8259189 31162.06;"
            + "Y 48.6138750 -94.5549750 47753.74;Z 36.5057639 -102.8998333 63669.46",
        "9610;36.5057639 -102.8998333;V 44.0031139 -105.6233333 65106.50;W 35.3217528 -114.8046889 11000.00;"
            + "X 32.0716944 -106.8678667 27300.00;Y 26.5319917 -97.8332000 40499.56;"
            + "Z 30.7259000 -90.8287528 52589.48",
        "9940;39.5518722 -118.8323306;W 47.0633611 -119.7441611 13796.90;X 38.7824833 -122.4955500 28094.50;"
            + "Y 35.3217528 -114.8046889 41967.30",
        "9960;42.7140878 -76.8259189;W 46.8075847 -67.9269886 13797.20;X 41.2533461 -69.9773711 26969.93;"
            + "Y 34.0628356 -77.9130014 42221.65;Z 39.8521272 -87.4866928 57162.06",
        "9990;57.1534306 -170.2516833;X 52.8289167 173.1804583 11000.00;Y 65.2445472 -166.8866500 29000.00;"
            + "Z 57.4389722 -152.3695000 43000.00" };

    /** The secondaries' letters, in the order of the setup's station values. */
    private static final String SECONDARIES = "VWXYZ";
    /** The speed of the ground wave over sea water, primary phase factor only (m/us). */
    private static final double SPEED = 299.792458 / 1.000338;

    /** The last position written, {lat, lon}. */
    private double[] mNear;

    /** The chosen chain's master and two secondaries: {lat, lon, emission delay, offset} each; null if unknown. */
    private static double[][] stations() {
        Map<String, String> settings = Engine.get().settings.values;
        int chain = (int) number(settings, "loran_td_chain", 0);
        if (chain < 0 || chain >= LoranTdChain.values().length) {
            return null;
        }
        String gri = LoranTdChain.values()[chain].name().substring("GRI_".length());
        char[] chosen = { SECONDARIES.charAt((int) number(settings, "loran_td_station_one", 1)),
            SECONDARIES.charAt((int) number(settings, "loran_td_station_two", 3)) };
        double[] offsets = { number(settings, "loran_td_offset_one", 0), number(settings, "loran_td_offset_two", 0) };
        for (String row : CHAINS) {
            String[] stations = row.split(";");
            if (!stations[0].equals(gri)) {
                continue;
            }
            String[] master = stations[1].split(" ");
            double[][] result = { { Double.parseDouble(master[0]), Double.parseDouble(master[1]), 0, 0 }, null, null };
            for (int i = 0; i < 2; i++) {
                for (int s = 2; s < stations.length; s++) {
                    String[] secondary = stations[s].split(" ");
                    if (secondary[0].charAt(0) == chosen[i]) {
                        result[i + 1] = new double[] { Double.parseDouble(secondary[1]),
                            Double.parseDouble(secondary[2]), Double.parseDouble(secondary[3]), offsets[i] };
                    }
                }
            }
            return result[1] != null && result[2] != null ? result : null;
        }
        return null;
    }

    /** "16594.4 45443.3": the TDs to the first and second secondary. */
    String tdString(double lat, double lon) {
        double[][] stations = stations();
        if (stations == null) {
            return null;
        }
        mNear = new double[] { lat, lon };
        double[] td = td(stations, lat, lon);
        return String.format(Locale.US, "%07.1f %07.1f", td[0], td[1]);
    }

    double[] parseTd(String text) {
        double[][] stations = stations();
        if (stations == null || !text.matches("\\d+(\\.\\d+)? \\d+(\\.\\d+)?")) {
            return null;
        }
        String[] fields = text.split(" ");
        double[] target = { Double.parseDouble(fields[0]), Double.parseDouble(fields[1]) };
        double lat = mNear != null ? mNear[0] : (stations[0][0] + stations[1][0] + stations[2][0]) / 3;
        double lon = mNear != null ? mNear[1] : (stations[0][1] + stations[1][1] + stations[2][1]) / 3;
        double step = 1e-4;
        for (int i = 0; i < 50; i++) {
            double[] td = td(stations, lat, lon);
            double[] dLat = td(stations, lat + step, lon);
            double[] dLon = td(stations, lat, lon + step);
            double a = (dLat[0] - td[0]) / step, b = (dLon[0] - td[0]) / step;
            double c = (dLat[1] - td[1]) / step, d = (dLon[1] - td[1]) / step;
            double det = a * d - b * c;
            if (det == 0) {
                return null;
            }
            double r0 = target[0] - td[0], r1 = target[1] - td[1];
            double moveLat = (d * r0 - b * r1) / det, moveLon = (a * r1 - c * r0) / det;
            double scale = Math.min(1, 2 / Math.max(Math.abs(moveLat), Math.abs(moveLon)));
            lat = Math.max(-89.9, Math.min(89.9, lat + moveLat * scale));
            lon += moveLon * scale;
            if (Math.abs(r0) < 0.005 && Math.abs(r1) < 0.005) {
                return new double[] { lat, ((lon + 180) % 360 + 360) % 360 - 180 };
            }
        }
        return null;
    }

    static boolean validTdField(String text, int field) {
        String[] fields = text.split(" ", -1);
        return fields.length <= 2 && fields[field].matches("\\d{0,5}(\\.\\d?)?");
    }

    private static double[] td(double[][] stations, double lat, double lon) {
        double master = distance(stations[0][0], stations[0][1], lat, lon);
        double[] td = new double[2];
        for (int i = 0; i < 2; i++) {
            double[] s = stations[i + 1];
            td[i] = s[2] + (distance(s[0], s[1], lat, lon) - master) / SPEED + s[3];
        }
        return td;
    }

    /** The geodesic distance on WGS 84 (Vincenty's inverse), meters. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a = 6378137.0, f = 1 / 298.257223563, b = a * (1 - f);
        double u1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double u2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double l = Math.toRadians(lon2 - lon1), lambda = l;
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double sinSigma = 0, cosSigma = 1, sigma = 0, cos2Alpha = 1, cos2SigmaM = 0;
        for (int i = 0; i < 200; i++) {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            sinSigma = Math.hypot(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
            if (sinSigma == 0) {
                return 0;
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cos2Alpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cos2Alpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cos2Alpha;
            double c = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
            double previous = lambda;
            lambda = l + (1 - c) * f * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
            if (Math.abs(lambda - previous) < 1e-12) {
                break;
            }
        }
        double u2b = cos2Alpha * (a * a - b * b) / (b * b);
        double bigA = 1 + u2b / 16384 * (4096 + u2b * (-768 + u2b * (320 - 175 * u2b)));
        double bigB = u2b / 1024 * (256 + u2b * (-128 + u2b * (74 - 47 * u2b)));
        double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - bigB / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return b * bigA * (sigma - deltaSigma);
    }

    private static double number(Map<String, String> settings, String key, double otherwise) {
        String value = settings.get(key);
        return value == null || value.isEmpty() ? otherwise : Double.parseDouble(value);
    }
}
