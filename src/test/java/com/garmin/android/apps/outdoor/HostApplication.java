package com.garmin.android.apps.outdoor;

/**
 * The app as the host starts it: the device is prepared (see Host.prepare) before OutdoorApplication's own start.
 */
public class HostApplication extends OutdoorApplication {

    @Override
    public void onCreate() {
        Host.prepare(this);
        super.onCreate();
    }
}
