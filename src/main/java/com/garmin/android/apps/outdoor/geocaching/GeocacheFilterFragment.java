/*
 * Edits one GeocacheFilter through a form of type checkboxes, size toggles, four range sliders and
 * found-status boxes, and hands the result back to the hosting activity. The filter comes from
 * saved state, then arguments, then a default. filterToView pushes it into the widgets, and
 * viewToFilter rebuilds it from them before state is saved or a result is set. onBackPressed picks
 * one of three outcomes: return the filter, cancel, or show a dialog about discarding an unnamed
 * new filter or replacing an existing name. The two dialog classes reach the fragment through the
 * host activity's current fragment, and they finish the activity themselves.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.GeocacheLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * handles common code for create and edit filter
 */
public class GeocacheFilterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Maps checkbox view ids to geocache types; the puzzle box stands for the Unknown type.
     * filterToView and viewToFilter walk these entries, so each id must name a CheckBox in the
     * inflated layout.
     */
    HashMap<Integer, GeocacheInfoAttribute.GeocacheType> mTypeIdMap = initTypeIdMap();
    /**
     * Maps SizeToggle view ids to size categories. Nano has no entry here; it is only added in
     * viewToFilter, alongside Micro.
     */
    HashMap<Integer, GeocacheInfoAttribute.GeocacheSize> mSizeIdMap = initSizeIdMap();
    /**
     * Type rows shown only while the more-types toggle is checked. Each id is also in mTypeIdMap,
     * so a hidden box keeps its checked state and still counts in viewToFilter.
     */
    int[] mHiddenTypes = new int[]{
            R.id.letterbox, R.id.earthcache, R.id.event, R.id.mega_event, R.id.wherigo, R.id.cito_event, R.id.webcam
    };
    /**
     * The filter being edited. It is set in onCreate, is never null afterwards, and is rewritten
     * in place by each viewToFilter call.
     */
    GeocacheFilter mFilter;
    EditText mFilterName;
    RatingLayout mDifficulty;
    RatingLayout mAwesomeness;
    RatingLayout mTerrain;
    RatingLayout mSize;
    View mMainView;
    CheckBox mFound;
    CheckBox mNotFound;
    CheckBox mUnattempted;
    ToggleButton mMoreTypes;

    /**
     * Runs from the field initializer, so the map exists at construction, before onCreate. It
     * needs only R.id constants, not a context.
     */
    private HashMap<Integer, GeocacheInfoAttribute.GeocacheType> initTypeIdMap() {
        HashMap<Integer, GeocacheInfoAttribute.GeocacheType> hashMap = new HashMap<Integer, GeocacheInfoAttribute.GeocacheType>();
        hashMap.put(R.id.traditional, GeocacheInfoAttribute.GeocacheType.Traditional);
        hashMap.put(R.id.puzzle, GeocacheInfoAttribute.GeocacheType.Unknown);
        hashMap.put(R.id.multi, GeocacheInfoAttribute.GeocacheType.Multi);
        hashMap.put(R.id.virtual, GeocacheInfoAttribute.GeocacheType.Virtual);
        hashMap.put(R.id.letterbox, GeocacheInfoAttribute.GeocacheType.Letterbox);
        hashMap.put(R.id.earthcache, GeocacheInfoAttribute.GeocacheType.Earth);
        hashMap.put(R.id.event, GeocacheInfoAttribute.GeocacheType.Event);
        hashMap.put(R.id.mega_event, GeocacheInfoAttribute.GeocacheType.MegaEventCache);
        hashMap.put(R.id.wherigo, GeocacheInfoAttribute.GeocacheType.Wherigo);
        hashMap.put(R.id.cito_event, GeocacheInfoAttribute.GeocacheType.TrashOut);
        hashMap.put(R.id.webcam, GeocacheInfoAttribute.GeocacheType.Webcam);
        return hashMap;
    }

    private HashMap<Integer, GeocacheInfoAttribute.GeocacheSize> initSizeIdMap() {
        HashMap<Integer, GeocacheInfoAttribute.GeocacheSize> hashMap = new HashMap<Integer, GeocacheInfoAttribute.GeocacheSize>();
        hashMap.put(R.id.size_micro, GeocacheInfoAttribute.GeocacheSize.Micro);
        hashMap.put(R.id.size_small, GeocacheInfoAttribute.GeocacheSize.Small);
        hashMap.put(R.id.size_regular, GeocacheInfoAttribute.GeocacheSize.Regular);
        hashMap.put(R.id.size_large, GeocacheInfoAttribute.GeocacheSize.Large);
        hashMap.put(R.id.size_virtual, GeocacheInfoAttribute.GeocacheSize.Virtual);
        hashMap.put(R.id.size_not_chosen, GeocacheInfoAttribute.GeocacheSize.NotChosen);
        hashMap.put(R.id.size_other, GeocacheInfoAttribute.GeocacheSize.Other);
        return hashMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A retained instance keeps mFilter and the view fields across configuration changes. The
        // saved-state bundle below matters when the fragment is recreated from scratch.
        setRetainInstance(true);
        // An empty name means no existing filter is being edited. The options menu, which holds
        // delete, is offered only when a name was passed.
        final String initialName = getArguments().getString("geocache_filter_edit_name", "");
        setHasOptionsMenu(!initialName.isEmpty());
        // Saved state wins over arguments, so edits made before recreation are not replaced by the
        // filter originally passed in.
        if (savedInstanceState != null) {
            mFilter = savedInstanceState.getParcelable("geocache_filter");
        } else {
            mFilter = getArguments().getParcelable("geocache_filter");
        }
        // With no filter in either source, the default GeocacheFilter is used; onBackPressed
        // compares against the same default.
        if (mFilter == null) {
            mFilter = new GeocacheFilter();
        }
        // Flag true with name "" gives the create title; flag true with name "Hikes", or the flag
        // false, gives the change title.
        boolean isCreate = initialName.isEmpty() && getArguments().getBoolean("geocache_filter_create_edit");
        if (isCreate) {
            getActivity().getActionBar().setTitle(R.string.create_filter);
        } else {
            getActivity().getActionBar().setTitle(R.string.change_filter);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view. This will be called
     * between onCreate(Bundle) and onActivityCreated(Bundle).
     * <p/>
     * If you return a View from here, you will later be called in onDestroyView()
     * when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.geocache_filter, container, false);
        // The name row and field show only in create/edit mode. When hidden, the field still gets
        // the passed name, and setResult still reads it.
        int visibility = getArguments().getBoolean("geocache_filter_create_edit") ? View.VISIBLE : View.GONE;
        LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.filter_name_layout);
        nameLayout.setVisibility(visibility);
        mFilterName = (EditText) view.findViewById(R.id.filter_name);
        mFilterName.setVisibility(visibility);
        mFilterName.setText(getArguments().getString("geocache_filter_edit_name", ""));
        // An empty name field takes focus so a new filter starts by asking for a name.
        if (mFilterName.getText().toString().isEmpty()) {
            mFilterName.requestFocus();
        }
        mDifficulty = new RatingLayout(view.findViewById(R.id.difficulty_layout));
        mAwesomeness = new RatingLayout(view.findViewById(R.id.awesomeness_layout));
        mTerrain = new RatingLayout(view.findViewById(R.id.terrain_layout));
        mSize = new RatingLayout(view.findViewById(R.id.size_layout));
        // Each slider gets its colour and normal and pressed thumb drawables by assigning
        // RangeView fields directly, before filterToView sets the ranges.
        mDifficulty.rangeView.mColor = getActivity().getResources().getColor(R.color.bullseye_blue);
        mDifficulty.rangeView.mNormalDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_difficulty_nrml);
        mDifficulty.rangeView.mPressedDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_difficulty_prsd);
        mAwesomeness.rangeView.mColor = getActivity().getResources().getColor(R.color.bullseye_orange);
        mAwesomeness.rangeView.mNormalDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_awesomeness_nrml);
        mAwesomeness.rangeView.mPressedDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_awesomeness_prsd);
        mTerrain.rangeView.mColor = getActivity().getResources().getColor(R.color.bullseye_yellow);
        mTerrain.rangeView.mNormalDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_terrain_nrml);
        mTerrain.rangeView.mPressedDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_terrain_prsd);
        mSize.rangeView.mColor = getActivity().getResources().getColor(R.color.bullseye_green);
        mSize.rangeView.mNormalDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_size_nrml);
        mSize.rangeView.mPressedDrawable = getActivity().getResources().getDrawable(R.drawable.geocaching_slider_size_prsd);
        View sizeSelection = view.findViewById(R.id.size_selection);
        // The OpenCaching style hides the size toggles and keeps the size and awesomeness sliders;
        // any other style does the reverse. Hidden widgets are still read by viewToFilter, so
        // their values still land in the filter.
        if (GeocacheSettings.DisplayStyle.Setting.get(getActivity()) == GeocacheSettings.DisplayStyle.OpenCaching) {
            sizeSelection.setVisibility(View.GONE);
        } else {
            mSize.mainView.setVisibility(View.GONE);
            mAwesomeness.mainView.setVisibility(View.GONE);
        }
        mFound = (CheckBox) view.findViewById(R.id.found);
        mNotFound = (CheckBox) view.findViewById(R.id.not_found);
        mUnattempted = (CheckBox) view.findViewById(R.id.unattempted);

        mMoreTypes = (ToggleButton) view.findViewById(R.id.more_types);
        // The listener is registered before setTypesVisible runs below. Any later change to the
        // toggle's checked state therefore re-applies the hidden-row visibility.
        mMoreTypes.setOnCheckedChangeListener(this);

        // mMainView must be set before filterToView and setTypesVisible, since both look up views
        // through it.
        mMainView = view;
        filterToView();
        setTypesVisible(mMoreTypes.isChecked());
        return view;
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.  For this method
     * to be called, you must have first called {@link #setHasOptionsMenu}.  See
     * {@link android.app.Activity#onCreateOptionsMenu(Menu) Activity.onCreateOptionsMenu}
     * for more information.
     *
     * @param menu         The options menu in which you place your items.
     * @param menuInflater The inflater used to inflate the menu resource.
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Only reached after setHasOptionsMenu(true), that is, when an existing named filter is
        // being edited.
        menuInflater.inflate(R.menu.edit_filter, menu);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     * <p/>
     * <p>Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // Delete returns RESULT_OK with only the original name, and no geocache_filter extra
            // as setResult would add, then finishes the activity.
            case R.id.menu_delete:
                Intent intent = new Intent();
                intent.putExtra("geocache_filter_edit_name",
                        getArguments().getString("geocache_filter_edit_name"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    /**
     * Copies the filter into the widgets. Each checkbox or toggle is set by whether its mapped
     * value is in the filter's sets, each slider gets its min and max, and the status boxes follow
     * the found-status set.
     */
    private void filterToView() {
        Set<GeocacheInfoAttribute.GeocacheType> typeList = mFilter.getTypes();
        for (Map.Entry<Integer, GeocacheInfoAttribute.GeocacheType> printedType : mTypeIdMap.entrySet()) {
            CheckBox typeCheckBox = (CheckBox) mMainView.findViewById(printedType.getKey());
            typeCheckBox.setChecked(typeList.contains(printedType.getValue()));
        }
        Set<GeocacheInfoAttribute.GeocacheSize> sizeList = mFilter.getSizeTypes();
        for (Map.Entry<Integer, GeocacheInfoAttribute.GeocacheSize> printedSize : mSizeIdMap.entrySet()) {
            SizeToggle toggle = (SizeToggle) mMainView.findViewById(printedSize.getKey());
            toggle.setSelected(sizeList.contains(printedSize.getValue()));
        }
        mDifficulty.rangeView.setRange(mFilter.getDifficultyMin(), mFilter.getDifficultyMax());
        mAwesomeness.rangeView.setRange(mFilter.getAwesomenessMin(), mFilter.getAwesomenessMax());
        mSize.rangeView.setRange(mFilter.getSizeMin(), mFilter.getSizeMax());
        mTerrain.rangeView.setRange(mFilter.getTerrainMin(), mFilter.getTerrainMax());
        Set<GeocacheLog.Type> foundTypeList = mFilter.getFoundStatuses();
        mFound.setChecked(foundTypeList.contains(GeocacheLog.Type.Found));
        mNotFound.setChecked(foundTypeList.contains(GeocacheLog.Type.NotFound));
        mUnattempted.setChecked(foundTypeList.contains(GeocacheLog.Type.Unattempted));
    }

    /**
     * Rebuilds the filter from the widgets, using fresh sets each call so anything deselected is
     * dropped. For example, with only traditional and multi checked, the types become
     * {Traditional, Multi}.
     */
    private void viewToFilter() {
        Set<GeocacheInfoAttribute.GeocacheType> typeList = new HashSet<GeocacheInfoAttribute.GeocacheType>();
        for (Map.Entry<Integer, GeocacheInfoAttribute.GeocacheType> printedType : mTypeIdMap.entrySet()) {
            CheckBox typeCheckBox = (CheckBox) mMainView.findViewById(printedType.getKey());
            if (typeCheckBox.isChecked()) {
                typeList.add(printedType.getValue());
            }
        }
        // Every use flag is set true here and below, so the result applies all criteria, including
        // those whose widgets are hidden by the display style.
        mFilter.setUseTypeFilter(true);
        mFilter.setTypes(typeList);

        // Collects the selected SizeToggles; selection uses isSelected rather than a checked
        // state.
        Set<GeocacheInfoAttribute.GeocacheSize> sizeList = new HashSet<GeocacheInfoAttribute.GeocacheSize>();
        for (Map.Entry<Integer, GeocacheInfoAttribute.GeocacheSize> printedSize : mSizeIdMap.entrySet()) {
            SizeToggle toggle = (SizeToggle) mMainView.findViewById(printedSize.getKey());
            if (toggle.isSelected()) {
                sizeList.add(printedSize.getValue());
                // Selecting micro also includes nano caches
                if (printedSize.getValue() == GeocacheInfoAttribute.GeocacheSize.Micro) {
                    sizeList.add(GeocacheInfoAttribute.GeocacheSize.Nano);
                }
            }
        }
        mFilter.setUseSizeTypeFilter(true);
        mFilter.setSizeTypes(sizeList);

        mFilter.setUseDifficultyFilter(true);
        mFilter.setDifficultyMin(mDifficulty.rangeView.getRangeMin());
        mFilter.setDifficultyMax(mDifficulty.rangeView.getRangeMax());

        mFilter.setUseAwesomenessFilter(true);
        mFilter.setAwesomenessMin(mAwesomeness.rangeView.getRangeMin());
        mFilter.setAwesomenessMax(mAwesomeness.rangeView.getRangeMax());

        mFilter.setUseTerrainFilter(true);
        mFilter.setTerrainMin(mTerrain.rangeView.getRangeMin());
        mFilter.setTerrainMax(mTerrain.rangeView.getRangeMax());

        mFilter.setUseSizeValueFilter(true);
        mFilter.setSizeMin(mSize.rangeView.getRangeMin());
        mFilter.setSizeMax(mSize.rangeView.getRangeMax());

        // With no status box checked this stays empty, and an empty set is stored.
        Set<GeocacheLog.Type> foundTypeList = new HashSet<GeocacheLog.Type>();
        if (mFound.isChecked()) {
            foundTypeList.add(GeocacheLog.Type.Found);
        }
        if (mNotFound.isChecked()) {
            foundTypeList.add(GeocacheLog.Type.NotFound);
        }
        if (mUnattempted.isChecked()) {
            foundTypeList.add(GeocacheLog.Type.Unattempted);
        }
        mFilter.setFoundStatuses(foundTypeList);
    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires both on a user tap and on setChecked calls, including the one in setTypesVisible.
        setTypesVisible(isChecked);
    }

    private void setTypesVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (Integer itemId : mHiddenTypes) {
            mMainView.findViewById(itemId).setVisibility(visibility);
        }
        // setChecked runs only when the state differs. When called from onCheckedChanged the
        // states already match, so the listener is not re-entered.
        if (mMoreTypes.isChecked() != visible) {
            mMoreTypes.setChecked(visible);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs onCreateView to have run, because viewToFilter reads mMainView and the widget
        // fields. Saving the rebuilt filter lets onCreate restore unsaved edits.
        viewToFilter();
        outState.putParcelable("geocache_filter", mFilter);
    }

    /**
     * Returns false only when a dialog was shown; that dialog then decides whether to finish the
     * activity. Otherwise a result or cancel has already been set and true is returned.
     */
    public boolean onBackPressed() {
        boolean returnKeyHandler = true;
        // Outside create/edit mode the current filter is always returned, with no name checks.
        if (!getArguments().getBoolean("geocache_filter_create_edit")) {
            setResult();
        } else {
            String filterName = mFilterName.getText().toString().trim();
            String initialName = getArguments().getString("geocache_filter_edit_name", "");
            if (initialName.isEmpty()) {
                // For an unnamed new filter, viewToFilter runs first so the equals check sees the
                // latest widget values. A filter equal to the default just cancels.
                if (filterName.isEmpty()) {
                    viewToFilter();
                    GeocacheFilter standard = new GeocacheFilter();
                    if (mFilter.equals(standard)) { // if the filter is standard, we just cancel
                        setResultCancelled();
                    } else { // if it is non-standard, ask if they want to discard it.
                        DiscardNewDialogFragment dialog = new DiscardNewDialogFragment();
                        dialog.show(getActivity().getFragmentManager(), "discard_new");
                        returnKeyHandler = false;
                    }
                } else {
                    // A new name that matches an existing filter asks before replacing; an unused
                    // name returns directly.
                    FilterManager filterManager = new FilterManager(getActivity());
                    if (filterManager.getFilterNames().contains(filterName)) {
                        ReplaceExistingDialogFragment dialog = new ReplaceExistingDialogFragment();
                        dialog.show(getActivity().getFragmentManager(), "replace_existing");
                        returnKeyHandler = false;
                    } else {
                        setResult();
                    }
                }
            } else {
                // When editing "Hikes": typing "Hikes" or clearing the field returns directly, and
                // a cleared field gives an empty name result. Typing "Urban" asks first only if a
                // filter named "Urban" exists.
                if (!filterName.isEmpty() && !filterName.equals(initialName)) {
                    FilterManager filterManager = new FilterManager(getActivity());
                    if (filterManager.getFilterNames().contains(filterName)) {
                        ReplaceExistingDialogFragment dialog = new ReplaceExistingDialogFragment();
                        dialog.show(getActivity().getFragmentManager(), "replace_existing");
                        returnKeyHandler = false;
                    } else {
                        setResult();
                    }
                } else {
                    setResult();
                }
            }
        }
        return returnKeyHandler;
    }

    /**
     * Sets RESULT_OK with the rebuilt filter, the original name and the trimmed typed name, but
     * does not finish the activity. The original name uses getString without a default, so it is
     * null when none was passed.
     */
    public void setResult() {
        Intent intent = new Intent();
        viewToFilter();
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("geocache_filter", (Parcelable) mFilter);
        intent.putExtra("geocache_filter_edit_name",
                getArguments().getString("geocache_filter_edit_name"));
        intent.putExtra("geocache_filter_edit_name_result", mFilterName.getText().toString().trim());
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    public void setResultCancelled() {
        // No data intent accompanies the cancel.
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Wraps one rating row: its min and max labels, the label, the RangeView and the row's root
     * view. It refreshes the min and max text whenever the range changes.
     */
    class RatingLayout implements RangeView.OnRangeChangeListener {
        TextView min;
        TextView max;
        TextView label;
        RangeView rangeView;
        ViewGroup mainView;

        RatingLayout(View ratingLayout) {
            mainView = (ViewGroup) ratingLayout;
            min = (TextView) ratingLayout.findViewById(R.id.min);
            max = (TextView) ratingLayout.findViewById(R.id.max);
            label = (TextView) ratingLayout.findViewById(R.id.label);
            rangeView = (RangeView) ratingLayout.findViewById(R.id.range_view);
            // The min and max labels update only through this callback; nothing else in this class
            // writes them.
            rangeView.setOnRangeChangeListener(this);
        }

        /**
         * Fired when the user changes range
         *
         * @param rv The range that changed *
         */
        @Override
        public void rangeUpdate(RangeView rv) {
            // Reads this row's own rangeView rather than rv; each instance registers only on its
            // own view, so both are the same. A value of 2 shows as "2.0" and 1.5 as "1.5",
            // formatted in the default locale.
            min.setText(String.format("%.1f", rangeView.getRangeMin()));
            max.setText(String.format("%.1f", rangeView.getRangeMax()));
        }
    }

    /**
     * Confirms replacing an existing filter of the typed name. The cast requires the host to be a
     * GeocacheFilterActivity whose current fragment is this editor.
     */
    public static class ReplaceExistingDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final GeocacheFilterFragment filterFragment = (GeocacheFilterFragment) ((GeocacheFilterActivity) getActivity()).getCurrentFragment();

            // The name is read when the dialog is built, only to fill in the message.
            String filterName = filterFragment.mFilterName.getText().toString().trim();
            String dialogMessage = getActivity().getResources().getString(R.string.replace_existing_filter, filterName);

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(dialogMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes sets the result before finishing, so the activity returns the
                            // rebuilt filter. No only dismisses, and editing continues.
                            filterFragment.setResult();
                            dialog.dismiss();
                            filterFragment.getActivity().finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Shown when leaving an unnamed, non-default new filter. OK dismisses so a name can be
     * entered; discard cancels and finishes.
     */
    public static class DiscardNewDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.enter_name_or_discard_messsage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The fragment is looked up at click time, and the cancel result is
                            // set before finish so the activity returns RESULT_CANCELED.
                            GeocacheFilterFragment filterFragment = (GeocacheFilterFragment) ((GeocacheFilterActivity) getActivity()).getCurrentFragment();
                            filterFragment.setResultCancelled();
                            dialog.dismiss();
                            filterFragment.getActivity().finish();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
