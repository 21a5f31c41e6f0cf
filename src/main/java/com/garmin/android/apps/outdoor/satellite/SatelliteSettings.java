package com.garmin.android.apps.outdoor.satellite;

import com.garmin.android.apps.outdoor.settings.SettingsManager;

/**
 * Manages {@linkplain SettingsManager user settings} for satellite display.
 */
public class SatelliteSettings extends SettingsManager {

    /**
     * Colors used to draw the satellites.
     */
    public static int[] SatelliteColor = {
            -16711728, -16755064, -256, -59111, -6133299, -10855846, -8134652, -7683781,
            -11480321, -30208, -17119, -7077760, -10092544, -15424876, -5963776, -16350697,
            -15425326, -2972811, -65281, -46592, -9228911, -3684608, -1683224, -7105645
    };

    /**
     * Setting for multi-colored satellite display.
     */
    public static final BooleanSetting SatelliteMultiColorSetting = new BooleanSetting(SettingType.SYSTEM,
            "satellite_multicolor", true);

    /**
     * Setting for the orientation of the satellite display
     */
    public static final BooleanSetting SatelliteNorthUpSetting = new BooleanSetting(SettingType.SYSTEM,
            "satellite_north_up", true);

    /**
     * Setting to show the satellite skyview on the dashboard screen
     */
    public static final BooleanSetting SatelliteDashboardShowSkyView = new BooleanSetting(SettingType.PROFILE,
            "sat_dash_show_skyview", true);

    /**
     * Setting to show the satellite skyview in a widget
     */
    public static final BooleanSetting SatelliteWidgetShowSkyView = new BooleanSetting(SettingType.PROFILE,
            "sat_widget_show_skyview", true);

    /**
     * Public and not final, so any class can replace this value.
     */
    public static Boolean SatelliteConnecting = new Boolean(true);

}
