/*
 * Part of the navigation engine stand-in (see Engine): what the app tells the engine of its settings, language and
 * marine alarms, kept as told; the angles the engine gives follow the north reference told. The marine charts, tides
 * and currents are Marine's.
 */
package garminos;

import java.util.HashMap;
import java.util.Map;

import android.hardware.GeomagneticField;
import android.location.Location;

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

    /**
     * A true angle against the north the app chose (heading_north_ref), 0 up to 360 degrees: true; magnetic, less the
     * declination at the current position and date; user, the magnetic angle plus the user offset
     * (heading_north_ref_user_offset); grid as true. INVALID stays.
     */
    float north(float degrees) {
        String reference = values.get("heading_north_ref");
        if (degrees == TripComputer.INVALID || !"1".equals(reference) && !"3".equals(reference)) {
            return degrees;
        }
        String offset = "3".equals(reference) ? values.get("heading_north_ref_user_offset") : null;
        float angle = degrees - declination() + (offset != null ? Float.parseFloat(offset) : 0);
        return (angle % 360 + 360) % 360;
    }

    /** The magnetic declination at the current position and date, east positive; 0 without a position. */
    static float declination() {
        Location here = Engine.get().position.getCurrentPosition();
        return here == null ? 0 : new GeomagneticField((float) here.getLatitude(), (float) here.getLongitude(),
                (float) here.getAltitude(), Clock.now()).getDeclination();
    }
}
