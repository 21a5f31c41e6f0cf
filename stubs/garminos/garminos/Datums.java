/*
 * Part of the navigation engine stand-in (see Engine): the map datums and spheroids that Coordinates lists, each
 * datum with its shift from WGS 84 and its spheroid, and the Molodensky transform between WGS 84 and a datum. The
 * shifts are the DMA/NIMA (TR 8350.2) ones, dX, dY, dZ = WGS 84 less the datum, a single (mean) solution for a
 * datum with several regions; the user datum and user spheroid take the settings their setup screens store, in the
 * same sense: dA = a(WGS 84) - a, dF = f(WGS 84) - f.
 */
package garminos;

import java.util.Map;

class Datums {

    /** Name, semi-major axis a (m), inverse flattening 1/f. */
    static final Object[][] SPHEROIDS = { { "Airy 1830", 6377563.396, 299.3249646 },
        { "Airy Modified", 6377340.189, 299.3249646 }, { "Australian National", 6378160.0, 298.25 },
        { "Bessel 1841", 6377397.155, 299.1528128 }, { "Bessel 1841 (Namibia)", 6377483.865, 299.1528128 },
        { "Clarke 1866", 6378206.4, 294.9786982 }, { "Clarke 1880", 6378249.145, 293.465 },
        { "Everest 1830", 6377276.345, 300.8017 }, { "Everest 1956", 6377301.243, 300.8017 },
        { "Everest 1969", 6377295.664, 300.8017 }, { "Everest (Pakistan)", 6377309.613, 300.8017 },
        { "Everest (Sabah Sarawak)", 6377298.556, 300.8017 }, { "Fischer 1960 Modified", 6378155.0, 298.3 },
        { "GRS 80", 6378137.0, 298.257222101 }, { "Helmert 1906", 6378200.0, 298.3 },
        { "Hough 1960", 6378270.0, 297.0 }, { "International 1924", 6378388.0, 297.0 },
        { "Krassovsky 1940", 6378245.0, 298.3 }, { "WGS 84", 6378137.0, 298.257223563 },
        { "WGS 72", 6378135.0, 298.26 }, { "User Spheroid", 6378137.0, 298.257223563 } };

