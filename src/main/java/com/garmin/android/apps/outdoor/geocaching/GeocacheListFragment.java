/*
 * Shows a searchable list of geocaches narrowed by a saved or edited filter, with a filter spinner
 * in the action bar when the options menu is shown. The spinner, the filter editor result and the
 * dialogs all update the same state: mFilterName, mIsAllSelected, mIsUnsaved and mFilter. A search
 * is queued on a Handler and only starts once data sync is complete; it then passes a copy of the
 * filter, trimmed for the current display style, to SearchManager.findGeocaches. The nested
 * dialogs reach back into the fragment through GeocacheListActivity.getCurrentFragment, so they
 * assume that activity hosts this fragment.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter.IndentType;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment.OnSearchResultSelectedListener;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings.DisplayStyle;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.SearchResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeocacheListFragment extends SearchResultFragment<SearchResult> implements
        OnSearchResultSelectedListener<SearchResult> {

    /**
     * Argument key for the index passed to SearchManager.findGeocaches; when it is zero or more,
     * the list is limited to that index and a search title is set.
     */
    public static final String ARG_FLOG_IDX = "flog_idx";

    /**
     * Request code for GeocacheFilterActivity; onActivityResult reads the edited filter back from
     * the "geocache_filter" extra.
     */
    private static final int REQ_CODE_FILTER = 1000;
    /**
     * Request code for ManageFiltersActivity; its result only triggers a spinner rebuild, because
     * saved filters may have been renamed or deleted.
     */
    private static final int REQ_CODE_MANAGE_FILTERS = 1001;

    /**
     * Handles the search-near option: its menu items, its activity results and the position passed
     * to each search.
     */
    private SearchNearHelper mSearchNearHelper;
    private FilterManager mFilterManager;
    private GeocacheFilter mFilter;
    private Spinner mSpinner;

    // State-related  variables
    private boolean mIsAllSelected;
    /**
     * True when mFilter was edited after it was chosen and not yet saved; while set, the spinner
     * shows an extra 'Unsaved' row at position 0, which shifts every other row down by one.
     */
    private boolean mIsUnsaved;
    /**
     * Name of the chosen saved filter, empty when 'All' is chosen, or the 'All Found' string when
     * that row is chosen; it is persisted in onPause.
     */
    private String mFilterName;

    /**
     * -1 means no index was given, so the search is not limited to one.
     */
    private int mFlogIdx = -1;

    /**
     * Searches are started explicitly by this class through initSearch, startSearch and the queued
     * runnable.
     */
    public GeocacheListFragment() {
        // Disable automatic searching
        setAutoSearch(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Indicate the fragment shows options menu
        setHasOptionsMenu(true);

        // Prevent fragment from being recreated every time the orientation changes
        setRetainInstance(true);

        // Built from the same arguments as the rest of the setup, so search-near choices passed in
        // by the caller apply to the first search.
        mSearchNearHelper = new SearchNearHelper(getArguments());

        mFilterManager = new FilterManager(getActivity());

        // Default State
        mIsAllSelected = false;
        mIsUnsaved = false;
        // The empty name is the default and means no saved filter; it is replaced below by the
        // stored active filter unless the bundle supplies a name.
        mFilterName = "";

        // Retrieve state from the bundle if necessary
        if (savedInstanceState != null) {
            mIsAllSelected = savedInstanceState.getBoolean("mIsAllSelected");
            mIsUnsaved = savedInstanceState.getBoolean("mIsUnsaved");
            mFilterName = savedInstanceState.getString("mFilterName");
            // The filter itself is restored as well, so an unsaved edit survives recreation
            // together with mIsUnsaved.
            mFilter = savedInstanceState.getParcelable("mFilter");
        }

        // If no filter name is set, get the last selected one
        if (TextUtils.isEmpty(mFilterName)) {
            // Falls back to the filter name that onPause last stored, so the spinner reopens on
            // the filter the user had chosen.
            mFilterName = GeocacheSettings.ActiveFilter.get(getActivity());
        }

        // Set up fragment based on arguments
        Bundle args = getArguments();
        if (args != null) {
            mFlogIdx = args.getInt(ARG_FLOG_IDX, -1);
        }

        // If a flog index is specified we will want to show the geocaches in that file
        if (mFlogIdx >= 0) {
            // Only a valid, non-negative index changes the title; the default -1 leaves the
            // activity title as it is.
            getActivity().setTitle(getActivity().getString(R.string.geocaches_search_title));
        }

        // Called after the fields are set, so any work the superclass does in onCreate already
        // sees the restored filter state.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the queued runnable, so a search still waiting on data sync is queued
        // again here.
        if (mSearchPending) {
            mHandler.post(mRunnable);
        }
        // Rebuilding on every resume picks up filters that were added, renamed or deleted
        // elsewhere.
        populateSpinner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the data-sync polling loop while the fragment is not visible; mSearchPending stays
        // set so onResume can restart it.
        mHandler.removeCallbacks(mRunnable);
        if (getActivity() != null) {
            // Guarded because the fragment may already be detached; the stored name is what
            // onCreate reads back when the bundle has none.
            GeocacheSettings.ActiveFilter.set(getActivity(), mFilterName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsAllSelected", mIsAllSelected);
        outState.putBoolean("mIsUnsaved", mIsUnsaved);
        outState.putString("mFilterName", mFilterName);
        // The same keys are read in onCreate.
        outState.putParcelable("mFilter", mFilter);
    }

    // Function used to save filters from other classes
    protected void saveFilter(String name) {
        // An existing name needs confirmation through ReplaceExistingDialogFragment, whose Yes
        // button calls saveFilterReplaceExisting; the capacity check is skipped because replacing
        // adds no new entry.
        if (mFilterManager.getFilterNames().contains(name)) {
            ReplaceExistingDialogFragment frag = new ReplaceExistingDialogFragment();
            Bundle args = new Bundle();
            args.putString(ReplaceExistingDialogFragment.FILTER_NAME, name);
            frag.setArguments(args);
            frag.show(getActivity().getFragmentManager(), "replace_existing");
        } else {
            // A new name is only stored while FilterManager reports room; otherwise
            // MaxNumberOfFiltersDialogFragment is shown and nothing is saved.
            if (mFilterManager.canCreateNewFilter()) {
                saveFilterReplaceExisting(name);
            } else {
                MaxNumberOfFiltersDialogFragment frag =
                        new MaxNumberOfFiltersDialogFragment();
                frag.show(getActivity().getFragmentManager(), "max_filters");
            }
        }
    }

    /**
     * Stores the current mFilter under name and makes it the selected, saved filter; clearing
     * mIsUnsaved removes the 'Unsaved' row when populateSpinner rebuilds the list.
     */
    protected void saveFilterReplaceExisting(String name) {
        mFilterName = name;
        mFilterManager.addFilter(name, mFilter);
        mIsAllSelected = false;
        mIsUnsaved = false;
        populateSpinner();
        // Restarts the search so the list reflects the newly saved selection.
        startSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = getActivity().getActionBar();

        // With the options menu shown, the spinner goes into the action bar as a custom view, and
        // populateSpinner both selects the row and loads the matching filter.
        if (!mHideOptionsMenu) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.geocache_filter_select, null);
            mSpinner = (Spinner) v.findViewById(R.id.filter_spinner);
            populateSpinner();

            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } else {
            // With the options menu hidden there is no spinner (populateSpinner returns at once),
            // so the filter is loaded and the search started directly.
            loadFilter();
            initSearch(getSearchString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Item clicks are routed to itemClicked below.
        setOnSelectedListener(this);
    }

    @Override
    public SearchResultAdapter<SearchResult> createAdapter() {
        // The adapter starts with a null list and is configured by the search-near helper for the
        // current option.
        SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<>(
                getActivity(), null, IndentType.ALL_AS_NEEDED);
        mSearchNearHelper.setupSearchResultAdapter(adapter, this);
        return adapter;
    }

    @Override
    public void performSearch(String searchString) {
        // Any queued runnable and any running task are dropped first, so only the newest request
        // produces results.
        initialize();
        mHandler.removeCallbacks(mRunnable);
        if (mTask != null)
            mTask.cancel(true);
        mSearchPending = true;
        // The runnable reads getSearchString when it runs, so the string in effect at that moment
        // is the one searched.
        mHandler.post(mRunnable);
    }

    public void startSearch() {
        String searchString = getSearchString();
        performSearch(searchString);
    }

    /**
     * mHandler, mSearchPending and mRunnable form the queued search: performSearch sets the flag
     * and posts the runnable, onPause removes it and onResume reposts it while the flag is still
     * set.
     */
    private Handler mHandler = new Handler();
    private boolean mSearchPending;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mRunnable);
            // Polls every 500 ms until OutdoorApplication reports data sync complete, and only
            // then clears mSearchPending and starts the task.
            if (!OutdoorApplication.isDataSyncComplete()) {
                mHandler.postDelayed(mRunnable, 500);
            } else {
                mSearchPending = false;
                // Copy the settings that don't depend on app state
                GeocacheFilter filter = new GeocacheFilter();
                if (mFilter != null) {
                    filter.copy(mFilter);
                }

                // Turn off filter properties that don't apply to the current display style
                GeocacheSettings.DisplayStyle displayStyle = DisplayStyle.Setting.get(getActivity());
                // For example, with the OpenCaching style the size-type filter is turned off and
                // awesomeness and size-value stay as set; with any other style, awesomeness and
                // size-value are off and size-type stays.
                if (displayStyle == DisplayStyle.OpenCaching) {
                    filter.setUseSizeTypeFilter(false);
                } else {
                    filter.setUseAwesomenessFilter(false);
                    filter.setUseSizeValueFilter(false);
                }

                // Start the geocache search
                mTask = SearchManager.findGeocaches(
                        getSearchString(),
                        mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity()),
                        filter,
                        mFlogIdx,
                        mListener);
                // The task is kept in mTask so the next performSearch can cancel it.
                mTask.execute();
            }
        }
    };

    @Override
    public void itemClicked(SearchResult item) {
        String action = getActivity().getIntent().getAction();
        // When started with ACTION_PICK, the clicked result goes back to the caller in the result
        // intent and the activity finishes; otherwise the result's details are shown.
        if (Intent.ACTION_PICK.equals(action)) {
            Intent intent = new Intent();
            item.attachToIntent(intent);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            LocationReviewManager.showDetails(getActivity(), item, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search-near helper gets the result first; when it handles it, the adapter is
        // reconfigured and the search restarted for the new position.
        if (mSearchNearHelper.onActivityResult(requestCode, resultCode, data)) {
            mSearchNearHelper.setupSearchResultAdapter(getAdapter(), this);
            initSearch(getSearchString());
        } else if (requestCode == REQ_CODE_FILTER) {
            if (resultCode == Activity.RESULT_OK) {
                GeocacheFilter filter = data.getParcelableExtra("geocache_filter");
                // Only a filter that differs from mFilter marks the state as unsaved and searches
                // again; an unchanged result leaves the spinner as it is. A RESULT_OK return is
                // expected to carry the extra.
                if (!filter.equals(mFilter)) {
                    mFilter = filter;
                    mIsUnsaved = true;
                    populateSpinner();
                    initSearch(getSearchString());
                }
            }
        } else if (requestCode == REQ_CODE_MANAGE_FILTERS) {
            // Filters may have been changed in the manage filters activity
            populateSpinner();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu order is this list's items, then the superclass items, then the search-near
        // items.
        if (!mHideOptionsMenu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.geocache_list, menu);
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.search_near, menu);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        // Search-near items are checked first; every other item falls through to the switch.
        if (mSearchNearHelper.onOptionsItemSelected(this, item)) {
            mSearchNearHelper.setupSearchResultAdapter(getAdapter(), this);
            initSearch(getSearchString());
        } else {
            // Handle item selection
            switch (item.getItemId()) {
                case R.id.menu_filter:
                    showFilterActivity();
                    break;
                case R.id.menu_change_style:
                    StyleDialogFragment frag = new StyleDialogFragment();
                    frag.show(getActivity().getFragmentManager(), "change_style");
                    break;
                case R.id.menu_manage_filters:
                    Intent intent = new Intent(getActivity(), ManageFiltersActivity.class);
                    startActivityForResult(intent, REQ_CODE_MANAGE_FILTERS);
                    break;
                default:
                    // Unknown items go to the superclass, and its answer becomes the return value.
                    success = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return success;
    }

    /**
     * Rebuilds the spinner rows from the saved filters, selects the row that matches the current
     * state and then loads that filter; it does nothing when the options menu is hidden.
     */
    private void populateSpinner() {
        if (!mHideOptionsMenu) {
            // Create list of filter names for saved filters
            final ArrayList<String> filterNames = new ArrayList<>();

            // 'Unsaved' filter only shows up when a filter is selected and then modified
            if (mIsUnsaved) {
                filterNames.add(getActivity().getResources().getString(R.string.unsaved_filter));
            }

            // Add 'All Filter' to the top of the list
            filterNames.add(getActivity().getResources().getString(R.string.all_filter));

            // Sort saved filter names into list
            Collator collator = Collator.getInstance(Locale.getDefault());
            // Row layout: without an unsaved edit it is [All, sorted names..., All Found]; with
            // one it is [Unsaved, All, sorted names..., All Found]. For saved names "Beta" and
            // "Alpha" and no edit: [All, Alpha, Beta, All Found].
            final ArrayList<String> listToSort =  new ArrayList<>(mFilterManager.getFilterNames());
            Collections.sort(listToSort, collator);

            // Add 'All Found' to the bottom of the list
            listToSort.add(getActivity().getResources().getString(R.string.all_found));

            // Add sorted list to the end of the initial list
            filterNames.addAll(listToSort);

            // Create the spinner adapter and put it in place
            FilterSpinnerAdapter adapter = new FilterSpinnerAdapter(
                    getActivity().getActionBar().getThemedContext(),
                    R.layout.filter_spinner_item,
                    android.R.id.text1,
                    filterNames);
            // A new adapter is set on each rebuild, so the rows always reflect mIsUnsaved and the
            // current saved names.
            mSpinner.setAdapter(adapter);

            // Do some work here to select the appropriate item of the spinner
            mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // In unsaved mode row 0 is the unsaved filter itself, so choosing it changes
                    // nothing; any other row drops the unsaved edit.
                    if (mIsUnsaved) {
                        if (position <= 0) {
                            return;
                        } else {
                            mIsUnsaved = false;
                            if (position == 1) {
                                mIsAllSelected = true;
                                mFilterName = "";
                            } else {
                                mIsAllSelected = false;
                                // For example, with [Unsaved, All, Alpha, Beta, All Found],
                                // position 3 gives listToSort.get(1), which is "Beta".
                                mFilterName = listToSort.get(position - 2); // First two in list are 'Unsaved' and 'All'
                            }
                            // Rebuilding removes the 'Unsaved' row and selects the new row;
                            // populateSpinner also calls loadFilter, so the filter is replaced
                            // before the search starts.
                            populateSpinner();
                            initSearch(getSearchString());
                        }
                    } else {
                        if (position == 0) {
                            mIsAllSelected = true;
                            mFilterName = "";
                        } else {
                            mIsAllSelected = false;
                            mFilterName = listToSort.get(position - 1); // First one in the list is 'all'
                        }
                        loadFilter();
                        initSearch(getSearchString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            // Select the item in the spinner
            if (mIsUnsaved) {
                // Row 0 is 'Unsaved' in this case, and 'All' in the next one.
                mSpinner.setSelection(0);
            } else if (mIsAllSelected) {
                mSpinner.setSelection(0);
            } else if (getActivity().getResources().getString(R.string.all_found).equals(mFilterName)) {
                // 'All Found' is always the last row, so its position is the adapter count minus
                // one.
                mSpinner.setSelection(mSpinner.getCount() - 1); // Select the last item
            } else {
                // Uses the same locale collator the names were sorted with; a found index is
                // shifted by one for the 'All' row ahead of the names.
                int position = Collections.binarySearch(listToSort, mFilterName,
                        Collator.getInstance(Locale.getDefault()));
                if (position >= 0) {
                    // Add one to account for 'All' at the top of the list
                    position++;
                } else {
                    // A name that is not found falls back to 'All' at row 0.
                    position = 0; // The filter has probably been deleted
                }
                mSpinner.setSelection(position);
            }

            // Load the appropriate filter
            loadFilter();
        }
    }

    /**
     * Sets mFilter from the current selection; with an unsaved edit it leaves mFilter untouched so
     * the edit is kept.
     */
    private void loadFilter() {
        if (!mIsUnsaved) {
            if (mIsAllSelected) {
                // All geocaches, so don't specify a filter
                mFilter = new GeocacheFilter();
            } else {
                // The manager returns null for a name it does not hold; that case switches to
                // 'All' below.
                mFilter = mFilterManager.getFilter(mFilterName);

                // The filter was probably deleted
                if (mFilter == null) {
                    mIsAllSelected = true;
                    // The rebuild selects row 0 and calls loadFilter again; because mIsAllSelected
                    // is now true, that call creates an empty filter and stops.
                    populateSpinner();
                }
            }
        }
    }

    private void showSaveDialog() {
        FilterNameDialogFragment frag = new FilterNameDialogFragment();
        Bundle args = new Bundle();
        // Pre-fills the dialog with the current filter name, so saving again under the same name
        // goes through the replace confirmation.
        args.putString(FilterNameDialogFragment.ARG_CURRENT_NAME, mFilterName);
        frag.setArguments(args);
        frag.show(getActivity().getFragmentManager(), "save_filter");
    }

    private void showFilterActivity() {
        Intent intent = new Intent(getActivity(), GeocacheFilterActivity.class);
        // The current filter is handed to the editor, and the edited copy comes back in
        // onActivityResult under the same key.
        intent.putExtra("geocache_filter", (Parcelable) mFilter);
        startActivityForResult(intent, REQ_CODE_FILTER);
    }

    private void changeStyle(DisplayStyle displayStyle) {
        // Searches again only when the chosen style differs, because the search runnable trims the
        // filter by style.
        if (displayStyle != DisplayStyle.Setting.get(getActivity())) {
            DisplayStyle.Setting.set(getActivity(), displayStyle);
            initSearch(getSearchString());
        }
    }

    /**
     * Asks for a filter name and passes it to saveFilter on the current GeocacheListFragment;
     * empty names and the reserved 'All Found' name are rejected.
     */
    public static class FilterNameDialogFragment extends DialogFragment {
        public static String ARG_CURRENT_NAME = "current_name";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final String allFoundString = getActivity().getResources().getString(R.string.all_found);

            View v = inflater.inflate(R.layout.filter_name, null);
            EditText nameField = (EditText) v.findViewById(R.id.filter_name);
            nameField.setText(getArguments().getString(ARG_CURRENT_NAME, ""));
            nameField.selectAll();
            nameField.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning the negation of save() consumes the Done action when the name is
                    // rejected, and returns false once the dialog has been saved and dismissed.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        return !save();
                    return false;
                }
            });

            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The same trimmed-name rule as save() keeps the Save button disabled for
                    // empty input and for the 'All Found' name.
                    String name = s.toString().trim();
                    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                            !TextUtils.isEmpty(name) && !allFoundString.equals(name));
                }
            });

            builder.setView(v)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            save();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setTitle(R.string.save_filter)
                    ;

            final AlertDialog dialog = builder.create();
            // Opens the soft keyboard along with the dialog so the name can be typed right away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // The text watcher fires only on edits and the button exists only once the dialog is
            // shown. An empty or 'All Found' pre-filled name is therefore disabled in onShow.
            String name = nameField.getText().toString().trim();
            if (name.isEmpty() || allFoundString.equals(name)) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                });
            }

            return dialog;
        }

        /**
         * Returns true only after handing a valid trimmed name to saveFilter and dismissing;
         * saveFilter then picks between the replace prompt, a direct save or the maximum-filters
         * dialog.
         */
        private boolean save() {
            EditText nameField = (EditText) getDialog().findViewById(R.id.filter_name);
            String name = nameField.getText().toString().trim();
            if (!name.isEmpty() && !getActivity().getResources().getString(R.string.all_found).equals(name)) {
                GeocacheListFragment fragment = (GeocacheListFragment) ((GeocacheListActivity) getActivity()).getCurrentFragment();
                fragment.saveFilter(name);
                dismiss();
                return true;
            }
            return false;
        }
    }

    public static class ReplaceExistingDialogFragment extends DialogFragment {
        public static final String FILTER_NAME = "filter_name";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The name was checked by FilterNameDialogFragment before this dialog was shown.
            final String name = getArguments().getString(FILTER_NAME);
            String message = getActivity().getResources().getString(
                    R.string.replace_existing_filter, name);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Replace the existing filter
                            GeocacheListActivity activity = (GeocacheListActivity) getActivity();
                            GeocacheListFragment fragment = (GeocacheListFragment) activity.getCurrentFragment();
                            // Confirmation saves over the existing entry under the same name; No
                            // just closes the dialog.
                            fragment.saveFilterReplaceExisting(name);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    ;

            return builder.create();
        }
    }

    public static class StyleDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The enum ordinal is used as the checked index, so the order of
            // geocache_display_style_options must match the order of DisplayStyle.values().
            int whichStyle = DisplayStyle.Setting.get(getActivity()).ordinal();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_a_style)
                    .setSingleChoiceItems(R.array.geocache_display_style_options, whichStyle,
                                          new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GeocacheListFragment fragment =
                                    (GeocacheListFragment) ((GeocacheListActivity) getActivity()).getCurrentFragment();
                            // Maps the chosen row back to the enum by position, so the same order
                            // rule applies in this direction.
                            fragment.changeStyle(DisplayStyle.values()[which]);
                            dialog.dismiss();
                        }
                    })
                    ;

            return builder.create();
        }
    }

    /**
     * An inner class, so getView reads the fragment's live mIsUnsaved and mFilterName and can open
     * its dialogs.
     */
    public class FilterSpinnerAdapter extends ArrayAdapter<String> {
        FilterSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);

            // Wire up the save to the correct button
            if (mIsUnsaved && position == 0) {
                ImageButton button = (ImageButton) result.findViewById(R.id.button_save);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The maximum-filters message appears up front only when there is no
                        // current name; with a name, the dialog opens pre-filled, and saveFilter
                        // still checks capacity if a new name is entered.
                        if (!mFilterManager.canCreateNewFilter() &&
                                (mFilterName == null || mFilterName.isEmpty())) {
                            // Give a message if the maximum number of filters has been reached and
                            // this is a new filter
                            MaxNumberOfFiltersDialogFragment frag = new MaxNumberOfFiltersDialogFragment();
                            frag.show(GeocacheListFragment.this.getActivity().getFragmentManager(), "max_filters");
                        } else {
                            showSaveDialog();
                        }
                    }
                });
                button.setVisibility(View.VISIBLE);
            }

            return result;
        }
    }
}
