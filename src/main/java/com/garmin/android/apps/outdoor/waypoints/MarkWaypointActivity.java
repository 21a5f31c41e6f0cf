/*
 * Hosts the mark-waypoint screen, supplying a new MarkWaypointFragment as its only fragment.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class MarkWaypointActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MarkWaypointFragment();
    }
    
    
}
