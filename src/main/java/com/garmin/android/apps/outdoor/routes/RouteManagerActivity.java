/*
 * Hosts the route list: it checks that the Garmin OS service is available and creates a
 * RouteManagerFragment that receives the launching intent's extras as its arguments.
 */
package com.garmin.android.apps.outdoor.routes;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;

public class RouteManagerActivity extends AbstractFragmentActivity {


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!GarminOsService.ensureGarminOsAvailable(this)) {
            return;
        }
    }

    @Override
    protected Fragment createFragment() {
        Fragment fragment = new RouteManagerFragment();
        // Forwarding the extras lets the fragment read ARG_FLOG_IDX. With no extras the arguments
        // are null and the fragment keeps its index at -1.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

}
