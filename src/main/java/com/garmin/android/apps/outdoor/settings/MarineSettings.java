/*
 * Declares the marine chart and alarm preferences as static setting objects on a SettingsManager
 * subclass. Each enumerated choice carries its own EnumSetting in a static field named Setting,
 * while on/off switches and numeric thresholds are BooleanSetting and FloatSetting constants.
 * Every entry is built with SettingType.PROFILE, a key string and a starting value as the last
 * constructor argument. The alarms come in pairs, a BooleanSetting that enables the alarm and a
 * FloatSetting holding its threshold: anchor drag, off course, deep water and shallow water.
 */
package com.garmin.android.apps.outdoor.settings;

public class MarineSettings extends SettingsManager {

    public enum MarineSymbolSet {
        MARINE_SYMBOL_SET_NOAA,
        MARINE_SYMBOL_SET_INTL;
        /**
         * Created when the enum class initializes, so MarineSymbolSet.Setting is the single handle
         * for this choice; NOAA is its starting value.
         */
        public static final EnumSetting<MarineSymbolSet> Setting = new EnumSetting<MarineSymbolSet>(SettingType.PROFILE,
                                                                                                    "marine_symbol_set",
                                                                                                    MARINE_SYMBOL_SET_NOAA);
    }

    // depth shading
    public enum MarineSafetyShading {
        AUTO,
        MANUAL;

        public static final EnumSetting<MarineSafetyShading> Setting = new EnumSetting<MarineSafetyShading>(SettingType.PROFILE,
                                                                                                            "marine_safety_shading",
                                                                                                            AUTO);
    }

    public enum MarineLightSectorsMode {
        MARINE_LIGHT_SECTORS_ON,
        MARINE_LIGHT_SECTORS_AUTO,
        MARINE_LIGHT_SECTORS_OFF;

        /**
         * Light sectors start at AUTO, the middle of the three values, rather than OFF.
         */
        public static final EnumSetting<MarineLightSectorsMode> Setting = new EnumSetting<MarineLightSectorsMode>(SettingType.PROFILE,
                                                                                                                  "marine_light_sectors_mode",
                                                                                                                  MARINE_LIGHT_SECTORS_AUTO);
    }

    public enum MarineChartMode {
        MARINE_CHART_MODE_OFF,
        MARINE_CHART_MODE_NAUTICAL,
        MARINE_CHART_MODE_FISHING;

        /**
         * The chart mode starts at MARINE_CHART_MODE_OFF.
         */
        public static final EnumSetting<MarineChartMode> Setting = new EnumSetting<MarineChartMode>(SettingType.PROFILE,
                                                                                                    "marine_chart_mode",
                                                                                                    MARINE_CHART_MODE_OFF);
    }

    /**
     * Spot soundings start enabled, unlike the alarm switches below, which all start false.
     */
    public static final BooleanSetting MarineSpotSoundingsSetting = new BooleanSetting(SettingType.PROFILE,
                                                                                       "marine_spot_soundings", true);

    /**
     * The 4.6f is in meters, which its note equates to 15 ft; this is the same unit
     * MarineDistanceDialogFragment reports through its listener.
     */
    public static final FloatSetting MarineSafetyShadingDepth = new FloatSetting(SettingType.PROFILE,
                                                                                 "marine_safety_shading_depth", 4.6f); // 15ft

    public static final BooleanSetting MarineAnchorDragAlarmSetting = new BooleanSetting(SettingType.PROFILE,
                                                                                         "marine_anchor_drag_alarm",
                                                                                         false);
    /**
     * Starts at 0.0f, while every other threshold here starts at a nonzero value.
     */
    public static final FloatSetting MarineAnchorDragAlarmDist = new FloatSetting(
                                                                                   SettingType.PROFILE,
                                                                                   "marine_anchor_drag_alarm_depth",
                                                                                   0.0f);

    public static final BooleanSetting MarineOffCourseAlarmSetting = new BooleanSetting(SettingType.PROFILE,
                                                                                        "marine_off_course_alarm",
                                                                                        false);
    /**
     * The off-course threshold starts at 500.0f.
     */
    public static final FloatSetting MarineOffCourseAlarmDist = new FloatSetting(SettingType.PROFILE,
                                                                                 "marine_off_course_alarm_dist", 500.0f);

    public static final BooleanSetting MarineDeepWaterAlarmSetting = new BooleanSetting(SettingType.PROFILE,
                                                                                        "marine_deep_water_alarm",
                                                                                        false);
    /**
     * The deep-water threshold starts at 30.5f, above the shallow-water starting value of 6.0f set
     * below.
     */
    public static final FloatSetting MarineDeepWaterAlarmDepth = new FloatSetting(SettingType.PROFILE,
                                                                                  "marine_deep_water_alarm_depth", 30.5f);

    public static final BooleanSetting MarineShallowWaterAlarmSetting = new BooleanSetting(SettingType.PROFILE,
                                                                                           "marine_shallow_water_alarm",
                                                                                           false);
    public static final FloatSetting MarineShallowWaterAlarmDepth = new FloatSetting(SettingType.PROFILE,
                                                                                     "marine_shallow_water_alarm_depth",
                                                                                     6.0f);

}
