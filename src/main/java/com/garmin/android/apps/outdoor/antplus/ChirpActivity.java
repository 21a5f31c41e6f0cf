/*
 * Screen that hosts a ChirpFragment.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class ChirpActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ChirpFragment();
    }
}
