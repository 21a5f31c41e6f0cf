/*
 * Shows a dashboard of either four small data panels or one big panel, and stores each cell's
 * panel type in SharedPreferences per active profile, keyed by host activity class and panel size.
 * onResume builds the panel views from stored type ordinals or per-host defaults, and onPause
 * writes the shown types and lock state back before clearing the views. Tapping an unlocked cell
 * records its container in mSelected and launches a picker activity, whose result is written to
 * preferences for the next load. Lock state has no field of its own: it is the clickability of the
 * cell views.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.compass.CompassActivity;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView.PanelSize;
import com.garmin.android.apps.outdoor.tripcomputer.PanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewFactory;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewSelectionActivity;
import com.garmin.android.apps.outdoor.tripcomputer.TripComputerActivity;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell.PanelType;

public class DataFieldDashboard extends AbstractDashboard
{
	/**
	 * Argument key for the layout size; SIZE_LARGE gives one big panel, and any other value gives
	 * four small ones.
	 */
	public static final String ARG_SIZE = "data_field_size";
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_LARGE = 1;
	
	private static final boolean DEFAULT_LOCK_STATE = false;
	
	private static final String DASHBOARD_PREFS = "data_field_dash_prefs_";
	private static final String DATA_FIELD_ONE = "_data_field_one";
	private static final String DATA_FIELD_TWO = "_data_field_two";
	private static final String DATA_FIELD_THREE = "_data_field_three";
	private static final String DATA_FIELD_FOUR = "_data_field_four";
	private static final String LOCK_STATE = "_data_field_lock";
	
	/**
	 * Each defaults array has four entries, and entry i fills cell i+1; this one is used when the
	 * host is neither the trip computer nor the compass activity.
	 */
	private static final PanelType [] DEFAULTS_MAP = new PanelType [] {
		PanelType.SPEED,
		PanelType.HEADING,
		PanelType.ELEVATION,
		PanelType.TRIP_ODOMETER
	};
	private static final PanelType [] DEFAULTS_COMPASS = new PanelType [] {
		PanelType.SPEED,
		PanelType.DISTANCE_TO_NEXT,
		PanelType.ETA_AT_DEST,
		PanelType.TIME_TO_NEXT
	};
	private static final PanelType [] DEFAULTS_TRIPCOMPUTER = new PanelType [] {
		PanelType.ELEVATION,
		PanelType.TRIP_ODOMETER,
		PanelType.DISTANCE_TO_NEXT,
		PanelType.ETA_AT_DEST
	};
	
	public DataFieldDashboard() { }
	
	/**
	 * Set in onCreateDashboardView and also part of every preference key, so the small and big
	 * layouts keep separate selections.
	 */
	private IPanelCellView.PanelSize mSize = IPanelCellView.PanelSize.SMALL_PANEL;
	
	// Layout components
	private RelativeLayout mFirst = null;
	/**
	 * mFirst to mFourth are the fixed containers from the layout. The *Cell fields point at the
	 * clickable panel_layout inside the panel view currently placed in each container; they are
	 * replaced on every load and nulled in onPause.
	 */
	private RelativeLayout mSecond = null;
	private RelativeLayout mThird = null;
	private RelativeLayout mFourth = null;
	private RelativeLayout mFirstCell = null;
	private RelativeLayout mSecondCell = null;
	private RelativeLayout mThirdCell = null;
	private RelativeLayout mFourthCell = null;
	
	/**
	 * Container whose cell was tapped, kept while the picker activity runs so onActivityResult
	 * knows which slot to write.
	 */
	private RelativeLayout mSelected = null;
	
	@Override
	public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dashboard_data_fields, container, false);
		
		mFirst = (RelativeLayout) view.findViewById(R.id.first_cell);
		mSecond = (RelativeLayout) view.findViewById(R.id.second_cell);
		mThird = (RelativeLayout) view.findViewById(R.id.third_cell);
		mFourth = (RelativeLayout) view.findViewById(R.id.fourth_cell);
		
		// Requires arguments to be set.
		final int size = getArguments().getInt(ARG_SIZE, SIZE_SMALL);
		mSize = size == SIZE_LARGE ? PanelSize.BIG_PANEL : PanelSize.SMALL_PANEL;

		// configure larger panel view
		if (mSize == PanelSize.BIG_PANEL) {
			// In big mode the other three containers are hidden and their *Cell fields stay null,
			// so every later use of them is guarded by a SMALL_PANEL check.
			mSecond.setVisibility(View.GONE);
			mThird.setVisibility(View.GONE);
			mFourth.setVisibility(View.GONE);
		}
		
		setHasOptionsMenu(true);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadFromSettings();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		saveToSettings();
		
		// Remove all panel views
		mFirst.removeAllViews();
		// Only the small layout filled the other three containers.
		if (mSize == PanelSize.SMALL_PANEL) {
			mSecond.removeAllViews();
			mThird.removeAllViews();
			mFourth.removeAllViews();
		}
		
		// Release handles to dead views
		mFirstCell = null;
		mSecondCell = null;
		mThirdCell = null;
		mFourthCell = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The check avoids adding a second copy when the menu already has the item. The title
		// starts as "unlock" and is adjusted in onPrepareOptionsMenu.
		if (menu.findItem(R.id.lockPanels) == null) {
			menu.add(android.view.Menu.CATEGORY_SECONDARY, R.id.lockPanels, 196708, R.string.tripcomputer_menu_unlock_data_panels);
		}
			
		if (menu.findItem(R.id.restoreDefaults) == null) {
			menu.add(android.view.Menu.CATEGORY_SECONDARY, R.id.restoreDefaults, 196708, R.string.tripcomputer_menu_restore_defaults);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem lockPanelsItem = menu.findItem(R.id.lockPanels);
		
		// Under the trip computer host, the lock title is left as it is.
		if (!(getActivity() instanceof TripComputerActivity) && lockPanelsItem != null) {
			if (!isLocked()) {
				lockPanelsItem.setTitle(R.string.tripcomputer_menu_lock_data_panels);
			} else {
				lockPanelsItem.setTitle(R.string.tripcomputer_menu_unlock_data_panels);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.lockPanels:
			// Flips the clickability of the cells; the new state is written to preferences at the
			// next onPause.
			setLocked(!isLocked());
			break;
		case R.id.restoreDefaults:
			// Load defaults
			loadFromDefaults();
			break;
		}
		
		// Returns the superclass result even for handled items.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Check for OK
		if (resultCode == Activity.RESULT_OK) {
			// Retrieve the selected panel index
			int selected = data.getIntExtra("selected_panel_index", -1);
		
			// The chosen index is stored as a PanelType ordinal, since loadFromSettings indexes
			// PanelType.values() with it. The view is not rebuilt here; the new type shows when
			// loadFromSettings runs again in onResume.
			SharedPreferences.Editor editor = getPreferences(getActivity()).edit();
			
			// Store the selected panel type for the chosen cell
			if (mSelected == mFirst && selected != -1) {
				editor.putInt(getPreferenceKey(DATA_FIELD_ONE), selected);
			} else if (mSelected == mSecond && selected != -1) {
				editor.putInt(getPreferenceKey(DATA_FIELD_TWO), selected);
			} else if (mSelected == mThird && selected != -1) {
				editor.putInt(getPreferenceKey(DATA_FIELD_THREE), selected);
			} else if (mSelected == mFourth && selected != -1) {
				editor.putInt(getPreferenceKey(DATA_FIELD_FOUR), selected);
			}
			
			// Commits even when selected is -1, in which case nothing was put.
			editor.commit();
			
			// Cleared only on RESULT_OK, so after a cancel the previous container stays recorded.
			mSelected = null;
		}
	}

	@Override
	public void onClick(View view)
	{
		// The superclass handles the click first.
		super.onClick(view);
		
		// Check if panels are locked
		if (!isLocked())
		{		
			// Keep track of the cell pressed
			if (view == mFirstCell) {
				mSelected = mFirst;
			} else if (view == mSecondCell) {
				mSelected = mSecond;
			} else if (view == mThirdCell) {
				mSelected = mThird;
			} else if (view == mFourthCell) {
				mSelected = mFourth;
			}
			
			// If a cell was pressed, display the panel view selection activity
			if (mSelected != null) {
				Intent intent = new Intent(getActivity(), PanelViewSelectionActivity.class);
				
				// Pass the current panel title
				intent.putExtra("current_panel_title", ((PanelCellView)mSelected.getChildAt(0)).getTitle());
				
				// Request code 1; onActivityResult does not check it.
				startActivityForResult(intent, 1);
			}
		}
	}
	
	private SharedPreferences getPreferences(Context context)
	{
		ProfileManager profileManager = ProfileManager.instance(context);
		// One preferences file per profile: the prefix followed by the active profile id.
		return context.getSharedPreferences(DASHBOARD_PREFS + profileManager.getActiveProfileId(), Context.MODE_PRIVATE);
	}
	
	private String getPreferenceKey(String setting)
	{
		String key;
		
		String className = getActivity().getClass().getSimpleName();
		
		// For example, a host class named CompassActivity with the first cell gives
		// "CompassActivity_", then the size's string form, then "_data_field_one".
		key = className + "_" + mSize.toString() + setting;
		
		return key;
	}
	
	private boolean isLocked()
	{
		// Locked means the first cell is not clickable and, in small mode, the other three are not
		// either. This needs the cell fields to be set, so it is valid only between a load and
		// onPause.
		return (mFirstCell.isClickable() ? false : true) && (mSize == PanelSize.BIG_PANEL || (mSecondCell.isClickable() ? false : true)&& (mThirdCell.isClickable() ? false : true) && (mFourthCell.isClickable() ? false : true));
	}
	
	private void setLocked(boolean state)
	{
		// Clickable is the inverse of locked.
		mFirstCell.setClickable(!state);
		
		if (mSize == PanelSize.SMALL_PANEL) {
			mSecondCell.setClickable(!state);
			mThirdCell.setClickable(!state);
			mFourthCell.setClickable(!state);
		}
	}
	
	private PanelType[] getDefaultsArray()
	{
		PanelType [] defaults;
		
		// Defaults depend on the host activity type.
		if (getActivity() instanceof TripComputerActivity) {
			defaults = DEFAULTS_TRIPCOMPUTER;
		} else if (getActivity() instanceof CompassActivity) {
			defaults = DEFAULTS_COMPASS;
		} else {
			defaults = DEFAULTS_MAP;
		}
		
		return defaults;
	}
	
	private void loadFromSettings()
	{	
		// Retrieve last panel types used
		SharedPreferences prefs = getPreferences(getActivity());
		
		PanelType [] defaults = getDefaultsArray();
		
		// Load the first panel
		mFirst.removeAllViews();
		// A missing key falls back to the default type's ordinal. A stored value must be a valid
		// index into PanelType.values().
		PanelType type = PanelType.values()[prefs.getInt(getPreferenceKey(DATA_FIELD_ONE), defaults[0].ordinal())];
		PanelCellView panelCellView = PanelViewFactory.getPanelView(getActivity(), type, mSize);
		mFirstCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
		// The listener goes on the inner layout, not the container, which is why onClick tests the
		// *Cell fields.
		mFirstCell.setOnClickListener(this);
		mFirst.addView(panelCellView);
		
		// Load the secondary panels
		if (mSize == PanelSize.SMALL_PANEL) {
			mSecond.removeAllViews();
			type = PanelType.values()[prefs.getInt(getPreferenceKey(DATA_FIELD_TWO), defaults[1].ordinal())];
			panelCellView = PanelViewFactory.getPanelView(getActivity(), type, mSize);
			mSecondCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
			mSecondCell.setOnClickListener(this);
			mSecond.addView(panelCellView);
			
			mThird.removeAllViews();
			type = PanelType.values()[prefs.getInt(getPreferenceKey(DATA_FIELD_THREE), defaults[2].ordinal())];
			panelCellView = PanelViewFactory.getPanelView(getActivity(), type, mSize);
			mThirdCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
			mThirdCell.setOnClickListener(this);
			mThird.addView(panelCellView);
			
			mFourth.removeAllViews();
			type = PanelType.values()[prefs.getInt(getPreferenceKey(DATA_FIELD_FOUR), defaults[3].ordinal())];
			panelCellView = PanelViewFactory.getPanelView(getActivity(), type, mSize);
			mFourthCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
			mFourthCell.setOnClickListener(this);
			mFourth.addView(panelCellView);
		}
		
		// Restore the lock state and apply it
		if (getActivity() instanceof TripComputerActivity) {
			// Under the trip computer, lock state comes from SettingsManager, and the LOCK_STATE
			// preference that saveToSettings writes is not read.
			setLocked(SettingsManager.getTripComputerLockPanels(getActivity()));
		} else {
			setLocked(prefs.getBoolean(getPreferenceKey(LOCK_STATE), DEFAULT_LOCK_STATE));
		}
	}
	
	private void saveToSettings()
	{
		// Save current panel types and lock state for next time
		SharedPreferences.Editor editor = getPreferences(getActivity()).edit();
		
		// The lock state is read from the cells, so this has to run before onPause nulls them.
		editor.putBoolean(getPreferenceKey(LOCK_STATE), isLocked());
		
		// The types are read back from the views on screen rather than from preferences, which is
		// how a restore-defaults gets saved.
		PanelType type = ((PanelCellView)mFirst.getChildAt(0)).getType();
		editor.putInt(getPreferenceKey(DATA_FIELD_ONE), type.ordinal());
		
		if (mSize == PanelSize.SMALL_PANEL) {
			type = ((PanelCellView)mSecond.getChildAt(0)).getType();
			editor.putInt(getPreferenceKey(DATA_FIELD_TWO), type.ordinal());
			
			type = ((PanelCellView)mThird.getChildAt(0)).getType();
			editor.putInt(getPreferenceKey(DATA_FIELD_THREE), type.ordinal());
			
			type = ((PanelCellView)mFourth.getChildAt(0)).getType();
			editor.putInt(getPreferenceKey(DATA_FIELD_FOUR), type.ordinal());
		}
		
		editor.commit();
	}
	
	private void loadFromDefaults()
	{
		// Rebuilds the views from defaults without touching preferences; onPause saves them later.
		PanelType [] defaults = getDefaultsArray();
		
		// Load the first panel
		mFirst.removeAllViews();
		PanelCellView panelCellView = PanelViewFactory.getPanelView(getActivity(), defaults[0], mSize);
		mFirstCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
		mFirstCell.setOnClickListener(this);
		mFirst.addView(panelCellView);
		
		// Load the secondary panels
		if (mSize == PanelSize.SMALL_PANEL) {
			mSecond.removeAllViews();
			panelCellView = PanelViewFactory.getPanelView(getActivity(), defaults[1], mSize);
			mSecondCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
			mSecondCell.setOnClickListener(this);
			mSecond.addView(panelCellView);
			
			mThird.removeAllViews();
			panelCellView = PanelViewFactory.getPanelView(getActivity(), defaults[2], mSize);
			mThirdCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
			mThirdCell.setOnClickListener(this);
			mThird.addView(panelCellView);
			
			mFourth.removeAllViews();
			panelCellView = PanelViewFactory.getPanelView(getActivity(), defaults[3], mSize);
			mFourthCell = (RelativeLayout) panelCellView.findViewById(R.id.panel_layout);
			mFourthCell.setOnClickListener(this);
			mFourth.addView(panelCellView);
		}
		
		// Restore the lock state and apply it
		if (getActivity() instanceof TripComputerActivity) {
			// The new cells start with fresh views, so the lock state is reapplied from the stored
			// settings, not from the cells just replaced.
			setLocked(SettingsManager.getTripComputerLockPanels(getActivity()));
		} else {
			SharedPreferences prefs = getPreferences(getActivity());
			
			setLocked(prefs.getBoolean(getPreferenceKey(LOCK_STATE), DEFAULT_LOCK_STATE));
		}
	}
}
