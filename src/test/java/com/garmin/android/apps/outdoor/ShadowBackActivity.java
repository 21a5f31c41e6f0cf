package com.garmin.android.apps.outdoor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * The host's part of Back, as a device does it: Activity.onBackPressed first pops the fragment back stack, and
 * finishes the activity only when there is nothing to pop (Robolectric's only finishes).
 */
@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = realActivity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
