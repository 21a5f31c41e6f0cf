/*
 * Forwards trip computer widget lifecycle and launcher broadcasts to TripComputerWidgetService as
 * startService intents with their own actions and extras; the provider keeps no state. Launcher
 * pause stops updates and resume starts them, but only if an instance exists. Resize and
 * duplication events pass their sizes and IDs to the service, and deletion sends one removal
 * request per widget.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class TripComputerWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if (action.equals("com.android.launcher.LAUNCHER_PAUSED")) {
            // A launcher pause stops service updates even though widgets still exist; the matching
            // resume below restarts them.
            onDisabled(context);
            
        } else if (action.equals("com.android.launcher.LAUNCHER_RESUMED")) {
            onEnabled(context);
            
        } else if (action.equals("com.android.launcher.WIDGET_RESIZED")) {
            
            // Missing extras fall back to ID 0 and a size of -1, and these values are passed on
            // unchanged.
            int appwidgetId = intent.getIntExtra("appWidgetId", 0);
            int width = intent.getIntExtra("widgetWidth", -1);
            int height = intent.getIntExtra("widgetHeight", -1);
            
            updateWidgetSize(context, appwidgetId, width, height);
            
        } else if (action.equals("com.android.launcher2.ACTION_WIDGET_DUPLICATED")) {
            
            // Profile IDs default to -1 and widget IDs to 0, and all four are read as long.
            long originalProfileId = intent.getLongExtra("com.android.launcher2.OLD_PROFILE_ID_EXTRA", -1); 
            long newProfileId = intent.getLongExtra("com.android.launcher2.NEW_PROFILE_ID_EXTRA", -1);
            
            long originalWidgetId = intent.getLongExtra("com.android.launcher2.OLD_APPWIDGET_ID_EXTRA", 0);
            long newWidgetId = intent.getLongExtra("com.android.launcher2.NEW_APPWIDGET_ID_EXTRA", 0);
            
            String componentName = intent.getStringExtra("com.android.launcher2.CLASS_NAME");        
            
            // The duplication broadcast may describe any provider's widget, so only class names
            // ending in this provider's name are forwarded.
            if (componentName.endsWith("TripComputerWidgetProvider")) {
                Intent updateIntent = new Intent(context, TripComputerWidgetService.class);
                updateIntent.setAction("com.garmin.android.apps.outdoor.action.WIDGET_DUPLICATED");
                updateIntent.putExtra("OriginalProfileId", originalProfileId);
                updateIntent.putExtra("NewProfileId", newProfileId);
                updateIntent.putExtra("OriginalAppWidgetId", originalWidgetId);
                updateIntent.putExtra("NewAppWidgetId", newWidgetId);

                context.startService(updateIntent);
            }
            
        } else {
            // Only unrecognized actions reach the superclass, so the launcher actions above never
            // go through the standard dispatch.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {    
        // Ignores the given IDs; onEnabled looks up every instance itself and starts updates only
        // if there is at least one.
        onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        // Sends one removal request per deleted ID, each carrying a single AppWidgetId extra.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent updateIntent = new Intent(context, TripComputerWidgetService.class);
            updateIntent.setAction("com.garmin.android.apps.outdoor.action.WIDGET_REMOVE");
            updateIntent.putExtra("AppWidgetId", appWidgetId);

            context.startService(updateIntent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        ComponentName cn = new ComponentName(context, TripComputerWidgetProvider.class);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);
        // With no placed instances, for example on a launcher resume with none on screen, the
        // service is not started.
        if (ids.length > 0) {
            Intent updateIntent = new Intent(context, TripComputerWidgetService.class);
            updateIntent.setAction("com.garmin.android.apps.outdoor.action.WIDGET_UPDATE_START");

            context.startService(updateIntent);
        }       
    }

    @Override
    public void onDisabled(Context context) {
        Intent widgetStartIntent = new Intent(context, TripComputerWidgetService.class);
        widgetStartIntent.setAction("com.garmin.android.apps.outdoor.action.WIDGET_UPDATE_STOP");

        // The stop request is sent without checking whether any instances exist.
        context.startService(widgetStartIntent);
    }

    /**
     * Passes width and height to the service as PanelWidth and PanelHeight.
     */
    public void updateWidgetSize(Context context, int appWidgetId, int width, int height) {
        Intent service = new Intent(context, TripComputerWidgetService.class);
        service.setAction("com.garmin.android.apps.outdoor.action.WIDGET_RESIZE");
        service.putExtra("AppWidgetId", appWidgetId);
        service.putExtra("PanelWidth", width);
        service.putExtra("PanelHeight", height);
        context.startService(service);
    }
}
