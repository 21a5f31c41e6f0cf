/*
 * Converts measurements held in base units (meters, meters per second, kilopascals, Celsius,
 * square meters) into the units chosen in the user's profile and formats them as display strings
 * with localized unit labels. Each unit enum has a from(int) lookup that falls back to a fixed
 * constant, and Depth, Distance and Elevation also carry an EnumSetting that the converters read
 * through Setting.get(context) on every call. Distance output goes through getDistanceInUnits,
 * which picks a per-system helper. That helper picks a unit from the UnitStyle and meter
 * thresholds, and for NavUnits in statute or metric it also rounds through roundValue before the
 * string builders choose a format. Speed, vertical speed, depth, temperature and pressure each
 * pair a converter with a label lookup that reads the same setting, so number and label agree.
 * Area picks its unit from the magnitude and the distance setting, and the class keeps no mutable
 * state of its own.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.Context;
import android.util.Pair;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.framework.util.text.MeasurementConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides utilities for working with system measurements and various units.
 * References to units labeled "setting" empower users to select various unit
 * settings.
 */
public class UnitSettings extends SettingsManager {
    /**
     * These thresholds are compared with the raw input in meters, before any conversion, so each
     * one is the meter distance at which a helper switches from its small unit to its large one.
     */
    private static final float MILES_TO_YARDS_THRESHOLD = 914.4f;
    private static final float MILES_TO_FEET_THRESHOLD = 160.934f;
    private static final float KILOMETERS_TO_METERS_THRESHOLD = 1000f;
    private static final float NAUTICAL_MILES_TO_FEET_THRESHOLD = 185.2f;

    /**
     * Area thresholds in square meters. getSmartAreaUnit switches only when the value is strictly
     * greater, so an area of exactly 10000 still shows in square feet or square meters.
     */
    private static final int SQUARED_MILES_TO_SQUARED_METERS_THRESHOLD = 10000000;
    private static final int SQUARED_KILOMETERS_TO_SQUARED_METERS_THRESHOLD = 1000000;
    private static final int ACRES_TO_SQUARED_METERS_THRESHOLD = 10000;
    private static final int HECTARES_TO_SQUARED_METERS_THRESHOLD = 10000;

    /**
     * toVerticalSpeed and getVerticalSpeedUnitString both switch on the value returned by
     * getVerticalSpeedUnits, so the number and its label come from the same choice.
     */
    public static enum VerticalSpeed {
        FeetMinute, MetersMinute, MetersSecond, MetersHour;

        /**
         * Scans values() for a matching ordinal. Any ordinal outside 0..3, negatives included,
         * yields FeetMinute instead of throwing. The other from methods in this class follow the
         * same pattern, each with its own fallback constant.
         */
        public static VerticalSpeed from(int ordinal) {
            for (VerticalSpeed s : VerticalSpeed.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }
            return FeetMinute;
        }
    }

    public static enum Temperature {
        Celsius, Fahrenheit;

        /**
         * An unknown ordinal falls back to Fahrenheit, not to the first constant. For example,
         * from(5) returns Fahrenheit.
         */
        public static Temperature from(int ordinal) {
            for (Temperature s : Temperature.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }

            return Fahrenheit;
        }
    }

    public static enum Pressure {
        InHg, MmHg, Millibars, Hectopascals;

        /**
         * An unknown ordinal falls back to InHg, which is also ordinal 0.
         */
        public static Pressure from(int ordinal) {
            for (Pressure s : Pressure.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }

            return InHg;
        }
    }

    public static enum Depth {
        Feet, Fathoms, Meters;

        /**
         * Profile-scoped setting under the key "Depth", constructed with Feet as its default
         * argument.
         */
        public static final EnumSetting<Depth> Setting = new EnumSetting<Depth>(
                SettingType.PROFILE, "Depth", Feet);

        /**
         * An unknown ordinal falls back to Feet.
         */
        public static Depth from(int ordinal) {
            for (Depth s : Depth.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }

            return Feet;
        }
    }

    public static enum Distance {
        Statute, Metric, Yards, NauticalMetric, NauticalImperial;

        /**
         * The setting read most in this class. Distance display, horizontal speed units and the
         * area system in getSmartAreaUnit all depend on it.
         */
        public static final EnumSetting<Distance> Setting = new EnumSetting<Distance>(
                SettingType.PROFILE, "Distance", Statute);

        /**
         * An unknown ordinal falls back to Statute.
         */
        public static Distance from(int ordinal) {
            for (Distance s : Distance.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }

            return Statute;
        }
    }

    public static enum Elevation {
        Feet, Meters;

        /**
         * The key is lower-case "elevation", unlike "Depth" and "Distance", and it is passed to
         * EnumSetting exactly as written.
         */
        public static final EnumSetting<Elevation> Setting = new EnumSetting<Elevation>(
                SettingType.PROFILE, "elevation", Feet);

        /**
         * An unknown ordinal falls back to Feet.
         */
        public static Elevation from(int ordinal) {
            for (Elevation s : Elevation.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }

            return Feet;
        }
    }

    /**
     * Selects how a distance helper picks its unit. What each style yields depends on the helper:
     * NormalUnits gives miles under Statute but meters under Metric. Only NavUnits in the statute
     * and metric helpers also rounds the value.
     */
    public static enum UnitStyle {
        NormalUnits, AutoUnits, OverUnits, UnderUnits, NavUnits
    };

    /**
     * Builds the choices for a distance picker. Each Pair couples a Distance constant with its
     * localized label, in the order NauticalImperial, NauticalMetric, Statute, Metric, Yards. A
     * new list is built on every call, so callers may reorder or edit it.
     */
    public static List<Pair<Distance, String>> getAvailableDistanceSettings(
            Context context) {
        List<Pair<Distance, String>> list = new ArrayList<Pair<Distance, String>>();

        list.add(new Pair<Distance, String>(
                Distance.NauticalImperial,
                context.getString(R.string.unit_distance_naut_imperial)));

        list.add(new Pair<Distance, String>(Distance.NauticalMetric, context
                .getString(R.string.unit_distance_naut_metric)));

        list.add(new Pair<Distance, String>(Distance.Statute, context
                .getString(R.string.unit_distance_statute)));

        list.add(new Pair<Distance, String>(Distance.Metric, context
                .getString(R.string.unit_distance_metric)));

        list.add(new Pair<Distance, String>(Distance.Yards, context
                .getString(R.string.unit_distance_yards)));

        return list;
    }

