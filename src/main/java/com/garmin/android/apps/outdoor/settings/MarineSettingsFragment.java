/*
 * Shows and edits the marine chart and alarm settings. onCreate inflates the preference screen,
 * registers this fragment as change listener on seven preferences and fills them from the stored
 * MarineSettings values through populatePreferences. populatePreferences runs again after each
 * change and on each active-profile-changed broadcast received while the fragment is resumed. List
 * choices are stored as enum ordinals written as strings. Turning on either alarm, or choosing
 * manual safety shading, opens a MarineDistanceDialogFragment whose listener stores the entered
 * value. Alarm changes are also sent to the Garmin service, and service failures are only logged.
 */
package com.garmin.android.apps.outdoor.settings;

import static com.garmin.android.apps.outdoor.settings.MarineDistanceDialogFragment.getAlarmString;
import static com.garmin.android.apps.outdoor.settings.MarineSettings.MarineAnchorDragAlarmDist;
import static com.garmin.android.apps.outdoor.settings.MarineSettings.MarineAnchorDragAlarmSetting;
import static com.garmin.android.apps.outdoor.settings.MarineSettings.MarineOffCourseAlarmDist;
import static com.garmin.android.apps.outdoor.settings.MarineSettings.MarineOffCourseAlarmSetting;
import static com.garmin.android.apps.outdoor.settings.MarineSettings.MarineSafetyShadingDepth;
import static com.garmin.android.apps.outdoor.settings.MarineSettings.MarineSpotSoundingsSetting;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;
import com.garmin.android.apps.outdoor.settings.MarineDistanceDialogFragment.DialogMode;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineChartMode;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineLightSectorsMode;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineSafetyShading;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineSymbolSet;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

