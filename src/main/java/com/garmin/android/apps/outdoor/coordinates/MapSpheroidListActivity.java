/*
 * Shows a single-choice list of the spheroid names from PositioningManager, checks and scrolls to
 * the stored index, and finishes with the tapped name as its result. The stored index and the
 * returned name both refer to positions in the same mSpheroids array.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.PositioningManager;

/**
 * Lists the service's map spheroids, the profile's one checked. A tap returns the spheroid's
 * name as "selected_spheroid".
 */
public class MapSpheroidListActivity extends ListActivity {

    /**
     * Kept so a tap position can be turned back into its name; the adapter shows this same array
     * in this order.
     */
    private String[] mSpheroids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordinate_selection);

        mSpheroids = PositioningManager.getMapSpheroidStrings();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mSpheroids));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The stored index is used directly as a list position, so it must follow the order of
        // getMapSpheroidStrings.
        int position = CoordinateSettings.MapSpheroidIndex.get(this);
        getListView().setItemChecked(position, true);
        // Scrolls the checked row into view when the list is longer than the screen.
        getListView().setSelection(position);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        data.putExtra("selected_spheroid", mSpheroids[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}