    /**
     * Name; spheroid (index in SPHEROIDS); dX, dY, dZ (m). Spheroids: 0 Airy 1830, 1 Airy Modified, 2 Australian
     * National, 3 Bessel 1841, 4 Bessel (Namibia), 5 Clarke 1866, 6 Clarke 1880, 7 Everest 1830, 8 Everest 1956,
     * 9 Everest 1969, 10 Everest (Pakistan), 11 Everest (Sabah Sarawak), 12 Fischer 1960 Modified, 13 GRS 80,
     * 14 Helmert 1906, 15 Hough 1960, 16 International 1924, 17 Krassovsky 1940, 18 WGS 84, 19 WGS 72.
     */
    static final String[] DATUMS = { "Adindan;6;-166;-15;204", "Afgooye;17;-43;-163;45",
        "Ain el Abd 1970;16;-150;-250;-1", "American Samoa 1962;5;-115;118;426", "Anna 1 Astro 1965;2;-491;-22;435",
        "Antigua Island Astro 1943;6;-270;13;62", "Arc 1950;6;-143;-90;-294", "Arc 1960;6;-160;-6;-302",
        "Ascension Island 1958;16;-205;107;53", "Astro Beacon E 1945;16;145;75;-272",
        "Astro DOS 71/4;16;-320;550;-494", "Astro Tern Island 1961;16;114;-116;-333",
        "Astronomical Station 1952;16;124;-234;-25", "Australian Geodetic 1966;2;-133;-48;148",
        "Australian Geodetic 1984;2;-134;-48;149", "Ayabelle Lighthouse;6;-79;-129;145",
        "Bellevue (IGN);16;-127;-769;472", "Bermuda 1957;5;-73;213;296", "Bissau;16;-173;253;27",
        "Bogota Observatory;16;307;304;-318", "Bukit Rimpah;3;-384;664;-48", "Camp Area Astro;16;-104;-129;239",
        "Campo Inchauspe 1969;16;-148;136;90", "Canton Astro 1966;16;298;-304;-375", "Cape;6;-136;-108;-292",
        "Cape Canaveral;5;-2;151;181", "Carthage;6;-263;6;431", "CH-1903;3;674;15;405",
        "Chatham Island Astro 1971;16;175;-38;113", "Chua Astro;16;-134;229;-29", "Corrego Alegre;16;-206;172;-6",
        "Dabola;6;-83;37;124", "Deception Island;6;260;12;-147", "Djakarta (Batavia);3;-377;681;-50",
        "DOS 1968;16;230;-199;-752", "Easter Island 1967;16;211;147;111", "Estonia 1937;3;374;150;588",
        "European 1950;16;-87;-98;-121", "European 1979;16;-86;-98;-119", "Fort Thomas 1955;6;-7;215;225",
        "Gan 1970;16;-133;-321;50", "Geodetic Datum 1949;16;84;-22;209", "Graciosa Base SW 1948;16;-104;167;-38",
        "Guam 1963;5;-100;-248;259", "Gunung Segara;3;-403;684;41", "GUX 1 Astro;16;252;-209;-751",
        "Herat North;16;-333;-222;114", "Hermannskogel;3;682;-203;480", "Hjorsey 1955;16;-73;46;-86",
        "Hong Kong 1963;16;-156;-271;-189", "Hu-Tzu-Shan;16;-637;-549;-203", "Indian (Bangladesh);7;282;726;254",
        "Indian (India);8;295;736;257", "Indian 1954;7;217;823;299", "Indian 1960;7;198;881;317",
        "Indian 1975;7;210;814;289", "Indonesian 1974;2;-24;-15;5", "Ireland 1965;1;506;-122;611",
        "ISTS 061 Astro 1968;16;-794;119;-298", "ISTS 073 Astro 1969;16;208;-435;-229",
        "Johnston Island 1961;16;189;-79;-202", "Kandawala;7;-97;787;86", "Kerguelen Island 1949;16;145;-187;103",
        "Kertau 1948;9;-11;851;5", "Korean Geodetic System;13;0;0;0", "Kusaie Astro 1951;16;647;1777;-1124",
        "L.C. 5 Astro 1961;5;42;124;147", "Leigon;6;-130;29;364", "Liberia 1964;6;-90;40;88",
        "Luzon;5;-133;-77;-51", "Mahe 1971;6;41;-220;-134", "Massawa;3;639;405;60", "Merchich;6;31;146;47",
        "Midway Astro 1961;16;912;-58;1227", "Minna;6;-92;-93;122", "Montserrat Island Astro 1958;6;174;359;365",
        "M'Poraloko;6;-74;-130;42", "Nahrwan;6;-243;-192;477", "Naparima BWI;16;-10;375;165",
        "North American 1927;5;-8;160;176", "North American 1983;13;0;0;0", "North Sahara 1959;6;-186;-93;310",
        "Observatorio Meteorologico 1939;16;-425;-169;81", "Old Egyptian 1907;14;-130;110;-13",
        "Old Hawaiian;5;61;-285;-181", "Oman;6;-346;-1;224", "Ordnance Survey Great Britain 1936;0;375;-111;431",
        "Pico de las Nieves;16;-307;-92;127", "Pitcairn Astro 1967;16;185;165;42", "Point 58;6;-106;-129;165",
        "Pointe Noire 1948;6;-148;51;-291", "Porto Santo 1936;16;-499;-249;314",
        "Provisional South American 1956;16;-288;175;-376", "Provisional South Chilean 1963;16;16;196;93",
        "Puerto Rico;5;11;72;-101", "Pulkovo 1942;17;28;-130;-95", "Qatar National;16;-128;-283;22",
        "Qornoq;16;164;138;-189", "Reunion;16;94;-948;-1262", "Rome 1940;16;-225;-65;9",
        "Santo (DOS) 1965;16;170;42;84", "Sao Braz;16;-203;141;53", "Sapper Hill 1943;16;-355;21;72",
        "Schwarzeck;4;616;97;-251", "South American 1969;2;-57;1;-41", "Tokyo;3;-148;507;685",
        "Tristan Astro 1968;16;-632;438;-609", "Zanderij;16;-265;120;-358", "WGS 84;18;0;0;0",
        "WGS 72;19;0;0;4.5", "User;18;0;0;0" };

