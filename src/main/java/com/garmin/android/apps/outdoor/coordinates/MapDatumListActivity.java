/*
 * Unlike the format list, this list checks the current datum by its stored MapDatumIndex rather
 * than by name. That index must therefore follow the order that
 * PositioningManager.getMapDatumStrings returns.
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
 * Lists the service's map datums, the profile's one checked. A tap returns the datum's name as
 * "selected_datum".
 */
public class MapDatumListActivity extends ListActivity {

    private String[] mDatums;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordinate_selection);

        // One array serves as the adapter's data and as the array onListItemClick reads, so a
        // tapped position names the datum shown there.
        mDatums = PositioningManager.getMapDatumStrings();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mDatums));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        int position = CoordinateSettings.MapDatumIndex.get(this);
        getListView().setItemChecked(position, true);
        getListView().setSelection(position);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        // The result is the datum's name, not the index that MapDatumIndex stores.
        data.putExtra("selected_datum", mDatums[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}
