/*
 * Part of the navigation engine stand-in (see Engine): the national and regional grids, the user grid and the
 * Maidenhead locator, both ways, for Coordinates. The grids are projected by proj4j from one table of each grid's
 * parameters, datum shift (towgs84) included; the user grid from the projection and parameters that the app's user
 * grid setup stores, on the format's datum. A grid gives no string outside its area.
 */
package garminos;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.Projection;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;

class Grids {

    /**
     * Format; first field (BNG: the British 100 km square letters, IG: the Irish one, LO: the South African
     * "Lo" zone, else none); easting and northing digits; area south, north, west, east; zones (width in degrees,
     * first central meridian, its false easting, the false easting's step a zone, count) for {lon_0} and {x_0};
     * the grid's projection and datum.
     */
    private static final String[] GRIDS = {
        "GEO_BNG;BNG;5 5;49.8 60.9 -8.7 1.9;;+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 "
            + "+y_0=-100000 +ellps=airy +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489",
        "GEO_IG;IG;5 5;51.3 55.5 -10.6 -5.3;;+proj=tmerc +lat_0=53.5 +lon_0=-8 +k=1.000035 +x_0=200000 "
            + "+y_0=250000 +ellps=mod_airy +towgs84=482.5,-130.6,564.6,-1.042,-0.214,-0.631,8.15",
        "GEO_ITM;;6 6;51.3 55.5 -10.6 -5.3;;+proj=tmerc +lat_0=53.5 +lon_0=-8 +k=0.99982 +x_0=600000 +y_0=750000 "
            + "+ellps=GRS80 +towgs84=0,0,0",
        "GEO_GK;;7 7;47.2 55.1 5.8 15.1;3 6 2500000 1000000 4;+proj=tmerc +lat_0=0 +lon_0={lon_0} +k=1 "
            + "+x_0={x_0} +y_0=0 +ellps=bessel +towgs84=598.1,73.7,418.2,0.202,0.045,-2.455,6.7",
        "GEO_BMN;;6 6;46.4 49.1 9.5 17.2;3 10.333333333333334 150000 300000 3;+proj=tmerc +lat_0=0 "
            + "+lon_0={lon_0} +k=1 +x_0={x_0} +y_0=-5000000 +ellps=bessel "
            + "+towgs84=577.326,90.129,463.919,5.137,1.474,5.297,2.4232",
        "GEO_SUI;;6 6;45.8 47.9 5.9 10.5;;+proj=somerc +lat_0=46.95240555555556 +lon_0=7.439583333333333 +k_0=1 "
            + "+x_0=600000 +y_0=200000 +ellps=bessel +towgs84=674.374,15.056,405.346",
        "GEO_DUT;;6 6;50.7 53.6 3.2 7.3;;+proj=sterea +lat_0=52.15616055555555 +lon_0=5.38763888888889 "
            + "+k=0.9999079 +x_0=155000 +y_0=463000 +ellps=bessel "
            + "+towgs84=565.417,50.3319,465.552,-0.398957,0.343988,-1.8774,4.0725",
        "GEO_RT90;;7 7;55 69.1 10.9 24.2;;+proj=tmerc +lat_0=0 +lon_0=15.80827777777778 +k=1 +x_0=1500000 "
            + "+y_0=0 +ellps=bessel +towgs84=414.1,41.3,603.1,-0.855,2.141,-7.023,0",
        "GEO_MODRT90;;7 7;55 69.1 10.9 24.2;;+proj=tmerc +lat_0=0 +lon_0=15.806284529 +k=1.00000561024 "
            + "+x_0=1500064.274 +y_0=-667.711 +ellps=GRS80 +towgs84=0,0,0",
        "GEO_SW99;;6 7;55 69.1 10.9 24.2;;+proj=tmerc +lat_0=0 +lon_0=15 +k=0.9996 +x_0=500000 +y_0=0 "
            + "+ellps=GRS80 +towgs84=0,0,0",
        "GEO_KJ27;;7 7;59.7 70.1 19.1 31.6;;+proj=tmerc +lat_0=0 +lon_0=27 +k=1 +x_0=3500000 +y_0=0 +ellps=intl "
            + "+towgs84=-96.062,-82.428,-121.753,4.801,0.345,-1.376,1.496",
        "GEO_NZ;;7 7;-47.7 -34 166 178.9;;+proj=nzmg +lat_0=-41 +lon_0=173 +x_0=2510000 +y_0=6023150 +ellps=intl "
            + "+towgs84=59.47,-5.04,187.44,0.47,-0.1,1.024,-4.5993",
        "GEO_NZTM;;7 7;-47.7 -34 166 178.9;;+proj=tmerc +lat_0=0 +lon_0=173 +k=0.9996 +x_0=1600000 "
            + "+y_0=10000000 +ellps=GRS80 +towgs84=0,0,0",
        "GEO_T67;;6 7;21.8 25.4 119.9 122.1;;+proj=tmerc +lat_0=0 +lon_0=121 +k=0.9999 +x_0=250000 +y_0=0 "
            + "+ellps=aust_SA +towgs84=-752,-358,-179",
        "GEO_WMR;;6 6;1.2 6.8 99.5 104.6;;+proj=omerc +lat_0=4 +lonc=102.25 +alpha=323.0257905 +k=0.99984 "
            + "+x_0=804670.24 +y_0=0 +no_uoff +gamma=323.1301023611111 +ellps=evrst48 +towgs84=-11,851,5",
        "GEO_BOR;;7 7;0.8 7.4 109.5 119.3;;+proj=omerc +lat_0=4 +lonc=115 +alpha=53.31582047222222 +k=0.99984 "
            + "+x_0=590476.87 +y_0=442857.65 +gamma=53.13010236111111 +ellps=evrstSS +towgs84=-679,669,-48",
        "GEO_QNG;;6 6;24.5 26.2 50.6 51.7;;+proj=tmerc +lat_0=24.45 +lon_0=51.21666666666667 +k=0.99999 "
            + "+x_0=200000 +y_0=300000 +ellps=intl +towgs84=-128,-283,22",
        "GEO_EOV;;6 6;45.7 48.6 16.1 22.9;;+proj=somerc +lat_0=47.14439372222222 +lon_0=19.04857177777778 "
            + "+k_0=0.99993 +x_0=650000 +y_0=200000 +ellps=GRS67 +towgs84=52.17,-71.82,-14.9",
        "GEO_SA;LO;6 7;-35 -22 16 33;2 15 0 0 10;+proj=tmerc +lat_0=0 +lon_0={lon_0} +k=1 +x_0=0 +y_0=0 +axis=wsu "
            + "+ellps=WGS84 +towgs84=0,0,0",
        "GEO_ISN93;;6 6;63.3 66.6 -24.6 -13.4;;+proj=lcc +lat_1=64.25 +lat_2=65.75 +lat_0=65 +lon_0=-19 "
            + "+x_0=500000 +y_0=500000 +ellps=GRS80 +towgs84=0,0,0",
        "GEO_EST97;;6 7;57.5 59.9 21.7 28.2;;+proj=lcc +lat_1=59.33333333333334 +lat_2=58 "
            + "+lat_0=57.51755393055556 +lon_0=24 +x_0=500000 +y_0=6375000 +ellps=GRS80 +towgs84=0,0,0",
        "GEO_LKS;;6 6;55.6 58.1 20.9 28.3;;+proj=tmerc +lat_0=0 +lon_0=24 +k=0.9996 +x_0=500000 +y_0=-6000000 "
            + "+ellps=GRS80 +towgs84=0,0,0",
        "GEO_GBW;;7 7;36.5 47.1 6.6 12;;+proj=tmerc +lat_0=0 +lon_0=9 +k=0.9996 +x_0=1500000 +y_0=0 +ellps=intl "
            + "+towgs84=-225,-65,9",
        "GEO_GBE;;7 7;36.5 47.1 12 18.6;;+proj=tmerc +lat_0=0 +lon_0=15 +k=0.9996 +x_0=2520000 +y_0=0 "
            + "+ellps=intl +towgs84=-225,-65,9",
        "GEO_RGF;;7 7;41.3 51.1 -5.2 9.6;;+proj=lcc +lat_1=49 +lat_2=44 +lat_0=46.5 +lon_0=3 +x_0=700000 "
            + "+y_0=6600000 +ellps=GRS80 +towgs84=0,0,0",
        "GEO_NTF;;6 7;41.3 51.1 -5.2 9.6;;+proj=lcc +lat_1=46.8 +lat_2=46.8 +lat_0=46.8 +lon_0=0 +k_0=0.99987742 "
            + "+x_0=600000 +y_0=2200000 +a=6378249.2 +b=6356515 +pm=paris +towgs84=-168,-60,320",
        // The India zones: Lambert conic, one parallel; false origins of 2355500 by 2590000 (zone 0) and 3000000
        // by 1000000 Indian yards, in meters.
        "GEO_IN0;;7 7;35.5 41.5 60 80;;+proj=lcc +lat_1=39.5 +lat_2=39.5 +lat_0=39.5 +lon_0=68 +k_0=0.99846154 "
            + "+x_0=2153865.73916853 +y_0=2368292.194628102 +a=6377309.613 +b=6356108.571 +towgs84=283,682,231",
        "GEO_I1A;;7 7;28 35.5 60 82;;+proj=lcc +lat_1=32.5 +lat_2=32.5 +lat_0=32.5 +lon_0=68 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst56 +towgs84=295,736,257",
        "GEO_I1B;;7 7;28 35.5 82 100;;+proj=lcc +lat_1=32.5 +lat_2=32.5 +lat_0=32.5 +lon_0=90 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst56 +towgs84=295,736,257",
        "GEO_I2A;;7 7;21 28 66 82;;+proj=lcc +lat_1=26 +lat_2=26 +lat_0=26 +lon_0=74 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst56 +towgs84=295,736,257",
        "GEO_I2B;;7 7;21 28 82 100;;+proj=lcc +lat_1=26 +lat_2=26 +lat_0=26 +lon_0=90 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst30 +towgs84=282,726,254",
        "GEO_I3A;;7 7;15 21 72 90;;+proj=lcc +lat_1=19 +lat_2=19 +lat_0=19 +lon_0=80 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst56 +towgs84=295,736,257",
        "GEO_I3B;;7 7;15 21 90 110;;+proj=lcc +lat_1=19 +lat_2=19 +lat_0=19 +lon_0=100 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst30 +towgs84=217,823,299",
        "GEO_I4A;;7 7;8 15 72 90;;+proj=lcc +lat_1=12 +lat_2=12 +lat_0=12 +lon_0=80 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst56 +towgs84=295,736,257",
        "GEO_I4B;;7 7;8 15 90 110;;+proj=lcc +lat_1=12 +lat_2=12 +lat_0=12 +lon_0=104 +k_0=0.99878641 "
            + "+x_0=2743195.592233322 +y_0=914398.5307444408 +ellps=evrst30 +towgs84=198,881,317" };

