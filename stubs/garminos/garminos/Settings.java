/*
 * Part of the navigation engine stand-in (see Engine): what the app tells the engine of its settings, language and
 * marine alarms, kept as told. There is no marine chart data, so no chart notes, tides or currents.
 */
package garminos;

import java.util.HashMap;
import java.util.Map;

import com.garmin.android.gal.objs.MarineCurrentTable;
import com.garmin.android.gal.objs.MarineTideTable;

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

    String getChartNotes(byte[] mapId) {
        return null;
    }

    MarineTideTable getTideData(int station_id, int source, byte[] mapId, long date) {
        return null;
    }

    MarineCurrentTable getCurrentData(int station_id, int source, byte[] mapId, long date) {
        return null;
    }

    boolean doesMarineMapExist() {
        return false;
    }
}
