/*
 * Shows a turn-arrow image for the current navigation step. It falls back to the continue arrow
 * when there is no navigation info, when navigation is off, or when the service call fails. The
 * large arrow set is used only in normal display mode on a big panel; every other case uses the
 * regular set.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.resources.ResourceManager;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class AutomotiveTurnPanel extends NavigationPanel {

	private IPanelCellView.PanelSize mSize;

	public AutomotiveTurnPanel(Context context, IPanelCellView.PanelSize size) {
		super(context, PanelType.AUTOMOTIVE_TURN, PanelLayoutType.TITLE_IMAGE);
		mSize = size;
	}

	@Override
	public void init() {
		setImageResource(R.drawable.turnarrw_continue_lrg);
	}

	@Override
	public void updateData() {
		int id = R.drawable.turnarrw_continue_lrg;
		try {
			// isNavigating is queried only once mNavInfo is non-null. An exception from either
			// service call leaves id at the continue arrow.
			if (mNavInfo != null && NavigationManager.isNavigating()) {
				if ((getDisplayMode() == PanelDisplayMode.NORMAL) && (mSize == IPanelCellView.PanelSize.BIG_PANEL)) {
					id = ResourceManager.getArrowLargeIconResId(mNavInfo.getTurnArrowIndex());
				} else {
					id = ResourceManager.getArrowIconResId(mNavInfo.getTurnArrowIndex());
				}
			}
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		setImageResource(id);
	}

}
