/*
 * Shows the course to steer, read from NavigationManager each time updateData is called, and only
 * while mNavInfo is set and navigation is active.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class ToCoursePanel extends NavigationPanel
{	
	public ToCoursePanel(Context context)
	{
		super(context, PanelType.TO_COURSE, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init()
	{
		formatHeading(9.9E24f);
	}
	
	@Override
	public void updateData()
	{
		float course = 9.9E24f;
		try
		{
			if(mNavInfo != null && NavigationManager.isNavigating() )
			{
				course = NavigationManager.getCourseToSteer();
			}
		}
		catch (GarminServiceException e)
		{
            // A service failure leaves course at 9.9E24, the same value init shows, so the field
            // is blanked rather than left showing the last course.
            e.printStackTrace();
		}
		formatHeading(course);
	}
}
