/*
 * The activity only hosts LoranSetupFragment. The fragment loads the preference screen, fills the
 * chain list from the LoranTdChain enum, and registers itself as change listener on all five
 * preferences. It then shows the stored values through populatePreferences. Each user change goes
 * through onPreferenceChange, which parses the value and writes it to CoordinateSettings;
 * returning true lets the preference keep the new value.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.LoranTdChain;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;

/**
 * Sets up the Loran TD position format: the chain (GRI), the two stations whose time differences
 * are shown and an offset for each.
 */
public class LoranSetupActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LoranSetupFragment();
    }

    public static class LoranSetupFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener {

        private ValueListPreference mChainPref;
        private ValueListPreference mStationOnePref;
        private ValueListPreference mStationTwoPref;
        private EditTextPreference mOffsetOnePref;
        private EditTextPreference mOffsetTwoPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen must be loaded before findPreference, or every lookup below finds
            // nothing.
            addPreferencesFromResource(R.xml.loran_preferences);

            mChainPref = (ValueListPreference) findPreference(getString(R.string.key_loran_chain));
            mStationOnePref = (ValueListPreference) findPreference(getString(R.string.key_loran_station_one));
            mStationTwoPref = (ValueListPreference) findPreference(getString(R.string.key_loran_station_two));
            mOffsetOnePref = (EditTextPreference) findPreference(getString(R.string.key_loran_offset_one));
            mOffsetTwoPref = (EditTextPreference) findPreference(getString(R.string.key_loran_offset_two));

            // The chains are listed as "GRI 5543" ..., their values the LoranTdChain ordinals.
            LoranTdChain[] chains = LoranTdChain.values();
            // Entries and values share one index, and each value is the ordinal as text, so the
            // third chain gets "2".
            String[] entries = new String[chains.length];
            String[] values = new String[chains.length];
            for (int i = 0; i < chains.length; i++) {
                entries[i] = chains[i].name().replace('_', ' ');
                values[i] = Integer.toString(i);
            }
            mChainPref.setEntries(entries);
            mChainPref.setEntryValues(values);

            // Setting values in code with setValue or setText does not call onPreferenceChange.
            // Populating after the listener is registered therefore writes nothing back to the
            // settings.
            Preference[] prefs = { mChainPref, mStationOnePref, mStationTwoPref, mOffsetOnePref, mOffsetTwoPref };
            for (Preference pref : prefs) {
                pref.setOnPreferenceChangeListener(this);
            }
            populatePreferences();
        }

        /**
         * Stores the choice; an offset that is not a number is refused.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Each branch parses the string into the setting's type: an int for the chain and the
            // stations, a float for the offsets.
            String value = (String) newValue;
            try {
                if (preference == mChainPref) {
                    // The stored ordinal is turned back into text by populatePreferences, so the
                    // list shows the same entry again.
                    CoordinateSettings.LoranTdChainIndex.set(getActivity(), Integer.parseInt(value));
                } else if (preference == mStationOnePref) {
                    CoordinateSettings.LoranTdStationOne.set(getActivity(), Integer.parseInt(value));
                } else if (preference == mStationTwoPref) {
                    CoordinateSettings.LoranTdStationTwo.set(getActivity(), Integer.parseInt(value));
                } else if (preference == mOffsetOnePref) {
                    // Parsing comes before set, so text such as "abc" throws before the setting
                    // changes. Text such as "-2.5" is stored as -2.5.
                    CoordinateSettings.LoranTdOffsetOne.set(getActivity(), Float.parseFloat(value));
                    // Only the offsets show their value as summary, matching what
                    // populatePreferences sets.
                    mOffsetOnePref.setSummary(value);
                } else if (preference == mOffsetTwoPref) {
                    CoordinateSettings.LoranTdOffsetTwo.set(getActivity(), Float.parseFloat(value));
                    mOffsetTwoPref.setSummary(value);
                }
            } catch (NumberFormatException e) {
                // Returning false refuses the change, so the preference keeps its old text and
                // summary.
                return false;
            }
            return true;
        }

        private void populatePreferences() {
            // The stored ints are written as the same strings the list values use, so a stored
            // chain index of 2 selects the entry whose value is "2".
            mChainPref.setValue(Integer.toString(CoordinateSettings.LoranTdChainIndex.get(getActivity())));
            mStationOnePref.setValue(Integer.toString(CoordinateSettings.LoranTdStationOne.get(getActivity())));
            mStationTwoPref.setValue(Integer.toString(CoordinateSettings.LoranTdStationTwo.get(getActivity())));

            // Float.toString gives "0.0" for zero, and that text is shown both in the edit box and
            // as the summary.
            String offsetOne = Float.toString(CoordinateSettings.LoranTdOffsetOne.get(getActivity()));
            mOffsetOnePref.setText(offsetOne);
            mOffsetOnePref.setSummary(offsetOne);
            String offsetTwo = Float.toString(CoordinateSettings.LoranTdOffsetTwo.get(getActivity()));
            mOffsetTwoPref.setText(offsetTwo);
            mOffsetTwoPref.setSummary(offsetTwo);
        }
    }
}
