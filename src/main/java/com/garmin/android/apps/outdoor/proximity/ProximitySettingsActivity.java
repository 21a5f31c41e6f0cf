/*
 * Hosts ProximitySettingsFragment through the createFragment hook of AbstractFragmentActivity, and
 * checks on creation that the Garmin OS service is available.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;

public class ProximitySettingsActivity extends AbstractFragmentActivity {

    private static final String TAG = "ProximitySettingsActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Try to make sure the Garmin OS is available.
        if (!GarminOsService.ensureGarminOsAvailable(this)) {
            Log.e(TAG, "GarminOS is not available yet! Cannot open the map.");
        }
    }
    
    @Override
    protected Fragment createFragment() {
        // pick which fragment shows up
        return new ProximitySettingsFragment();
    }
    
}
