/*
 * Checks every profile defaults XML against the settings code by reflection. One pass builds a map
 * from each stored profile setting's key to the value class its getter-setter reads. It looks at
 * the static fields of each settings area class and of the classes declared directly inside it,
 * and it expands the route list settings into one key per RouteActivity. A second pass loads each
 * defaults XML through SharedPreferencesDefaults and requires each key to hold a value of exactly
 * that class.
 */
package com.garmin.android.apps.outdoor.settings;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.map.MapSettings;
import com.garmin.android.apps.outdoor.proximity.ProximityAlarmSettings;
import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager.ListSetting;
import com.garmin.android.apps.outdoor.settings.SettingsManager.Setting;
import com.garmin.android.apps.outdoor.settings.SettingsManager.SettingType;
import com.garmin.android.apps.outdoor.tracks.TrackSettings;

/** The basis defaults, which a profile switch tells the engine before the new profile's own values. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDefaultsTest {

    /** Profile settings that nothing stores, so that none is ever to be told again. */
    private static final List<String> NEVER_STORED = Arrays.asList("marine_deep_water_alarm",
            "marine_deep_water_alarm_depth", "marine_shallow_water_alarm", "marine_shallow_water_alarm_depth",
            "map_vehicle");

    /**
     * For every key, a missing default reads as null against the expected class and fails, so
     * every basis has to name every key.
     */
    @Test
    public void everyBasisNamesEveryStoredProfileSettingInTheTypeItsSettingReads() throws Exception {
        Map<Class<?>, Class<?>> reads = new HashMap<Class<?>, Class<?>>();
        // Enum settings are stored as their integers, and double settings as strings.
        reads.put(SettingsManager.IntGetterSetter.class, Integer.class);
        reads.put(SettingsManager.EnumGetterSetter.class, Integer.class);
        reads.put(SettingsManager.BooleanGetterSetter.class, Boolean.class);
        reads.put(SettingsManager.FloatGetterSetter.class, Float.class);
        reads.put(SettingsManager.LongGetterSetter.class, Long.class);
        reads.put(SettingsManager.DoubleGetterSetter.class, String.class);
        reads.put(SettingsManager.StringGetterSetter.class, String.class);

        Map<String, Class<?>> keys = new HashMap<String, Class<?>>();
        for (Class<?> area : new Class<?>[] { UnitSettings.class, HeadingSettings.class, AltimeterSettings.class,
                MarineSettings.class, RouteSettings.class, NuviDashboardSettings.class, WeatherSettings.class,
                GeocacheSettings.class, CoordinateSettings.class, MapSettings.class, TrackSettings.class,
                ProximityAlarmSettings.class, SatelliteSettings.class }) {
            // getDeclaredClasses returns only the classes declared directly inside the area; the
            // area itself is added so that its own fields are scanned too.
            List<Class<?>> classes = new ArrayList<Class<?>>(Arrays.asList(area.getDeclaredClasses()));
            classes.add(area);
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    // Instance fields have no value to read through get(null), so only statics are
                    // scanned.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // Setting fields may be private, so access is forced before reading.
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Setting && ((Setting<?>) value).mType == SettingType.PROFILE) {
                        Setting<?> setting = (Setting<?>) value;
                        // A getter-setter class missing from the map gives null here, so that key
                        // passes only when it is absent from a basis.
                        keys.put(setting.mKey, reads.get(setting.mSettingGetterSetter.getClass()));
                    } else if (value instanceof ListSetting && value.getClass().getEnclosingClass() == RouteSettings.class) {
                        // The route lists hold one entry a RouteActivity (a widget's plot type list, one a widget id,
                        // has no fixed entries).
                        ListSetting<?> list = (ListSetting<?>) value;
                        for (RouteActivity activity : RouteActivity.values()) {
                            // Each entry key is the list's key, then "##", then the
                            // RouteActivity's ordinal, so reordering RouteActivity changes every
                            // key.
                            keys.put(list.mKey + "##" + activity.ordinal(), reads.get(list.mSettingGetterSetter.getClass()));
                        }
                    }
                }
            }
        }
        // These keys are dropped before any basis is checked.
        keys.keySet().removeAll(NEVER_STORED);

        for (int xml : new int[] { R.xml.recreation_defaults, R.xml.geocaching_defaults, R.xml.automotive_defaults,
                R.xml.marine_defaults, R.xml.fitness_defaults, R.xml.camera_defaults, R.xml.classic_defaults,
                R.xml.motorcycle_defaults }) {
            Map<String, ?> defaults = new SharedPreferencesDefaults(RuntimeEnvironment.getApplication(), xml).getAll();
            for (Map.Entry<String, Class<?>> key : keys.entrySet()) {
                Object value = defaults.get(key.getKey());
                // The key is the failure message, so a failure names the offending setting; the
                // check is on the exact class, so a Long stored where an Integer is read fails.
                assertEquals(key.getKey(), key.getValue(), value == null ? null : value.getClass());
            }
        }
    }
}
