/*
 * Builds the category list once in onCreate from a string array and attaches it when the view is
 * inflated. A click passes the chosen position, plus the forwarded exclude-none flag, to a new
 * PanelViewSelectionFragment that takes this fragment's place and can be popped back.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

import java.util.Arrays;
import java.util.List;

/**
 * First step of panel selection: the list of panel categories. A list position is the category
 * id; a click opens the panel list of that category in the same container.
 */
public class PanelViewCategoryFragment extends ListFragment {

    /** Argument that leaves out the OTHER category, which comes last in the list. */
    public static final String ARG_EXCLUDE_CATEGORY_OTHER = "exclude_category_other";

    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> categories = Arrays.asList(getResources().getStringArray(R.array.tripcomputer_categories));
        if (getArguments() != null && getArguments().getBoolean(ARG_EXCLUDE_CATEGORY_OTHER, false)) {
            // subList keeps indexes from 0 up to but not including OTHER's value, so it trims the
            // right entry only while that value equals OTHER's index; e.g. a value of 5 keeps
            // entries 0 to 4. The result is a view over the array-backed list.
            categories = categories.subList(0, PanelCell.PanelCategory.OTHER.getValue());
        }
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.result_list_item_1, categories);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_view_selection, container, false);
        // The adapter is built in onCreate, so every recreated view gets the same adapter and the
        // same list.
        setListAdapter(mAdapter);
        return view;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        Bundle args = new Bundle();
        // The position still equals the category id when OTHER is excluded, because only the tail
        // is trimmed and earlier indexes keep their places.
        args.putInt(PanelViewSelectionFragment.CATEGORY, position);
        if (getArguments() != null) {
            // Only this flag is carried over from this fragment's arguments; when it is absent it
            // is passed on as false.
            args.putBoolean(PanelViewSelectionFragment.ARG_EXCLUDE_DATA_FIELD_NONE,
                    getArguments().getBoolean(PanelViewSelectionFragment.ARG_EXCLUDE_DATA_FIELD_NONE, false));
        }

        PanelViewSelectionFragment fragment = new PanelViewSelectionFragment();
        fragment.setArguments(args);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        // With the back stack entry, Back pops the panel list and shows this category list again.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
