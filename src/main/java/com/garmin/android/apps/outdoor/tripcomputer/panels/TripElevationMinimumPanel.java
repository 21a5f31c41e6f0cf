package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.objs.TripComputerData;

/**
 * Panel representing the TripComputer Minimum Elevation Panel.
 */
public class TripElevationMinimumPanel extends TripComputerDataPanel {

    /**
     * Until the first updateData call, init is what shows 9.9E24F, the invalid placeholder.
     */
    public TripElevationMinimumPanel(Context context) {

        super(context, PanelCell.PanelType.ELEVATION_MINIMUM, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatElevation(9.9E24F);
    }

    @Override
    public void updateData(TripComputerData tripData) {

        // Update the panels with correct values
        float elevationMinimum = tripData.getTripElevationMinimum();

        // tripData must not be null. The minimum is shown as returned, with no validity check in
        // this panel.
        formatElevation(elevationMinimum);
    }

}
