/*
 * Stand-in for the device's package monitoring (a device, not rebuilt): Android's ApplicationPackageManager as
 * Robolectric shadows it, but taking package monitor callbacks as a device does, which Robolectric refuses. A share
 * menu's ShareActionProvider registers one for its list of share targets; no package changes here, so none is called.
 */
package garminos;

import android.app.ApplicationPackageManager;
import android.os.IRemoteCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPackageMonitors extends ShadowApplicationPackageManager {

    @Implementation
    protected void registerPackageMonitorCallback(IRemoteCallback callback, int userId) {
    }

    @Implementation
    protected void unregisterPackageMonitorCallback(IRemoteCallback callback) {
    }
}
