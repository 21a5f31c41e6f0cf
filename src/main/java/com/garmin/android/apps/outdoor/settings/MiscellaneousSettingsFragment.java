/*
 * Shows the miscellaneous settings screen, offering the marine settings entry only when the Garmin
 * service reports a marine map.
 */
package com.garmin.android.apps.outdoor.settings;

import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Used for general miscellaneous settings
 */
public class MiscellaneousSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.miscellaneous_settings);

        Preference marinePref = findPreference(getString(R.string.key_marine_preferences));
        // If the XML has no marine entry, the null check skips the availability logic entirely.
        if (marinePref != null) {
            // The entry is removed first and added back only if Garmin OS is available and the
            // service reports a marine map. If either check is false, or the call throws, it stays
            // removed.
            getPreferenceScreen().removePreference(marinePref);
            if (OutdoorApplication.isGarminOsAvailable()) {
                try {
                    boolean hasMarineMaps = ServiceManager.getService().doesMarineMapExist();
                    if (hasMarineMaps) {
                        getPreferenceScreen().addPreference(marinePref);
                    }
                } catch (RemoteException rex) {
                    // Both exception types are logged the same way, leaving the marine entry
                    // hidden.
                    Log.e("Settings", "Unable to determine marine map availability");
                } catch (GarminServiceException gsex) {
                    Log.e("Settings", "Unable to determine marine map availability");
                }
            }
        }
    }
}
