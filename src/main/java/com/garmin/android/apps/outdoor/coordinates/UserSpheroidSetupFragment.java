/*
 * Holds two text preferences for the user spheroid's dA and dF. An edit is parsed and stored
 * through CoordinateSettings, dA as a float and dF as a double, and then both fields are reloaded
 * from storage, so the text shown is the stored value in Java's string form.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garmin.android.apps.outdoor.R;

/**
 * Sets the user defined spheroid: the differences of the semi-major axis (dA, meters) and of the
 * flattening (dF) from WGS 84.
 */
public class UserSpheroidSetupFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
    /**
     * Stored as a float and shown with the meters abbreviation.
     */
    private EditTextPreference mDaPref;
    /**
     * Parsed and stored as a double, unlike dA, so more significant digits survive; shown without
     * a unit.
     */
    private EditTextPreference mDfPref;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_spheroid_preferences);

        mDaPref = (EditTextPreference) findPreference(getString(R.string.key_user_spheroid_da));
        mDaPref.setOnPreferenceChangeListener(this);
        mDfPref = (EditTextPreference) findPreference(getString(R.string.key_user_spheroid_df));
        mDfPref.setOnPreferenceChangeListener(this);

        populatePreferences();
    }

    /**
     * Stores the typed number; text that is not a number is refused.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        try
        {
            if (preference == mDaPref)
            {
                CoordinateSettings.UserSpheroidDa.set(getActivity(), Float.parseFloat((String) newValue));
            }
            else if (preference == mDfPref)
            {
                // A tiny value such as "0.0000001" is shown back in exponent form, "1.0E-7", by
                // Double.toString.
                CoordinateSettings.UserSpheroidDf.set(getActivity(), Double.parseDouble((String) newValue));
            }
        }
        catch (NumberFormatException e)
        {
            // Parsing throws before set is called, so the stored setting is untouched, and
            // returning false keeps the old text.
            return false;
        }
        populatePreferences();
        return true;
    }

    private void populatePreferences()
    {
        float da = CoordinateSettings.UserSpheroidDa.get(getActivity());
        double df = CoordinateSettings.UserSpheroidDf.get(getActivity());

        mDaPref.setText(Float.toString(da));
        mDaPref.setSummary(Float.toString(da) + getString(R.string.unit_distance_abbrev_meters));
        mDfPref.setText(Double.toString(df));
        mDfPref.setSummary(Double.toString(df));
    }
}
