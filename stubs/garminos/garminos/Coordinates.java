/*
 * Part of the navigation engine stand-in (see Engine): the Coordinates natives. It writes and reads positions in
 * every position format the app lists, in the strings CoordinateFormatParser splits and joins: degrees (DEG), degrees
 * and minutes (DM, and LAT or LON alone), degrees, minutes and seconds (DMS), UTM/UPS, MGRS and USNG (UTM area only),
 * Maidenhead and the user grid on the datum chosen for the format (Datums), the national and regional grids on their
 * own datums (Grids) and Loran TD (Loran). A grid gives no string outside its area. It lists the map datums and
 * spheroids and keeps the one chosen for each format.
 */
package garminos;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.SemiCirclePosition;

class Coordinates {

    private static final String DEGREE = "\u00b0";

    /** WGS 84, the datum and spheroid of every format until one is chosen (the settings' defaults). */
    private static final int WGS84_DATUM = 108;
    private static final int WGS84_SPHEROID = 18;

    // The UTM/UPS grids, on the spheroid of the format's datum (spheroid(a, f)).
    private static final double UTM_SCALE = 0.9996;
    private static final double UPS_SCALE = 0.994;
    private double mA;
    private double mE2;
    private double mE;
    private double[] mAlpha;
    private double[] mBeta;
    private double mRectifyingRadius;

    /** UTM latitude bands from 80 S, 8 degrees each (X: 12). */
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    /** MGRS 100 km square letters: columns by zone set, rows. */
    private static final String[] COLUMNS = { "ABCDEFGH", "JKLMNPQR", "STUVWXYZ" };
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

    private static final Pattern DEG_HALF = Pattern.compile("([NSEW])(\\d+(?:\\.\\d+)?)\u00b0");
    private static final Pattern DM_HALF = Pattern.compile("([NSEW])(\\d+)\u00b0(\\d+(?:\\.\\d+)?)'");
    private static final Pattern DMS_HALF = Pattern.compile("([NSEW])(\\d+)\u00b0(\\d+)'(\\d+(?:\\.\\d+)?)\"");
    private static final Pattern UTM = Pattern.compile("(\\d{0,2})([A-Z]) (\\d+) (\\d+)");
    private static final Pattern MGRS = Pattern.compile(
            "(\\d{1,2})([C-HJ-NP-X]) ?([A-HJ-NP-Z])([A-HJ-NP-V]) (\\d{1,5}) (\\d{1,5})");
    private static final Pattern MGRS_SQUARE_PREFIX = Pattern.compile(
            "\\d{1,2}(?:[C-HJ-NP-X] ?(?:[A-HJ-NP-Z][A-HJ-NP-V]?)?)?");

    /** Sets the spheroid of the grids' computations. */
    private void spheroid(double a, double f) {
        mA = a;
        mE2 = f * (2 - f);
        mE = Math.sqrt(mE2);
        double n = f / (2 - f);
        double n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n, n6 = n5 * n;
        mRectifyingRadius = a / (1 + n) * (1 + n2 / 4 + n4 / 64 + n6 / 256);
        mAlpha = new double[] { 0,
            n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288 + 7891 * n6 / 37800,
            13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630 - 1983433 * n6 / 1935360,
            61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880 + 167603 * n6 / 181440,
            49561 * n4 / 161280 - 179 * n5 / 168 + 6601661 * n6 / 7257600,
            34729 * n5 / 80640 - 3418889 * n6 / 1995840,
            212378941 * n6 / 319334400 };
        mBeta = new double[] { 0,
            n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360 - 81 * n5 / 512 + 96199 * n6 / 604800,
            n2 / 48 + n3 / 15 - 437 * n4 / 1440 + 46 * n5 / 105 - 1118711 * n6 / 3870720,
            17 * n3 / 480 - 37 * n4 / 840 - 209 * n5 / 4480 + 5569 * n6 / 90720,
            4397 * n4 / 161280 - 11 * n5 / 504 - 830251 * n6 / 7257600,
            4583 * n5 / 161280 - 108847 * n6 / 3991680,
            20648693 * n6 / 638668800 };
    }

