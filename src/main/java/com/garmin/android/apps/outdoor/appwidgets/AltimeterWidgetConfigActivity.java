/*
 * Lets the user pick an altimeter plot type when a widget is placed, then records that choice for
 * the widget and reports the widget back as configured. onCreate takes the widget id from the
 * launching intent's extras and shows the plot-type dialog. The dialog answers through
 * onAltimeterPlotTypeDialogResult, which stores the type keyed by widget id, pushes a first
 * layout, sets RESULT_OK carrying the id and finishes. A null type finishes without setting a
 * result, so the activity's default result stands.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.AltimeterPlotTypeDialogFragment;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;

public class AltimeterWidgetConfigActivity
    extends Activity
        implements AltimeterPlotTypeDialogFragment.AltimeterPlotTypeDialogListener
{
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id entry, and the result
     * handler then stores and updates under that value.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(null != extras)
        {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        AltimeterPlotTypeDialogFragment newDialog = new AltimeterPlotTypeDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_radio_buttons", false);
        newDialog.setArguments(args);
        newDialog.show(getFragmentManager(), AltimeterPlotTypeDialogFragment.TAG);
    }


    @Override
    public void onAltimeterPlotTypeDialogResult(AltimeterSettings.PlotType type) {

        if (type != null)
        {
            // store the elevation plot type for this configured widget.
            AltimeterSettings.WidgetPlotTypes.setAtIndex(this, mAppWidgetId, type);

            // Get an instance of the application widget manager to tell it to update the widget
            // once we've bound it.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.elevation_plot_widget);
            appWidgetManager.updateAppWidget(mAppWidgetId, views);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
        }

        finish();
    }
}