    /**
     * Lists FeetMinute, MetersMinute and MetersSecond, in that order, each with its localized
     * label.
     */
    public static List<Pair<VerticalSpeed, String>> getAvailableVerticalSpeedSettings(
            Context context) {
        List<Pair<VerticalSpeed, String>> list = new ArrayList<Pair<VerticalSpeed, String>>();

        list.add(new Pair<VerticalSpeed, String>(VerticalSpeed.FeetMinute,
                context.getString(R.string.unit_vspeed_ftmin)));

        list.add(new Pair<VerticalSpeed, String>(VerticalSpeed.MetersMinute,
                context.getString(R.string.unit_vspeed_mmin)));

        list.add(new Pair<VerticalSpeed, String>(VerticalSpeed.MetersSecond,
                context.getString(R.string.unit_vspeed_msec)));

        return list;
    }

    /**
     * Lists Feet, Fathoms and Meters, in enum order, with their labels.
     */
    public static List<Pair<Depth, String>> getAvailableDepthSettings(
            Context context) {
        List<Pair<Depth, String>> list = new ArrayList<Pair<Depth, String>>();

        list.add(new Pair<Depth, String>(Depth.Feet, context
                .getString(R.string.unit_depth_feet)));

        list.add(new Pair<Depth, String>(Depth.Fathoms, context
                .getString(R.string.unit_depth_fathoms)));

        list.add(new Pair<Depth, String>(Depth.Meters, context
                .getString(R.string.unit_depth_meters)));

        return list;
    }

    /**
     * Lists the four Pressure constants in enum order with their labels.
     */
    public static List<Pair<Pressure, String>> getAvailablePressureSettings(
            Context context) {
        List<Pair<Pressure, String>> list = new ArrayList<Pair<Pressure, String>>();

        list.add(new Pair<Pressure, String>(Pressure.InHg, context
                .getString(R.string.unit_pressure_inhg)));
        list.add(new Pair<Pressure, String>(Pressure.MmHg, context
                .getString(R.string.unit_pressure_mmhg)));
        list.add(new Pair<Pressure, String>(Pressure.Millibars, context
                .getString(R.string.unit_pressure_mbar)));
        list.add(new Pair<Pressure, String>(Pressure.Hectopascals, context
                .getString(R.string.unit_pressure_hpa)));

        return list;
    }

    /**
     * Lists Celsius then Fahrenheit with their labels.
     */
    public static List<Pair<Temperature, String>> getAvailableTemperatureSettings(
            Context context) {
        List<Pair<Temperature, String>> list = new ArrayList<Pair<Temperature, String>>();

        list.add(new Pair<Temperature, String>(Temperature.Celsius, context
                .getString(R.string.unit_temperature_celsius)));
        list.add(new Pair<Temperature, String>(Temperature.Fahrenheit, context
                .getString(R.string.unit_temperature_fahrenheit)));

        return list;
    }

    /**
     * Distance units
     */
    public static enum Units {
        Feet, Miles, Meters, Kilometers, NauticalMiles, Yards;

        /**
         * Returns the string resource for each unit's abbreviation. All six constants have a case,
         * so a non-null argument never returns the initial 0. A null argument makes the switch
         * throw NullPointerException.
         */
        public static int getResourceId(Context context, Units units) {
            int resourceId = 0;
            switch (units) {
                case Feet:
                    resourceId = R.string.unit_distance_abbrev_feet;
                    break;
                case Miles:
                    resourceId = R.string.unit_distance_abbrev_miles;
                    break;
                case Meters:
                    resourceId = R.string.unit_distance_abbrev_meters;
                    break;
                case Kilometers:
                    resourceId = R.string.unit_distance_abbrev_kms;
                    break;
                case NauticalMiles:
                    resourceId = R.string.unit_distance_abbrev_nms;
                    break;
                case Yards:
                    resourceId = R.string.unit_distance_abbrev_yards;
                    break;
            }

            return resourceId;
        }
    };

    /**
     * Result of the distance helpers, with value already expressed in units. formatString is set
     * only by roundValue, which runs only for NavUnits with Statute or Metric. Otherwise it stays
     * null, and the string builders then choose a format themselves.
     */
    public static class UnitValuePair {
        public float value;
        public Units units;
        public String formatString;
    };

    /**
     * Keeps the formatted number and the unit label apart so a caller can lay them out separately.
     */
    public static class UnitValueStrings {
        public String value;
        public String units;
    };

    /**
     * Treats value as a count of the system's large unit and converts it to meters: miles for
     * Statute, nautical miles for both nautical systems, yards for Yards. Metric reaches default
     * and returns the value unchanged, so it is taken as meters already.
     */
    public static float toMeters(float value, Distance units) {
        float valueMeters = value;
        switch (units) {
            case Statute:
                valueMeters = Convert.milesToMeters(value);
                break;
            case NauticalImperial:
            case NauticalMetric:
                valueMeters = Convert.nauticalMilesToMeters(value);
                break;
            case Yards:
                valueMeters = Convert.yardsToMeters(value);
                break;
            default:
                break;
        }

        return valueMeters;
    }

    /**
     * Either returns a meter value of a corresponding set distance unit or if
     * that is not a distance unit then it simply returns meters.
     * 
     * @param context
     * @param value
     * @return The meter value of a corresponding distance unit of length or the
     *         meter value that was passed in.
     */
    public static float toDistanceInMeters(Context context, float value) {
        // Reads the current distance setting on each call. For example, with Statute selected, an
        // input of 2 is treated as 2 miles.
        Distance distanceUnits = Distance.Setting.get(context);
        float valueUnit = toMeters(value, distanceUnits);
        return valueUnit;
    }