    /** The letters of the British and Irish 100 km squares (no I). */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
    private static final String IRISH_SQUARES = "VWXYZQRSTULMNOPFGHJKABCDE";
    private static final Pattern GRID = Pattern.compile("(?:(\\S+) )?([+-]?\\d+) ([+-]?\\d+)");
    private static final Pattern USER_GRID = Pattern.compile("E(-?\\d+) N(-?\\d+)");
    private static final Pattern MAIDENHEAD = Pattern.compile("([A-R]{2}) (\\d{2}) ([A-X]{2})",
            Pattern.CASE_INSENSITIVE);

    private static final CRSFactory CRS = new CRSFactory();
    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();
    private static final CoordinateReferenceSystem WGS84 = CRS.createFromParameters("WGS84",
            "+proj=longlat +datum=WGS84");
    private static final Map<String, CoordinateReferenceSystem> CACHE =
            new HashMap<String, CoordinateReferenceSystem>();

    /** The grid's row, split; null for a format that isn't a grid of the table. */
    static String[] grid(CoordinateFormatType type) {
        for (String row : GRIDS) {
            if (row.startsWith(type.name() + ";")) {
                return row.split(";", -1);
            }
        }
        return null;
    }

    /** WGS 84 to the grid's string, or null outside its area. */
    static String gridString(String[] grid, double lat, double lon) {
        String[] box = grid[3].split(" ");
        if (lat < Double.parseDouble(box[0]) || lat > Double.parseDouble(box[1])
                || lon < Double.parseDouble(box[2]) || lon > Double.parseDouble(box[3])) {
            return null;
        }
        int zone = 0;
        if (!grid[4].isEmpty()) {
            String[] z = grid[4].split(" ");
            zone = (int) Math.round((lon - Double.parseDouble(z[1])) / Double.parseDouble(z[0]));
            zone = Math.max(0, Math.min(zone, Integer.parseInt(z[4]) - 1));
        }
        ProjCoordinate xy = new ProjCoordinate();
        TRANSFORMS.createTransform(WGS84, crs(grid, zone)).transform(new ProjCoordinate(lon, lat), xy);
        long easting = Math.round(xy.x);
        long northing = Math.round(xy.y);
        String[] digits = grid[2].split(" ");
        String first = "";
        if (grid[1].equals("BNG") || grid[1].equals("IG")) {
            int column = (int) Math.floorDiv(easting, 100000);
            int row = (int) Math.floorDiv(northing, 100000);
            boolean british = grid[1].equals("BNG");
            if (column < 0 || row < 0 || column >= (british ? 7 : 5) || row >= (british ? 13 : 5)) {
                return null;
            }
            first = british ? "" + LETTERS.charAt((19 - row) / 5 * 5 + (column + 10) / 5)
                    + LETTERS.charAt((19 - row) * 5 % 25 + column % 5) : "" + IRISH_SQUARES.charAt(row * 5 + column);
            easting %= 100000;
            northing %= 100000;
        } else if (grid[1].equals("LO")) {
            String[] z = grid[4].split(" ");
            first = String.format(Locale.US, "Lo%02d",
                    Math.round(Double.parseDouble(z[1]) + zone * Double.parseDouble(z[0])));
            return first + String.format(Locale.US, " %+0" + (Integer.parseInt(digits[0]) + 1) + "d %0"
                    + digits[1] + "d", easting, northing);
        }
        if (easting < 0 || northing < 0) {
            return null;
        }
        return (first.isEmpty() ? "" : first + " ")
                + String.format(Locale.US, "%0" + digits[0] + "d %0" + digits[1] + "d", easting, northing);
    }

