/*
 * Shows the vertical distance to the next point as a distance. updateData decides whether there is
 * a next point from mNavInfo's distance to the next turn, where 9.9E24F marks none, and in that
 * case displays the same value init uses.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Panel representing the TripComputer Vertical Distance To Next Panel.
 */
public class VerticalDistToNextPanel extends NavigationPanel {

    public VerticalDistToNextPanel (Context context) {

        super(context, PanelCell.PanelType.VERTICAL_DIST_TO_NEXT, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatDistance(9.9E24F);
    }

    @Override
    public void updateData() {

        float verticalDist = 9.9E24F;

        try {

            // Only a next-turn distance of exactly 9.9E24F skips the read; any other value,
            // including 0, lets the vertical distance be fetched.
            if (mNavInfo != null && mNavInfo.getDistanceToNextTurn() != 9.9E24F) {
                verticalDist = TripComputerManager.getVerticalDistToNextDataFieldValue();
            }

        } catch (GarminServiceException e) {
            // A failed read leaves verticalDist at 9.9E24F, so the panel shows no data.
            e.printStackTrace();
        }

        // Update the panel
        formatDistance(verticalDist);
    }

}
