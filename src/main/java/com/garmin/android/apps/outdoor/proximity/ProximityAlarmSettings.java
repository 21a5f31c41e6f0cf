/*
 * Declares the profile-scoped preferences behind proximity alarms: the unit used to show the
 * radius, switches for alarms, tones and vibration, and one tone URI string for each kind of
 * alert. Each setting is a static field read and written with get/set on a Context, so the alarm
 * manager, the dialog and the settings screens share values through SettingsManager storage rather
 * than through instances.
 */
package com.garmin.android.apps.outdoor.proximity;

import com.garmin.android.apps.outdoor.settings.SettingsManager;

public class ProximityAlarmSettings extends SettingsManager  {

    /**
     * Ordinals act as indexes: the settings fragment stores and looks up units by ordinal, and the
     * unit-choice dialog maps the tapped position through values(). Reordering these constants
     * changes which unit a stored or picked index selects.
     */
    public static enum RadiusUnits {
        MILES,
        YARDS,
        FEET,
        KILOMETERS,
        METERS,
        NAUTICAL
    }

    /**
     * Proximity radius display unit preference.
     */
    public static final EnumSetting<RadiusUnits> RadiusDisplayUnitSetting 
            = new EnumSetting<RadiusUnits>(
                    SettingType.PROFILE, 
                    "proximity_radius_display_unit",
                    RadiusUnits.MILES);

    public static final BooleanSetting EnableAlarmsSetting
            = new BooleanSetting(SettingType.PROFILE, 
                    "enable_prox_alarms",
                    true);
    
    public static final BooleanSetting EnableAlarmTonesSetting
            = new BooleanSetting(SettingType.PROFILE, 
                    "enable_prox_alarm_tones",
                    true);

    public static final BooleanSetting VibrateSetting
            = new BooleanSetting(SettingType.PROFILE, 
                    "vibrate_prox_triggered",
                    false);

    /**
     * An empty string means "no tone picked": the alarm code then plays the default notification
     * sound, and the settings screen shows that sound's title.
     */
    public static final StringSetting ApproachingAlarmToneSetting
            = new StringSetting(SettingType.PROFILE, 
                    "approaching_prox_tone",
                    "");

    public static final StringSetting LeavingAlarmToneSetting
            = new StringSetting(SettingType.PROFILE, 
                    "leaving_prox_tone",
                    "");

    public static final StringSetting ProximityAlarmToneSetting
            = new StringSetting(SettingType.PROFILE, 
                    "proximity_prox_tone",
                    "");

    public static final StringSetting UpcomingSpeedAlarmToneSetting
            = new StringSetting(SettingType.PROFILE, 
                    "upcoming_speed_prox_tone",
                    "");

}
