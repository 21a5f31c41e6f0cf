/*
 * Handles the intents forwarded by ProfileManagementReceiver one at a time on the worker thread of
 * the IntentService. Each action is dispatched to a ProfileManager call: restore, reset plus
 * notification, or a wallpaper update.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.garmin.android.apps.outdoor.settings.SettingsManager;

public class ProfileManagementService extends IntentService
{

	public ProfileManagementService()
	{
		super("ProfileManagementService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
        // With no data the package name is the empty string, so the comparisons below never run on
        // null.
        String packageName = (intent.getDataString() != null ? (intent.getDataString().replace("package:", "")) : "");

        Log.d("ProfileManagementService", "Handling action " + action);

        // Clearing the launcher's data and an explicit restore request both restore the profiles.
        if ( (action.equals("android.intent.action.PACKAGE_DATA_CLEARED") && packageName.equals("com.android.launcher")) ||
        	  action.equals("com.garmin.android.RESTORE_DEFAULT_PROFILES") )
        {
        	ProfileManager pm = ProfileManager.instance( this );
        	pm.restoreProfiles( this );
        }
        else if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("com.garmin.android.RELOAD_PROFILES") )
        {
        	ProfileManager pm = ProfileManager.instance( this );
        	// No active profile yet
        	if (pm.getActiveProfileId() == -1L) {
        		// Profiles are reset only when none is active, so an existing setup survives a
        		// reboot.
        		pm.resetProfiles( this );
        	}
        	
        	// The notification is shown only when the user setting allows it.
        	if ( SettingsManager.getShowProfileNotification( this ) )
	            ProfileManager.instance( this ).showNotification();
        }
        else if ( action.equals(Intent.ACTION_WALLPAPER_CHANGED) ||
        		  action.equals("android.intent.action.LIVE_WALLPAPER_CHANGED")
        		)
        {
        	// Records the newly set wallpaper on the profiles through ProfileManager.
        	ProfileManager.instance( this ).updateProfileWallpaper( this );
        }
	}

}
