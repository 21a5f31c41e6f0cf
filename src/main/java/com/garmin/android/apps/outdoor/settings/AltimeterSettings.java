/*
 * Defines the stored altimeter preferences: the current plot type, the axis scales for the
 * elevation and pressure plots, pressure trending and barometer modes, auto-calibration and the
 * two data fields. Each value is a static setting object with a string key, is read and written
 * through a Context, and is a PROFILE setting. The scale settings share one pattern. They store
 * negative infinity to mean "never set", and their get turns that value into one entry of a
 * snap-value table chosen by the unit in effect at read time. So an unset scale follows the
 * current units until a real value is stored.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.Context;

import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

public class AltimeterSettings extends SettingsManager {
    /**
     * The order of the constants matters: the settings fragment turns a list choice into
     * values()[index] and shows the current value as ordinal(), so inserting or reordering
     * constants changes which plot a list entry maps to.
     */
    public enum PlotType {
        ELEVATION_TIME,
        ELEVATION_DISTANCE,
        BAROMETRIC_PRESSURE,
        AMBIENT_PRESSURE;

        public static final EnumSetting<PlotType> Setting = new EnumSetting<PlotType>(SettingType.PROFILE, "current_plot_type", ELEVATION_DISTANCE);
    }

    /**
     * Holds the snap tables for the elevation plot. Every table has eleven ascending steps, and an
     * unset scale resolves to the step at DEFAULT_INDEX.
     */
    public static class ElevationPlot {
        /**
         * This index must stay below the length of every table it is used with. With 2, an unset
         * time scale resolves to SnapValuesTime[2] = 900000.0, the 15-minute step.
         */
        public static final int DEFAULT_INDEX = 2;

        /**
         * Holds one distance table per distance unit; DistanceScaleSetting picks the one that
         * matches UnitSettings.Distance.
         */
        public static final Double[] SnapValuesNauticalImperial = new Double[]
                { 91.44, 121.92, 222.24, 463.0, 926.0, 1852.0, 3704.0, 7408.0, 14816.0, 29632.0, 59264.0 };
        public static final Double[] SnapValuesNauticalMetric = new Double[]
                { 100.0, 150.0, 222.24, 463.0, 926.0, 1852.0, 3704.0, 7408.0, 14816.0, 29632.0, 59264.0 };
        public static final Double[] SnapValuesStatute = new Double[]
                { 91.44, 402.336, 804.672, 1609.344, 2414.016, 4828.032, 6437.376, 8046.72, 16093.44, 24140.16, 40233.6 };
        public static final Double[] SnapValuesMetric = new Double[]
                { 100.0, 250.0, 500.0, 1000.0, 1500.0, 3000.0, 4000.0, 5000.0, 10000.0, 15000.0, 25000.0 };
        public static final Double[] SnapValuesYards = new Double[]
                { 91.44, 228.6, 457.2, 914.3, 2414.016, 4828.032, 6437.376, 8046.72, 16093.44, 24140.16, 40233.6 };
        /**
         * The steps are in milliseconds, as the labels confirm: 300000 ms is 5 min.
         */
        public static final Double[] SnapValuesTime = new Double[]
                { 300000.0, // 5min
                  600000.0, // 10min
                  900000.0, // 15min
                 1800000.0, // 30min
                 3600000.0, // 1hr
                 7200000.0, // 2hr
                10800000.0, // 3hr
                14400000.0, // 4hr
                21600000.0, // 6hr
                32400000.0, // 9hr
                43200000.0  // 12hr
        };

        /**
         * Worked example: with Metric units and nothing stored, get returns SnapValuesMetric[2] =
         * 500.0. A stored value is returned as is. If the unit matches no case, the
         * negative-infinity marker is returned unchanged.
         */
        public static final DoubleSetting DistanceScaleSetting = new DoubleSetting(SettingType.PROFILE, "elevationplot_scale_distance2", Double.NEGATIVE_INFINITY) {
            @Override
            public Double get(Context context) {
                Double ret = super.get(context);
                // ret is unboxed here, so this is a numeric comparison with the marker and not an
                // identity check.
                if (ret == Double.NEGATIVE_INFINITY) {
                    switch (UnitSettings.Distance.Setting.get(context)) {
                        case NauticalImperial:
                            ret = SnapValuesNauticalImperial[DEFAULT_INDEX];
                            break;
                        case NauticalMetric:
                            ret = SnapValuesNauticalMetric[DEFAULT_INDEX];
                            break;
                        case Statute:
                            ret = SnapValuesStatute[DEFAULT_INDEX];
                            break;
                        case Metric:
                            ret = SnapValuesMetric[DEFAULT_INDEX];
                            break;
                        case Yards:
                            ret = SnapValuesYards[DEFAULT_INDEX];
                            break;
                    }
                }
                return ret;
            }
        };

        /**
         * There is no unit switch here, so an unset time scale always becomes 900000.0.
         */
        public static final DoubleSetting TimeScaleSetting = new DoubleSetting(SettingType.PROFILE, "elevationplot_scale_time2", Double.NEGATIVE_INFINITY) {
            @Override
            public Double get(Context context) {
                Double ret = super.get(context);
                if (ret == Double.NEGATIVE_INFINITY) {
                    ret = SnapValuesTime[DEFAULT_INDEX];
                }
                return ret;
            }
        };

        /**
         * Worked example: with Meters units and nothing stored, the result is SnapValuesMeters[2]
         * = 60.0; with Feet it is SnapValuesFeet[2] = 36.576. Both tables are declared below this
         * field. That works because get reads them only when it is called, after static
         * initialisation has finished.
         */
        public static final DoubleSetting ElevationScaleSetting = new DoubleSetting(SettingType.PROFILE, "elevationplot_scale_elevation2", Double.NEGATIVE_INFINITY) {
            @Override
            public Double get(Context context) {
                Double ret = super.get(context);
                if (ret == Double.NEGATIVE_INFINITY) {
                    switch (UnitSettings.Elevation.Setting.get(context)) {
                        case Feet:
                            ret = SnapValuesFeet[DEFAULT_INDEX];
                            break;
                        case Meters:
                            ret = SnapValuesMeters[DEFAULT_INDEX];
                            break;
                    }
                }

                return ret;
            }
        };

        public static final Double[] SnapValuesFeet = new Double[]
                { 12.192, 24.384, 36.576, 60.96, 121.92, 182.88, 243.84, 365.759999, 487.679999, 609.599999, 731.519999 };
        public static final Double[] SnapValuesMeters = new Double[]
                { 20.0,  40.0,  60.0, 80.0, 120.0, 200.0, 280.0, 400.0, 600.0, 1000.0, 1200.0 };

    }

    /**
     * Each pressure-plot table has five steps, and DEFAULT_INDEX is 1, so an unset scale lands on
     * the second step. For example, the time scale becomes 5400000.0 ms, which is 1.5 h.
     */
    public static class PressurePlot {
        public static final int DEFAULT_INDEX = 1;

        public static final Double[] SnapValuesTime = new Double[]
                { 2700000.0, // 45min
                  5400000.0, // 1.5hr
                 10800000.0, // 3hr
                 21600000.0, // 6hr
                 43200000.0  // 12hr
        };
        /**
         * Holds one table per pressure unit; PressureScaleSetting selects the table that matches
         * SettingsManager.getPressureUnits.
         */
        public static final Double[] SnapValuesInchesHg = new Double[]
                { 6.772778, 13.545556, 27.091112, 54.182224, 108.364448 };
        public static final Double[] SnapValuesMillimetersHg = new Double[]
                { 26.664474, 53.328947, 66.661184, 93.325658, 133.322368 };
        public static final Double[] SnapValuesMillibars = new Double[]
                { 50.0, 150.0, 300.0, 600.0, 1000.0 };
        public static final Double[] SnapValuesHectopascals = new Double[]
                { 50.0, 150.0, 300.0, 600.0, 1000.0 };

        public static final DoubleSetting TimeScaleSetting = new DoubleSetting(SettingType.PROFILE, "pressureplot_scale_time2", Double.NEGATIVE_INFINITY) {
            @Override
            public Double get(Context context) {
                Double ret = super.get(context);
                if (ret == Double.NEGATIVE_INFINITY) {
                    ret = SnapValuesTime[DEFAULT_INDEX];
                }
                return ret;
            }
        };

        /**
         * Worked example: with Millibars units and nothing stored, get returns
         * SnapValuesMillibars[1] = 150.0; with InHg units it returns 13.545556.
         */
        public static final DoubleSetting PressureScaleSetting = new DoubleSetting(SettingType.PROFILE, "pressureplot_scale_pressure2", Double.NEGATIVE_INFINITY) {
            @Override
            public Double get(Context context) {
                Double ret = super.get(context);
                if (ret == Double.NEGATIVE_INFINITY) {
                    switch (SettingsManager.getPressureUnits(context)) {
                        case InHg:
                            ret = SnapValuesInchesHg[DEFAULT_INDEX];
                            break;
                        case MmHg:
                            ret = SnapValuesMillimetersHg[DEFAULT_INDEX];
                            break;
                        case Millibars:
                            ret = SnapValuesMillibars[DEFAULT_INDEX];
                            break;
                        case Hectopascals:
                            ret = SnapValuesHectopascals[DEFAULT_INDEX];
                            break;
                    }
                }
                return ret;
            }
        };
    }

    public enum PressureTrending {
        SAVE_WHEN_POWER_ON,
        SAVE_ALWAYS;

        public static final EnumSetting<PressureTrending> Setting = new EnumSetting<PressureTrending>(SettingType.PROFILE, "altimeter_pressure_trending", SAVE_WHEN_POWER_ON);
    }

    public enum BarometerMode {
        VARIABLE_ELEVATION,
        FIXED_ELEVATION;

        public static final EnumSetting<BarometerMode> Setting = new EnumSetting<BarometerMode>(SettingType.PROFILE, "barometer_mode", VARIABLE_ELEVATION);
    }

    /**
     * DataFieldOne and DataFieldTwo store these panel types as ordinals, so reordering the
     * PanelType constants changes which panel a stored or default int refers to.
     */
    public static final PanelCell.PanelType DEFAULT_PANEL_ONE = PanelCell.PanelType.ASCENT_TOTAL;
    public static final PanelCell.PanelType DEFAULT_PANEL_TWO = PanelCell.PanelType.ELEVATION;
    /**
     * Uses the same negative-infinity marker that the scale settings treat as "not yet set".
     */
    public static final Double DEFAULT_SCALE_VALUE = Double.NEGATIVE_INFINITY;

    public static final BooleanSetting AutoCalibration = new BooleanSetting(SettingType.PROFILE, "auto_calibration", true);
    public static final BooleanSetting DataFieldsLocked = new BooleanSetting(SettingType.PROFILE, "dat_fields_locked", false);
    public static final IntSetting DataFieldOne = new IntSetting(SettingType.PROFILE, "plot_datacell1", DEFAULT_PANEL_ONE.ordinal());
    public static final IntSetting DataFieldTwo = new IntSetting(SettingType.PROFILE, "plot_datacell2", DEFAULT_PANEL_TWO.ordinal());
    public static final EnumListSetting<PlotType> WidgetPlotTypes = new EnumListSetting<PlotType>(SettingType.PROFILE, PlotType.ELEVATION_DISTANCE);
}