    public static UnitValuePair getDistanceInUnits(Context context,
            float value, UnitStyle units) {
        UnitValuePair valueUnits = null;

        // The input value is in meters. The setting decides which helper converts it. Metric and
        // any unmatched constant share the metric helper.
        Distance distanceUnits = Distance.Setting.get(context);

        switch (distanceUnits) {
            case Statute:
                valueUnits = getDistanceInStatuteUnits(context, value, units);
                break;
            case NauticalMetric:
                // Passing true makes short nautical distances show in meters. NauticalImperial
                // passes false, which shows feet instead.
                valueUnits = getDistanceInNauticalUnits(context, value, units,
                        true);
                break;
            case NauticalImperial:
                valueUnits = getDistanceInNauticalUnits(context, value, units,
                        false);
                break;
            case Yards:
                valueUnits = getDistanceInYardsUnits(context, value, units);
                break;
            case Metric:
            default:
                valueUnits = getDistanceInMetricUnits(context, value, units);
                break;
        }

        return valueUnits;
    }

    /**
     * OverUnits and NormalUnits both yield miles and UnderUnits yields feet. AutoUnits and
     * NavUnits switch at MILES_TO_FEET_THRESHOLD, compared in meters.
     */
    public static UnitValuePair getDistanceInStatuteUnits(Context context,
            float value, UnitStyle units) {
        UnitValuePair valueUnits = new UnitValuePair();
        float roundTo = 1f;

        switch (units) {
            case OverUnits:
            case NormalUnits:
                valueUnits.units = Units.Miles;
                valueUnits.value = Convert.metersToMiles(value);
                break;
            case UnderUnits:
                valueUnits.units = Units.Feet;
                valueUnits.value = Convert.metersToFeet(value);
                break;
            case AutoUnits:
                if (value >= MILES_TO_FEET_THRESHOLD) {
                    valueUnits.units = Units.Miles;
                    valueUnits.value = Convert.metersToMiles(value);
                } else {
                    valueUnits.units = Units.Feet;
                    valueUnits.value = Convert.metersToFeet(value);
                }
                break;
            case NavUnits:
                if (value >= MILES_TO_FEET_THRESHOLD) {
                    // For NavUnits the rounding step comes from the meter input before conversion.
                    // Distances at or above 16012.973 m round to whole miles, and shorter ones
                    // round to tenths.
                    if (value >= 16012.973f) {
                        roundTo = 1f;
                    } else {
                        roundTo = 0.1f;
                    }
                    valueUnits.units = Units.Miles;
                    valueUnits.value = Convert.metersToMiles(value);
                } else {
                    // Below the mile threshold, feet round to steps of 100, 10 or 1, chosen by
                    // these meter limits. For example, a feet value of 164 with roundTo 100 gives
                    // 164+50=214, then 2.14 truncates to 2, which yields 200.
                    if (value >= 47.2440f) {
                        roundTo = 100f;
                    } else if (value >= 4.72440f) {
                        roundTo = 10f;
                    } else {
                        roundTo = 1f;
                    }

                    valueUnits.value = Convert.metersToFeet(value);
                    valueUnits.units = Units.Feet;
                }
                // Rewrites value in place and sets formatString. This is the only way a statute
                // result gets a non-null format.
                roundValue(valueUnits, roundTo);
                break;
        }

        return valueUnits;
    }

    /**
     * UnderUnits and NormalUnits both return the input meters unchanged, and OverUnits converts to
     * kilometers. AutoUnits and NavUnits switch at 1000 m.
     */
    public static UnitValuePair getDistanceInMetricUnits(Context context,
            float value, UnitStyle units) {
        UnitValuePair valueUnits = new UnitValuePair();
        float roundTo = 1f;

        switch (units) {
            case UnderUnits:
            case NormalUnits:
                valueUnits.units = Units.Meters;
                valueUnits.value = value;
                break;
            case OverUnits:
                valueUnits.units = Units.Kilometers;
                valueUnits.value = Convert.metersToKm(value);
                break;
            case AutoUnits:
                if (value >= KILOMETERS_TO_METERS_THRESHOLD) {
                    valueUnits.units = Units.Kilometers;
                    valueUnits.value = Convert.metersToKm(value);
                } else {
                    valueUnits.units = Units.Meters;
                    valueUnits.value = value;
                }
                break;
            case NavUnits:
                if (value >= KILOMETERS_TO_METERS_THRESHOLD) {
                    // The limit is 1000 × 9.5 = 9500 m. At or above it, kilometers round to whole
                    // numbers, and below it they round to tenths.
                    if (value >= KILOMETERS_TO_METERS_THRESHOLD * 9.5f) {
                        roundTo = 1f;
                    } else {
                        roundTo = 0.1f;
                    }
                    valueUnits.units = Units.Kilometers;
                    valueUnits.value = Convert.metersToKm(value);
                } else {
                    // For example, 180 m takes a step of 50, giving 180+25=205, then 205/50=4.1
                    // truncates to 4, which yields 200 m. A 12 m input takes a step of 1 and stays
                    // 12.
                    if (value >= 155.0f) {
                        roundTo = 50f;
                    } else if (value >= 15.5) {
                        roundTo = 10f;
                    } else {
                        roundTo = 1f;
                    }

                    valueUnits.value = value;
                    valueUnits.units = Units.Meters;
                }
                roundValue(valueUnits, roundTo);
                break;
        }

        return valueUnits;
    }

