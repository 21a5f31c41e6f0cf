/*
 * Shows the trip's maximum speed, taken from each TripComputerData snapshot handed to updateData;
 * init shows 9.9E24F until the first snapshot arrives.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class MaxSpeedPanel extends TripComputerDataPanel {

    public MaxSpeedPanel(Context context) {
        super(context, PanelType.SPEED_MAXIMUM, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
        formatSpeed(9.9E24F);
    }

    @Override
    public void updateData(TripComputerData tripCompData) {
        float max_speed = 0f;

        // There is no null check, so the caller must always pass a non-null snapshot.
        max_speed = tripCompData.getMaxSpeed();
        formatSpeed(max_speed);
    }
}