    /** The grid's string to WGS 84 {lat, lon}, or null. */
    static double[] parseGrid(String[] grid, String text) {
        Matcher m = GRID.matcher(text.toUpperCase(Locale.US));
        if (!m.matches()) {
            return null;
        }
        String first = m.group(1) != null ? m.group(1) : "";
        double easting = Double.parseDouble(m.group(2));
        double northing = Double.parseDouble(m.group(3));
        int zone = 0;
        String[] z = grid[4].isEmpty() ? null : grid[4].split(" ");
        if (grid[1].equals("BNG") && first.matches("[A-HJ-Z]{2}")) {
            int l1 = LETTERS.indexOf(first.charAt(0));
            int l2 = LETTERS.indexOf(first.charAt(1));
            easting += ((l1 - 2) % 5 * 5 + l2 % 5) * 100000;
            northing += (19 - l1 / 5 * 5 - l2 / 5) * 100000;
        } else if (grid[1].equals("IG") && first.matches("[A-HJ-Z]")) {
            int square = IRISH_SQUARES.indexOf(first.charAt(0));
            easting += square % 5 * 100000;
            northing += square / 5 * 100000;
        } else if (grid[1].equals("LO") && first.matches("LO\\d\\d")) {
            zone = (int) Math.round((Integer.parseInt(first.substring(2)) - Double.parseDouble(z[1]))
                    / Double.parseDouble(z[0]));
        } else if (!grid[1].isEmpty() || !first.isEmpty()) {
            return null;
        } else if (z != null) {
            double step = Double.parseDouble(z[3]);
            zone = (int) Math.floor((easting - Double.parseDouble(z[2]) + step / 2) / step);
        }
        if (z != null && (zone < 0 || zone >= Integer.parseInt(z[4]))) {
            return null;
        }
        ProjCoordinate lonLat = new ProjCoordinate();
        try {
            TRANSFORMS.createTransform(crs(grid, zone), WGS84).transform(new ProjCoordinate(easting, northing), lonLat);
        } catch (RuntimeException e) {
            return null;
        }
        String[] box = grid[3].split(" ");
        if (lonLat.y < Double.parseDouble(box[0]) || lonLat.y > Double.parseDouble(box[1])
                || lonLat.x < Double.parseDouble(box[2]) || lonLat.x > Double.parseDouble(box[3])) {
            return null;
        }
        return new double[] { lonLat.y, lonLat.x };
    }

