/*
 * Shows the moving average speed from each TripComputerData snapshot passed to updateData; init
 * formats 9.9E24F until then.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

public class MovingAverageSpeedPanel extends TripComputerDataPanel {

    public MovingAverageSpeedPanel(Context context) {
        super(context, PanelType.SPEED_MOVING_AVERAGE, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
    	formatSpeed(9.9E24F);
    }

    @Override
    public void updateData(TripComputerData tripCompData) {
        float moveAvg;
        // The snapshot must be non-null; the value is formatted unchanged.
        moveAvg = tripCompData.getMovingAverage();
        formatSpeed(moveAvg);
    }
}
