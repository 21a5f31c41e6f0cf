package com.garmin.android.apps.outdoor.settings;

/**
 * Weather screen settings. The pressure plot type is PROFILE-scoped, like the altimeter plot type.
 */
public class WeatherSettings extends SettingsManager {
    public enum PressurePlotType {
        BAROMETRIC_PRESSURE,
        AMBIENT_PRESSURE;

        public static final EnumSetting<PressurePlotType> Setting = new EnumSetting<PressurePlotType>(SettingType.PROFILE, "weather_pressure_plot_type", BAROMETRIC_PRESSURE);
    }
}
