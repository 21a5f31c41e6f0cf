/*
 * Shows the altimeter settings screen and keeps it in step with AltimeterSettings. onCreate
 * inflates the preference XML, looks up each preference by its string-resource key, and registers
 * this fragment as the change or click listener. It then copies the stored values into the
 * widgets. Each change the user makes is written straight to the matching setting, and a change to
 * pressure trending also registers or cancels the PressureTrendService alarm. While the fragment
 * is resumed, a receiver listens for the active-profile-changed broadcast and re-reads every
 * value, because these settings are PROFILE-scoped.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;
import com.garmin.android.apps.outdoor.pressuretrend.PressureTrendService;

public class AltimeterSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final int VARIABLE_ELEVATION = 0;
    private static final int FIXED_ELEVATION = 1;

    private SwitchPreference mAutoCalibrationPref;
    private ValueListPreference mBarometerModePref;
    private ValueListPreference mPressureTrendingPref;
    private ValueListPreference mPlotTypePref;
    private Preference mCalibratePref;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populatePreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.altimeter_preferences);
        // These casts assume the XML declares these keys with these preference types. A missing
        // key gives null and a NullPointerException on the listener call; a different type throws
        // a ClassCastException.
        mAutoCalibrationPref = (SwitchPreference)findPreference(getString(R.string.key_altimeter_auto_calibration));
        mAutoCalibrationPref.setOnPreferenceChangeListener(this);

        mBarometerModePref = (ValueListPreference)findPreference(getString(R.string.key_barometer_mode));
        mBarometerModePref.setOnPreferenceChangeListener(this);
        mPressureTrendingPref = (ValueListPreference)findPreference(getString(R.string.key_pressure_trending));
        mPressureTrendingPref.setOnPreferenceChangeListener(this);
        mPlotTypePref = (ValueListPreference)findPreference(getString(R.string.key_plot_type));
        mPlotTypePref.setOnPreferenceChangeListener(this);

        mCalibratePref = findPreference(getString(R.string.key_calibrate_altimeter));
        mCalibratePref.setOnPreferenceClickListener(this);

        // Populating runs after all the lookups because populatePreferences dereferences every
        // preference field.
        populatePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause so the two calls stay
        // balanced. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // List preferences pass their value as a string holding an enum ordinal. For example, "1"
        // for the barometer mode becomes values()[1] = FIXED_ELEVATION. A non-numeric string
        // throws NumberFormatException, and an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        if (preference == mAutoCalibrationPref) {
            boolean boolValue = ((Boolean)newValue).booleanValue();
            AltimeterSettings.AutoCalibration.set(getActivity(), boolValue);
        } else if (preference == mBarometerModePref) {
            String stringValue = (String)newValue;
            AltimeterSettings.BarometerMode.Setting.set(getActivity(), AltimeterSettings.BarometerMode.values()[Integer.parseInt(stringValue)]);
        } else if (preference == mPressureTrendingPref) {
            String stringValue = (String)newValue;
            AltimeterSettings.PressureTrending.Setting.set(getActivity(), AltimeterSettings.PressureTrending.values()[Integer.parseInt(stringValue)]);
            // The value is read back after it is written. The background alarm is registered only
            // for SAVE_ALWAYS and unregistered for any other mode.
            if (AltimeterSettings.PressureTrending.Setting.get(getActivity()) == AltimeterSettings.PressureTrending.SAVE_ALWAYS) {
                PressureTrendService.registerAlarm(getActivity());
            } else {
                PressureTrendService.unregisterAlarm(getActivity());
            }
        } else if (preference == mPlotTypePref) {
            String stringValue = (String)newValue;
            AltimeterSettings.PlotType.Setting.set(getActivity(), AltimeterSettings.PlotType.values()[Integer.parseInt(stringValue)]);
        }

        // Returning true lets the preference accept and show the new value for every key,
        // including keys not matched above.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the calibrate entry is handled here; returning false for any other preference
        // leaves the click to the framework's default handling.
        boolean ret = false;
        if (preference == mCalibratePref) {
            AltimeterCalibrationDialogFragment calibrateFrag = new AltimeterCalibrationDialogFragment();
            calibrateFrag.show(getFragmentManager(), AltimeterCalibrationDialogFragment.TAG);
            ret = true;
        }

        return ret;
    }

    /**
     * Pushes the stored values into the widgets, turning each enum into its ordinal string. This
     * is the reverse of the mapping in onPreferenceChange, so the list entry values in the XML
     * must be ordinals in declaration order.
     */
    private void populatePreferences() {
        boolean autoCalibration = AltimeterSettings.AutoCalibration.get(getActivity());
        AltimeterSettings.BarometerMode barometerMode = AltimeterSettings.BarometerMode.Setting.get(getActivity());
        AltimeterSettings.PressureTrending pressureTrending = AltimeterSettings.PressureTrending.Setting.get(getActivity());
        AltimeterSettings.PlotType plotType = AltimeterSettings.PlotType.Setting.get(getActivity());

        mAutoCalibrationPref.setChecked(autoCalibration);
        mBarometerModePref.setValue(Integer.toString(barometerMode.ordinal()));
        mPressureTrendingPref.setValue(Integer.toString(pressureTrending.ordinal()));
        mPlotTypePref.setValue(Integer.toString(plotType.ordinal()));
    }
}
