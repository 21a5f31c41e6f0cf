/*
 * Loads route_preferences and listens to eight preferences; each change is written into
 * RouteSettings, reported to NavigationManager by the changed preference's key, and followed by a
 * reload of every widget through populatePreferences. The per-activity settings are read and
 * written for the activity stored in RouteActivity.Setting at the time of the change, so storing a
 * new activity changes which values the other lists show. populatePreferences also decides which
 * widgets are enabled and which entries the calculation and avoidance lists offer. The profile
 * receiver is registered only between onResume and onPause.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;
import com.garmin.android.apps.outdoor.settings.RouteSettings.AvoidanceFieldType;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteCalcMethod;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteDirectTransition;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteMusicOptions;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteRecalcMode;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

import java.util.Set;

/**
 * Edits the route settings. The calculation method, avoidances and recalculation are kept per
 * route activity and edited for the stored activity (the last one chosen when it is prompted).
 * Each change is reported to the navigation engine under the preference's key.
 */
public class RouteSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    /** List value that stands for "ask each time". */
    private static final String PROMPTED = "prompted";

    /**
     * Looked up once in onCreate by key; the casts require the XML to declare these exact
     * preference types.
     */
    private ValueListPreference mActivityPref;
    private SwitchPreference mCalcMethodBasedOnActivityPref;
    private ValueListPreference mCalcMethodPref;
    private MultiSelectListPreference mAvoidancesPref;
    private ValueListPreference mRecalcPref;
    private SwitchPreference mLockOnPref;
    private ValueListPreference mDirectTransitionPref;
    private ValueListPreference mMusicPref;

    /**
     * All route settings are profile settings, so a profile switch reloads every widget.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads every setting, since any of them may differ in the new profile.
            populatePreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.route_preferences);

        mActivityPref = (ValueListPreference) findPreference(getString(R.string.key_route_activity));
        mCalcMethodBasedOnActivityPref = (SwitchPreference) findPreference(getString(R.string.key_route_calc_method_based_on_activity));
        mCalcMethodPref = (ValueListPreference) findPreference(getString(R.string.key_route_calc_method));
        mAvoidancesPref = (MultiSelectListPreference) findPreference(getString(R.string.key_route_avoidances));
        mRecalcPref = (ValueListPreference) findPreference(getString(R.string.key_route_recalc));
        mLockOnPref = (SwitchPreference) findPreference(getString(R.string.key_route_lock_on));
        mDirectTransitionPref = (ValueListPreference) findPreference(getString(R.string.key_route_direct_transition));
        mMusicPref = (ValueListPreference) findPreference(getString(R.string.key_route_music));
        // Every widget gets the same listener; onPreferenceChange tells them apart by identity.
        Preference[] prefs = { mActivityPref, mCalcMethodBasedOnActivityPref, mCalcMethodPref,
                mAvoidancesPref, mRecalcPref, mLockOnPref, mDirectTransitionPref, mMusicPref };
        for (Preference pref : prefs) {
            pref.setOnPreferenceChangeListener(this);
        }

        // Loads the stored values before the screen shows; values set from code do not pass
        // through onPreferenceChange, so they are not reported to the engine.
        populatePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Context ctx = getActivity();
        // Read before the change is applied, so when the activity preference itself changes this
        // still holds the old activity, which that branch does not use.
        RouteActivity activity = RouteActivity.Setting.get(ctx);

        // List values are enum ordinals written as strings, or PROMPTED.
        if (preference == mActivityPref) {
            // For "prompted" only the flag is set; RouteActivity.Setting keeps its previous value.
            boolean prompted = PROMPTED.equals(newValue);
            RouteSettings.ActivityPromptedSetting.set(ctx, prompted);
            if (!prompted) {
                // "2" stores RouteActivity.values()[2]; a number outside the enum would throw
                // ArrayIndexOutOfBoundsException.
                RouteActivity.Setting.set(ctx, RouteActivity.values()[Integer.parseInt((String) newValue)]);
            }
        } else if (preference == mCalcMethodBasedOnActivityPref) {
            // Switch values arrive as Boolean.
            RouteSettings.CalcMethodBasedOnActivitySetting.set(ctx, (Boolean) newValue);
        } else if (preference == mCalcMethodPref) {
            boolean prompted = PROMPTED.equals(newValue);
            // The prompted flag and the method are stored for the current activity only.
            RouteSettings.CalcMethodPromptedSetting.setForActivity(ctx, activity, prompted);
            if (!prompted) {
                RouteCalcMethod.Setting.setForActivity(ctx, activity,
                        RouteCalcMethod.values()[Integer.parseInt((String) newValue)]);
            }
        } else if (preference == mAvoidancesPref) {
            // Values are bit numbers: "1" is bit 1, AvoidanceFieldType value 2.
            @SuppressWarnings("unchecked")
            Set<String> values = (Set<String>) newValue;
            // Following the bit numbering above, {"1", "3"} becomes the mask 2 + 8 = 10, stored
            // for the current activity.
            AvoidanceFieldType.Setting.setForActivity(ctx, activity,
                    PreferenceUtils.getMaskFromCharSequences(values.toArray(new String[values.size()])));
        } else if (preference == mRecalcPref) {
            RouteRecalcMode.Setting.setForActivity(ctx, activity,
                    RouteRecalcMode.values()[Integer.parseInt((String) newValue)]);
        } else if (preference == mLockOnPref) {
            RouteSettings.LockOnSetting.set(ctx, (Boolean) newValue);
        } else if (preference == mDirectTransitionPref) {
            RouteDirectTransition.Setting.set(ctx, RouteDirectTransition.values()[Integer.parseInt((String) newValue)]);
        } else if (preference == mMusicPref) {
            RouteMusicOptions.Setting.set(ctx, RouteMusicOptions.values()[Integer.parseInt((String) newValue)]);
        }

        try {
            // Reported for every change with the key of the preference that changed; a service
            // failure is only logged and the change is still accepted.
            NavigationManager.reportRouteSettingsChanged(preference.getKey());
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        // Reloading after each change refreshes the dependent widgets: a new activity changes the
        // calculation and avoidance lists and the enabled states.
        populatePreferences();
        return true;
    }

    /**
     * Pushes the stored settings into the widgets; the per-activity ones are those of the stored
     * activity, and the avoidances offered are those that apply to it.
     */
    private void populatePreferences() {
        Context ctx = getActivity();
        RouteActivity activity = RouteActivity.Setting.get(ctx);
        boolean activityPrompted = RouteSettings.ActivityPromptedSetting.get(ctx).booleanValue();
        boolean basedOnActivity = RouteSettings.CalcMethodBasedOnActivitySetting.get(ctx).booleanValue();
        // A direct route disables most of the options below.
        boolean direct = activity == RouteActivity.RTE_ACTIVITY_DIRECT;

        // Shows PROMPTED when the flag is set, otherwise the stored activity's ordinal, such as
        // "3".
        mActivityPref.setValue(activityPrompted ? PROMPTED : Integer.toString(activity.ordinal()));

        mCalcMethodBasedOnActivityPref.setChecked(basedOnActivity);
        // The switch only matters while the activity is prompted, so it is enabled only then.
        mCalcMethodBasedOnActivityPref.setEnabled(activityPrompted);

        // Automobiles and motorcycles may also save fuel.
        boolean vehicle = activity == RouteActivity.RTE_ACTIVITY_AUTOMOBILE
                || activity == RouteActivity.RTE_ACTIVITY_MOTORCYCLE;
        // Entries and values are replaced before setValue, so the stored value is looked up in the
        // list for this activity and ValueListPreference can show the matching entry as the
        // summary.
        mCalcMethodPref.setEntries(vehicle ? R.array.settings_route_calc_method_auto_motorcycle
                : R.array.settings_route_calc_method);
        mCalcMethodPref.setEntryValues(vehicle ? R.array.settings_route_calc_method_auto_motorcycle_values
                : R.array.settings_route_calc_method_values);
        // Shows PROMPTED when this activity prompts for the method, otherwise the stored method's
        // ordinal for this activity.
        mCalcMethodPref.setValue(RouteSettings.CalcMethodPromptedSetting.getForActivity(ctx, activity) ? PROMPTED
                : Integer.toString(RouteCalcMethod.Setting.getForActivity(ctx, activity).ordinal()));
        // A prompted activity whose method does not follow it asks for the method each time.
        mCalcMethodPref.setEnabled(!direct && !(activityPrompted && !basedOnActivity));

        // Index 0 holds the entries array and index 1 the values array.
        int[] avoidances = getAvoidanceArrays(activity);
        mAvoidancesPref.setEntries(avoidances[0]);
        mAvoidancesPref.setEntryValues(avoidances[1]);
        // The stored mask is turned back into the checked set, so the avoidance list must already
        // offer this activity's values.
        PreferenceUtils.setMultiSelectPreferenceMask(mAvoidancesPref,
                AvoidanceFieldType.Setting.getForActivity(ctx, activity));
        // Disabled for direct routes, which have no avoidances.
        mAvoidancesPref.setEnabled(!direct);

        // Recalculation is per activity and disabled for direct routes.
        mRecalcPref.setValue(Integer.toString(RouteRecalcMode.Setting.getForActivity(ctx, activity).ordinal()));
        mRecalcPref.setEnabled(!direct);
        // Lock-on is stored once, not per activity, but is still disabled for direct routes.
        mLockOnPref.setChecked(RouteSettings.LockOnSetting.get(ctx).booleanValue());
        mLockOnPref.setEnabled(!direct);

        mDirectTransitionPref.setValue(Integer.toString(RouteDirectTransition.Setting.get(ctx).ordinal()));
        // Enabled for the direct activity or whenever the activity is prompted.
        mDirectTransitionPref.setEnabled(direct || activityPrompted);
        // The music option does not depend on the activity and stays enabled.
        mMusicPref.setValue(Integer.toString(RouteMusicOptions.Setting.get(ctx).ordinal()));
    }

    /**
     * @return the entries and the values of the avoidances that apply to the activity.
     */
    private static int[] getAvoidanceArrays(RouteActivity activity) {
        // Cycling and tour cycling share one list, as do mountain biking and hiking.
        switch (activity) {
            case RTE_ACTIVITY_CYCLING:
            case RTE_ACTIVITY_TOUR_CYCLING:
                return new int[] { R.array.settings_route_avoidance_cycling,
                        R.array.settings_route_avoidance_cycling_values };
            case RTE_ACTIVITY_MOUNTAIN_BIKING:
            case RTE_ACTIVITY_HIKING:
                return new int[] { R.array.settings_route_avoidance_mtn_bike_hiking,
                        R.array.settings_route_avoidance_mtn_bike_hiking_values };
            case RTE_ACTIVITY_PEDESTRIAN_WALKING:
                return new int[] { R.array.settings_route_avoidance_pedestrian,
                        R.array.settings_route_avoidance_pedestrian_values };
            case RTE_ACTIVITY_MOUNTAINEERING:
                return new int[] { R.array.settings_route_avoidance_mountaineering,
                        R.array.settings_route_avoidance_mountaineering_values };
            case RTE_ACTIVITY_ATV_OFF_ROAD:
                return new int[] { R.array.settings_route_avoidance_atv_offroad,
                        R.array.settings_route_avoidance_atv_offroad_values };
            // Direct routes avoid nothing; their list is disabled.
            default:
                // Automobile, motorcycle and any activity not listed above get the
                // automobile/motorcycle list.
                return new int[] { R.array.settings_route_avoidance_auto_motorcycle,
                        R.array.settings_route_avoidance_auto_motorcycle_values };
        }
    }
}
