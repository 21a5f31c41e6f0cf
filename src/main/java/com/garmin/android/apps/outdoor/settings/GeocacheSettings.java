/*
 * Holds the geocache settings. The active geocache id and the display style are SYSTEM settings,
 * while the active filter string is PROFILE-scoped. The active id defaults to Integer.MAX_VALUE
 * when none is stored.
 */
package com.garmin.android.apps.outdoor.settings;

public class GeocacheSettings extends SettingsManager {
    public static final IntSetting ActiveGeocache = new IntSetting(SettingType.SYSTEM, "active_geocache", Integer.MAX_VALUE);
    public static final StringSetting ActiveFilter = new StringSetting(SettingType.PROFILE, "active_geocache_filter", "");
    
    public static enum DisplayStyle {
    	Auto,
    	Traditional,
    	OpenCaching;
    	
    	public static final EnumSetting<DisplayStyle> Setting =
    			new EnumSetting<DisplayStyle>(SettingType.SYSTEM, "geocache_display_style", Auto);
    }
}