public class MarineSettingsFragment extends PreferenceFragment implements
        OnPreferenceChangeListener, OnPreferenceClickListener {

    private static String sTAG = MarineSettingsFragment.class.getSimpleName();

    /**
     * Each field holds a preference from marine_preferences, looked up by key in onCreate. The
     * casts assume the XML declares these types, and a missing key leaves null, which fails at the
     * setOnPreferenceChangeListener call.
     */
    private ValueListPreference mChartModePref = null;
    private CheckBoxPreference mSpotSoundingsPref = null;
    private ValueListPreference mLightSectorsPref;
    private ValueListPreference mSymbolSetPref;
    private ValueListPreference mSafetyShadingPref;
    private CheckBoxPreference mAnchorDragPref;
    private CheckBoxPreference mOffCoursePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because the lookups below search the inflated
        // hierarchy.
        addPreferencesFromResource(R.xml.marine_preferences);

        mChartModePref = (ValueListPreference) findPreference(getString(R.string.key_marine_chart_mode));
        mChartModePref.setOnPreferenceChangeListener(this);

        mSpotSoundingsPref = (CheckBoxPreference) findPreference(getString(R.string.key_marine_spot_soundings));
        mSpotSoundingsPref.setOnPreferenceChangeListener(this);

        mLightSectorsPref = (ValueListPreference) findPreference(getString(R.string.key_marine_light_sectors));
        mLightSectorsPref.setOnPreferenceChangeListener(this);

        mSymbolSetPref = (ValueListPreference) findPreference(getString(R.string.key_marine_symbol_set));
        mSymbolSetPref.setOnPreferenceChangeListener(this);

        mSafetyShadingPref = (ValueListPreference) findPreference(getString(R.string.key_marine_safety_shading));
        mSafetyShadingPref.setOnPreferenceChangeListener(this);

        mAnchorDragPref = (CheckBoxPreference) findPreference(getString(R.string.key_marine_anchor_drag_alarm));
        mAnchorDragPref.setOnPreferenceChangeListener(this);

        mOffCoursePref = (CheckBoxPreference) findPreference(getString(R.string.key_marine_off_course_alarm));
        mOffCoursePref.setOnPreferenceChangeListener(this);

        // Writes the stored settings into the widgets, overwriting whatever values the preferences
        // held after inflation.
        populatePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and removed in onPause. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws.
        getActivity().registerReceiver(mReceiver,
                new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mChartModePref) {
            // List values are enum ordinals as strings. For example, "2" parses to 2 and selects
            // MarineChartMode.values()[2]; a number outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            String stringValue = (String) newValue;
            MarineChartMode.Setting.set(getActivity(),
                    MarineChartMode.values()[Integer.parseInt(stringValue)]);
        } else if (preference == mSpotSoundingsPref) {
            boolean boolValue = (Boolean) newValue;
            MarineSpotSoundingsSetting.set(getActivity(), boolValue);
        } else if (preference == mLightSectorsPref) {
            String stringValue = (String) newValue;
            MarineLightSectorsMode.Setting.set(getActivity(),
                    MarineLightSectorsMode.values()[Integer.parseInt(stringValue)]);
        } else if (preference == mSymbolSetPref) {
            String stringValue = (String) newValue;
            MarineSymbolSet.Setting.set(getActivity(),
                    MarineSymbolSet.values()[Integer.parseInt(stringValue)]);
        } else if (preference == mSafetyShadingPref) {
            String stringValue = (String) newValue;
            // Choosing MANUAL stores nothing here: the dialog listener later stores MANUAL with a
            // depth, or AUTO on -1. Every other choice is stored directly.
            if (stringValue.equals(Integer.toString(MarineSafetyShading.MANUAL.ordinal()))) {
                showSafetyShadingDialog();
            } else {
                MarineSafetyShading.Setting.set(getActivity(),
                        MarineSafetyShading.values()[Integer.parseInt(stringValue)]);
            }
        } else if (preference == mAnchorDragPref) {
            boolean settingOn = (Boolean) newValue;
            // Enabling only opens the dialog, and the stored flag stays false until the dialog
            // reports a distance. Disabling stores false and tells the service at once, with 0 as
            // the distance.
            if (settingOn) {
                showAnchorDragAlarmDialog();
            } else {
                MarineAnchorDragAlarmSetting.set(getActivity(), false);
                setAnchorDragAlarm(0, false);
            }
        } else if (preference == mOffCoursePref) {
            boolean settingOn = (Boolean) newValue;
            if (settingOn) {
                showOffCourseAlarmDialog();
            } else {
                MarineOffCourseAlarmSetting.set(getActivity(), false);
                setOffCourseAlarm(0, false);
            }
        }

        // Rereads every setting after any branch so the widgets match what is stored. In the
        // dialog branches, this still reflects the old stored state until the dialog finishes.
        populatePreferences();

        // Accepts the change for every preference, including those whose value a dialog stores
        // later.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Leaves clicks to default handling; this fragment sets no click listener on any
        // preference.
        return false;
    }

    /**
     * Reads each stored marine setting and writes it into its widget. List preferences get the
     * enum ordinal as a string, the same form onPreferenceChange parses back. Each alarm checkbox
     * also gets an "on" summary, built by getAlarmString from the stored distance in the same mode
     * its dialog uses; the summary is shown only while the box is checked.
     */
    private void populatePreferences() {
        MarineChartMode chartMode = MarineChartMode.Setting.get(getActivity());
        boolean spotSoundings = MarineSpotSoundingsSetting.get(getActivity());
        MarineLightSectorsMode lightSectors = MarineLightSectorsMode.Setting.get(getActivity());
        MarineSymbolSet symbolSet = MarineSymbolSet.Setting.get(getActivity());
        MarineSafetyShading safetyShading = MarineSafetyShading.Setting.get(getActivity());

        mChartModePref.setValue(Integer.toString(chartMode.ordinal()));
        mSpotSoundingsPref.setChecked(spotSoundings);
        mLightSectorsPref.setValue(Integer.toString(lightSectors.ordinal()));
        mSymbolSetPref.setValue(Integer.toString(symbolSet.ordinal()));
        mSafetyShadingPref.setValue(Integer.toString(safetyShading.ordinal()));

        boolean anchorDragEnabled = MarineAnchorDragAlarmSetting.get(getActivity());
        float anchorDragDist = MarineAnchorDragAlarmDist.get(getActivity());
        mAnchorDragPref.setChecked(anchorDragEnabled);
        mAnchorDragPref.setSummaryOn(getAlarmString(getActivity(),
                DialogMode.SHORT_DISTANCE, anchorDragDist));

        boolean offCourseEnabled = MarineOffCourseAlarmSetting.get(getActivity());
        float offCourseDist = MarineOffCourseAlarmDist.get(getActivity());
        mOffCoursePref.setChecked(offCourseEnabled);
        mOffCoursePref.setSummaryOn(getAlarmString(getActivity(),
                DialogMode.LONG_DISTANCE, offCourseDist));
    }

    /**
     * Refreshes all widgets when the active-profile-changed broadcast arrives, so the screen shows
     * whatever the settings return after the switch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populatePreferences();
        }
    };

    /**
     * Opens the depth editor in SHORT_DEPTH mode, starting at the stored safety shading depth. The
     * tag passed to show names the dialog in the fragment manager.
     */
    private void showSafetyShadingDialog() {
        FragmentManager fm = getFragmentManager();
        MarineDistanceDialogFragment df = new MarineDistanceDialogFragment();
        df.setListener(new MarineDistanceDialogFragment.MarineDistanceDialogListener() {

            @Override
            public void onFinishEditDistance(float distance) {
                // -1 is treated as no depth entered. The list widget is set back to AUTO
                // explicitly, because onPreferenceChange has already accepted MANUAL as its value.
                if (distance == -1) {
                    mSafetyShadingPref.setValue(Integer.toString(MarineSafetyShading.AUTO.ordinal()));
                    MarineSafetyShading.Setting.set(getActivity(), MarineSafetyShading.AUTO);
                } else {
                    // The depth is stored before the mode, so MANUAL is never stored without the
                    // newly entered depth.
                    MarineSafetyShadingDepth.set(getActivity(), distance);
                    MarineSafetyShading.Setting.set(getActivity(),
                            MarineSafetyShading.MANUAL);
                }
            }
        });
        df.setMode(DialogMode.SHORT_DEPTH);
        df.setInitialValue(MarineSafetyShadingDepth.get(getActivity()));
        df.show(fm, "frag_safety_shading_edit");
    }

    /**
     * Uses SHORT_DISTANCE, the same mode populatePreferences uses for this checkbox's summary, and
     * starts at the stored anchor drag distance.
     */
    private void showAnchorDragAlarmDialog() {
        FragmentManager fm = getFragmentManager();
        MarineDistanceDialogFragment df = new MarineDistanceDialogFragment();
        df.setListener(new MarineDistanceDialogFragment.MarineDistanceDialogListener() {

            @Override
            public void onFinishEditDistance(float distance) {
                // On -1 the alarm is stored off, unchecked and disabled in the service. This
                // undoes the check that onPreferenceChange accepted.
                if (distance == -1) {
                    MarineAnchorDragAlarmSetting.set(getActivity(), false);
                    mAnchorDragPref.setChecked(false);
                    setAnchorDragAlarm(0, false);
                } else {
                    // Stores the flag and the distance, updates the checkbox and its summary
                    // directly, then sends the same distance to the service.
                    MarineAnchorDragAlarmSetting.set(getActivity(), true);
                    MarineAnchorDragAlarmDist.set(getActivity(), distance);
                    mAnchorDragPref.setChecked(true);
                    mAnchorDragPref.setSummaryOn(getAlarmString(
                            getActivity(), DialogMode.SHORT_DISTANCE, distance));
                    setAnchorDragAlarm(distance, true);
                }
            }
        });
        df.setMode(DialogMode.SHORT_DISTANCE);
        df.setInitialValue(MarineAnchorDragAlarmDist.get(getActivity()));
        df.show(fm, "frag_anchor_drag_alarm_edit");
    }

    /**
     * Same flow as the anchor drag dialog, but for the off-course alarm, in LONG_DISTANCE mode,
     * starting at the stored off-course distance.
     */
    private void showOffCourseAlarmDialog() {
        FragmentManager fm = getFragmentManager();
        MarineDistanceDialogFragment df = new MarineDistanceDialogFragment();
        df.setListener(new MarineDistanceDialogFragment.MarineDistanceDialogListener() {

            @Override
            public void onFinishEditDistance(float distance) {
                // On -1 the alarm is stored off, unchecked and disabled in the service, which
                // reverts the accepted check.
                if (distance == -1) {
                    MarineOffCourseAlarmSetting.set(getActivity(), false);
                    mOffCoursePref.setChecked(false);
                    setOffCourseAlarm(0, false);
                } else {
                    // Stores the flag and the distance, refreshes the checkbox and its summary,
                    // then sends the distance to the service.
                    MarineOffCourseAlarmSetting.set(getActivity(), true);
                    MarineOffCourseAlarmDist.set(getActivity(), distance);
                    mOffCoursePref.setChecked(true);
                    mOffCoursePref.setSummaryOn(getAlarmString(
                            getActivity(), DialogMode.LONG_DISTANCE, distance));
                    setOffCourseAlarm(distance, true);
                }
            }
        });
        df.setMode(DialogMode.LONG_DISTANCE);
        df.setInitialValue(MarineOffCourseAlarmDist.get(getActivity()));
        df.show(fm, "frag_off_course_alarm_edit");
    }

    /**
     * Sends the anchor drag alarm state to the service. RemoteException and GarminServiceException
     * are logged and swallowed, so the stored setting stays changed even when this call fails.
     */
    private void setAnchorDragAlarm(float dist, boolean enabled) {
        try {
            ServiceManager.getService().setAnchorDragAlarm(dist, enabled);
        } catch (RemoteException e) {
            Log.e(sTAG, "Failed to set anchor drag alarm" + e.getMessage());
        } catch (GarminServiceException e) {
            Log.e(sTAG, "Failed to set anchor drag alarm" + e.getMessage());
        }
    }

    /**
     * Same as setAnchorDragAlarm, but for the off-course alarm; both exception types are only
     * logged.
     */
    private void setOffCourseAlarm(float dist, boolean enabled) {
        try {
            ServiceManager.getService().setOffCourseAlarm(dist, enabled);
        } catch (RemoteException e) {
            Log.e(sTAG, "Failed to set off-course alarm" + e.getMessage());
        } catch (GarminServiceException e) {
            Log.e(sTAG, "Failed to set off-course alarm" + e.getMessage());
        }
    }
}
