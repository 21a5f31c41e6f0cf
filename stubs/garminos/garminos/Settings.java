/*
 * Part of the navigation engine stand-in (see Engine): what the app tells the engine of its settings, language and
 * marine alarms, kept as told. The marine charts, tides and currents are Marine's.
 */
package garminos;

import java.util.HashMap;
import java.util.Map;

class Settings {

    /** The settings the app told, by key. */
    final Map<String, String> values = new HashMap<String, String>();
    String language;
    String locale;
    float anchorDragAlarm;
    float offCourseAlarm;
    String reportedRouteSetting;

    void notifySettingChange(String category, String pathAndSetting) {
        values.put(category, pathAndSetting);
    }

    void reportRouteSettingsChanged(String setting) {
        reportedRouteSetting = setting;
    }

    void setLocale(String localeStr, String preferredCountryString) {
        locale = localeStr;
    }

    boolean setLanguage(String filename) {
        language = filename;
        return true;
    }

    boolean setDefaultLanguage() {
        language = null;
        return true;
    }

    void setAnchorDragAlarm(float maxDistance, boolean enabled) {
        anchorDragAlarm = enabled ? maxDistance : 0;
    }

    void setOffCourseAlarm(float maxDeviation, boolean enabled) {
        offCourseAlarm = enabled ? maxDeviation : 0;
    }
}
