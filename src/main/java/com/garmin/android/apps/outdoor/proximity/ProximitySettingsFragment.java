/*
 * A preference screen for proximity alarms, kept in step with ProximityAlarmSettings and the
 * navigation service. onCreate inflates the XML, finds each preference by its key string, routes
 * every change to onPreferenceChange, then calls populatePreferences to set checked states, the
 * selected unit and tone titles as summaries. onPreferenceChange writes each change to the
 * matching setting. The enable-alarms switch goes through the service first and is refused if that
 * call throws.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

public class ProximitySettingsFragment extends PreferenceFragment implements OnPreferenceChangeListener {

    /**
     * Entry values are RadiusUnits ordinals as strings: populatePreferences looks up ""+ordinal,
     * and onPreferenceChange parses the value back into an index.
     */
    private ValueListPreference mRadiusUnits;
    private SwitchPreference mEnableAlarms;
    private CheckBoxPreference mVibrate;
    private SwitchPreference mEnableTones;
    private RingtonePreference mApproachingTone;
    private RingtonePreference mLeavingTone;
    private RingtonePreference mProximityTone;
    private RingtonePreference mUpcomingSpeedTone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls. Each cast assumes the XML declares that
        // preference type; a mismatch throws ClassCastException.
        addPreferencesFromResource(R.xml.proximity_alarm_preferences);
        
        mRadiusUnits = (ValueListPreference)findPreference(getString(R.string.key_proximity_preference_radius_units));
        mRadiusUnits.setOnPreferenceChangeListener(this);

        mEnableAlarms = (SwitchPreference)findPreference(getString(R.string.key_proximity_preference_enable_alarms));
        mEnableAlarms.setOnPreferenceChangeListener(this);

        mVibrate = (CheckBoxPreference)findPreference(getString(R.string.key_proximity_preference_vibrate));
        mVibrate.setOnPreferenceChangeListener(this);
        
        mEnableTones = (SwitchPreference)findPreference(getString(R.string.key_proximity_preference_enable_tones));
        mEnableTones.setOnPreferenceChangeListener(this);
        
        mApproachingTone = (RingtonePreference)findPreference(getString(R.string.key_proximity_preference_approaching_alarm));
        mApproachingTone.setOnPreferenceChangeListener(this);

        mLeavingTone = (RingtonePreference)findPreference(getString(R.string.key_proximity_preference_leaving_alarm));
        mLeavingTone.setOnPreferenceChangeListener(this);

        mProximityTone = (RingtonePreference)findPreference(getString(R.string.key_proximity_preference_proximity_alarm));
        mProximityTone.setOnPreferenceChangeListener(this);

        mUpcomingSpeedTone = (RingtonePreference)findPreference(getString(R.string.key_proximity_preference_upcoming_speed_alarm));
        mUpcomingSpeedTone.setOnPreferenceChangeListener(this);

        // Runs last because it fills the fields assigned above.
        populatePreferences();

    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Context ctx = getActivity();
        if (preference == mRadiusUnits) {
            // The parsed value serves both as a RadiusUnits ordinal and as an entries index, so
            // entry values must equal list positions. For example, "4" stores METERS and shows
            // entries[4].
            int index = Integer.parseInt((String)value);
            ProximityAlarmSettings.RadiusDisplayUnitSetting.set(ctx, ProximityAlarmSettings.RadiusUnits.values()[index]);
            mRadiusUnits.setSummary(mRadiusUnits.getEntries()[index]);
        } else if (preference == mEnableAlarms) {
            try {
                final boolean enable = (Boolean)value;
                // The service is updated first. If it throws, nothing is saved and false is
                // returned so the switch keeps its current state.
                ServiceManager.getService().enableProximityAlarms(enable);
                ProximityAlarmSettings.EnableAlarmsSetting.set(getActivity(), enable);
            } catch (RemoteException e) {
                return false;
            } catch (GarminServiceException e) {
                return false;
            }
        } else if (preference == mVibrate) {
            // Checkbox and switch preferences deliver a Boolean, which is stored as is.
            ProximityAlarmSettings.VibrateSetting.set(ctx, (Boolean)value);
        } else if (preference == mEnableTones) {
            ProximityAlarmSettings.EnableAlarmTonesSetting.set(ctx, (Boolean)value);
        } else if (preference == mApproachingTone) {
            ProximityAlarmSettings.ApproachingAlarmToneSetting.set(ctx, (String)value);
            // The value is the picked ringtone URI string; it is stored raw, and the ringtone's
            // title becomes the summary.
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse((String)value));
            mApproachingTone.setSummary(tone.getTitle(ctx));
        } else if (preference == mLeavingTone) {
            ProximityAlarmSettings.LeavingAlarmToneSetting.set(ctx, (String)value);
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse((String)value));
            mLeavingTone.setSummary(tone.getTitle(ctx));
        } else if (preference == mProximityTone) {
            ProximityAlarmSettings.ProximityAlarmToneSetting.set(ctx, (String)value);
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse((String)value));
            mProximityTone.setSummary(tone.getTitle(ctx));
        } else if (preference == mUpcomingSpeedTone) {
            ProximityAlarmSettings.UpcomingSpeedAlarmToneSetting.set(ctx, (String)value);
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse((String)value));
            mUpcomingSpeedTone.setSummary(tone.getTitle(ctx));
        }       
        // Returning true accepts the change so the preference updates its own widget. Only a
        // failed enable-alarms service call returns false.
        return true;
    }

    public void populatePreferences() {

        Context ctx = getActivity();

        ProximityAlarmSettings.RadiusUnits units = ProximityAlarmSettings.RadiusDisplayUnitSetting.get(ctx);
        // findIndexOfValue returns -1 when no entry carries this ordinal; the summary and
        // selection are then left as the XML defined them.
        int index = mRadiusUnits.findIndexOfValue("" + units.ordinal());
        if (index != -1) {
            mRadiusUnits.setSummary(mRadiusUnits.getEntries()[index]);
            mRadiusUnits.setValueIndex(index);
        }

        // The switch reflects the service, not EnableAlarmsSetting. If the service call throws,
        // the switch shows off.
        boolean enabled = false;
        try {
            enabled = ServiceManager.getService().areProximityAlarmsEnabled();
        } catch (RemoteException e) {
        } catch (GarminServiceException e) {
        }
        mEnableAlarms.setChecked(enabled);
        
        mVibrate.setChecked(ProximityAlarmSettings.VibrateSetting.get(ctx));
        mEnableTones.setChecked(ProximityAlarmSettings.EnableAlarmTonesSetting.get(ctx));


        // For each tone, an empty stored string resolves to the default notification sound,
        // matching how ProximityAlarmManager picks the sound to play, so the summary names the
        // tone that will actually sound.
        String stone = ProximityAlarmSettings.ApproachingAlarmToneSetting.get(ctx);
        String aTone;
        if (stone.isEmpty()) {
            Ringtone tone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            aTone = tone.getTitle(ctx);
        } else {
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse(stone));
            aTone = tone.getTitle(ctx);
        }

        stone = ProximityAlarmSettings.LeavingAlarmToneSetting.get(ctx);
        String lTone;
        if (stone.isEmpty()) {
            Ringtone tone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            lTone = tone.getTitle(ctx);
        } else {
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse(stone));
            lTone = tone.getTitle(ctx);
        }


        stone = ProximityAlarmSettings.ProximityAlarmToneSetting.get(ctx);
        String prxTone;
        if (stone.isEmpty()) {
            Ringtone tone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            prxTone = tone.getTitle(ctx);
        } else {
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse(stone));
            prxTone = tone.getTitle(ctx);
        }

        stone = ProximityAlarmSettings.UpcomingSpeedAlarmToneSetting.get(ctx);
        String usTone;
        if (stone.isEmpty()) {
            Ringtone tone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            usTone = tone.getTitle(ctx);
        } else {
            Ringtone tone = RingtoneManager.getRingtone(ctx, Uri.parse(stone));
            usTone = tone.getTitle(ctx);
        }

        // All four titles are resolved first, then applied as summaries together.
        mApproachingTone.setSummary(aTone);
        mLeavingTone.setSummary(lTone);
        mProximityTone.setSummary(prxTone);
        mUpcomingSpeedTone.setSummary(usTone);
    }
}
