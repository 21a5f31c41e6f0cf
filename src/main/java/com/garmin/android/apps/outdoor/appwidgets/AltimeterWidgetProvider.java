package com.garmin.android.apps.outdoor.appwidgets;

import android.content.Context;

import com.garmin.android.apps.outdoor.settings.AltimeterSettings;

/**
 *  Custom implementation of GarminWidgetProvider for Altimeter widgets. When widgets are deleted,
 *  their stored AltimeterSettings.WidgetPlotTypes entries are removed.
 */
public class AltimeterWidgetProvider extends GarminWidgetProvider
{
    public AltimeterWidgetProvider()
    {
        super(AltimeterWidgetProvider.class, AltimeterWidgetService.class);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // Removes each deleted widget's stored plot type before the base class handles and logs
        // the deletion.
        for(int appWidgetId : appWidgetIds)
        {
            AltimeterSettings.WidgetPlotTypes.removeAtIndex(context, appWidgetId);
        }

        super.onDeleted(context, appWidgetIds);
    }
}