    private int mFormat = CoordinateFormatType.GEO_DEG.ordinal();
    private final Map<Integer, Integer> mDatums = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> mSpheroids = new HashMap<Integer, Integer>();
    private final Loran mLoran = new Loran();

    /**
     * Two lines (top, bottom), each a hemisphere, characters and label: latitude over longitude, or the grid
     * string over its last field. Empty for a grid it doesn't compute.
     */
    String[] positionToStringArray(SemiCirclePosition semiCirclePosition, int positionType) {
        String text = positionToString(semiCirclePosition, positionType);
        if (text == null) {
            return new String[] { "", "", "", "", "", "" };
        }
        CoordinateFormatType type = type(positionType);
        if (type == CoordinateFormatType.GEO_LAT || type == CoordinateFormatType.GEO_LON) {
            type = CoordinateFormatType.GEO_DM;
            text = positionToString(semiCirclePosition, type.ordinal());
        }
        int split = text.lastIndexOf(' ');
        if (isDegrees(type)) {
            return new String[] { text.substring(0, 1), text.substring(split + 1, split + 2),
                text.substring(1, split), text.substring(split + 2), "", "" };
        }
        return new String[] { "", "", text.substring(0, split), text.substring(split + 1), "", "" };
    }

    String[] getMapSpheroidStrings() {
        return Datums.spheroidNames();
    }

    String[] getMapDatumStrings() {
        return Datums.datumNames();
    }