    /**
     * The grid's first field (letters or zone), or its easting or northing digits, as typed so far; the parts after
     * it may not be typed yet.
     */
    static boolean validGridField(String[] grid, String text, int field) {
        String[] fields = text.toUpperCase(Locale.US).split(" ", -1);
        int first = grid[1].isEmpty() ? 0 : 1;
        if (fields.length > first + 2) {
            return false;
        }
        if (field < first) {
            return fields[0].matches(grid[1].equals("BNG") ? "([HJNOST][A-HJ-Z]?)?"
                    : grid[1].equals("IG") ? "[A-HJ-Z]?" : "(L(O\\d{0,2})?)?");
        }
        String sign = grid[1].equals("LO") && field == first ? "[+-]?" : "";
        return fields[field].matches(sign + "[0-9_]{0," + grid[2].split(" ")[field - first] + "}");
    }

    private static CoordinateReferenceSystem crs(String[] grid, int zone) {
        String parameters = grid[5];
        if (!grid[4].isEmpty()) {
            String[] z = grid[4].split(" ");
            parameters = parameters.replace("{lon_0}", Double.toString(Double.parseDouble(z[1])
                    + zone * Double.parseDouble(z[0])))
                    .replace("{x_0}", Double.toString(Double.parseDouble(z[2]) + zone * Double.parseDouble(z[3])));
        }
        CoordinateReferenceSystem crs = CACHE.get(parameters);
        if (crs == null) {
            crs = CRS.createFromParameters(grid[0], parameters);
            CACHE.put(parameters, crs);
        }
        return crs;
    }

