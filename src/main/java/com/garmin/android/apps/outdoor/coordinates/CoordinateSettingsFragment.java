/*
 * Shows the coordinate format, map datum and map spheroid as clickable preferences whose summaries
 * mirror the saved profile settings. A click opens a list screen for a result. onActivityResult
 * stores the choice both in the profile settings and in the native positioning manager, may chain
 * into a Loran, user grid, user datum or user spheroid setup screen, and then refreshes every
 * summary. Datum and spheroid can only be chosen when the positioning manager says the current
 * format allows it. While resumed, a broadcast receiver refreshes the summaries whenever the
 * active profile changes.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.gal.jni.PositioningManager;

public class CoordinateSettingsFragment extends PreferenceFragment implements OnPreferenceClickListener {
    
    /**
     * Request codes tell onActivityResult which list screen a result came from; the grid
     * projection code is issued from onActivityResult itself, after a user-grid format is chosen.
     */
    private static final int REQUEST_CODE_SELECT_FORMAT = 1;
    private static final int REQUEST_CODE_SELECT_DATUM = 2;
    private static final int REQUEST_CODE_SELECT_SPHEROID = 3;
    private static final int REQUEST_CODE_SELECT_GRID_PROJECTION = 4;
    
    private Preference mPositionFormatPref;
    private Preference mMapDatumPref;
    private Preference mMapSpheroidPref;
    
    /**
     * Settings are per profile, so a profile switch changes every value shown; re-reading them
     * keeps the summaries current.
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
        
        // Create the Preferences from an XML resource
        addPreferencesFromResource(R.xml.position_format_preferences);
        
        // Get a handle on preferences for modifying later
        mPositionFormatPref = findPreference(getString(R.string.key_coordinate_position_format));
        mPositionFormatPref.setOnPreferenceClickListener(this);
        
        mMapDatumPref = findPreference(getString(R.string.key_map_datum));
        mMapDatumPref.setOnPreferenceClickListener(this);
        
        mMapSpheroidPref = findPreference(getString(R.string.key_map_spheroid));
        mMapSpheroidPref.setOnPreferenceClickListener(this);
        
        populatePreferences();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // fragment is in the foreground and each register has a matching unregister.
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        getActivity().unregisterReceiver(mReceiver);
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        
        boolean handled = false;
        
        if (preference == mPositionFormatPref) {
            
            Intent selectFormatIntent = new Intent(getActivity(), CoordinateFormatListActivity.class);
            startActivityForResult(selectFormatIntent, REQUEST_CODE_SELECT_FORMAT);
            handled = true;
            
        } else if (preference == mMapDatumPref) {
            
            // When the current format does not allow a datum choice nothing opens, yet the click
            // still counts as handled; populatePreferences also disables the preference in that
            // case.
            if (PositioningManager.isMapDatumConfigurable(CoordinateFormatType.Setting.get(getActivity()).ordinal())) {
                Intent selectDatumIntent = new Intent(getActivity(), MapDatumListActivity.class);
                startActivityForResult(selectDatumIntent, REQUEST_CODE_SELECT_DATUM);        
            }
            
            handled = true;
            
        } else if (preference == mMapSpheroidPref) {
            
            if (PositioningManager.isMapSpheroidConfigurable(CoordinateFormatType.Setting.get(getActivity()).ordinal())) { 
                Intent selectSpheroidIntent = new Intent(getActivity(), MapSpheroidListActivity.class);
                startActivityForResult(selectSpheroidIntent, REQUEST_CODE_SELECT_SPHEROID);
            }
            
            handled = true;
        }
        
        return handled;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Every branch requires data, so a result returned with no Intent skips straight to the
        // refresh at the end.
        if (requestCode == REQUEST_CODE_SELECT_FORMAT && data != null) {
            
            String selected = data.getStringExtra("selected_format");
            CoordinateFormatType formatType = CoordinateFormat.getCoordinateType(getActivity(), selected);
            CoordinateFormatType.Setting.set(getActivity(), formatType);
            // The native format index is set before the datum and spheroid indices are read back.
            // This way the values saved to the profile are the ones the positioning manager
            // reports once the new format is in effect.
            PositioningManager.setPositionFormatIndex(formatType.ordinal());
            CoordinateSettings.MapDatumIndex.set(getActivity(), PositioningManager.getMapDatumIndex());
            CoordinateSettings.MapSpheroidIndex.set(getActivity(), PositioningManager.getMapSpheroidIndex());
            
            // Picking GEO_TD continues into Loran setup, and GEO_USR_GRID into projection
            // selection, whose result comes back here under the grid projection code.
            if (formatType == CoordinateFormatType.GEO_TD) {
                
                Intent loranIntent = new Intent(getActivity(), LoranSetupActivity.class);
                startActivity(loranIntent);
            }
            else if (formatType == CoordinateFormatType.GEO_USR_GRID) {
                
                Intent userGridListIntent = new Intent(getActivity(), UserGridProjectionListActivity.class);
                startActivityForResult(userGridListIntent, REQUEST_CODE_SELECT_GRID_PROJECTION);

            }
            
        } else if (requestCode == REQUEST_CODE_SELECT_DATUM && data != null) {
            
            String selected = data.getStringExtra("selected_datum");
            mMapDatumPref.setSummary(selected);
            
            // The datum is matched by its display string: its position in the manager's list is
            // the index saved and sent along with the current format ordinal. If no entry matches,
            // datumOrdinal stays -1 and nothing is saved.
            String[] datumStrings = PositioningManager.getMapDatumStrings();
            int datumOrdinal = -1;
            // Find selected choice
            for (int i = 0; i < datumStrings.length; i++) {
                if (datumStrings[i].equals(selected)) {
                    
                    datumOrdinal = i;
                    PositioningManager.setMapDatumIndex(CoordinateFormatType.Setting.get(getActivity()).ordinal(), datumOrdinal);
                    CoordinateSettings.MapDatumIndex.set(getActivity(), datumOrdinal);

                    break;
                }
            }
            
            // Special case where user-defined datum selected
            if (datumOrdinal != -1 && datumStrings[datumOrdinal].equals("User")) {
                // Choosing the entry named exactly User also opens the user datum setup screen,
                // after its index has been saved.
                Intent userDatumIntent = new Intent(getActivity(), UserDatumSetupActivity.class);
                startActivity(userDatumIntent);
            }
            
        } else if (requestCode == REQUEST_CODE_SELECT_SPHEROID && data != null) {
            
            String selected = data.getStringExtra("selected_spheroid");
            mMapSpheroidPref.setSummary(selected);
            
            // Same matching as for the datum, against the spheroid list; here the user-defined
            // entry is named User Spheroid.
            String[] spheroidStrings = PositioningManager.getMapSpheroidStrings();
            int spheroidOrdinal = -1;
            // Find selected choice
            for (int i = 0; i < spheroidStrings.length; i++) {
                if (spheroidStrings[i].equals(selected)) {
                    
                    spheroidOrdinal = i;
                    PositioningManager.setMapSpheroidIndex(CoordinateFormatType.Setting.get(getActivity()).ordinal(), i);
                    CoordinateSettings.MapSpheroidIndex.set(getActivity(), spheroidOrdinal);
                    
                    break;
                }
            }
            
            // Special case where user-defined spheroid selected
            if (spheroidOrdinal != -1 && spheroidStrings[spheroidOrdinal].equals("User Spheroid")) {
                Intent userSpheroidIntent = new Intent(getActivity(), UserSpheroidSetupActivity.class);
                startActivity(userSpheroidIntent);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_GRID_PROJECTION && data != null) {
            
            Intent userGridIntent = new Intent(getActivity(), UserGridSetupActivity.class);
            // The chosen projection passes through as an int extra; -1 is forwarded unchanged when
            // the result lacks it.
            int selectedProjection = data.getIntExtra("selected_projection", -1);
            userGridIntent.putExtra("grid_projection", selectedProjection);
            startActivity(userGridIntent);
        }
        
        // Runs for every request code, replacing any summary set above with one read back from the
        // saved settings.
        populatePreferences();
    }
    
    private void populatePreferences() {
        
        CoordinateFormatType formatType = CoordinateFormatType.Setting.get(getActivity());
        String positionFormat = CoordinateFormat.getCoordinateStringForType(getActivity(), formatType);
        // The saved datum and spheroid indices are used directly as positions in the manager's
        // string lists.
        String datumString = PositioningManager.getMapDatumStrings()[CoordinateSettings.MapDatumIndex.get(getActivity())];
        String spheroidString = PositioningManager.getMapSpheroidStrings()[CoordinateSettings.MapSpheroidIndex.get(getActivity())];
        
        mPositionFormatPref.setSummary(positionFormat);
        mMapDatumPref.setSummary(datumString);
        mMapSpheroidPref.setSummary(spheroidString);
        
        // Both preferences are enabled or disabled by the same format checks that
        // onPreferenceClick applies, so a disabled entry and an ignored click agree.
        boolean datumEnabled = PositioningManager.isMapDatumConfigurable(CoordinateFormatType.Setting.get(getActivity()).ordinal());
        mMapDatumPref.setEnabled(datumEnabled);
        
        boolean spheroidEnabled = PositioningManager.isMapSpheroidConfigurable(CoordinateFormatType.Setting.get(getActivity()).ordinal());
        mMapSpheroidPref.setEnabled(spheroidEnabled);
    }
}
