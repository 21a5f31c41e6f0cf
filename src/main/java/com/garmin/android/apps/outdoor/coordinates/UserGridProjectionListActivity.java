/*
 * Shows grid_projection_entries as a single-choice list, checks the stored sub-category index, and
 * returns the tapped row position as the result. The position is returned as an int rather than as
 * text, so the order of the array gives it its meaning.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;

/**
 * Lists the user grid projections (grid_projection_entries, in UserGridSubCategory order), the
 * profile's one checked. A tap returns its index as "selected_projection".
 */
public class UserGridProjectionListActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coordinate_selection);

        String[] projections = getResources().getStringArray(R.array.grid_projection_entries);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, projections));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored index is used directly as a list position; unlike the spheroid list, the list
        // is not scrolled to it.
        getListView().setItemChecked(CoordinateSettings.UserGridSubCategoryIndex.get(this), true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        // An int extra: tapping the first entry returns 0.
        data.putExtra("selected_projection", position);
        setResult(RESULT_OK, data);
        finish();
    }
}
