/*
 * Lets the user choose which setting a home-screen settings widget controls, from the options in
 * SettingsWidgetProvider.WIDGET_OPTIONS. A click builds a broadcast to SettingsWidgetProvider
 * carrying the chosen option's action, paints the widget through the provider, and hooks that
 * broadcast to the widget body. The chosen type id is then stored under a key holding the widget
 * id, in a preference file named for the active profile. The widget id goes back as RESULT_OK
 * before the activity finishes.
 */
package com.garmin.android.apps.outdoor.views.widget.settings;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.appwidgets.SettingsWidgetProvider;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsWidgetConfigActivity extends ListActivity
{
    private static final String TAG = "SettingsWidgetConfigActivity";

    SettingsWidgetConfigAdapter mAdapter;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The adapter gets a copy of the options array as a list, so list positions match the
        // WIDGET_OPTIONS indices used in onListItemClick.
        mAdapter = new SettingsWidgetConfigAdapter(this, new ArrayList<>(Arrays.asList(SettingsWidgetProvider.WIDGET_OPTIONS)));
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id)
    {
        super.onListItemClick(list, view, position, id);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        int appWidgetId = 0;

        if (extras != null)
        {
            // If the extras lack the id, INVALID_APPWIDGET_ID is used; with no extras at all the
            // id stays 0.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        else
        {
            Log.d(TAG, "appWidgetId not set properly in " + TAG);
        }

        Intent widgetAction = new Intent(getApplicationContext(), SettingsWidgetProvider.class);
        widgetAction.setAction(SettingsWidgetProvider.WIDGET_OPTIONS[position].mAction); // Identify the selected item
        PendingIntent pendingAction = PendingIntent.getBroadcast(getApplicationContext(), 0, widgetAction, 0);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.settings_widget);
        SettingsWidgetProvider provider = new SettingsWidgetProvider();

        // A new provider instance is used only to fill the RemoteViews; they reach the widget
        // through updateAppWidget below.
        provider.paintWidget(getApplicationContext(), SettingsWidgetProvider.WIDGET_OPTIONS[position], views, appWidgetId);
        views.setOnClickPendingIntent(R.id.settings_widget_container, pendingAction); // clicking on the widget body broadcasts the selected action
        appWidgetManager.updateAppWidget(appWidgetId, views);

        //add settings entry to shared pref to be used for widget click to work
        SharedPreferences sharedPref = getProfilePreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key ends with the widget id, so each widget keeps its own choice; widget 7, for
        // example, uses the key ending in PREF_INDEX7.
        editor.putInt("com.garmin.android.apps.outdoor.pref.SETTINGS_WIDGET_PREF_INDEX" + appWidgetId, SettingsWidgetProvider.WIDGET_OPTIONS[position].mTypeId);
        // commit writes synchronously, so the entry is stored before the result is set and the
        // activity finishes.
        editor.commit();

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Returns the widget id to whatever started this configuration, together with RESULT_OK.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * The file name ends with the active profile id, so each profile has its own set of widget
     * choices; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getProfilePreferences( Context c )
    {
        //Using different shared preferences based on profile
        ProfileManager pm = ProfileManager.instance( c );
        SharedPreferences pref = c.getSharedPreferences( "com.garmin.android.apps.outdoor.pref.SETTINGS_WIDGET_SHARED_PREF_" + pm.getActiveProfileId(), 0 );
        return pref;
    }
}
