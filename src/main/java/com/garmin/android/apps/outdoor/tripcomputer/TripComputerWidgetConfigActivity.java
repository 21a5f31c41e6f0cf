/*
 * Configuration step for adding a trip computer widget. It immediately opens panel selection,
 * excluding the "other" category and the "none" data field. On an OK result it returns the widget
 * id to the host and starts the widget service with the chosen panel type. Every result finishes
 * the activity, and only OK sets a result.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.appwidgets.TripComputerWidgetService;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

public class TripComputerWidgetConfigActivity extends Activity {
    private int mAppWidgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras, mAppWidgetId stays 0. With extras but no id, it becomes
            // INVALID_APPWIDGET_ID.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent startIntent = new Intent(this, PanelViewSelectionActivity.class);
        startIntent.putExtra("exclude_category_other", true);
        startIntent.putExtra("exclude_data_field_none", true);
        startActivityForResult(startIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // Returns the widget id the host passed in, with RESULT_OK, which tells the host the
            // configuration completed.
            setResult(RESULT_OK, resultValue);

            Intent updateService = new Intent(this, TripComputerWidgetService.class);
            updateService.setAction("com.garmin.android.apps.outdoor.action.WIDGET_ADD");
            updateService.putExtra("AppWidgetId", mAppWidgetId);
            // Falls back to the EMPTY_PANEL ordinal when the selection did not include an index.
            updateService.putExtra("PanelType", data.getIntExtra("selected_panel_index", PanelCell.PanelType.EMPTY_PANEL.ordinal()));
            startService(updateService);
        }

        // Runs on both paths. A non-OK result finishes without ever calling setResult.
        finish();
    }
}