    /**
     * No rounding happens here, so formatString stays null for every style. NavUnits and AutoUnits
     * behave identically, switching to nautical miles at NAUTICAL_MILES_TO_FEET_THRESHOLD meters.
     */
    public static UnitValuePair getDistanceInNauticalUnits(Context context,
            float value, UnitStyle units, boolean isMetric) {
        UnitValuePair valueUnits = new UnitValuePair();

        switch (units) {
            case OverUnits:
            case NormalUnits:
                valueUnits.units = Units.NauticalMiles;
                valueUnits.value = Convert.metersToNauticalMiles(value);
                break;
            case UnderUnits:
                // isMetric picks the short unit: meters unchanged when true, converted feet when
                // false.
                if (isMetric) {
                    valueUnits.units = Units.Meters;
                    valueUnits.value = value;
                } else {
                    valueUnits.units = Units.Feet;
                    valueUnits.value = Convert.metersToFeet(value);
                }
                break;
            case NavUnits:
            case AutoUnits:
                if (value >= NAUTICAL_MILES_TO_FEET_THRESHOLD) {
                    valueUnits.units = Units.NauticalMiles;
                    valueUnits.value = Convert.metersToNauticalMiles(value);
                } else if (isMetric) {
                    valueUnits.units = Units.Meters;
                    valueUnits.value = value;
                } else {
                    valueUnits.units = Units.Feet;
                    valueUnits.value = Convert.metersToFeet(value);
                }
                break;
        }

        return valueUnits;
    }

    /**
     * OverUnits gives miles, and UnderUnits and NormalUnits give yards. AutoUnits and NavUnits
     * switch to miles at MILES_TO_YARDS_THRESHOLD meters, without rounding.
     */
    public static UnitValuePair getDistanceInYardsUnits(Context context,
            float value, UnitStyle units) {
        UnitValuePair valueUnits = new UnitValuePair();

        switch (units) {
            case OverUnits:
                valueUnits.units = Units.Miles;
                valueUnits.value = Convert.metersToMiles(value);
                break;
            case UnderUnits:
            case NormalUnits:
                valueUnits.units = Units.Yards;
                valueUnits.value = Convert.metersToYards(value);
                break;
            case AutoUnits:
            case NavUnits:
                if (value >= MILES_TO_YARDS_THRESHOLD) {
                    valueUnits.units = Units.Miles;
                    valueUnits.value = Convert.metersToMiles(value);
                } else {
                    valueUnits.units = Units.Yards;
                    valueUnits.value = Convert.metersToYards(value);
                }
                break;
        }

        return valueUnits;
    }

    /**
     * Rounds to the nearest multiple of roundTo by adding half a step and truncating with an int
     * cast, which rounds halves up for non-negative inputs. For example, with roundTo 0.1 an input
     * of 2.34 gives 2.39, then 23.9 truncates to 23, which yields 2.3.
     */
    private static void roundValue(UnitValuePair value, float roundTo) {
        float temp = value.value + roundTo / 2f;
        float rounded = ((int) (temp / roundTo)) * roundTo;

        // Steps above 0.1 and zero results are stored as whole numbers with "%.0f". A step of
        // exactly 0.1f fails the > test and takes the tenths branch: it truncates rounded×10 and
        // uses "%.1f". For example, 0.03 miles gives 0.08, which truncates to 0, so "0" prints
        // rather than "0.0".
        if (roundTo > 0.1f || rounded == 0.0f) {

            value.value = (int) rounded;
            value.formatString = "%.0f";
        } else {

            // round to tenths
            rounded = ((int) (rounded * 10f)) / 10f;

            value.value = rounded;
            value.formatString = "%.1f";
        }
    }

    public static UnitValueStrings getDistanceStrings(Context context,
            float value, UnitStyle style) {
        // Each call reads the distance setting anew through getDistanceInUnits. value is in
        // meters.
        UnitValuePair pair = getDistanceInUnits(context, value, style);
        UnitValueStrings ret = new UnitValueStrings();

        ret.units = context.getString(Units.getResourceId(context, pair.units));
        // formatString is present only after NavUnits rounding. In that case the value already has
        // the precision the format shows.
        if (pair.formatString != null) {
            ret.value = String.format(pair.formatString, pair.value);
        } else {
            String format = "%.0f";

            // Yards, feet, meters and values of 100 or more print as whole numbers. Values from 10
            // up to 100 get one decimal, and smaller ones get two. For example, 3.456 mi gives
            // "3.46", 45.67 km gives "45.7" and 123.4 km gives "123". String.format without a
            // Locale follows the device's decimal separator.
            if (pair.units == Units.Yards || pair.units == Units.Feet
                    || pair.units == Units.Meters || pair.value >= 100) {
                format = "%.0f";
            } else if (pair.value >= 10) {
                format = "%.1f";
            } else {
                format = "%.2f";
            }
            ret.value = String.format(format, pair.value);
        }

        return ret;
    }

    /**
     * Uses Distance settings to return a formatted string
     * 
     * @param context
     * @param value
     * @return Formatted string from a float value
     */
    public static String toDistanceString(Context context, float value) {
        // AutoUnits never calls roundValue, so this always takes the format-choosing branch of
        // toDistanceStringWithUnitStyle.
        return toDistanceStringWithUnitStyle(context, value, UnitStyle.AutoUnits);
    }

    public static String toDistanceStringWithUnitStyle(Context context,
            float value, UnitStyle units) {
        UnitValuePair pair = getDistanceInUnits(context, value, units);

        String unit = context.getString(Units.getResourceId(context, pair.units));
        StringBuilder sb;

        if (pair.formatString != null) {
            sb = new StringBuilder(String.format(pair.formatString, pair.value));
        } else {
            // Unlike getDistanceStrings, there is no one-decimal tier here. A value of 45.67 km
            // prints "45.67" and 123.4 km prints "123". Assigning formatString only alters the
            // pair created for this call.
            if (pair.units == Units.Yards || pair.units == Units.Feet
                    || pair.units == Units.Meters || pair.value >= 100) {
                pair.formatString = "%.0f";
            } else {
                pair.formatString = "%.2f";
            }
            sb = new StringBuilder(String.format(pair.formatString, pair.value));
        }

        // Number and unit abbreviation are joined by a single space.
        sb.append(" ");
        sb.append(unit);
        return sb.toString();
    }

