/*
 * Declares stored, SYSTEM-scoped state for external sensors. HRM, Tempe and cadence each get a
 * search flag and a device id, and Chirp gets a larger record of device details, counters, battery
 * readings, a position and text fields. All defaults are zero, false or an empty string. The file
 * also provides LongSetting and its LongGetterSetter, which store long values through
 * SharedPreferences, for the Chirp fields declared as LongSetting.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmin.android.apps.outdoor.R;

public class AntSensorSettings extends SettingsManager {
    public static final BooleanSetting HRMSearchSetting = new BooleanSetting(SettingType.SYSTEM, "hrm_search", false);
    /**
     * Each sensor pairs a search flag with a device id; the flag defaults to false and the id to 0
     * until one is written.
     */
    public static final IntSetting HRMDeviceIdSetting = new IntSetting(SettingType.SYSTEM, "hrm_device_id", 0);

    public static final BooleanSetting TempeSearchSetting = new BooleanSetting(SettingType.SYSTEM, "tempe_search", false);
    public static final IntSetting TempeDeviceIdSetting = new IntSetting(SettingType.SYSTEM, "tempe_device_id", 0);

    public static final BooleanSetting CadenceSearchSetting = new BooleanSetting(SettingType.SYSTEM, "cadence_search", false);
    public static final IntSetting CadenceDeviceIdSetting = new IntSetting(SettingType.SYSTEM, "cadence_device_id", 0);

    public static final BooleanSetting ChirpSearchSetting = new BooleanSetting(SettingType.SYSTEM, "chirp_search", false);
    public static final IntSetting ChirpDeviceIdSetting = new IntSetting(SettingType.SYSTEM, "chirp_device_id", 0);
    public static final IntSetting ChirpHardwareRevisionSetting = new IntSetting(SettingType.SYSTEM, "chirp_hardware_revision", 0);
    public static final IntSetting ChirpManufacturerIdSetting = new IntSetting(SettingType.SYSTEM, "chirp_manufacturer_id", 0);
    public static final IntSetting ChirpModelNumberSetting = new IntSetting(SettingType.SYSTEM, "chirp_model_number", 0);
    public static final IntSetting ChirpSoftwareRevisionSetting = new IntSetting(SettingType.SYSTEM, "chirp_software_revision", 0);
    public static final IntSetting ChirpCumulativeOpTimeResolutionSetting = new IntSetting(SettingType.SYSTEM, "chirp_cumulative_op_time_resolution", 0);
    public static final LongSetting ChirpCumulativeOpTimeSetting = new LongSetting(SettingType.SYSTEM, "chirp_cumulative_op_time", 0L);
    public static final LongSetting ChirpSerialNumberSetting = new LongSetting(SettingType.SYSTEM, "chirp_serial_number", 0L);
    public static final IntSetting ChirpBatteryStatus = new IntSetting(SettingType.SYSTEM, "chirp_battery_status", 0);
    public static final DoubleSetting ChirpBatteryVoltage = new DoubleSetting(SettingType.SYSTEM, "chirp_battery_voltage", 0.0);
    public static final IntSetting ChirpNumOfVisitsSetting = new IntSetting(SettingType.SYSTEM, "chirp_num_visits", 0);
    public static final LongSetting ChirpPinSetting = new LongSetting(SettingType.SYSTEM, "chirp_pin", 0L);
    public static final LongSetting ChirpLastVisitTimeStamp = new LongSetting(SettingType.SYSTEM, "chirp_last_visit_timestamp", 0L);
    public static final StringSetting ChirpHintSetting = new StringSetting(SettingType.SYSTEM, "chirp_hint_string", "");
    public static final DoubleSetting ChirpLatitude = new DoubleSetting(SettingType.SYSTEM, "chirp_latitdue", 0.0);
    public static final DoubleSetting ChirpLongitude = new DoubleSetting(SettingType.SYSTEM, "chirp_longitude", 0.0);
    /**
     * When the stored name is empty or only whitespace, as the default is, get falls back to the
     * localized chirp_device_noname string, so callers never receive a blank identification.
     */
    public static final StringSetting ChirpIdentificationSetting = new StringSetting(SettingType.SYSTEM, "chirp_identification_string", "") {
        @Override
        public String get(Context context) {
            String ret = super.get(context);
            if (ret.trim().isEmpty()) {
                ret = context.getResources().getString(R.string.chirp_device_noname);
            }

            return ret;
        }
    };


    /**
     * Builds a long-valued setting the same way as the other setting types. The first constructor
     * wraps a fixed default in Default, the second accepts any AbstractDefault, and both store
     * through LongGetterSetter.
     */
    public static class LongSetting extends Setting<Long> {
        public LongSetting(SettingType type, String key, Long defValue) {
            super(type, key, new Default<Long>(defValue), new LongGetterSetter());
        }

        public LongSetting(SettingType type, String key, AbstractDefault<Long> def) {
            super(type, key, def, new LongGetterSetter());
        }
    }

    protected static class LongGetterSetter extends SettingGetterSetter<Long> {
        @Override
        public Long get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, Long defValue) {
            // The lookup is layered: a stored preference wins, otherwise the defaults source's
            // value for the key, otherwise defValue. The inner defaults lookup is evaluated on
            // every call, even when a stored value exists.
            return prefs.getLong(key, defaults.getLong(key, defValue));
        }

        @Override
        public void set(SharedPreferences prefs, String key, Long value) {
            // commit writes synchronously before it returns. Because of the longValue() unboxing,
            // a null value throws NullPointerException and nothing is stored.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value.longValue());
            editor.commit();
        }
    }

}
