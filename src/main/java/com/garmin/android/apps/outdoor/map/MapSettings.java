/*
 * Declares the map settings as static typed descriptors, each pairing a storage scope, a
 * preference key and a default value. Profile-scoped entries cover layers, orientation, detail,
 * zoom, dashboards, guidance text and vehicle, while the geocache layer value is system-wide.
 * MapFragment reads LayerSetting and Detail when it builds its map.
 */
package com.garmin.android.apps.outdoor.map;

import com.garmin.android.apps.outdoor.settings.SettingsManager;

/**
 * Contains the map settings.
 */
public class MapSettings extends SettingsManager {

    private static final int MAP_LAYER_DEFAULTS = 255;

    private static final int GEOCACHE_MAP_LAYER_DEFAULTS = 13;

    private static final String VEHICLE_DEFAULT = "0:/Garmin/Vehicle/3D Arrow.srf";

    /**
     * Most of these are stored by profile.
     */
    public static final IntSetting LayerSetting = new IntSetting(SettingType.PROFILE, "map_layer", MAP_LAYER_DEFAULTS); //$NON-NLS-1$
    /**
     * Stored at system scope rather than per profile, unlike the other layer value.
     */
    public static final IntSetting GeocacheLayerSetting = new IntSetting(SettingType.SYSTEM, "geocache_map_layer", GEOCACHE_MAP_LAYER_DEFAULTS); //$NON-NLS-1$
    /**
     * Default 0 matches the orientation MapFragment uses unless a subclass overrides it.
     */
    public static final IntSetting Orientation = new IntSetting(SettingType.PROFILE, "map_orientation_pref", 0); //$NON-NLS-1$
    public static final IntSetting Detail = new IntSetting(SettingType.PROFILE, "map_detail_pref", 0); //$NON-NLS-1$

    public static final BooleanSetting AutoZoom = new BooleanSetting(SettingType.PROFILE, "map_auto_zoom", true); //$NON-NLS-1$
    public static final BooleanSetting ShowZoomButton = new BooleanSetting(SettingType.PROFILE, "map_show_zoom_button", true); //$NON-NLS-1$

    public static final BooleanSetting DashboardVisible = new BooleanSetting(SettingType.PROFILE, "map_show_dashboard", true); //$NON-NLS-1$
    /**
     * Both dashboards default to NONE, whether or not navigation is active.
     */
    public static final EnumSetting<DashboardType> DashboardNotNavigating = new EnumSetting<DashboardType>(SettingType.PROFILE, "map_non_nav_dashboard", DashboardType.NONE); //$NON-NLS-1$
    public static final EnumSetting<DashboardType> DashboardNavigating = new EnumSetting<DashboardType>(SettingType.PROFILE, "map_nav_dashboard", DashboardType.NONE); //$NON-NLS-1$

    public static final EnumSetting<GuidanceTextOptions> GuidanceText = new EnumSetting<GuidanceTextOptions>(SettingType.PROFILE, "map_guidance_text", GuidanceTextOptions.NEVER); //$NON-NLS-1$
    public static final StringSetting VehicleSetting = new StringSetting(SettingType.PROFILE, "map_vehicle", VEHICLE_DEFAULT); //$NON-NLS-1$

}
