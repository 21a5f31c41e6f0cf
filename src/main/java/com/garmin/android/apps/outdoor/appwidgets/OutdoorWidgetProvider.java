/*
 * Home-screen widget provider for the outdoor app; it passes its own class and
 * OutdoorWidgetService to the GarminWidgetProvider base constructor.
 */
package com.garmin.android.apps.outdoor.appwidgets;

/*------------------------------------------------------------------------------
 * OutdoorWidgetProvider
 *----------------------------------------------------------------------------*/
/**
 *
 * Garmin Outdoor Applications Widget Provider
 *
 */

public class OutdoorWidgetProvider extends GarminWidgetProvider
{
    public OutdoorWidgetProvider()
    {
        super(OutdoorWidgetProvider.class, OutdoorWidgetService.class);
    }

}
