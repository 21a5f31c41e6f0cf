/*
 * Lets the user pick a point on a map and returns it to the caller. The activity hosts a
 * SelectFromMapFragment built from its own intent extras, fixes the orientation, disables browse
 * mode, and returns the chosen Place as RESULT_OK before finishing.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Fragment;
import android.content.Intent;

import com.garmin.android.framework.util.location.Place;

public class SelectFromMapActivity extends AbstractMapActivity implements SelectFromMapFragment.SelectFromMapListener {
    @Override
    protected Fragment createFragment() {
        SelectFromMapFragment frag = new SelectFromMapFragment();
        // The caller's extras are passed unchanged as the fragment's arguments.
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    @Override
    protected void setupBrowseModeSupport() {
        // No browse mode on this screen
    }

    @Override
    protected int getMapOrientation() {
        // Orientation is fixed at 0 here instead of being read from MapSettings.
        return 0;
    }

    @Override
    protected int getMapPresentation() {
        return 1;
    }

    @Override
    public void onSelectPoint(Place place) {
        // A null place is ignored, leaving the activity open with no result set.
        if (place != null) {
            Intent intent = new Intent();
            place.attachToIntent(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