    static final int USER_DATUM = DATUMS.length - 1;
    static final int USER_SPHEROID = SPHEROIDS.length - 1;

    static String[] datumNames() {
        String[] names = new String[DATUMS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = DATUMS[i].split(";")[0];
        }
        return names;
    }

    static String[] spheroidNames() {
        String[] names = new String[SPHEROIDS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) SPHEROIDS[i][0];
        }
        return names;
    }

    /** The datum's {a, f, dX, dY, dZ}; the user datum's from the settings the app told, on the chosen spheroid. */
    static double[] datum(int datum, int spheroid) {
        String[] row = DATUMS[datum].split(";");
        Map<String, String> settings = Engine.get().settings.values;
        int s = datum == USER_DATUM ? spheroid : Integer.parseInt(row[1]);
        double a = (Double) SPHEROIDS[s][1];
        double f = 1 / (Double) SPHEROIDS[s][2];
        if (s == USER_SPHEROID) {
            a -= number(settings, "user_datum_da");
            f -= number(settings, "user_datum_df");
        }
        if (datum == USER_DATUM) {
            return new double[] { a, f, number(settings, "user_datum_dx"), number(settings, "user_datum_dy"),
                number(settings, "user_datum_dz") };
        }
        return new double[] { a, f, Double.parseDouble(row[2]), Double.parseDouble(row[3]),
            Double.parseDouble(row[4]) };
    }

    private static double number(Map<String, String> settings, String key) {
        String value = settings.get(key);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** WGS 84 {lat, lon} to the datum's, or back (toWgs84). */
    static double[] shift(double[] datum, double lat, double lon, boolean toWgs84) {
        double wgsA = (Double) SPHEROIDS[18][1];
        double wgsF = 1 / (Double) SPHEROIDS[18][2];
        int sign = toWgs84 ? 1 : -1;
        double a = toWgs84 ? datum[0] : wgsA;
        double f = toWgs84 ? datum[1] : wgsF;
        double da = sign * (wgsA - datum[0]);
        double df = sign * (wgsF - datum[1]);
        double dx = sign * datum[2], dy = sign * datum[3], dz = sign * datum[4];
        return molodensky(a, f, da, df, dx, dy, dz, lat, lon);
    }

    /** The standard Molodensky transform at zero height, from a spheroid (a, f) by (da, df) and (dx, dy, dz). */
    private static double[] molodensky(double a, double f, double da, double df, double dx, double dy, double dz,
            double lat, double lon) {
        double phi = Math.toRadians(lat);
        double lambda = Math.toRadians(lon);
        double sinPhi = Math.sin(phi), cosPhi = Math.cos(phi);
        double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
        double e2 = f * (2 - f);
        double b = a * (1 - f);
        double w = Math.sqrt(1 - e2 * sinPhi * sinPhi);
        double rn = a / w;
        double rm = a * (1 - e2) / (w * w * w);
        double dPhi = (-dx * sinPhi * cosLambda - dy * sinPhi * sinLambda + dz * cosPhi
                + da * rn * e2 * sinPhi * cosPhi / a + df * (rm * a / b + rn * b / a) * sinPhi * cosPhi) / rm;
        double dLambda = (-dx * sinLambda + dy * cosLambda) / (rn * cosPhi);
        return new double[] { lat + Math.toDegrees(dPhi), lon + Math.toDegrees(dLambda) };
    }
}
