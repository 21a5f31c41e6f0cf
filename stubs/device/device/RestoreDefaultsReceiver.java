/*
 * Stand-in for the device's system part that restores the defaults (a device, not rebuilt here). The profiles screen
 * asks for it with the broadcast com.garmin.android.RESTORE_DEFAULTS and waits for the answer
 * com.garmin.android.RESTORE_DEFAULT_PROFILES, which the app's ProfileManagementReceiver acts on. This receiver, as the
 * device does, first removes the settings that each profile keeps (its file OutdoorSettings_<id>), then gives that
 * answer; the host registers it (Host.prepare).
 */
package device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garmin.android.apps.outdoor.profiles.ProfileManager;

public class RestoreDefaultsReceiver extends BroadcastReceiver {

    public static final String RESTORE_DEFAULTS = "com.garmin.android.RESTORE_DEFAULTS";

    @Override
    public void onReceive(Context context, Intent intent) {
        ProfileManager profiles = ProfileManager.instance(context);
        for (String name : profiles.getProfiles()) {
            // Key by key: a clear() would tell the app's listeners a null key, which a device does not for this app's
            // target SDK.
            SharedPreferences settings = context.getSharedPreferences(
                    "OutdoorSettings_" + profiles.getProfileByName(name).getId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            for (String key : settings.getAll().keySet()) {
                editor.remove(key);
            }
            editor.commit();
        }
        context.sendBroadcast(new Intent("com.garmin.android.RESTORE_DEFAULT_PROFILES"));
    }
}
