package com.garmin.android.apps.outdoor.tracks;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.format.DateUtils;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.DistancePickerDialog;
import com.garmin.android.apps.outdoor.fragment.TimeIntervalPickerDialog;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.gal.objs.Track;

/**
 * All changes write straight into TrackSettings and then call populatePreferences, which rereads
 * every stored value into the widgets. The stored settings, not the preference widgets, are the
 * source of what is shown.
 */
public class TrackSettingsFragment extends PreferenceFragment
                                   implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
                                              DistancePickerDialog.DistancePickerListener, TimeIntervalPickerDialog.TimeIntervalPickerListener {
    private TrackColorPreference mColorPref;
    private ValueListPreference mAutoArchivePref;
    private ValueListPreference mAutoIntervalPref;
    private ValueListPreference mRecordMethodPref;
    private Preference mDistanceIntervalPref;
    private Preference mTimeIntervalPref;
    private SwitchPreference mRecordPref;
    private SwitchPreference mShowOnMapPref;
    private SwitchPreference mAutoStartPref;
    private SwitchPreference mAutoPausePref;
    /**
     * Registered only between onResume and onPause. It refreshes every preference from the
     * settings of the newly active profile.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populatePreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be inflated before findPreference. Each key must exist with the type cast
        // below, or the lookups fail with a null or a ClassCastException.
        addPreferencesFromResource(R.xml.track_preferences);

        mAutoArchivePref = (ValueListPreference)findPreference(getString(R.string.key_track_auto_archive));
        mAutoArchivePref.setOnPreferenceChangeListener(this);

        mAutoIntervalPref = (ValueListPreference)findPreference(getString(R.string.key_track_auto_interval));
        mAutoIntervalPref.setOnPreferenceChangeListener(this);

        mRecordMethodPref = (ValueListPreference)findPreference(getString(R.string.key_track_record_method));
        mRecordMethodPref.setOnPreferenceChangeListener(this);

        mColorPref = (TrackColorPreference)findPreference(getString(R.string.key_track_color));
        mColorPref.setOnPreferenceChangeListener(this);

        mDistanceIntervalPref = findPreference(getString(R.string.key_track_distance_interval));
        mDistanceIntervalPref.setOnPreferenceClickListener(this);

        mTimeIntervalPref = findPreference(getString(R.string.key_track_time_interval));
        mTimeIntervalPref.setOnPreferenceClickListener(this);

        mRecordPref = (SwitchPreference)findPreference(getString(R.string.key_track_record));
        mRecordPref.setOnPreferenceChangeListener(this);

        mShowOnMapPref = (SwitchPreference)findPreference(getString(R.string.key_track_show_on_map));
        mShowOnMapPref.setOnPreferenceChangeListener(this);

        mAutoStartPref = (SwitchPreference)findPreference(getString(R.string.key_track_autostart));
        mAutoStartPref.setOnPreferenceChangeListener(this);

        mAutoPausePref = (SwitchPreference)findPreference(getString(R.string.key_track_autopause));
        mAutoPausePref.setOnPreferenceChangeListener(this);

        // Also removes the two interval rows that do not match the stored record method before the
        // screen first appears.
        populatePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Most track settings are PROFILE type, so a profile switch can change every value shown
        // here.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // List values are ordinals as strings, so "1" selects values()[1],
        // TRACK_RECORD_METHOD_TIME. A non-numeric string throws NumberFormatException and an
        // out-of-range index throws ArrayIndexOutOfBoundsException.
        if (preference == mRecordMethodPref) {
            String stringValue = (String)newValue;
            TrackSettings.RecordMethod.Setting.set(getActivity(), TrackSettings.RecordMethod.values()[Integer.parseInt(stringValue)]);
        }
        else if (preference == mAutoArchivePref) {
            String stringValue = (String)newValue;
            TrackSettings.ArchiveMode.Setting.set(getActivity(), TrackSettings.ArchiveMode.values()[Integer.parseInt(stringValue)]);
        }
        else if (preference == mAutoIntervalPref) {
            String stringValue = (String)newValue;
            // The entry value is parsed as a float, e.g. "15.0" becomes 15.0f.
            TrackSettings.TrackRecordAutoIntervalSetting.set(getActivity(), Float.parseFloat(stringValue));
        }
        else if (preference == mRecordPref) {
            boolean recordTrack = (Boolean)newValue;
            TrackSettings.RecordActiveTrackSetting.set(getActivity(), recordTrack);
        }
        else if (preference == mShowOnMapPref) {
            boolean showOnMap = (Boolean)newValue;
            TrackSettings.ShowActiveTrackOnMapSetting.set(getActivity(), showOnMap);
        }
        else if (preference == mColorPref) {
            // TrackColorPreference delivers a TrackColor object, which is stored as its ordinal.
            Track.TrackColor trackColor = (Track.TrackColor)newValue;
            TrackSettings.ActiveTrackColorSetting.set(getActivity(), trackColor.ordinal());
        }
        else if (preference == mAutoStartPref) {
            boolean autoStart= (Boolean)newValue;
            TrackSettings.AutoStartSetting.set(getActivity(), autoStart);
        }
        else if (preference == mAutoPausePref) {
            boolean autoPause= (Boolean)newValue;
            TrackSettings.AutoPauseSetting.set(getActivity(), autoPause);
        }

        // Refreshing after every change swaps the visible interval row when the record method
        // changes, and enables or disables auto start and auto pause to follow the record switch.
        populatePreferences();

        // Returning true lets the widget accept the value too, although populatePreferences has
        // just set it from storage.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each dialog is seeded with the stored value under "initialValue". Its result comes back
        // through TrackSettingsActivity into onDistanceSelected or onTimeIntervalSelected, not
        // through this method. The return value is always false.
        if (preference == mDistanceIntervalPref) {
            DistancePickerDialog frag = new DistancePickerDialog();
            Bundle args = new Bundle();
            args.putFloat("initialValue", TrackSettings.TrackRecordDistanceIntervalSetting.get(getActivity()));
            frag.setArguments(args);
            frag.show(getFragmentManager(), "distance");
        }
        else if (preference == mTimeIntervalPref) {
            TimeIntervalPickerDialog frag = new TimeIntervalPickerDialog();
            Bundle args = new Bundle();
            args.putFloat("initialValue", TrackSettings.TrackRecordTimeIntervalSetting.get(getActivity()));
            frag.setArguments(args);
            frag.show(getFragmentManager(), "time");
        }

        return false;
    }

    private void populatePreferences() {
        Context context = getActivity();

        // The inverse of the parsing in onPreferenceChange: an ordinal written as a string, e.g.
        // AUTO becomes "2".
        mRecordMethodPref.setValue(Integer.toString(TrackSettings.RecordMethod.Setting.get(context).ordinal()));
        mAutoArchivePref.setValue(Integer.toString(TrackSettings.ArchiveMode.Setting.get(context).ordinal()));

        String summary;
        PreferenceScreen prefs = getPreferenceScreen();
        // Exactly one of the three interval rows stays on the screen, the one for the stored
        // method. The other two are removed each time, so the fields keep the removed preferences
        // for re-adding later.
        switch (TrackSettings.RecordMethod.Setting.get(context)) {
        case TRACK_RECORD_METHOD_DISTANCE:
            // Converts the stored meters into the user's distance units for the summary.
            summary = UnitSettings.toDistanceStringWithUnitStyle(context,
                    TrackSettings.TrackRecordDistanceIntervalSetting.get(context),
                    UnitSettings.UnitStyle.NormalUnits);

            mDistanceIntervalPref.setSummary(summary);

            prefs.addPreference(mDistanceIntervalPref);
            prefs.removePreference(mAutoIntervalPref);
            prefs.removePreference(mTimeIntervalPref);

            break;

        case TRACK_RECORD_METHOD_TIME:
            float seconds = TrackSettings.TrackRecordTimeIntervalSetting.get(context);
            // Seconds are truncated to a long and formatted as elapsed time: 30.0 gives "00:30"
            // and 90.5 gives "01:30".
            summary = DateUtils.formatElapsedTime((long)seconds);

            mTimeIntervalPref.setSummary(summary);

            prefs.addPreference(mTimeIntervalPref);
            prefs.removePreference(mAutoIntervalPref);
            prefs.removePreference(mDistanceIntervalPref);

            break;

        case TRACK_RECORD_METHOD_AUTO:
        // Any method other than DISTANCE or TIME also shows the auto list.
        default:
            // Float.toString turns 25.0f into "25.0", so the row shows a selection only when an
            // entry value matches that exact text.
            mAutoIntervalPref.setValue(Float.toString(TrackSettings.TrackRecordAutoIntervalSetting.get(context)));

            prefs.addPreference(mAutoIntervalPref);
            prefs.removePreference(mDistanceIntervalPref);
            prefs.removePreference(mTimeIntervalPref);

            break;
        }

        mRecordPref.setChecked(TrackSettings.RecordActiveTrackSetting.get(context));

        mShowOnMapPref.setChecked(TrackSettings.ShowActiveTrackOnMapSetting.get(context));

        mAutoStartPref.setChecked(TrackSettings.AutoStartSetting.get(context));
        // Auto start and auto pause keep their checked state but are greyed out while recording is
        // off.
        mAutoStartPref.setEnabled(TrackSettings.RecordActiveTrackSetting.get(context));

        mAutoPausePref.setChecked(TrackSettings.AutoPauseSetting.get(context));
        mAutoPausePref.setEnabled(TrackSettings.RecordActiveTrackSetting.get(context));

        // A stored ordinal outside the TrackColor range would throw here.
        mColorPref.setTrackColor(Track.TrackColor.values()[TrackSettings.ActiveTrackColorSetting.get(context)]);
    }

    @Override
    public void onDistanceSelected(DialogFragment dialog, float distanceInMeters) {
        // Zero or negative picks are ignored and the stored interval is kept; the time picker
        // below applies the same rule.
        if (distanceInMeters > 0) {
            TrackSettings.TrackRecordDistanceIntervalSetting.set(getActivity(), distanceInMeters);
            populatePreferences();
        }
    }

    @Override
    public void onTimeIntervalSelected(DialogFragment dialog, float timeIntervalInSeconds) {
        if (timeIntervalInSeconds > 0) {
            TrackSettings.TrackRecordTimeIntervalSetting.set(getActivity(), timeIntervalInSeconds);
            populatePreferences();
        }
    }
}
