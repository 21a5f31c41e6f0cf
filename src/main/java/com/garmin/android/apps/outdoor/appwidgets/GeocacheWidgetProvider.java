package com.garmin.android.apps.outdoor.appwidgets;

/**
 * GarminWidgetProvider for the Geocache App Widget, updated by GeocacheWidgetService.
 */
public class GeocacheWidgetProvider extends GarminWidgetProvider

{
    /**
     * Binds this provider to GeocacheWidgetService, which the base class starts and stops.
     */
    public GeocacheWidgetProvider()
    {
        super(GeocacheWidgetProvider.class, GeocacheWidgetService.class);
    }
}
