/*
 * Declares the stored settings for track recording, each with its key and default. PROFILE
 * settings hold user choices, while the two SYSTEM longs hold running totals for the active track.
 * RecordMethod and ArchiveMode each carry their own setting, and the settings screen maps them to
 * list entries by ordinal. The float constants give the auto interval presets and the distance and
 * time defaults.
 */
package com.garmin.android.apps.outdoor.tracks;

import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.gal.objs.Track;

public class TrackSettings extends SettingsManager {
    // Setting Types
    
    public static final BooleanSetting ShowActiveTrackOnMapSetting = new BooleanSetting(SettingType.PROFILE, "active_track_show_on_map", true);
    public static final BooleanSetting RecordActiveTrackSetting = new BooleanSetting(SettingType.PROFILE, "active_track_record", true);
    public static final BooleanSetting AutoStartSetting = new BooleanSetting(SettingType.PROFILE, "track_auto_start", true);
    public static final BooleanSetting AutoPauseSetting = new BooleanSetting(SettingType.PROFILE, "track_auto_pause", false);
    /**
     * Stored as an ordinal, and the settings screen turns it back with TrackColor.values()[...],
     * so reordering TrackColor changes which color a stored value means.
     */
    public static final IntSetting ActiveTrackColorSetting = new IntSetting(SettingType.PROFILE, "active_track_color", Track.TrackColor.CYAN.ordinal());
    
    /**
     * The default 25.0 equals TRACK_RECORD_AUTO_INTERVAL_NORMAL. The distance default is in meters
     * and the time default in seconds, matching the two *_DEFAULT constants below.
     */
    public static final FloatSetting TrackRecordAutoIntervalSetting = new FloatSetting(SettingType.PROFILE, "track_auto_interval", 25.0f);
    public static final FloatSetting TrackRecordDistanceIntervalSetting = new FloatSetting(SettingType.PROFILE, "track_distance_interval", 100.0f);
    public static final FloatSetting TrackRecordTimeIntervalSetting = new FloatSetting(SettingType.PROFILE, "track_time_interval", 30.0f);
    
    /**
     * Both start at 0 and use SYSTEM rather than PROFILE type.
     */
    public static final LongSetting ActiveTrackTotalTime = new LongSetting(SettingType.SYSTEM, "active_track_total_time", 0l); 
    public static final LongSetting ActiveTrackPauseTime = new LongSetting(SettingType.SYSTEM, "active_track_pause_time", 0l); 
    
    /**
     * The settings screen writes and reads this as the ordinal in string form, so constant order
     * must match the list entry values: "0" is DISTANCE, "1" TIME and "2" AUTO.
     */
    public enum RecordMethod {
        TRACK_RECORD_METHOD_DISTANCE,
        TRACK_RECORD_METHOD_TIME,
        TRACK_RECORD_METHOD_AUTO;
        
        public static final EnumSetting<RecordMethod> Setting = new EnumSetting<RecordMethod>(
                SettingType.PROFILE, "track_record_method", TRACK_RECORD_METHOD_AUTO);
    }
    
    public enum ArchiveMode {
        TRACK_ARCHIVE_WHEN_FULL,
        TRACK_ARCHIVE_DAILY,
        TRACK_ARCHIVE_WEEKLY;
        
        public static final EnumSetting<ArchiveMode> Setting = new EnumSetting<ArchiveMode>(
                SettingType.PROFILE, "track_archive_mode", TRACK_ARCHIVE_WHEN_FULL);
    }
    
    /**
     * Preset auto intervals. The fragment stores whichever float string the list preference
     * delivers, so list entry values are expected to match these.
     */
    public static final float TRACK_RECORD_AUTO_INTERVAL_MOST_OFTEN = 7.5f;
    public static final float TRACK_RECORD_AUTO_INTERVAL_MORE_OFTEN = 15.0f;
    public static final float TRACK_RECORD_AUTO_INTERVAL_NORMAL = 25.0f;
    public static final float TRACK_RECORD_AUTO_INTERVAL_LESS_OFTEN = 35.0f;
    public static final float TRACK_RECORD_AUTO_INTERVAL_LEAST_OFTEN = 50.0f;
    public static final float TRACK_RECORD_DISTANCE_INTERVAL_DEFAULT = 100.f;
    public static final float TRACK_RECORD_TIME_INTERVAL_DEFAULT = 30.f;
}
