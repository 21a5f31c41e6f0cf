package com.garmin.android.apps.outdoor.appwidgets;

/** widget provider for the recreational widget */
public class RecreationalWidgetProvider extends GarminWidgetProvider 
{
	/** constructor */
	public RecreationalWidgetProvider()
	{
		// call super with the correct class
		super(RecreationalWidgetProvider.class, RecreationalWidgetService.class);
	}
}