    // Maidenhead.

    /** "FN 31 pr": the field, the square and the subsquare, each longitude then latitude. */
    static String maidenheadString(double lat, double lon) {
        double x = ((lon + 180) % 360 + 360) % 360;
        double y = Math.min(Math.max(lat + 90, 0), 179.99999);
        return String.format(Locale.US, "%c%c %d%d %c%c", (char) ('A' + (int) (x / 20)),
                (char) ('A' + (int) (y / 10)), (int) (x % 20 / 2), (int) (y % 10), (char) ('a' + (int) (x % 2 * 12)),
                (char) ('a' + (int) (y % 1 * 24)));
    }

    /** The subsquare's centre. */
    static double[] parseMaidenhead(String text) {
        Matcher m = MAIDENHEAD.matcher(text);
        if (!m.matches()) {
            return null;
        }
        String field = m.group(1).toUpperCase(Locale.US);
        String sub = m.group(3).toLowerCase(Locale.US);
        double lon = (field.charAt(0) - 'A') * 20 + (m.group(2).charAt(0) - '0') * 2 + (sub.charAt(0) - 'a' + 0.5) / 12;
        double lat = (field.charAt(1) - 'A') * 10 + (m.group(2).charAt(1) - '0') + (sub.charAt(1) - 'a' + 0.5) / 24;
        return new double[] { lat - 90, lon - 180 };
    }

