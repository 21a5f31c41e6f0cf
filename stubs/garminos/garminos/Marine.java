/*
 * Part of the navigation engine stand-in (see Engine): the marine charts, tide stations and current stations of the
 * map data (MapData documents their records, read from Garmin/MapData.txt on first use). A chart's notes are its
 * record's; a station's tables are computed for the asked day from its record's constants, as one semidiurnal
 * harmonic (the M2 tide, a period of 12.42 hours): the level is mean + amplitude cos(angle), the current's velocity
 * maximum speed cos(angle), where angle = SPEED x (hours since 1970-01-01 00:00 UTC) - phase. A positive velocity
 * floods, a negative one ebbs. The day is the device's, midnight to midnight; its curve is sampled every half hour.
 */
package garminos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import android.os.Bundle;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.MarineCurrentTable;
import com.garmin.android.gal.objs.MarineTideTable;
import com.garmin.android.gal.objs.MdbMarineChartInfoAttribute;

class Marine {

    /** The map type of the tide and current stations (GmapConstants) and their tide subtypes; others are currents. */
    static final int STATION_TYPE = 29;
    private static final List<String> TIDE_SUBTYPES = Arrays.asList("0", "1", "2", "3", "6");
    /** The M2 constituent's speed, in degrees an hour. */
    private static final double SPEED = 28.9841042;
    private static final int SAMPLE_SECONDS = 1800;
    private static final int SAMPLES = 49;
    /** The GAL type that starts the parcel of both tables. */
    private static final int TABLE_TYPE = 80000;
    /** The levels of MarineTideTable.TideLevel and MarineCurrentTable.CurrentLevel, by ordinal. */
    private static final int LOW_TIDE = 0;
    private static final int HIGH_TIDE = 1;
    private static final int MAX_EBB = 0;
    private static final int MAX_FLOOD = 1;
    private static final int SLACK = 2;

    private MapData mMap;

    private MapData map() {
        if (mMap == null) {
            mMap = MapData.load();
        }
        return mMap;
    }

    boolean doesMarineMapExist() {
        return !map().entries("CHART").isEmpty();
    }

    String getChartNotes(byte[] mapId) {
        MapData.Entry chart = map().entry(mapId);
        return chart != null && chart.kind.equals("CHART") ? chart.value(2) : null;
    }

    /**
     * Gives a point of interest of the map its marine attributes: the id of the first chart whose box holds it, and
     * for a station the tide flag and its record's id as mdb_data.
     */
    static void describe(MapData map, MapData.Entry poi, Place place) {
        for (MapData.Entry chart : map.entries("CHART")) {
            double[] corner = position(chart.value(0));
            if (corner != null && between(poi.lat, chart.lat, corner[0]) && between(poi.lon, chart.lon, corner[1])) {
                MdbMarineChartInfoAttribute.setChartID(place, map.id(chart));
                break;
            }
        }
        if (poi.value(1).equals(Integer.toString(STATION_TYPE))) {
            place.getAttributes().putBoolean("tide", true);
            place.getAttributes().putByteArray("mdb_data", map.id(poi));
        }
    }

