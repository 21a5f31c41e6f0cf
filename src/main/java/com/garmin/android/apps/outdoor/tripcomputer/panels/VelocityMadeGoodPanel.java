/*
 * Shows velocity made good as a speed, read from TripComputerManager only while mNavInfo is set
 * and NavigationManager reports navigation; otherwise the panel shows the 9.9E24F value that init
 * also formats, so stopping navigation reverts it on the next update.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Panel representing the TripComputer Velocity Made Good Panel.
 */
public class VelocityMadeGoodPanel extends NavigationPanel {

    public VelocityMadeGoodPanel(Context context) {

        super(context, PanelCell.PanelType.VELOCITY_MADE_GOOD, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatSpeed(9.9E24F);
    }

    @Override
    public void updateData() {

        // Kept as the result when the guard fails or the read throws a GarminServiceException.
        float vmg = 9.9E24F;

        try {

            if (mNavInfo != null && NavigationManager.isNavigating()) {
                vmg = TripComputerManager.getVelocityMadeGoodDataFieldValue();
            }

        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        // Update the panel
        formatSpeed(vmg);
    }

}
