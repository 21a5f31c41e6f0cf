package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

/**
 * Panel representing the TripComputer Total Time Panel.
 */
public class TripTimeTotalPanel extends TripComputerDataPanel {

    /**
     * Until the first updateData call, init is what shows Long.MAX_VALUE, the invalid placeholder.
     */
    public TripTimeTotalPanel(Context context) {

        super(context, PanelCell.PanelType.TRIP_TIME_TOTAL, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatDuration(Long.MAX_VALUE);
    }

    @Override
    public void updateData(TripComputerData tripData) {

        // Update the panels with correct values
        long totalTime = tripData.getTotalDurationInSeconds();

        // The duration is in seconds and is shown as returned. tripData must not be null.
        formatDuration(totalTime);
    }

}
