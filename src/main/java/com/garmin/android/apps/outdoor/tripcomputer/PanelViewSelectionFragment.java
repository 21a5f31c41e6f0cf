/*
 * Shows the panel names of one category and returns the chosen panel's integer key to the calling
 * activity. The category int from the arguments picks a pair of parallel resource arrays: labels
 * for display and keys for the result. Optional filtering removes the none entry from both arrays
 * while keeping them aligned by position. A tap looks up the key at the tapped row, sets RESULT_OK
 * with it and finishes the activity.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

/**
 * Fragment for the user to select a panel type.
 *
 */
public class PanelViewSelectionFragment extends ListFragment {

    /**
     * Argument key for the category int, which PanelCell.PanelCategory.fromInt decodes.
     */
    public static final String CATEGORY = "category";
    /**
     * Result extra key carrying the chosen panel key, not the list position.
     */
    public static final String SELECTED_PANEL_INDEX = "selected_panel_index";
    /**
     * Read from the host activity's intent, not from the fragment arguments, to build the screen
     * title.
     */
    public static final String CURRENT_PANEL_TITLE = "current_panel_title";
    /**
     * Argument flag. When true, every label equal to the tripcomputer_panel_none string is left
     * out of the list.
     */
    public static final String ARG_EXCLUDE_DATA_FIELD_NONE = "exclude_data_field_none";

    private ArrayAdapter<String> mAdapter;
    /**
     * Parallel arrays: label i names key i. Both resource arrays of a category must be in the same
     * order, and the keys must be at least as many as the labels, or a tap can pick the wrong key
     * or index past the end.
     */
    private String[] mPanelTypes;
    private int[] mPanelKeys;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get category
        PanelCell.PanelCategory category;
        // Arguments must be present, or this line throws. A missing CATEGORY reads as 0 from
        // getInt.
        Bundle args = getArguments();
        int c = args.getInt(CATEGORY);
        category = PanelCell.PanelCategory.fromInt(c);

        switch (category) {
        case TIME:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_time);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_time);
            break;
        case SPEEDANDDISTANCE:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_speedanddistance);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_speedanddistance);
            break;
        case NAVIGATION:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_navigation);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_navigation);
            break;
        case TRIPDATA:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_tripdata);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_tripdata);
            break;
        case ELEVATION:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_elevation);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_elevation);
            break;
        case AVIATION:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_aviation);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_aviation);
            break;
        case CURRENTSTATUS:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_currentstatus);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_currentstatus);
            break;
        case HEADING:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_heading);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_heading);
            break;
        case ONROADNAV:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_onroadnav);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_onroadnav);
            break;
        case NUVIDASHNAV:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_nuvi_dash_nav);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_nuvi_dash_nav);
            break;
        case NUVIDASHNONNAV:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_nuvi_dash_non_nav);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_nuvi_dash_non_nav);
            break;
        case OTHER:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels_other);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys_other);
            break;
        // Categories without a case get the full, uncategorised arrays.
        default:
            mPanelTypes = getResources().getStringArray(R.array.tripcomputer_panels);
            mPanelKeys = getResources().getIntArray(R.array.tripcomputer_panel_keys);
            break;

        }

        // Starts empty and is filled below. It is created in onCreate because onCreate runs before
        // onCreateView attaches it.
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.result_list_item_1);

        // get rid of the data field none
        if (getArguments().getBoolean(ARG_EXCLUDE_DATA_FIELD_NONE, false)) {
            // Compacts mPanelKeys in place. j advances only for kept rows, so kept keys move
            // forward in the same order as the labels added to the adapter. For example, labels
            // [None, Speed, Date] with keys [0, 4, 9] give rows [Speed, Date] and keys [4, 9, 9].
            // The trailing 9 is never read, because the list has only two rows.
            int j = 0;
            for (int i = 0; i < mPanelTypes.length; i++) {
                // The match is by label text, so it depends on the array's none label being
                // identical to tripcomputer_panel_none.
                if (!mPanelTypes[i].equals(getResources().getString(R.string.tripcomputer_panel_none))) {
                    mAdapter.add(mPanelTypes[i]);
                    mPanelKeys[j++] = mPanelKeys[i];
                }

            }
        }
        else {
            // Without filtering, rows and keys keep identical positions.
            mAdapter.addAll(mPanelTypes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getActivity().getIntent().getStringExtra(CURRENT_PANEL_TITLE);

        // A null or empty title falls back to the plain select_panel title. Otherwise the current
        // panel's title is inserted into the select_panel_format pattern.
        if (title != null && !title.isEmpty()) {
            getActivity().setTitle(String.format(getString(R.string.select_panel_format), title));
        }
        else {
            getActivity().setTitle(getString(R.string.select_panel));
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        Intent data = new Intent();
        // position indexes the compacted key array, which stays aligned with the adapter rows. The
        // caller receives the key when the activity finishes.
        data.putExtra(SELECTED_PANEL_INDEX, mPanelKeys[position]);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_view_selection, container, false);
        // The inflated layout must contain a ListView with the id ListFragment looks for
        // (android.R.id.list), or the adapter has no list to fill.
        setListAdapter(mAdapter);
        return view;
    }
}
