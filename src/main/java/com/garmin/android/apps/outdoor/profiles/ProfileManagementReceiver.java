/*
 * Filters system and app broadcasts and forwards each handled one to ProfileManagementService
 * under the same action. The service then does the profile work in its background handler. Actions
 * not listed here are ignored.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfileManagementReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        if ( action.equals("android.intent.action.PACKAGE_DATA_CLEARED") )
        {
            // A data string of "package:com.android.launcher" becomes "com.android.launcher". Only
            // that package's data clearing is forwarded.
            String packageName = intent.getDataString().replace("package:", "");

            if ( packageName.equals("com.android.launcher") )
            {
                Intent serviceIntent = new Intent(context, ProfileManagementService.class);
                serviceIntent.setAction( intent.getAction() );
                // The data is passed on because the service checks the package name from it again.
                serviceIntent.setData(intent.getData());
                context.startService(serviceIntent);
            }
        }
        else if ( action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("com.garmin.android.RELOAD_PROFILES") )
        {
            Intent serviceIntent = new Intent(context, ProfileManagementService.class);
            serviceIntent.setAction( intent.getAction() );
            // Boot and reload broadcasts are forwarded with no data.
            context.startService(serviceIntent);
        }
        else if ( action.equals("com.garmin.android.RESTORE_DEFAULT_PROFILES") ||
        		  action.equals(Intent.ACTION_WALLPAPER_CHANGED) ||
        		  action.equals("android.intent.action.LIVE_WALLPAPER_CHANGED")
        		 )
        {
            Intent serviceIntent = new Intent(context, ProfileManagementService.class);
            serviceIntent.setAction( intent.getAction() );
            context.startService(serviceIntent);
        }
    }

}
