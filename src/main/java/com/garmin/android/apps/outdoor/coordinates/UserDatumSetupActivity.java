/*
 * Hosts a preference screen of three text fields for the user datum shifts. Field i and SHIFTS[i]
 * are matched only by position, dx, dy and dz in both arrays. An accepted edit is parsed to a
 * float and stored through its FloatSetting, and then all three fields are rewritten from the
 * stored values, so the text shown is read back from storage.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager.FloatSetting;

/**
 * Sets the user defined datum: its shifts from WGS 84 along the X, Y and Z axes, in meters.
 */
public class UserDatumSetupActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new UserDatumSetupFragment();
    }

    public static class UserDatumSetupFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener {

        /**
         * Parallel to SHIFTS: index 0 is dx, 1 is dy, 2 is dz.
         */
        private EditTextPreference[] mShiftPrefs;
        private static final FloatSetting[] SHIFTS = { CoordinateSettings.UserDatumDx,
                CoordinateSettings.UserDatumDy, CoordinateSettings.UserDatumDz };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.user_datum_preferences);

            // Must stay in the same order as SHIFTS; a mismatch would store one axis's value in
            // another axis's setting.
            int[] keys = { R.string.key_user_datum_dx, R.string.key_user_datum_dy, R.string.key_user_datum_dz };
            mShiftPrefs = new EditTextPreference[keys.length];
            for (int i = 0; i < keys.length; i++) {
                mShiftPrefs[i] = (EditTextPreference) findPreference(getString(keys[i]));
                mShiftPrefs[i].setOnPreferenceChangeListener(this);
            }
            populatePreferences();
        }

        /**
         * Stores the typed number; text that is not a number is refused.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            for (int i = 0; i < mShiftPrefs.length; i++) {
                if (preference == mShiftPrefs[i]) {
                    try {
                        // newValue is the text typed into the field: "12.5" stores 12.5f, while
                        // "abc" throws before set is called, so the change is refused and the
                        // field keeps its old text.
                        SHIFTS[i].set(getActivity(), Float.parseFloat((String) newValue));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }
            // Rewrites the text from the stored float, so an entry such as "1e2" is shown back as
            // "100.0".
            populatePreferences();
            return true;
        }

        private void populatePreferences() {
            String meters = getString(R.string.unit_distance_abbrev_meters);
            for (int i = 0; i < mShiftPrefs.length; i++) {
                float shift = SHIFTS[i].get(getActivity());
                // Float.toString gives its own form, so 3 typed shows as "3.0"; the summary
                // appends the meters abbreviation with no space between.
                mShiftPrefs[i].setText(Float.toString(shift));
                mShiftPrefs[i].setSummary(Float.toString(shift) + meters);
            }
        }
    }
}
