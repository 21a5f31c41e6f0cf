/*
 * The list shows the labels from CoordinateFormat.getCoordinateStrings. The current format is
 * found by matching label text, so the label from getCoordinateStringForType must equal one of the
 * entries to be checked.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the position formats, the profile's one checked. A tap returns its label as
 * "selected_format".
 */
public class CoordinateFormatListActivity extends ListActivity {

    private List<String> mFormats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordinate_selection);

        // The list the adapter shows is the same one that indexOf searches and onListItemClick
        // reads, so list positions and indexes agree.
        mFormats = new ArrayList<String>(CoordinateFormat.getCoordinateStrings(this));
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mFormats));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        String current = CoordinateFormat.getCoordinateStringForType(this, CoordinateFormatType.Setting.get(this));
        // indexOf gives -1 when the current label matches no entry.
        int position = mFormats.indexOf(current);
        getListView().setItemChecked(position, true);
        getListView().setSelection(position);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        // The result is the label text, not the enum name.
        data.putExtra("selected_format", mFormats.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
