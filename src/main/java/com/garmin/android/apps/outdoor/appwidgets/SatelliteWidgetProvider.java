/*
 * Supplies the satellite app widget: it hands its own class and its update service class to the
 * shared base provider, and on its click broadcast it flips a stored setting that chooses which
 * satellite view the widget shows.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.content.Context;
import android.content.Intent;

import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;

public class SatelliteWidgetProvider extends GarminWidgetProvider {
    public static final String ACTION_WIDGET_CLICK = "com.garmin.android.apps.outdoor.action.WIDGET_CLICK";
    
    public SatelliteWidgetProvider() {
        super( SatelliteWidgetProvider.class, SatelliteWidgetUpdateService.class );
    }

    /**********************************************************************************************
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     *********************************************************************************************/
    @Override
    public void onReceive( Context context, Intent intent ) {
        // The base class handles every broadcast first, including the click action, before the
        // toggle below runs.
        super.onReceive( context, intent );
        // Calling equals on the constant keeps an intent with a null action from throwing.
        if ( ACTION_WIDGET_CLICK.equals( intent.getAction() ) ) {
            // toggle which satellite widget view is shown
            SatelliteSettings.SatelliteWidgetShowSkyView.set( context, !SatelliteSettings.SatelliteWidgetShowSkyView.get( context ) );
        }
    }
}
