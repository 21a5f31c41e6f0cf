/*
 * Serves as the base for widget providers, tying one update service to the widget and launcher
 * lifecycle. Subclasses pass their provider class, whose name selects their widget ids in
 * ProfileManager, and the service class to start and stop. Launcher pause and onDisabled stop the
 * service. Launcher resume, the app's WIDGET_ADDED broadcast and onEnabled start it, but only
 * while the screen is on and at least one widget of this provider exists. Every other broadcast
 * goes to AppWidgetProvider's normal dispatch.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.garmin.android.apps.outdoor.profiles.ProfileManager;

/**
 * Generic Garmin App Widget provider shared by the specialized widget providers. It starts and
 * stops the associated update service on enable/disable and on launcher pause/resume broadcasts.
 */
public class GarminWidgetProvider extends AppWidgetProvider
{
    private static final String TAG = "GarminWidgetProvider";

    private Class<?> mProviderClass = null;
    private Class<?> mServiceClass = null;

    /**
     * The fields are still null here, so each non-null argument is stored; a null service class
     * makes startUpdates and stopUpdates do nothing.
     */
    public GarminWidgetProvider(Class<?> providerClass, Class<?> serviceClass)
    {
        // store for future use by providerClass/serviceClass for updating widgets w/launcher messages.
        if (null == mProviderClass && null != providerClass)
        {
            mProviderClass = providerClass;
        }

        if (null == mServiceClass && null != serviceClass)
        {
            mServiceClass = serviceClass;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Launcher messages are handled here and not passed to super, so AppWidgetProvider's
        // dispatch never sees them.
        if(action.equals("com.android.launcher.LAUNCHER_PAUSED"))
        {
            stopUpdates(context);
        }
        else if(action.equals("com.android.launcher.LAUNCHER_RESUMED") ||
                action.equals("com.garmin.android.apps.outdoor.WIDGET_ADDED"))
        {
            startUpdates(context);
        }
        else
        {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        startUpdates(context);

        Log.d(TAG, "onEnabled: " + mProviderClass);
    }

    @Override
    public void onDisabled(Context context)
    {
        stopUpdates(context);

        super.onDisabled(context);
        Log.d(TAG, "onDisabled: " + mProviderClass);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
        Log.d(TAG, "onDeleted: " + mProviderClass + " (" + appWidgetIds.length + ")");
    }

    protected void startUpdates(Context context)
    {
        PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        // With the screen off nothing starts; a later resume, WIDGET_ADDED or onEnabled has to
        // start updates.
        if (power.isScreenOn())
        {
            ProfileManager pm = ProfileManager.instance(context);
            int[] mAppWidgetIds = pm.getProfileWidgets(mProviderClass.getName());

            // With no widget of this provider, the service would only stop itself on its first
            // pass, so it is not started.
            if(mAppWidgetIds.length > 0 && null != mServiceClass)
            {
                Intent startService = new Intent(context, mServiceClass);
                context.startService(startService);
            }
        }
    }

    protected void stopUpdates(Context context)
    {
        if(null != mServiceClass)
        {
            Intent stopService = new Intent(context, mServiceClass);
            // Sent whether or not the service is running, and a service that is not running is
            // unaffected.
            context.stopService(stopService);
        }
    }
}
