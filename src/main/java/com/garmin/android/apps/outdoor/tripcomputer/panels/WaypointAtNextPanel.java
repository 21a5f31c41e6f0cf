/*
 * Shows the name of the waypoint at the next point as sub-data text; while mNavInfo is null, or
 * when the read throws, the underscore placeholder that init sets is shown instead.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Panel representing the TripComputer Waypoint At Next Panel.
 */
public class WaypointAtNextPanel extends NavigationPanel {

    public WaypointAtNextPanel(Context context) {

        super(context, PanelCell.PanelType.WAYPOINT_AT_NEXT, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
        setSubData("______");
    }

    @Override
    public void updateData() {

        // Placeholder matching init, kept when no route info exists or the fetch fails.
        String waypoint = "______";

        if (mNavInfo != null) {

            try {
                waypoint = TripComputerManager.getWaypointAtNextDataFieldValue();
            } catch (GarminServiceException e) {
                e.printStackTrace();
            }
        }

        // Update the panel
        setSubData(waypoint);
    }

}
