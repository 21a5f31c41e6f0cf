/*
 * Draws a direction arrow that turns toward the next point on the course. Each update reads the
 * current heading and the heading to the next course via, then rotates the arrow by their
 * difference. With no navigation data, or when a read fails, the image and the rotation are both
 * cleared.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class PointerPanel extends NavigationPanel {
	
	public PointerPanel(final Context context) {
		
		super(context, PanelType.POINTER, PanelLayoutType.TITLE_IMAGE);
	}
	
	@Override
	public void init() {
		
		// Resource 0 is the cleared state, which is the same one updateData uses when there is
		// nothing to point at.
		setImageResource(0);
	}
	
	@Override
	public void updateData() {
		
		float currentHeading = 0.0f;
		float headingToDest = 0.0f;

		int resId = 0;
		
		try {
			// resId is set only after both reads succeed, so an exception from either read leaves
			// the image cleared.
			if (mNavInfo != null && NavigationManager.isNavigating()) {
				currentHeading = TripComputerManager.getHeadingDataFieldValue();
				headingToDest = NavigationManager.getHeadingToNextCourseVia();
				
				resId = R.drawable.heading_arrow;
			}
		} catch (GarminServiceException e) {
			e.printStackTrace();
			currentHeading = 0.0f;
			headingToDest = 0.0f;
		}
		
		setImageResource(resId);
		// The rotation is relative to the current heading. For example, a destination heading of
		// 90 with a current heading of 30 gives 60. The result can be negative: 10 minus 350 gives
		// -340.
		setImageRotation(Math.round(headingToDest - currentHeading));
	}
}
