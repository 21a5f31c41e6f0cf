/*
 * Screen that hosts the panel-type chooser for the dash panels. It reads the navigation state from
 * its launch intent and passes the matching panel category on to a PanelViewSelectionFragment.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

public class NuviDashNavPanelSelectionActivity extends AbstractFragmentActivity {

    /**
     * Key of the boolean intent extra that says whether navigation is active.
     */
    public static final String NUVI_DASH_NAV_STATUS = "nuvi_dash_nav_status";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // If this extra is absent, getBoolean returns false, so the non-navigation category is
        // used.
        boolean isNavigating = b.getBoolean(NUVI_DASH_NAV_STATUS);

        Fragment fragment = new PanelViewSelectionFragment();

        // The fragment receives the category's getValue() under the "category" key, not the enum
        // ordinal.
        Bundle args = new Bundle();
        if (isNavigating) {
            args.putInt("category", PanelCell.PanelCategory.NUVIDASHNAV.getValue());
        } else {
            args.putInt("category", PanelCell.PanelCategory.NUVIDASHNONNAV.getValue());
        }
        fragment.setArguments(args);

        return fragment;
    }

}
