/*
 * Preference screen with two list preferences that choose the map dashboard shown while navigating
 * and while not navigating. Values are stored through MapSettings as dashboard types, not as the
 * preference strings. onResume converts each stored type to its string for the list, and
 * onPreferenceChange converts the chosen string back to a type and saves it.
 */
package com.garmin.android.apps.outdoor.map;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;

/**
 * This represents the fragment used to configure the default map custom dashboard.
 */
public class MapCustomDashboardSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    private ListPreference mNavigatingPref;
    private ListPreference mNotNavigatingPref;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.map_custom_dashboard_settings);
        // The casts require the XML resource to declare ListPreferences under these keys.
        mNavigatingPref =
                (ListPreference) findPreference(getString(R.string.key_map_nav_dashboard));
        mNavigatingPref.setOnPreferenceChangeListener(this);

        mNotNavigatingPref =
                (ListPreference) findPreference(getString(R.string.key_map_non_nav_dashboard));
        mNotNavigatingPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are refreshed from the stored settings on every resume, replacing whatever
        // value each list held itself.
        mNavigatingPref.setValue(SettingsManager.DashboardType.getStringFromType(getActivity(),
                        MapSettings.DashboardNavigating.get(getActivity())));
        mNotNavigatingPref.setValue(SettingsManager.DashboardType.getStringFromType(getActivity(),
                        MapSettings.DashboardNotNavigating.get(getActivity())));
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        String dashboard = (String) value;
        if (pref == mNavigatingPref) {
            MapSettings.DashboardNavigating
                    .set(getActivity(),
                         SettingsManager.DashboardType.getTypeFromString(getActivity(),
                                                                         dashboard));
            // The list's value is set here as well, and returning true lets the preference accept
            // the change.
            mNavigatingPref.setValue(dashboard);
        } else if (pref == mNotNavigatingPref) {
            MapSettings.DashboardNotNavigating
                    .set(getActivity(),
                         SettingsManager.DashboardType.getTypeFromString(getActivity(),
                                                                         dashboard));
            mNotNavigatingPref.setValue(dashboard);
        }

        // Returns true for every preference, including any that neither branch above matched.
        return true;
    }

}
