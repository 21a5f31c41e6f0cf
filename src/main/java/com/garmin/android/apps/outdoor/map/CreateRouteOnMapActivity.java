/*
 * Hosts the map picker used to build a route. Each point the fragment reports is appended to
 * mPlaces and announced with a toast. Pressing back returns every collected point, in the order
 * picked, to the caller as an OK result. The fragment receives this activity's intent extras as
 * its arguments.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Fragment;
import android.content.Intent;
import android.widget.Toast;

import com.garmin.android.framework.util.location.Place;

import java.util.ArrayList;

/**
 * This class represents the Create Route on Map feature. It allows the user to manually 
 * create a route on top of the map.
 */
public class CreateRouteOnMapActivity extends SelectFromMapActivity implements
        SelectFromMapFragment.SelectFromMapListener {

    public static final String CREATE_ROUTE_OPTION = "com.garmin.android.CreateRouteOnMap_Flag";

    public static final String USER_ROUTE_BUNDLE_ID = "com.garmin.android.apps.outdoor.map.CreateRouteOnMapActivity_UserRouteBundleId";

    /**
     * Points in the order they were picked; duplicates are kept.
     */
    private ArrayList<Place> mPlaces = new ArrayList<Place>();

    @Override
    protected Fragment createFragment() {
        Fragment f = new CreateRouteOnMapFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public void onSelectPoint(Place place) {
        // A null place is ignored, with no toast.
        if (place != null) {
            mPlaces.add(place);
            // The string resource is looked up by name at run time and then formatted with the
            // place name.
            int id =
                    getResources()
                            .getIdentifier(
                                    "adding_point",
                                    "string",
                                    getPackageName());
            String text = String.format(getString(id), place.getName());

            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back always reports RESULT_OK; when nothing was picked, an empty array is attached.
        Place[] storeable = mPlaces.toArray(new Place[0]);
        Place.attachToIntent(intent, storeable);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
