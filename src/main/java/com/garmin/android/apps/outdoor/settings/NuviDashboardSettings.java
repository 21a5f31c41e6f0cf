package com.garmin.android.apps.outdoor.settings;

import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

/**
 * These settings are profile-scoped, so each profile keeps its own values. Panel settings store
 * PanelType.getValue(), not an ordinal.
 */
public class NuviDashboardSettings extends SettingsManager {
    /**
     * Setting to enable/disable speed warning alarm
     */
    public static final BooleanSetting NuviDashboardSpeedWarningSetting =
        new BooleanSetting(SettingType.PROFILE, "nuvi_dash_speed_warning", true);

    /**
     * Setting to get/set currently configured nav app panel
     */
    public static final IntSetting NuviDashBoardNavPanelSetting =
            new IntSetting(SettingType.PROFILE, "nuvi_dash_nav_panel",
                    PanelCell.PanelType.ETA_AT_DEST.getValue());

    /**
     * Setting to get/set currently configured non-nav app panel
     */
    public static final IntSetting NuviDashBoardNonNavPanelSetting =
            new IntSetting(SettingType.PROFILE, "nuvi_dash_non_nav_panel",
                    PanelCell.PanelType.TIME_OF_DAY.getValue());
}
