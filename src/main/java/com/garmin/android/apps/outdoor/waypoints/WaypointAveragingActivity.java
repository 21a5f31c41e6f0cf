/*
 * Hosts the waypoint averaging screen, passing the launching intent's extras unchanged as the
 * fragment's arguments so it can read the waypoint index, name and coordinates.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class WaypointAveragingActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        WaypointAveragingFragment fragment = new WaypointAveragingFragment();
        Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras);
        
        return fragment;
    }

}
