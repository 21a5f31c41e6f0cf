/*
 * Shows the vertical speed needed to reach the destination. updateData reads it only when mNavInfo
 * reports a destination distance other than 9.9E24F; with no route info, no destination or a
 * failed read it formats 9.9E24F, the value init shows.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Panel representing the TripComputer Vertical Speed To Destination Panel.
 */
public class VerticalSpeedToDestPanel extends NavigationPanel {

    public VerticalSpeedToDestPanel (Context context) {

        super(context, PanelCell.PanelType.VERTICAL_SPEED_TO_DEST, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatVerticalSpeed(9.9E24F);
    }

    @Override
    public void updateData() {

        float verticalSpeed = 9.9E24F;

        try {

            // 9.9E24F as the destination distance means no destination, so the speed read is
            // skipped; 0 or any other value allows it.
            if (mNavInfo != null && mNavInfo.getDestinationDistance() != 9.9E24F) {
                verticalSpeed = TripComputerManager.getVerticalSpeedToDestDataFieldValue();
            }

        } catch (GarminServiceException e) {
            // verticalSpeed keeps its default here, so the panel falls back to no data.
            e.printStackTrace();
        }

        // Update the panel
        formatVerticalSpeed(verticalSpeed);
    }

}