    static boolean validMaidenheadField(String text, int field) {
        String[] fields = text.split(" ", -1);
        String[] patterns = { "[A-R]{0,2}", "[0-9]{0,2}", "[A-X]{0,2}" };
        return fields.length <= 3 && fields[field].toUpperCase(Locale.US).matches(patterns[field]);
    }

    // The user grid.

    /** "E00500000 N04300000": easting and northing, eight characters each; null where the grid can't project. */
    static String userGridString(double[] datum, double lat, double lon) {
        Projection projection = userGrid(datum);
        if (projection == null) {
            return null;
        }
        ProjCoordinate xy = new ProjCoordinate();
        try {
            projection.project(new ProjCoordinate(lon, lat), xy);
        } catch (RuntimeException e) {
            return null;
        }
        if (Double.isNaN(xy.x) || Double.isNaN(xy.y) || Math.abs(xy.x) >= 1e7 || Math.abs(xy.y) >= 1e7) {
            return null;
        }
        return String.format(Locale.US, "E%08d N%08d", Math.round(xy.x), Math.round(xy.y));
    }

    static double[] parseUserGrid(double[] datum, String text) {
        Matcher m = USER_GRID.matcher(text.toUpperCase(Locale.US));
        Projection projection = userGrid(datum);
        if (!m.matches() || projection == null) {
            return null;
        }
        ProjCoordinate lonLat = new ProjCoordinate();
        try {
            projection.inverseProject(new ProjCoordinate(Double.parseDouble(m.group(1)),
                    Double.parseDouble(m.group(2))), lonLat);
        } catch (RuntimeException e) {
            return null;
        }
        return new double[] { lonLat.y, lonLat.x };
    }

    static boolean validUserGridField(String text, int field) {
        String[] fields = text.split(" ", -1);
        return fields.length == 2 && fields[field].toUpperCase(Locale.US).matches((field == 0 ? "E" : "N")
                + "[-0-9_]?[0-9_]{0,7}");
    }

