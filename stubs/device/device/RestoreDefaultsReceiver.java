/*
 * Stand-in for the device's system part that restores the defaults (a device, not rebuilt here). The profiles screen
 * asks for it with the broadcast com.garmin.android.RESTORE_DEFAULTS and waits for the answer
 * com.garmin.android.RESTORE_DEFAULT_PROFILES, which the app's ProfileManagementReceiver acts on. This receiver gives
 * that answer, as the device does; the host registers it (Host.prepare).
 */
package device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestoreDefaultsReceiver extends BroadcastReceiver {

    public static final String RESTORE_DEFAULTS = "com.garmin.android.RESTORE_DEFAULTS";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("com.garmin.android.RESTORE_DEFAULT_PROFILES"));
    }
}