    private static boolean between(double value, double a, double b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    private static double[] position(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) }
                    : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The station record of an mdb_data, if it is of the kind asked (tide or current) and has its constants. */
    private double[] station(byte[] mdbData, boolean tide, int constants) {
        MapData.Entry poi = map().entry(mdbData);
        if (poi == null || !poi.kind.equals("POI") || !poi.value(1).equals(Integer.toString(STATION_TYPE))
                || TIDE_SUBTYPES.contains(poi.value(2)) != tide) {
            return null;
        }
        double[] values = new double[constants];
        try {
            for (int i = 0; i < constants; i++) {
                values[i] = Double.parseDouble(poi.value(3 + i));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** The harmonic's angle at a time, in degrees. */
    private static double angle(long seconds, double phase) {
        return SPEED * seconds / 3600.0 - phase;
    }

    /** The times in the day from start (seconds) up to end at which the angle is a multiple of the step. */
    private static List<long[]> turns(long start, long end, double phase, double step) {
        List<long[]> turns = new ArrayList<long[]>();
        for (long k = (long) Math.ceil(angle(start, phase) / step); k * step <= angle(end, phase); k++) {
            long time = Math.round((k * step + phase) / SPEED * 3600);
            if (time >= start && time < end) {
                turns.add(new long[] { time, k });
            }
        }
        return turns;
    }

    /** The device's day around the time (seconds): its start and the next day's start, in seconds. */
    private static long[] day(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[] { start, calendar.getTimeInMillis() / 1000 };
    }

    /** A tide station's record: mean level, amplitude (metres) and phase (degrees). */
    MarineTideTable getTideData(int stationId, int source, byte[] mapId, long date) {
        double[] tide = station(mapId, true, 3);
        if (tide == null) {
            return null;
        }
        long[] day = day(date);
        float[] heights = new float[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            heights[i] = level(tide, day[0] + i * SAMPLE_SECONDS);
        }
        List<long[]> turns = turns(day[0], day[1], tide[2], 180);
        int[] levels = new int[turns.size()];
        long[] times = new long[turns.size()];
        float[] levelHeights = new float[turns.size()];
        for (int i = 0; i < turns.size(); i++) {
            times[i] = turns.get(i)[0];
            levels[i] = turns.get(i)[1] % 2 == 0 ? HIGH_TIDE : LOW_TIDE;
            levelHeights[i] = level(tide, times[i]);
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("max_hght", (float) (tide[0] + Math.abs(tide[1])));
        bundle.putFloat("min_hght", (float) (tide[0] - Math.abs(tide[1])));
        bundle.putFloatArray("hght", heights);
        bundle.putIntArray("hilo_levels", levels);
        bundle.putLongArray("hilo_times", times);
        bundle.putFloatArray("hilo_heights", levelHeights);
        return Search.build(MarineTideTable.CREATOR, TABLE_TYPE, bundle);
    }

    private static float level(double[] tide, long seconds) {
        return (float) (tide[0] + tide[1] * Math.cos(Math.toRadians(angle(seconds, tide[2]))));
    }

    /** A current station's record: flood and ebb directions (degrees), maximum speed (m/s) and phase (degrees). */
    MarineCurrentTable getCurrentData(int stationId, int source, byte[] mapId, long date) {
        double[] current = station(mapId, false, 4);
        if (current == null) {
            return null;
        }
        long[] day = day(date);
        float[] speeds = new float[SAMPLES];
        float[] angles = new float[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            speeds[i] = velocity(current, day[0] + i * SAMPLE_SECONDS);
            angles[i] = (float) current[speeds[i] >= 0 ? 0 : 1];
        }
        List<long[]> turns = turns(day[0], day[1], current[3], 90);
        int[] levels = new int[turns.size()];
        long[] times = new long[turns.size()];
        float[] turnSpeeds = new float[turns.size()];
        float[] turnAngles = new float[turns.size()];
        for (int i = 0; i < turns.size(); i++) {
            // Quarter turns: 0 the flood's maximum, 1 slack before the ebb, 2 the ebb's maximum, 3 slack before
            // the flood.
            int quarter = (int) Math.floorMod(turns.get(i)[1], 4L);
            times[i] = turns.get(i)[0];
            levels[i] = quarter % 2 == 1 ? SLACK : quarter == 0 ? MAX_FLOOD : MAX_EBB;
            turnSpeeds[i] = quarter % 2 == 1 ? 0 : velocity(current, times[i]);
            turnAngles[i] = (float) current[quarter == 0 || quarter == 3 ? 0 : 1];
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("max_vlcy_speed", (float) Math.abs(current[2]));
        bundle.putFloat("max_vlcy_angle", (float) current[0]);
        bundle.putFloat("min_vlcy_speed", (float) -Math.abs(current[2]));
        bundle.putFloat("min_vlcy_angle", (float) current[1]);
        bundle.putFloatArray("vlcy_speeds", speeds);
        bundle.putFloatArray("vlcy_angles", angles);
        bundle.putIntArray("maxminsla_levels", levels);
        bundle.putLongArray("maxminsla_times", times);
        bundle.putFloatArray("maxminsla_speeds", turnSpeeds);
        bundle.putFloatArray("maxminsla_angles", turnAngles);
        return Search.build(MarineCurrentTable.CREATOR, TABLE_TYPE, bundle);
    }

    private static float velocity(double[] current, long seconds) {
        return (float) (current[2] * Math.cos(Math.toRadians(angle(seconds, current[3]))));
    }
}