    /**
     * Uses NAV Distance settings to return a formatted string
     * 
     * @param context
     * @param value
     * @return Formatted string from a float value
     */
    public static String toNavDistanceString(Context context, float value) {
        // NavUnits rounds statute and metric results, so the output carries the precision
        // roundValue picked.
        return toDistanceStringWithUnitStyle(context, value, UnitStyle.NavUnits);
    }

    /**
     * Only Feet converts. Meters reaches default and returns the value unchanged.
     */
    public static float toMeters(float value, Elevation units) {
        float valueMeters = value;
        switch (units) {
            case Feet:
                valueMeters = Convert.feetToMeters(value);
                break;
            default:
                break;
        }

        return valueMeters;
    }

    /**
     * Feet and Fathoms convert. Meters reaches default and is returned as given.
     */
    public static float toMeters(float value, Depth units) {
        float valueMeters = value;
        switch (units) {
            case Feet:
                valueMeters = Convert.feetToMeters(value);
                break;
            case Fathoms:
                valueMeters = Convert.fathomsToMeters(value);
                break;
            default:
                break;
        }

        return valueMeters;
    }

    /**
     * Display direction: takes meters and returns feet when the Elevation setting is Feet, or the
     * same meters otherwise.
     */
    public static float toElevation(Context context, float valueMeters) {
        float value = valueMeters;
        Elevation units = Elevation.Setting.get(context);
        switch (units) {
            case Feet:
                value = Convert.metersToFeet(value);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Collapses the five distance systems into the two LengthUnit families. Metric and
     * NauticalMetric map to METRIC. Statute, NauticalImperial and Yards, through default, map to
     * STATUTE. A null argument makes the switch throw.
     */
    public static MeasurementConversion.LengthUnit toLengthUnit(Distance distanceUnit) {
        MeasurementConversion.LengthUnit lengthUnit = null;
        switch (distanceUnit) {
            case Metric:
            case NauticalMetric:
                lengthUnit = MeasurementConversion.LengthUnit.METRIC;
                break;
            case Statute:
            case NauticalImperial:
            default:
                lengthUnit = MeasurementConversion.LengthUnit.STATUTE;
                break;
        }

        return lengthUnit;
    }

    public static String getElevationUnitStringAbbrev(Context context) {
        // Starts from meters, and only Feet overrides it, so every other Elevation value is
        // labelled in meters.
        int resourceId = R.string.unit_distance_abbrev_meters;

        Elevation elevationUnit = Elevation.Setting.get(context);

        switch (elevationUnit) {
            case Feet:
                resourceId = R.string.unit_distance_abbrev_feet;
                break;
        }

        return context.getString(resourceId);
    }

    public static String getElevationUnitString(Context context) {
        // Same split as getElevationUnitStringAbbrev, but returns the full unit name.
        int resourceId = R.string.meters;

        Elevation elevationUnit = Elevation.Setting.get(context);

        switch (elevationUnit) {
            case Feet:
                resourceId = R.string.feet;
                break;
        }

        return context.getString(resourceId);
    }

    public static String toElevationString(Context context, float value) {
        // Prints the converted elevation as a whole number with "%.0f", followed by the
        // abbreviation read from the same setting.
        StringBuilder sb = new StringBuilder(
                String.format("%.0f", toElevation(context, value)));

        sb.append(" ");
        sb.append(getElevationUnitStringAbbrev(context));
        return sb.toString();
    }

    public static String toSpeed(Context context, float valueMetersIn) {
        // Defaults negativeOk to false, so zero and negative speeds print "0".
        return toSpeed(context, valueMetersIn, false);
    }

    public static String toSpeed(Context context, float valueMetersIn,
            boolean negativeOk) {
        String sValue = "0";
        // With negatives not allowed, a non-positive input returns "0" without reading the
        // distance setting.
        if (valueMetersIn > 0 || negativeOk) {
            float value = toSpeedFloat(context, valueMetersIn);
            // Values strictly between -9.95 and 9.95 get one decimal, so that form prints at most
            // 9.9 in magnitude. Anything beyond prints as a rounded integer.
            if (value < 9.95 && value > -9.95) {
                int precTen = Math.round(value * 10f);
                // precTen is value×10 rounded. If it is zero or less and negatives are not
                // allowed, the result is "0". For example, 0.04 gives round(0.4)=0, so "0" prints
                // rather than "0.0".
                if (precTen <= 0 && !negativeOk) {
                    sValue = "0";
                } else {
                    sValue = String.format("%.1f", value);
                }
            } else {
                // Math.round on a float returns an int, matching "%d". For example, 12.6 gives
                // "13", and -15.5 gives -15 because ties round toward positive infinity.
                sValue = String.format("%d", Math.round(value));
            }

        }

        return sValue;
    }

    /**
     * Input in meters per second. Statute and Yards convert to mph, both nautical systems to
     * knots, and Metric or anything unmatched to km/h.
     */
    public static float toSpeedFloat(Context context, float valueMeters) {
        float value;

        Distance distanceUnits = Distance.Setting.get(context);

        switch (distanceUnits) {
            case Statute:
            case Yards:
                value = Convert.mpsToMph(valueMeters);
                break;
            case NauticalImperial:
            case NauticalMetric:
                value = Convert.mpsToKnots(valueMeters);
                break;
            case Metric:
            default:
                value = Convert.mpsToKmh(valueMeters);
        }
        return value;
    }

    public static String getSpeedUnitString(Context context) {
        // kph
        int RESOURCE_ID = R.string.unit_speed_abbrev_kph;

        Distance distanceUnits = Distance.Setting.get(context);

        // Uses the same case split as toSpeedFloat, so the label always matches the number. Metric
        // keeps the initial kph resource.
        switch (distanceUnits) {
            case Statute:
            case Yards:
                // Speed in mph will be used when distance is either Statute or
                // Yards
                RESOURCE_ID = R.string.unit_speed_abbrev_mph;
                break;

            case NauticalImperial:
            case NauticalMetric:
                RESOURCE_ID = R.string.unit_speed_abbrev_knots;
                break;
        }
        String speedUnits = context.getString(RESOURCE_ID);

        return speedUnits;
    }

    public static UnitValueStrings getSpeedStrings(Context context,
            float speedMeters) {
        UnitValueStrings ret = new UnitValueStrings();

        // Calls toSpeed without negativeOk, so negative speeds come back as "0".
        ret.value = toSpeed(context, speedMeters);
        ret.units = getSpeedUnitString(context);

        return ret;
    }

    /**
     * Converts a speed in m/s to the correct units in a string.
     * 
     * @param context
     * @param valueMetersIn
     * @return The string of the value and the selected unit
     */
    public static String toSpeedString(Context context, float valueMetersIn) {
        String speedString = toSpeed(context, valueMetersIn);
        String speedUnitString = getSpeedUnitString(context);
        // Joins the value from toSpeed and the unit label with one space.
        return String.format("%s %s", speedString, speedUnitString);
    }

    public static String toSpeedString(Context context, float valueMetersIn,
            boolean negativeOk) {
        // Same as the two-argument form, but passes negativeOk on so negative values can print
        // with their sign.
        String speedString = toSpeed(context, valueMetersIn, negativeOk);
        String speedUnitString = getSpeedUnitString(context);
        return String.format("%s %s", speedString, speedUnitString);
    }

    /**
     * Converts a vertical speed in m/s to the correct units (ft/min, m/min,
     * m/s)
     * 
     * @param valueMetersIn Speed to be converted
     * @param context
     * @return The new value for the vertical speed
     */
    public static float toVerticalSpeed(float valueMetersIn, Context context) {
        float value;

        // Takes the value before the context, the reverse of the string methods. The default label
        // sits on the FeetMinute branch, so an unmatched value converts to feet per minute.
        VerticalSpeed verticalSpeedUnits = getVerticalSpeedUnits(context);

        switch (verticalSpeedUnits) {
            case MetersMinute:
                value = Convert.mpsToMetersPerMinute(valueMetersIn);
                break;
            case MetersSecond:
                value = valueMetersIn;
                break;
            case MetersHour:
                value = Convert.mpsToMetersPerHour(valueMetersIn);
                break;
            default:
            case FeetMinute:
                value = Convert.mpsToFeetPerMinute(valueMetersIn);
                break;
        }

        return value;
    }

    /**
     * Gets the appropriate speed unit for vertical speed.
     * 
     * @param context
     * @return The string to display for vertical speed units
     */
    public static String getVerticalSpeedUnitString(Context context) {
        int RESOURCE_ID = R.string.unit_vspeed_abbrev_metersmin;
        VerticalSpeed verticalSpeedUnits = getVerticalSpeedUnits(context);

        // Follows the same case split as toVerticalSpeed, reading the same setting, so the label
        // belongs with the number.
        switch (verticalSpeedUnits) {
            case MetersMinute:
                RESOURCE_ID = R.string.unit_vspeed_abbrev_metersmin;
                break;
            case MetersSecond:
                RESOURCE_ID = R.string.unit_speed_abbrev_mps;
                break;
            case MetersHour:
                RESOURCE_ID = R.string.unit_speed_abbrev_knots;
                break;
            default:
            case FeetMinute:
                RESOURCE_ID = R.string.unit_vspeed_abbrev_ftmin;
                break;
        }

        return context.getString(RESOURCE_ID);
    }

    /**
     * Converts a vertical speed in m/s to the correct unit in a string.
     * 
     * @param context
     * @param valueMetersIn
     * @return The string of the value and the vertical speed unit
     */
    public static String toVerticalSpeedString(Context context,
            float valueMetersIn) {
        float vertSpeed = toVerticalSpeed(valueMetersIn, context);
        String verticalSpeedUnitString = getVerticalSpeedUnitString(context);
        // Prints three decimals regardless of the unit.
        return String.format("%.3f %s", vertSpeed, verticalSpeedUnitString);
    }

    public static float toDepth(float value, Context context) {
        float valueUnit = value;

        // Input in meters. Fathoms and Feet convert, and Meters or anything unmatched returns the
        // input as given.
        Depth depthUnits = getDepthUnits(context);

        switch (depthUnits) {
            case Fathoms:
                valueUnit = Convert.metersToFathoms(value);
                break;
            case Feet:
                valueUnit = Convert.metersToFeet(value);
                break;
            case Meters:
            default:
                valueUnit = value;
                break;

        }
        return valueUnit;
    }

    /**
     * Convenience method that uses abbreviated string for units.
     * 
     * @param context
     * @return A short form of a given depth unit
     */
    public static String getDepthUnitString(Context context) {
        // Fixes useAbbrev to true.
        return getDepthUnitString(context, true);
    }

    /**
     * Retrieves a unit string using the depth unit settings provided by
     * SettingsManager
     * 
     * @param useAbbrev Is the unit string abbreviated?
     * @return A unit string associated with that provided by the settings
     *         manager
     */
    public static String getDepthUnitString(Context context, boolean useAbbrev) {
        String depthUnitString;

        Depth depthUnits = getDepthUnits(context);

        // Each depth unit has an abbreviated and a full resource, and useAbbrev picks between
        // them. Meters also covers any unmatched value.
        switch (depthUnits) {
            case Fathoms:
                if (useAbbrev)
                    depthUnitString = context
                            .getString(R.string.unit_depth_abbrev_fathoms);
                else
                    depthUnitString = context
                            .getString(R.string.unit_depth_fathoms);
                break;
            case Feet:
                if (useAbbrev)
                    depthUnitString = context
                            .getString(R.string.unit_depth_abbrev_ft);
                else
                    depthUnitString = context
                            .getString(R.string.unit_depth_feet);

                break;
            case Meters:
            default:
                if (useAbbrev)
                    depthUnitString = context
                            .getString(R.string.unit_depth_abbrev_meters);
                else
                    depthUnitString = context
                            .getString(R.string.unit_depth_meters);
                break;
        }

        return depthUnitString;
    }

    public static String toDepthString(Context context, float depthMeters) {
        float depth = toDepth(depthMeters, context);
        String depthUnitString = getDepthUnitString(context);
        // Three decimals. toShortDepthString is identical apart from printing one decimal.
        return String.format("%.3f %s", depth, depthUnitString);
    }

    public static String toShortDepthString(Context context, float depthMeters) {
        float depth = toDepth(depthMeters, context);
        String depthUnitString = getDepthUnitString(context);
        // One decimal, otherwise the same as toDepthString.
        return String.format("%.1f %s", depth, depthUnitString);
    }

    public static float toTemperature(float value, Context context) {
        float valueUnit = value;

        // Input in Celsius. Only Fahrenheit converts, so Celsius returns the value unchanged.
        if (getTemperatureUnits(context) == Temperature.Fahrenheit) {
            valueUnit = Convert.celsiusToFarenheit(value);
        }

        return valueUnit;
    }

    public static String getTemperatureUnitString(Context context) {
        // Celsius
        int RESOURCE_ID = R.string.unit_temperature_abbrev_c;

        Temperature units = getTemperatureUnits(context);

        // Both constants have a case. The initial Celsius resource only matters if the switch
        // matches nothing.
        switch (units) {
            case Fahrenheit:
                RESOURCE_ID = R.string.unit_temperature_abbrev_f;
                break;
            case Celsius:
                RESOURCE_ID = R.string.unit_temperature_abbrev_c;
                break;
        }
        return context.getString(RESOURCE_ID);
    }

    public static String toTemperatureString(Context context,
            float temperatureCelcius) {
        float temp = toTemperature(temperatureCelcius, context);
        String tempUnitsString = getTemperatureUnitString(context);
        // Two decimals, followed by the temperature abbreviation.
        return String.format("%.2f %s", temp, tempUnitsString);
    }

    public static float toPressure(float value, Context context) {
        float valueUnit = value;

        // Input in kilopascals. Millibars and any unmatched value share the default branch.
        Pressure units = getPressureUnits(context);
        switch (units) {
            case InHg:
                valueUnit = Convert.kPaToInHg(value);
                break;
            case MmHg:
                valueUnit = Convert.kPaToTorr(value);
                break;
            case Hectopascals:
                valueUnit = Convert.kPaTohPa(value);
                break;
            case Millibars:
            default:
                valueUnit = Convert.kPaToMbar(value);
                break;
        }

        return valueUnit;
    }

    public static String getPressureUnitStringAbbrev(
            Context context) {
        // mbar
        int RESOURCE_ID = R.string.unit_pressure_abbrev_mbar;

        Pressure units = getPressureUnits(context);

        // Same split as toPressure, so the abbreviation matches the converted number.
        switch (units) {
            case InHg:
                RESOURCE_ID = R.string.unit_pressure_abbrev_inhg;
                break;
            case MmHg:
                RESOURCE_ID = R.string.unit_pressure_abbrev_mmhg;
                break;
            case Hectopascals:
                RESOURCE_ID = R.string.unit_pressure_abbrev_hpa;
                break;
            case Millibars:
            default:
                RESOURCE_ID = R.string.unit_pressure_abbrev_mbar;
                break;
        }
        return context.getString(RESOURCE_ID);
    }

    public static String getPressureUnitString(Context context) {
        int resourceId = R.string.millibars;

        Pressure units = getPressureUnits(context);

        // Full unit names. The initial millibars resource is kept if no case matches.
        switch (units) {
            case InHg:
                resourceId = R.string.inches_hg;
                break;
            case MmHg:
                resourceId = R.string.millimeters_hg;
                break;
            case Hectopascals:
                resourceId = R.string.hectopascals;
                break;
            case Millibars:
                resourceId = R.string.millibars;
                break;
        }

        return context.getString(resourceId);
    }

    public static String toPressureString(Context context, float pressureKPa) {
        float pressure = toPressure(pressureKPa, context);
        String pressureUnitsString = getPressureUnitStringAbbrev(context);
        // Always two decimals, whatever the unit. toPressureStringAbbrev instead varies precision
        // by unit.
        return String.format("%.2f %s", pressure, pressureUnitsString);
    }

    public static String toPressureStringAbbrev(Context context,
            float pressureKPa) {
        String pressureUnitsString = getPressureUnitStringAbbrev(context);
        float pressure = toPressure(pressureKPa, context);
        String format;

        // Precision depends on the unit. For example, a converted 29.921 inHg prints "29.92",
        // 760.04 mmHg prints "760.0" and 1013.25 hPa prints "1013".
        switch (getPressureUnits(context)) {
            case InHg:
                format = "%.2f %s";
                break;
            case MmHg:
                format = "%.1f %s";
                break;
            case Hectopascals:
            case Millibars:
            default:
                format = "%.0f %s";
                break;
        }

        return String.format(format, pressure, pressureUnitsString);
    }

    /**
     * Converts a pressure in the given unit to Pascals
     * 
     * @param pressure
     * @param units The unit of the given pressure
     * @return A pressure value in Pascals
     */
    public static float toPascals(float pressure, Pressure units) {
        float valuePascals;
        // Direction opposite to toPressure: input is in the given unit, and output is pascals, not
        // kilopascals. MmHg goes through inches first, then through the inHg conversion.
        switch (units) {
            case InHg:
                valuePascals = Convert.inHgToPa(pressure);
                break;
            case MmHg:
                valuePascals = Convert.inHgToPa(Convert.mmToIn(pressure));
                break;
            case Hectopascals:
                valuePascals = Convert.hPaToPa(pressure);
                break;
            // Millibars and hectopascals use the same conversion, since one millibar equals one
            // hectopascal.
            case Millibars:
            default:
                valuePascals = Convert.hPaToPa(pressure);
                break;
        }

        return valuePascals;
    }

    /**
     * Area units. The unit to display is chosen from the value (see
     * getSmartAreaUnit) rather than from a user setting.
     */
    public static enum Area {
        SquareFeet, SquareYards, SquareMeters, Acres, Hectare, SquareKilometers, SquareMiles;
        /**
         * An unknown ordinal falls back to SquareMeters.
         */
        public static Area from(int ordinal) {
            for (Area a : Area.values()) {
                if (a.ordinal() == ordinal) {
                    return a;
                }
            }

            return SquareMeters;
        }
    }

    /**
     * Converts a value in square meters to some other unit
     * 
     * @param value Area in square meters to be converted
     * @param areaSetting Selected area unit
     * @param context
     * @return A value in the selected unit
     */
    public static double toArea(double value, Area areaSetting, Context context) {
        // Input in square meters. SquareMeters has no case, so it returns the input unchanged, as
        // does a null-free unmatched constant.
        double valueUnit = value;

        switch (areaSetting) {

            case SquareFeet:
                valueUnit = Convert.squareMetersToSquareFeet(value);
                break;
            case SquareYards:
                valueUnit = Convert.squareMetersToSquareYard(value);
                break;
            case Acres:
                valueUnit = Convert.squareMetersToAcres(value);
                break;
            case SquareMiles:
                valueUnit = Convert.squareMetersToSquareMiles(value);
                break;
            case SquareKilometers:
                valueUnit = Convert.squareMetersToSquareKm(value);
                break;
            case Hectare:
                valueUnit = Convert.squareMetersToHectare(value);
                break;

        }

        return valueUnit;
    }

    /**
     * Takes the area unit passed in and returns the corresponding string from
     * the Resources
     * 
     * @return A short form of a given area unit
     */
    public static String getAreaUnitStringAbbrev(Area areaSetting,
            Context context) {

        // Square meters is the base case
        int RESOURCE_ID = R.string.unit_area_abbrev_m2;
        // Each Area constant has its own abbreviation resource. The square-meter resource is only
        // the starting value.
        switch (areaSetting) {
            case SquareFeet:
                RESOURCE_ID = R.string.unit_area_abbrev_ft2;
                break;
            case SquareYards:
                RESOURCE_ID = R.string.unit_area_abbrev_yards2;
                break;
            case SquareMeters:
                RESOURCE_ID = R.string.unit_area_abbrev_m2;
                break;
            case Acres:
                RESOURCE_ID = R.string.unit_area_abbrev_acres;
                break;
            case Hectare:
                RESOURCE_ID = R.string.unit_area_abbrev_hectare;
                break;
            case SquareKilometers:
                RESOURCE_ID = R.string.unit_area_abbrev_km2;
                break;
            case SquareMiles:
                RESOURCE_ID = R.string.unit_area_abbrev_mi2;
                break;
        }

        return context.getString(RESOURCE_ID);
    }

    /**
     * Returns a string with the formatted value in the most appropriate area
     * units. Uses the value to determine the units rather than the users space
     * unit setting.
     * 
     * @param context
     * @param value The area measured in meters^2.
     * @return A string with the formatted area measure, without units
     */
    public static String toAreaString(Context context, float value) {
        // The float is widened to double. The unit comes from the value's size and the distance
        // setting, but only the number is returned, with two decimals and no unit text.
        Area areaSetting = getSmartAreaUnit(value, context);
        return String.format("%.2f", toArea(value, areaSetting, context));
    }

    /**
     * Converts an area value in meters^2 into the given area unit.
     * 
     * @param context
     * @param value The area value in meters^2.
     * @param areaSetting The area unit to return the value in
     * @return A string of the value converted to the given unit
     */
    public static String toAreaString(Context context, float value,
            Area areaSetting) {
        // The caller chooses the unit here. The value still prints with two decimals and no unit
        // text.
        return String.format("%.2f", toArea(value, areaSetting, context));
    }

    /**
     * Converts an area value in meters^2 into the correct units based on the
     * value passed in. Uses the correct abbreviation according to the units
     * @param context
     * @param value The area value in meters^2.
     * @return A string of the converted value to the most appropriate unit
     */
    public static String toAreaStringAbbrev(Context context, double value) {
        // Picks the unit by magnitude, then prints the value with four decimals followed by that
        // unit's abbreviation.
        Area areaUnit = getSmartAreaUnit(value, context);
        String areaUnitString = getAreaUnitStringAbbrev(areaUnit, context);
        double valueUnit = toArea(value, areaUnit, context);
        return String.format("%.4f %s", valueUnit, areaUnitString);
    }

    /**
     * Look at the area to determine which unit to display it in
     * @param value Area in meters^2
     * @param context
     * @return The smartest unit to represent the value
     */
    public static Area getSmartAreaUnit(double value, Context context) {

        Area areaUnit = Area.SquareMeters;
        Distance distanceUnit = Distance.Setting.get(context);

        // Statute, Yards and NauticalImperial use square miles, acres and square feet. Metric,
        // NauticalMetric and anything else fall to default and use square kilometers, hectares and
        // square meters. For example, 50000 m² becomes Hectare under Metric and Acres under
        // Statute, while 2000 m² becomes SquareMeters or SquareFeet.
        switch (distanceUnit) {
            case Statute:
            case Yards:
            case NauticalImperial:
                if (value > SQUARED_MILES_TO_SQUARED_METERS_THRESHOLD) {
                    areaUnit = Area.SquareMiles;
                } else if (value > ACRES_TO_SQUARED_METERS_THRESHOLD) {
                    areaUnit = Area.Acres;
                } else {
                    areaUnit = Area.SquareFeet;
                }
                break;
            case Metric:
            default:
                if (value > SQUARED_KILOMETERS_TO_SQUARED_METERS_THRESHOLD) {
                    areaUnit = Area.SquareKilometers;
                } else if (value > HECTARES_TO_SQUARED_METERS_THRESHOLD) {
                    areaUnit = Area.Hectare;
                } else {
                    areaUnit = Area.SquareMeters;
                }
                break;
        }
        return areaUnit;
    }
}
