package com.garmin.android.apps.outdoor;

import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The app as the host starts it: the device is prepared (see Host.prepare) before OutdoorApplication's own start.
 */
public class HostApplication extends OutdoorApplication {

    @Override
    public void onCreate() {
        Host.prepare(this);
        super.onCreate();
    }

    /** Robolectric creates a bound service itself; the host must not start it a second time. */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Host.bound(service);
        return super.bindService(service, conn, flags);
    }
}