    SemiCirclePosition stringToPosition(String string, int positionType) {
        if (string == null) {
            return null;
        }
        String text = string.replace("\ue0b0", DEGREE).trim().replaceAll("\\s+", " ");
        String[] grid = Grids.grid(type(positionType));
        double[] datum = datum(positionType);
        spheroid(datum[0], datum[1]);
        double[] latLon;
        switch (type(positionType)) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
            String[] halves = text.split(" ");
            if (halves.length != 2) {
                return null;
            }
            latLon = new double[] { parseHalf(halves[0], true, type(positionType)),
                parseHalf(halves[1], false, type(positionType)) };
            break;
        case GEO_LAT:
            latLon = new double[] { parseHalf(text, true, CoordinateFormatType.GEO_DM), 0 };
            break;
        case GEO_LON:
            latLon = new double[] { 0, parseHalf(text, false, CoordinateFormatType.GEO_DM) };
            break;
        case GEO_UTM:
            latLon = parseUtm(text.replace('_', ' ').trim());
            break;
        case GEO_MGRS:
        case GEO_USNG:
            latLon = parseMgrs(text);
            break;
        case GEO_MDH:
            latLon = Grids.parseMaidenhead(text);
            break;
        case GEO_USR_GRID:
            latLon = Grids.parseUserGrid(datum, text);
            break;
        case GEO_TD:
            latLon = mLoran.parseTd(text);
            datum = null;
            break;
        default:
            if (grid == null) {
                return null;
            }
            latLon = Grids.parseGrid(grid, text);
            datum = null;
        }
        if (latLon == null || Double.isNaN(latLon[0]) || Double.isNaN(latLon[1])) {
            return null;
        }
        if (datum != null) {
            latLon = Datums.shift(datum, latLon[0], latLon[1], true);
        }
        return new SemiCirclePosition(SemicircleMath.decmalToSemicircle(latLon[0]),
                SemicircleMath.decmalToSemicircle(latLon[1]));
    }

    String positionToString(SemiCirclePosition semiCirclePosition, int positionType) {
        if (semiCirclePosition == null) {
            return null;
        }
        double lat = SemicircleMath.semicircleToDecmal(semiCirclePosition.getLatitude());
        double lon = SemicircleMath.semicircleToDecmal(semiCirclePosition.getLongitude());
        CoordinateFormatType type = type(positionType);
        String[] grid = Grids.grid(type);
        if (grid != null) {
            return Grids.gridString(grid, lat, lon);
        } else if (type == CoordinateFormatType.GEO_TD) {
            return mLoran.tdString(lat, lon);
        }
        double[] datum = datum(positionType);
        spheroid(datum[0], datum[1]);
        double[] local = Datums.shift(datum, lat, lon, false);
        lat = local[0];
        lon = local[1];
        switch (type) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
            return half(lat, true, type) + " " + half(lon, false, type);
        case GEO_LAT:
            return half(lat, true, CoordinateFormatType.GEO_DM);
        case GEO_LON:
            return half(lon, false, CoordinateFormatType.GEO_DM);
        case GEO_UTM:
            return utmString(lat, lon);
        case GEO_MGRS:
        case GEO_USNG:
            return mgrsString(lat, lon);
        case GEO_MDH:
            return Grids.maidenheadString(lat, lon);
        case GEO_USR_GRID:
            return Grids.userGridString(datum, lat, lon);
        default:
            return null;
        }
    }

    /**
     * Checks the character at index, and the field it was typed in, against the format: for the degrees, the field,
     * with the positions not typed yet (CoordinatesEditText.BLANK) as zeros, must still give a position; for the
     * grids, Maidenhead and TDs, the field must still fit the format's letters and digits. Returns the string, in
     * capitals for the grids, or null to refuse it.
     */
    String validateCharacter(int command, String mask, int chArray) {
        if (mask == null || command < 0 || command >= mask.length()) {
            return null;
        }
        CoordinateFormatType type = type(chArray);
        String text = mask.replace("\ue0b0", DEGREE);
        switch (type) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
        case GEO_LAT:
        case GEO_LON:
            boolean latitude = type != CoordinateFormatType.GEO_LON;
            int space = text.indexOf(' ');
            String half = text;
            if (space >= 0 && command > space) {
                half = text.substring(space + 1);
                latitude = false;
            } else if (space >= 0) {
                half = text.substring(0, space);
            }
            CoordinateFormatType style = isDegrees(type) ? type : CoordinateFormatType.GEO_DM;
            return Double.isNaN(parseHalf(half.replace('_', '0'), latitude, style)) ? null : mask;
        case GEO_UTM:
            return validUtmField(text.toUpperCase(Locale.US), command) ? mask.toUpperCase(Locale.US) : null;
        case GEO_MGRS:
        case GEO_USNG:
            return validMgrsField(text.toUpperCase(Locale.US), command) ? mask.toUpperCase(Locale.US) : null;
        case GEO_MDH:
            return Grids.validMaidenheadField(text, fieldAt(text, command)) ? mask : null;
        case GEO_TD:
            return Loran.validTdField(text, fieldAt(text, command)) ? mask : null;
        case GEO_USR_GRID:
            return Grids.validUserGridField(text, fieldAt(text, command)) ? mask.toUpperCase(Locale.US) : null;
        default:
            String[] grid = Grids.grid(type);
            return grid != null && Grids.validGridField(grid, text, fieldAt(text, command))
                    ? mask.toUpperCase(Locale.US) : null;
        }
    }

    /** The datum is a choice for the formats that don't carry their own: the degrees and the world grids. */
    boolean isMapDatumConfigurable(int positionType) {
        switch (type(positionType)) {
        case GEO_DEG:
        case GEO_DM:
        case GEO_DMS:
        case GEO_LAT:
        case GEO_LON:
        case GEO_MDH:
        case GEO_MGRS:
        case GEO_TD:
        case GEO_UTM:
        case GEO_USR_GRID:
            return true;
        default:
            return false;
        }
    }

    /** A spheroid is chosen for the user datum only; every other datum has its own. */
    boolean isMapSpheroidConfigurable(int positionType) {
        return isMapDatumConfigurable(positionType) && datumIndex(positionType) == Datums.USER_DATUM;
    }

    void setPositionFormatIndex(int typeIndex) {
        mFormat = typeIndex;
    }

    void setMapDatumIndex(int typeindex, int datumIndex) {
        if (datumIndex >= 0 && datumIndex < Datums.DATUMS.length) {
            mDatums.put(typeindex, datumIndex);
        }
    }

    void setMapSpheroidIndex(int typeindex, int spheroidIndex) {
        if (spheroidIndex >= 0 && spheroidIndex < Datums.SPHEROIDS.length) {
            mSpheroids.put(typeindex, spheroidIndex);
        }
    }

    int getMapDatumIndex() {
        return datumIndex(mFormat);
    }

    int getMapSpheroidIndex() {
        Integer spheroid = mSpheroids.get(mFormat);
        return spheroid != null ? spheroid : WGS84_SPHEROID;
    }

    private int datumIndex(int positionType) {
        Integer datum = mDatums.get(positionType);
        return datum != null ? datum : WGS84_DATUM;
    }

    /** The datum of a format that takes one (WGS 84 for the others), on its chosen spheroid: {a, f, dx, dy, dz}. */
    private double[] datum(int positionType) {
        if (!isMapDatumConfigurable(positionType)) {
            return Datums.datum(WGS84_DATUM, WGS84_SPHEROID);
        }
        Integer spheroid = mSpheroids.get(positionType);
        return Datums.datum(datumIndex(positionType), spheroid != null ? spheroid : WGS84_SPHEROID);
    }

    private static CoordinateFormatType type(int positionType) {
        CoordinateFormatType[] types = CoordinateFormatType.values();
        return positionType >= 0 && positionType < types.length ? types[positionType]
                : CoordinateFormatType.GEO_INVALID;
    }

    private static boolean isDegrees(CoordinateFormatType type) {
        return type == CoordinateFormatType.GEO_DEG || type == CoordinateFormatType.GEO_DM
                || type == CoordinateFormatType.GEO_DMS;
    }

    // Latitude and longitude.

    /** One half, "N38.85615°", "N38°51.369'" or "N38°51'22.1\"": the hemisphere, then the value. */
    private static String half(double degrees, boolean latitude, CoordinateFormatType style) {
        String hemisphere = latitude ? (degrees < 0 ? "S" : "N") : (degrees < 0 ? "W" : "E");
        String width = latitude ? "%02d" : "%03d";
        double value = Math.abs(degrees);
        if (style == CoordinateFormatType.GEO_DEG) {
            long t = Math.round(value * 100000);
            return hemisphere + String.format(Locale.US, width + ".%05d" + DEGREE, t / 100000, t % 100000);
        } else if (style == CoordinateFormatType.GEO_DMS) {
            long t = Math.round(value * 36000);
            return hemisphere + String.format(Locale.US, width + DEGREE + "%02d'%02d.%d\"", t / 36000,
                    t / 600 % 60, t / 10 % 60, t % 10);
        }
        long t = Math.round(value * 60000);
        return hemisphere + String.format(Locale.US, width + DEGREE + "%02d.%03d'", t / 60000, t / 1000 % 60,
                t % 1000);
    }

    /** The signed degrees of one half, or NaN when it isn't one in range. */
    private static double parseHalf(String text, boolean latitude, CoordinateFormatType style) {
        Pattern pattern = style == CoordinateFormatType.GEO_DEG ? DEG_HALF
                : style == CoordinateFormatType.GEO_DMS ? DMS_HALF : DM_HALF;
        Matcher m = pattern.matcher(text);
        if (!m.matches() || (latitude ? "NS" : "EW").indexOf(m.group(1).charAt(0)) < 0) {
            return Double.NaN;
        }
        double value = Double.parseDouble(m.group(2));
        for (int i = 3; i <= m.groupCount(); i++) {
            double part = Double.parseDouble(m.group(i));
            if (part >= 60) {
                return Double.NaN;
            }
            value += part / (i == 3 ? 60 : 3600);
        }
        if (value > (latitude ? 90 : 180)) {
            return Double.NaN;
        }
        char hemisphere = m.group(1).charAt(0);
        return (hemisphere == 'S' || hemisphere == 'W') ? -value : value;
    }

    // UTM/UPS and MGRS.

    /** "15S 0343467 4303086"; UPS has no zone: "Z 2000000 2000000". */
    private String utmString(double lat, double lon) {
        double[] grid = toGrid(lat, lon);
        String text = String.format(Locale.US, "%c %07d %07d", (char) grid[1], Math.round(grid[2]),
                Math.round(grid[3]));
        return grid[0] > 0 ? String.format(Locale.US, "%02d", (int) grid[0]) + text : text;
    }

    /** "15S UD 43923 02351": zone and band, the 100 km square, easting and northing in it; null near the poles. */
    private String mgrsString(double lat, double lon) {
        double[] grid = toGrid(lat, lon);
        int zone = (int) grid[0];
        if (zone == 0) {
            return null;
        }
        long easting = Math.round(grid[2]);
        long northing = Math.round(grid[3]);
        char column = COLUMNS[(zone - 1) % 3].charAt((int) (easting / 100000) - 1);
        char row = ROWS.charAt((int) ((northing / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%02d%c %c%c %05d %05d", zone, (char) grid[1], column, row,
                easting % 100000, northing % 100000);
    }

    /** {zone (0 for UPS), band letter, easting, northing}. */
    private double[] toGrid(double lat, double lon) {
        lon = ((lon + 180) % 360 + 360) % 360 - 180;
        if (lat < -80 || lat >= 84) {
            double[] ups = toUps(lat, lon);
            char band = lat < 0 ? (lon < 0 ? 'A' : 'B') : (lon < 0 ? 'Y' : 'Z');
            return new double[] { 0, band, ups[0], ups[1] };
        }
        int zone = Math.min((int) Math.floor((lon + 180) / 6) + 1, 60);
        if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) {
            zone = 32;
        } else if (lat >= 72 && lon >= 0 && lon < 42) {
            zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;
        }
        char band = BANDS.charAt(Math.min((int) Math.floor((lat + 80) / 8), BANDS.length() - 1));
        double[] xy = toTransverseMercator(lat, lon - (zone * 6 - 183));
        return new double[] { zone, band, 500000 + xy[0], lat < 0 ? 10000000 + xy[1] : xy[1] };
    }

    private double[] parseUtm(String text) {
        Matcher m = UTM.matcher(text);
        if (!m.matches()) {
            return null;
        }
        char band = m.group(2).charAt(0);
        double easting = Double.parseDouble(m.group(3));
        double northing = Double.parseDouble(m.group(4));
        if ("ABYZ".indexOf(band) >= 0) {
            return fromUps(band == 'Y' || band == 'Z', easting, northing);
        }
        if (m.group(1).isEmpty() || BANDS.indexOf(band) < 0) {
            return null;
        }
        return fromUtm(Integer.parseInt(m.group(1)), band >= 'N', easting, northing);
    }

    private double[] parseMgrs(String text) {
        Matcher m = MGRS.matcher(text);
        if (!m.matches() || m.group(5).length() != m.group(6).length()) {
            return null;
        }
        int zone = Integer.parseInt(m.group(1));
        if (zone < 1 || zone > 60) {
            return null;
        }
        int column = COLUMNS[(zone - 1) % 3].indexOf(m.group(3).charAt(0));
        if (column < 0) {
            return null;
        }
        double scale = Math.pow(10, 5 - m.group(5).length());
        double easting = (column + 1) * 100000 + Integer.parseInt(m.group(5)) * scale;
        int row = (ROWS.indexOf(m.group(4).charAt(0)) - (zone % 2 == 0 ? 5 : 0) + 20) % 20;
        double northing = row * 100000 + Integer.parseInt(m.group(6)) * scale;
        // The band's southern edge settles which 2000 km cycle of rows the square is in.
        int band = BANDS.indexOf(m.group(2).charAt(0));
        double south = -80 + 8 * band;
        double edge = toTransverseMercator(south, 0)[1] + (south < 0 ? 10000000 : 0);
        while (northing < edge - 100000) {
            northing += 2000000;
        }
        return fromUtm(zone, south >= 0, easting, northing);
    }

    private double[] fromUtm(int zone, boolean north, double easting, double northing) {
        if (zone < 1 || zone > 60) {
            return null;
        }
        double[] latLon = fromTransverseMercator(easting - 500000, north ? northing : northing - 10000000);
        latLon[1] += zone * 6 - 183;
        if (latLon[1] > 180) {
            latLon[1] -= 360;
        } else if (latLon[1] < -180) {
            latLon[1] += 360;
        }
        return latLon;
    }

    /** The number of the space-separated field that holds the index. */
    private static int fieldAt(String text, int index) {
        int field = 0;
        for (int i = 0; i < index; i++) {
            if (text.charAt(i) == ' ') {
                field++;
            }
        }
        return field;
    }

    /** The zone and band field (digits then the band letter), or easting and northing digits. */
    private static boolean validUtmField(String text, int index) {
        String[] fields = text.split(" ", -1);
        if (fieldAt(text, index) > 0) {
            return fields[fieldAt(text, index)].matches("[0-9_]*");
        }
        String zone = fields[0].substring(0, Math.max(fields[0].length() - 1, 0));
        char band = fields[0].isEmpty() ? '_' : fields[0].charAt(fields[0].length() - 1);
        if (!zone.matches("[0-9_]*") || (band != '_' && "ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(band) < 0)) {
            return false;
        }
        if ("ABYZ".indexOf(band) >= 0 || zone.replace("_", "").isEmpty()) {
            return true;
        }
        int lowest = Integer.parseInt(zone.replace('_', '0'));
        return lowest <= 60 && (zone.contains("_") || lowest >= 1);
    }

    /**
     * The start of a grid zone and square ("15S WD"), or, in the last two fields, easting and northing digits; while
     * they are empty, a second field that isn't digits is the square's.
     */
    private static boolean validMgrsField(String text, int index) {
        String[] fields = text.split(" ", -1);
        int squareFields = Math.max(fields.length - 2, fields.length > 1 && !fields[1].matches("[0-9]*") ? 2 : 1);
        if (fieldAt(text, index) >= squareFields) {
            return fields[fieldAt(text, index)].matches("[0-9]*");
        }
        StringBuilder square = new StringBuilder(fields[0]);
        for (int i = 1; i < squareFields; i++) {
            square.append(' ').append(fields[i]);
        }
        return MGRS_SQUARE_PREFIX.matcher(square).matches()
                && Integer.parseInt(square.toString().replaceAll("\\D.*", "")) <= 60;
    }

    /** Transverse Mercator on WGS 84 (Krüger series), scaled for UTM: {x, y} in meters from the origin. */
    private double[] toTransverseMercator(double lat, double lonFromCentre) {
        double phi = Math.toRadians(lat);
        double lambda = Math.toRadians(lonFromCentre);
        double tau = Math.tan(phi);
        double sigma = Math.sinh(mE * atanh(mE * tau / Math.sqrt(1 + tau * tau)));
        double tauPrime = tau * Math.sqrt(1 + sigma * sigma) - sigma * Math.sqrt(1 + tau * tau);
        double xiPrime = Math.atan2(tauPrime, Math.cos(lambda));
        double etaPrime = asinh(Math.sin(lambda)
                / Math.sqrt(tauPrime * tauPrime + Math.cos(lambda) * Math.cos(lambda)));
        double xi = xiPrime;
        double eta = etaPrime;
        for (int j = 1; j <= 6; j++) {
            xi += mAlpha[j] * Math.sin(2 * j * xiPrime) * Math.cosh(2 * j * etaPrime);
            eta += mAlpha[j] * Math.cos(2 * j * xiPrime) * Math.sinh(2 * j * etaPrime);
        }
        return new double[] { UTM_SCALE * mRectifyingRadius * eta, UTM_SCALE * mRectifyingRadius * xi };
    }

    /** The inverse of toTransverseMercator: {lat, lon from the centre} in degrees. */
    private double[] fromTransverseMercator(double x, double y) {
        double xi = y / (UTM_SCALE * mRectifyingRadius);
        double eta = x / (UTM_SCALE * mRectifyingRadius);
        double xiPrime = xi;
        double etaPrime = eta;
        for (int j = 1; j <= 6; j++) {
            xiPrime -= mBeta[j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            etaPrime -= mBeta[j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        double tauPrime = Math.sin(xiPrime)
                / Math.sqrt(Math.sinh(etaPrime) * Math.sinh(etaPrime) + Math.cos(xiPrime) * Math.cos(xiPrime));
        double lambda = Math.atan2(Math.sinh(etaPrime), Math.cos(xiPrime));
        return new double[] { Math.toDegrees(Math.atan(tauFromConformal(tauPrime))), Math.toDegrees(lambda) };
    }

    /** Solves the conformal latitude's tangent back to the latitude's (Newton). */
    private double tauFromConformal(double tauPrime) {
        double tau = tauPrime;
        for (int i = 0; i < 10; i++) {
            double sigma = Math.sinh(mE * atanh(mE * tau / Math.sqrt(1 + tau * tau)));
            double tauI = tau * Math.sqrt(1 + sigma * sigma) - sigma * Math.sqrt(1 + tau * tau);
            double delta = (tauPrime - tauI) / Math.sqrt(1 + tauI * tauI) * (1 + (1 - mE2) * tau * tau)
                    / ((1 - mE2) * Math.sqrt(1 + tau * tau));
            tau += delta;
            if (Math.abs(delta) < 1e-12) {
                break;
            }
        }
        return tau;
    }

    /** Polar stereographic (UPS): {easting, northing}. */
    private double[] toUps(double lat, double lon) {
        boolean north = lat > 0;
        double phi = Math.toRadians(Math.abs(lat));
        double lambda = Math.toRadians(lon);
        double t = Math.tan(Math.PI / 4 - phi / 2)
                / Math.pow((1 - mE * Math.sin(phi)) / (1 + mE * Math.sin(phi)), mE / 2);
        double rho = 2 * mA * UPS_SCALE * t / Math.sqrt(Math.pow(1 + mE, 1 + mE) * Math.pow(1 - mE, 1 - mE));
        return new double[] { 2000000 + rho * Math.sin(lambda),
            2000000 + (north ? -1 : 1) * rho * Math.cos(lambda) };
    }

    private double[] fromUps(boolean north, double easting, double northing) {
        double x = easting - 2000000;
        double y = northing - 2000000;
        double t = Math.hypot(x, y) * Math.sqrt(Math.pow(1 + mE, 1 + mE) * Math.pow(1 - mE, 1 - mE))
                / (2 * mA * UPS_SCALE);
        double phi = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 10; i++) {
            phi = Math.PI / 2
                    - 2 * Math.atan(t * Math.pow((1 - mE * Math.sin(phi)) / (1 + mE * Math.sin(phi)), mE / 2));
        }
        double lat = Math.toDegrees(phi);
        double lon = Math.toDegrees(Math.atan2(x, north ? -y : y));
        return new double[] { north ? lat : -lat, lon };
    }

    private static double atanh(double x) {
        return 0.5 * Math.log((1 + x) / (1 - x));
    }

    private static double asinh(double x) {
        return Math.log(x + Math.sqrt(x * x + 1));
    }
}
