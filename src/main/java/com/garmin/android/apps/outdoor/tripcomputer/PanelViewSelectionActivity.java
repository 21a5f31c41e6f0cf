/*
 * Hosts panel selection by returning a PanelViewCategoryFragment from createFragment, passing on
 * the launching intent's extras as that fragment's arguments.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Activity for the user to select a panel type.
 *
 */
public class PanelViewSelectionActivity extends AbstractFragmentActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        Fragment frag = new PanelViewCategoryFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }
}
