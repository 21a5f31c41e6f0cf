/*
 * Shows the heading to the next course via point while navigating. When there is no navigation
 * info, navigation is off, or the service throws, it formats the same value init does.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class CoursePanel extends NavigationPanel {

	public CoursePanel(Context context) {
		super(context, PanelType.COURSE, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		formatHeading(9.9E24F);
	}

	@Override
	public void updateData() {
		float bearing = 9.9E24F;
		try {
			if (mNavInfo != null && NavigationManager.isNavigating()) {
				bearing = NavigationManager.getHeadingToNextCourseVia();
			}
		} catch (GarminServiceException e) {

			e.printStackTrace();
		}

		formatHeading(bearing);
	}

}
