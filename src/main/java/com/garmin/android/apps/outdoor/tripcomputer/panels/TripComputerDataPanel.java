/*
 * Base class for panels fed through TripComputerDataManager. enableUpdates blanks the panel
 * through init and then registers it; disableUpdates unregisters it first and then blanks it.
 * Subclasses turn each TripComputerData given to updateData into the value shown.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.apps.outdoor.tripcomputer.TripComputerDataManager;
import com.garmin.android.gal.objs.TripComputerData;

public abstract class TripComputerDataPanel extends PanelCell
{
	public TripComputerDataPanel(Context context, PanelType type, PanelLayoutType layout)
	{
		super(context, type, layout);
	}
	
	@Override
	public void enableUpdates()
	{
		init();
		// init runs before registerView, so the blank value is drawn before any data can reach
		// updateData.
		TripComputerDataManager.registerView(this);
	}
	
	@Override
	public void disableUpdates()
	{
		TripComputerDataManager.unregisterView(this);
		
		init();
	}
	
	public abstract void updateData(TripComputerData data);
}