    /**
     * The user grid that UserGridSetupFragment set up (its UserGridSubCategory and parameters, angles in
     * semicircles), on the spheroid {a, f} of the datum; a scale never set (0) is 1. Null when it can't be built.
     */
    private static Projection userGrid(double[] datum) {
        Map<String, String> settings = Engine.get().settings.values;
        double scale = number(settings, "user_grid_scale");
        int subcategory = (int) number(settings, "user_grid_subcategory");
        String parameters;
        switch (subcategory) {
        case 0:
            parameters = "+proj=tmerc +lat_0={latitude_of_origin} +lon_0={longitude_of_origin} +k={scale}";
            break;
        case 1:
            parameters = "+proj=lcc +lat_1={latitude_of_parallel_one} +lat_2={latitude_of_parallel_one} "
                    + "+lat_0={latitude_of_origin} +lon_0={longitude_of_origin} +k_0={scale}";
            break;
        case 2:
            parameters = "+proj=lcc +lat_1={latitude_of_parallel_one} +lat_2={latitude_of_parallel_two} "
                    + "+lat_0={latitude_of_origin} +lon_0={longitude_of_origin} +k_0={scale}";
            break;
        case 3:
            parameters = "+proj=omerc +lat_0={latitude_of_central_point} +lonc={longitude_of_central_point} "
                    + "+alpha={azimuth_of_center_line} +k={scale}";
            break;
        case 4:
            double[] centre = twoPointCentre(degrees(settings, "latitude_of_central_point"),
                    degrees(settings, "latitude_of_point_one"), degrees(settings, "longitude_of_point_one"),
                    degrees(settings, "latitude_of_point_two"), degrees(settings, "longitude_of_point_two"));
            if (centre == null) {
                return null;
            }
            parameters = "+proj=omerc +lat_0={latitude_of_central_point} +lonc=" + centre[0] + " +alpha=" + centre[1]
                    + " +k={scale}";
            break;
        case 5:
        case 6:
            parameters = "+proj=stere +lat_0=" + (subcategory == 5 ? 90 : -90)
                    + " +lon_0={longitude_of_origin} +k_0={scale}";
            break;
        case 7:
        case 8:
            parameters = "+proj=sterea +lat_0=" + (subcategory == 7 ? "{latitude_of_origin}" : "0")
                    + " +lon_0={longitude_of_origin} +k_0={scale}";
            break;
        default:
            return null;
        }
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(parameters);
        StringBuffer built = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            double value = name.equals("scale") ? (scale != 0 ? scale : 1)
                    : name.equals("azimuth_of_center_line") ? number(settings, "user_grid_" + name)
                    : degrees(settings, name);
            m.appendReplacement(built, Double.toString(value));
        }
        m.appendTail(built);
        built.append(String.format(Locale.US, " +x_0=%s +y_0=%s +a=%s +b=%s",
                number(settings, "user_grid_false_easting"), number(settings, "user_grid_false_northing"),
                datum[0], datum[0] * (1 - datum[1])));
        try {
            return CRS.createFromParameters("User Grid", built.toString()).getProjection();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Two points' oblique Mercator: where the great circle through the points crosses the central latitude
     * (between them), {longitude, azimuth there}; null when it doesn't.
     */
    private static double[] twoPointCentre(double latC, double lat1, double lon1, double lat2, double lon2) {
        double west = lon1, east = lon2;
        double gWest = greatCircleLatitude(lat1, lon1, lat2, lon2, west) - latC;
        if (gWest * (greatCircleLatitude(lat1, lon1, lat2, lon2, east) - latC) > 0 || lon1 == lon2) {
            return null;
        }
        for (int i = 0; i < 60; i++) {
            double mid = (west + east) / 2;
            double g = greatCircleLatitude(lat1, lon1, lat2, lon2, mid) - latC;
            if (g * gWest > 0) {
                west = mid;
                gWest = g;
            } else {
                east = mid;
            }
        }
        double lonC = (west + east) / 2;
        double phi = Math.toRadians(latC), phi2 = Math.toRadians(lat2), dLambda = Math.toRadians(lon2 - lonC);
        double azimuth = Math.toDegrees(Math.atan2(Math.sin(dLambda) * Math.cos(phi2),
                Math.cos(phi) * Math.sin(phi2) - Math.sin(phi) * Math.cos(phi2) * Math.cos(dLambda)));
        return new double[] { lonC, azimuth };
    }

    /** The latitude of the great circle through two points at a longitude. */
    private static double greatCircleLatitude(double lat1, double lon1, double lat2, double lon2, double lon) {
        double l1 = Math.toRadians(lon1), l2 = Math.toRadians(lon2), l = Math.toRadians(lon);
        return Math.toDegrees(Math.atan((Math.tan(Math.toRadians(lat1)) * Math.sin(l2 - l)
                + Math.tan(Math.toRadians(lat2)) * Math.sin(l - l1)) / Math.sin(l2 - l1)));
    }

    private static double degrees(Map<String, String> settings, String name) {
        return number(settings, "user_grid_" + name) * 180 / 2147483648.0;
    }

    private static double number(Map<String, String> settings, String key) {
        String value = settings.get(key);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
