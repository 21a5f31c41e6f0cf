package com.garmin.android.apps.outdoor.appwidgets;

/**
 * GarminWidgetProvider for the Compass App Widget, updated by CompassWidgetService.
 */

public class CompassWidgetProvider extends GarminWidgetProvider
{
    /**
     * Binds this provider to CompassWidgetService, which the base class starts and stops.
     */
    public CompassWidgetProvider()
    {
        super(CompassWidgetProvider.class,CompassWidgetService.class);

    }
}
