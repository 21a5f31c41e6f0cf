/*
 * Shows the map settings screen and keeps it in step with the values stored in MapSettings rather
 * than the widgets' own state. onCreate inflates the preference XML and registers this fragment as
 * the change listener for all eight preferences. onPreferenceChange turns each new widget value
 * into a MapSettings write. After every change, and again on resume, updateDisplay re-reads the
 * stored settings and pushes them back into the widgets. Choosing the custom dashboard entry
 * writes nothing; it opens a separate activity instead.
 */
package com.garmin.android.apps.outdoor.map;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.PreferenceUtils;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.util.FilePath;

import java.io.File;
import java.util.Set;

public class MapSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final int CUSTOM_DASH_REQUEST_CODE = 1;

    private ListPreference mOrientationPref;
    private ListPreference mGuidanceTextPref;
    private ListPreference mDetailPref;
    private ListPreference mDashboardPref;
    private MultiSelectListPreference mLayersPref;
    private SwitchPreference mAutoZoom;
    private SwitchPreference mShowZoomButton;
    private Preference mVehiclePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before the findPreference calls below, and it must define each
        // key with the type it is cast to; a missing key returns null and the listener call right
        // after it would throw.
        addPreferencesFromResource(R.xml.map_settings);

        mOrientationPref = (ListPreference) findPreference(getString(R.string.key_map_orientation));
        mOrientationPref.setOnPreferenceChangeListener(this);

        mDetailPref = (ListPreference) findPreference(getString(R.string.key_map_detail));
        mDetailPref.setOnPreferenceChangeListener(this);

        mGuidanceTextPref = (ListPreference) findPreference(getString(R.string.key_map_guidance_text));
        mGuidanceTextPref.setOnPreferenceChangeListener(this);

        mDashboardPref = (ListPreference) findPreference(getString(R.string.key_map_dashboard));
        mDashboardPref.setOnPreferenceChangeListener(this);

        mLayersPref = (MultiSelectListPreference) findPreference(getString(R.string.key_map_layers));
        mLayersPref.setOnPreferenceChangeListener(this);

        mAutoZoom = (SwitchPreference) findPreference(getString(R.string.key_map_auto_zoom));
        mAutoZoom.setOnPreferenceChangeListener(this);
        
        mShowZoomButton = (SwitchPreference) findPreference(getString(R.string.key_map_show_zoom_button));
        mShowZoomButton.setOnPreferenceChangeListener(this);
        
        mVehiclePref = findPreference(getString(R.string.key_map_vehicle));
        mVehiclePref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up values written elsewhere, such as by the custom dashboard
        // activity started from onPreferenceChange.
        updateDisplay();
    }

    /**
     * Maps the stored orientation integer 0 to 2 back to the list's value string.
     * onPreferenceChange parses the chosen value with Integer.parseInt, so these strings and the
     * stored numbers must agree. Any other stored number gives an empty string.
     */
    private String getOrientationTextValue() {
        String text;
        switch (MapSettings.Orientation.get(getActivity()).intValue()) {
            case 0:
                text = getString(R.string.val_orientation_int_northup);
                break;
            case 1:
                text = getString(R.string.val_orientation_int_trackup);
                break;
            case 2:
                text = getString(R.string.val_orientation_int_automotive);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Detail is stored as a signed level from -2 to 2, with 0 as normal, giving five list values.
     * Anything outside that range gives an empty string.
     */
    private String getDetailTextValue() {
        String text;
        switch (MapSettings.Detail.get(getActivity()).intValue()) {
            case -2:
                text = getString(R.string.val_detail_int_least);
                break;
            case -1:
                text = getString(R.string.val_detail_int_less);
                break;
            case 0:
                text = getString(R.string.val_detail_int_normal);
                break;
            case 1:
                text = getString(R.string.val_detail_int_more);
                break;
            case 2:
                text = getString(R.string.val_detail_int_most);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    private String getGuidanceTextValue() {
        String text;
        // The default label falls through to the NEVER case, so any value not listed displays as
        // never.
        switch (MapSettings.GuidanceText.get(getActivity())) {
            case ALWAYS:
                text = getString(R.string.val_guidance_text_always);
                break;
            case WHEN_NAVIGATING:
                text = getString(R.string.val_guidance_text_when_navigating);
                break;
            default:
            case NEVER:
                text = getString(R.string.val_guidance_text_never);
                break;
        }
        return text;
    }

    /**
     * This is the inverse of getGuidanceTextValue and compares against the same resource strings.
     * Any string matching neither the always nor the when-navigating value becomes NEVER.
     */
    private SettingsManager.GuidanceTextOptions getGuidanceTextOption(String value) {
        return value.equals(getString(R.string.val_guidance_text_always)) ?
                SettingsManager.GuidanceTextOptions.ALWAYS :
                value.equals(getString(R.string.val_guidance_text_when_navigating)) ?
                        SettingsManager.GuidanceTextOptions.WHEN_NAVIGATING :
                        SettingsManager.GuidanceTextOptions.NEVER;
    }

    /**
     * Every widget value is derived from MapSettings here, so whatever a widget held before is
     * overwritten by the stored setting.
     */
    private void updateDisplay() {
        mOrientationPref.setValue(getOrientationTextValue());
        mDetailPref.setValue(getDetailTextValue());
        mGuidanceTextPref.setValue(getGuidanceTextValue());
        mAutoZoom.setChecked(MapSettings.AutoZoom.get(getActivity()));
        mShowZoomButton.setChecked(MapSettings.ShowZoomButton.get(getActivity()));
        SettingsManager.DashboardType navType = MapSettings.DashboardNavigating.get(getActivity());
        SettingsManager.DashboardType notNavType = MapSettings.DashboardNotNavigating.get(getActivity());
        // One dashboard type is shown only when the navigating and not-navigating settings match.
        // For example, navigating set to one type and not-navigating set to another shows the
        // custom entry.
        if (navType == notNavType)
            mDashboardPref.setValue(SettingsManager.DashboardType.getStringFromType(this.getActivity(), navType));
        else
            mDashboardPref.setValue(getResources().getString(R.string.dashboard_custom));

        // Layers are stored as an int bitmask; PreferenceUtils turns that mask into the set of
        // checked entries.
        PreferenceUtils.setMultiSelectPreferenceMask(mLayersPref, MapSettings.LayerSetting.get(getActivity()));

        File vehicleDir = new File(FilePath.VEHICLE_DIR);
        String[] vehicleFiles = vehicleDir.list();
        // File.list returns null when the directory is missing or unreadable; a present but empty
        // directory still takes the first branch. The stored vehicle name must contain ".srf",
        // because lastIndexOf returns -1 otherwise and substring(0, -1) throws. For example,
        // "truck.srf" becomes "truck". Nothing in this method calls setEnabled(true).
        if (vehicleFiles != null) {
            String vehicle = new File(MapSettings.VehicleSetting.get(getActivity())).getName();
            mVehiclePref.setSummary(vehicle.substring(0, vehicle.lastIndexOf(".srf")));
        } else {
            mVehiclePref.setSummary(R.string.garage_none);
            mVehiclePref.setEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Preferences are told apart by identity against the fields set in onCreate.
        if (preference == mGuidanceTextPref) {
            SettingsManager.GuidanceTextOptions option = getGuidanceTextOption((String) newValue);
            MapSettings.GuidanceText.set(getActivity(), option);
        } else if (preference == mOrientationPref) {
            // List values must be numeric strings, or parseInt throws NumberFormatException.
            MapSettings.Orientation.set(getActivity(), Integer.parseInt((String) newValue));
        } else if (preference == mDashboardPref) {
            String val = (String) newValue;
            // The custom entry writes no setting here; the opened activity handles that, and
            // onResume refreshes this list when the user returns.
            if (!val.equals(getResources().getString(R.string.dashboard_custom))) {
                SettingsManager.DashboardType type = SettingsManager.DashboardType.getTypeFromString(getActivity(), val);
                MapSettings.DashboardNavigating.set(getActivity(), type);
                // Both settings get the same type, so the next updateDisplay shows that single
                // type instead of custom.
                MapSettings.DashboardNotNavigating.set(getActivity(), type);
            } else {
                Intent customSettings = new Intent(getActivity(), MapCustomDashboardSettingsActivity.class);
                getActivity().startActivity(customSettings);
            }
        } else if (preference == mLayersPref) {
            Set<String> setValue = (Set<String>) newValue;
            // The array has 32 slots, the bit width of the int mask. toArray fills the selected
            // entries from the start and leaves the remaining slots null. With more than 32
            // selections, toArray would allocate a larger array instead.
            CharSequence[] sequences = new CharSequence[32];
            int mask = PreferenceUtils.getMaskFromCharSequences(setValue.toArray(sequences));
            MapSettings.LayerSetting.set(getActivity(), mask);
        } else if (preference == mAutoZoom) {
            // Switch preferences deliver their new value as a Boolean.
            boolean boolValue = (Boolean) newValue;
            MapSettings.AutoZoom.set(getActivity(), boolValue);
        } else if (preference == mShowZoomButton) {
            boolean boolValue = (Boolean) newValue;
            MapSettings.ShowZoomButton.set(getActivity(), boolValue);
        } else if (preference == mDetailPref) {
            MapSettings.Detail.set(getActivity(), Integer.parseInt((String) newValue));
        }
        updateDisplay();
        // Returning true lets the widget accept the change; updateDisplay has already re-derived
        // it from the stored settings.
        return true;
    }
}
