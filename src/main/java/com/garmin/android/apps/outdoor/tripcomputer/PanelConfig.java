package com.garmin.android.apps.outdoor.tripcomputer;

import android.content.Context;

import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

/**
 * Saves/Loads the panels in a PanelSet to the SettingsManager
 */
public class PanelConfig {

	public enum PanelMode { MODE_BIG, MODE_SMALL };
	
	/**
	 * Slot counts. The arrays, the settings load and setPanels all assume 2 big and 6 small.
	 */
	private static final int NUM_BIG_PANELS = 2;
	private static final int NUM_SMALL_PANELS = 6;
	
	public static final String BIG_PANEL_PREFIX = "big_";
	public static final String SMALL_PANEL_PREFIX = "small_";
	
	private int mPanelIndex;
	private int[] mBigPanels = new int[NUM_BIG_PANELS];
	private int[] mSmallPanels = new int[NUM_SMALL_PANELS];
	private PanelMode mMode;
	
	private Context mContext;

	/**
	 * @return the default panel configuration
	 */
	public static PanelConfig defaultPanelConfig(Context ctx) {
		// Init a default PanelConfig.
		PanelConfig pc = new PanelConfig(ctx, 0, PanelMode.MODE_SMALL);
		
		// The default panels we will use.
		int[] defaultBigPanels = new int[] { PanelCell.PanelType.SPEED.ordinal(), PanelCell.PanelType.SPEED_MAXIMUM.ordinal() };
		// Panels are stored as PanelType ordinals, so reordering the enum changes what saved
		// configs mean.
		int[] defaultSmallPanels = new int[] { PanelCell.PanelType.SPEED.ordinal(), PanelCell.PanelType.SPEED_MAXIMUM.ordinal(),
				PanelCell.PanelType.TRIP_TIME_MOVING.ordinal(), PanelCell.PanelType.SPEED_MOVING_AVERAGE.ordinal(),
				PanelCell.PanelType.TRIP_TIME_STOPPED.ordinal(), PanelCell.PanelType.SPEED_OVERALL_AVERAGE.ordinal() };
		
		pc.setPanels(defaultBigPanels, defaultSmallPanels);
		
		return pc;
	}
	
	/**
	 * Creates a configuration for a particular panel. Previous panel
	 * configurations can be preloaded. The setPanels and loadConfig
	 * methods for this object control panel state.
	 */
	public PanelConfig (Context context, int panelIndex, PanelMode initialMode) {
		mContext = context;
		mPanelIndex = panelIndex;
		
		mMode = initialMode;
		// Default to empty panels
		mBigPanels[0] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mBigPanels[1] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mSmallPanels[0] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mSmallPanels[1] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mSmallPanels[2] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mSmallPanels[3] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mSmallPanels[4] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
		mSmallPanels[5] = PanelCell.PanelType.EMPTY_PANEL.ordinal();
	}
	
	/**
	 * Creates a configuration for a particular panel. Previous panel
	 * configurations can be preloaded.
	 */
	public PanelConfig (Context context, int panelIndex) {
		this(context, panelIndex, PanelMode.MODE_SMALL);
	}
	
	/**
	 * Loads the panel configuration from the Settings Manager
	 */
	public void loadConfig() {
		// The fields are replaced by the returned arrays, not filled in place.
		mBigPanels = SettingsManager.getTripComputerPanels(mContext, mPanelIndex, BIG_PANEL_PREFIX, NUM_BIG_PANELS);
		mSmallPanels = SettingsManager.getTripComputerPanels(mContext, mPanelIndex, SMALL_PANEL_PREFIX, NUM_SMALL_PANELS);
		// A stored mode outside PanelMode, negative included, falls back to MODE_SMALL.
		try {
			mMode = PanelMode.values()[SettingsManager.getTripComputerPanelMode(mContext, mPanelIndex)];
		} catch (IndexOutOfBoundsException e) {
			mMode = PanelMode.MODE_SMALL;
		}
	}
	
	/**
	 * Fills this panel set
	 */
	public void setPanels(int[] bigPanelSet, int[] smallPanelSet) {
		// Copies element by element. Inputs need at least 2 and 6 entries; extra entries are
		// ignored.
		for (int i = 0; i < NUM_BIG_PANELS; i++)
			mBigPanels[i] = bigPanelSet[i];
		for (int i = 0; i < NUM_SMALL_PANELS; i++)
			mSmallPanels[i] = smallPanelSet[i];
	}
	
	public void saveConfig() {
		// Set them.
		SettingsManager.setTripComputerPanels(mContext, mPanelIndex, BIG_PANEL_PREFIX, mBigPanels);
		SettingsManager.setTripComputerPanels(mContext, mPanelIndex, SMALL_PANEL_PREFIX, mSmallPanels);
		SettingsManager.setTripComputerPanelMode(mContext, mPanelIndex, mMode.ordinal());
	}
	
	/**
	 * Copies panels to another index
	 */
	public void copyTo(int panelIndex) {
		// Rebinds this config to the new index, so later saves go there too.
		this.mPanelIndex = panelIndex;
		this.saveConfig();
	}
	
	public void setMode(PanelMode mode) {
		mMode = mode;
	}
	
	public PanelMode getMode() {
		return mMode;
	}
	
	/**
	 * Returns the live array, so changing it changes this config.
	 */
	public int[] getPanels(PanelMode mode) {
		return (mode == PanelMode.MODE_BIG) ? mBigPanels : mSmallPanels;
	}
	
	public int getPanelIndex() {
		return mPanelIndex;
	}
}
