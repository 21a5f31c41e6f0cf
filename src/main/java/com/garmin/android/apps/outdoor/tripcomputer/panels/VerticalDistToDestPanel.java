/*
 * Shows the vertical distance to the destination as a distance. Instead of asking
 * NavigationManager, updateData decides whether a destination exists from mNavInfo's destination
 * distance, where 9.9E24F marks none, and falls back to that same value for display.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Panel representing the TripComputer Vertical Distance To Destination Panel.
 */
public class VerticalDistToDestPanel extends NavigationPanel {

    public VerticalDistToDestPanel(Context context) {

        super(context, PanelCell.PanelType.VERTICAL_DIST_TO_DEST, PanelCell.PanelLayoutType.TITLE_DATA);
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

            // Only a destination distance of exactly 9.9E24F blocks the read; any other value,
            // including 0, lets the vertical distance be fetched.
            if (mNavInfo != null && mNavInfo.getDestinationDistance() != 9.9E24F) {
                verticalDist = TripComputerManager.getVerticalDistToDestDataFieldValue();
            }

        } catch (GarminServiceException e) {
            // After a failed read verticalDist still holds 9.9E24F, so the panel shows the no-data
            // value.
            e.printStackTrace();
        }

        // Update the panel
        formatDistance(verticalDist);
    }

}
