/*
 * Shows how far off course the user is while navigating. It is driven by NavigationPanel's polling
 * and uses the absolute course deviation distance from NavigationManager. When not navigating, or
 * on error, it formats 9.9E24F.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class OffCoursePanel extends NavigationPanel {
    public OffCoursePanel(Context context) {
        super(context, PanelType.OFF_COURSE, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {
        formatDistance(9.9E24F);
    }

    @Override
    public void updateData() {
        // This value remains when there is no nav info, when navigation is not active, or when the
        // call fails.
        float courseDeviationDist = 9.9E24F;
        try {
            // Both checks must pass; mNavInfo only proves the last service poll worked, and
            // isNavigating is asked again here.
            if ((mNavInfo != null) && NavigationManager.isNavigating()) {
                // for Off Course, we want the simplified distance vector
                // length
                courseDeviationDist = Math.abs(NavigationManager.getCourseDeviationDistance());
            }
        } catch (GarminServiceException e) {
            // On error the trace is printed and the default distance is still formatted.
            e.printStackTrace();
        }

        // Example: a deviation of -120 is shown as 120, so the side of the course is not shown.
        formatDistance(courseDeviationDist);
    }
}
