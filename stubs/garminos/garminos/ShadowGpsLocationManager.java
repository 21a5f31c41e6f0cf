/*
 * Stand-in for the device's GPS status reports (a device, not rebuilt): Android's LocationManager as Robolectric
 * shadows it, but taking GpsStatus listeners as a device does for an app that targets API 17 (Robolectric refuses
 * them above API 30). Each GNSS status a run simulates reaches them as GPS_EVENT_SATELLITE_STATUS on the main
 * looper, and getGpsStatus gives the satellites of the last one. A location the app hands to a test provider (demo
 * mode: GarminOsService's simulated positions) reaches that provider's listeners and last known location, as on a
 * device.
 */
package garminos;

import java.util.ArrayList;
import java.util.List;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> mGpsStatusListeners = new ArrayList<GpsStatus.Listener>();
    private GnssStatus mGnssStatus = new GnssStatus.Builder().build();

    @Implementation
    @Override
    protected synchronized boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!mGpsStatusListeners.contains(listener)) {
            mGpsStatusListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected synchronized void removeGpsStatusListener(GpsStatus.Listener listener) {
        mGpsStatusListeners.remove(listener);
    }

    /** A new GpsStatus with the satellites of the last GNSS status (the app passes no status to fill). */
    @Implementation
    protected synchronized GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(mGnssStatus, 0);
    }

    /** A mock location (demo mode) reaches the provider's listeners and its last known location, as on a device. */
    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        simulateLocation(provider, location);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        final List<GpsStatus.Listener> listeners;
        synchronized (this) {
            mGnssStatus = status;
            listeners = new ArrayList<GpsStatus.Listener>(mGpsStatusListeners);
        }
        super.simulateGnssStatus(status);
        Handler main = new Handler(Looper.getMainLooper());
        for (final GpsStatus.Listener listener : listeners) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(listener)) {
                        listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                    }
                }
            });
        }
    }

    private synchronized boolean isRegistered(GpsStatus.Listener listener) {
        return mGpsStatusListeners.contains(listener);
    }
}
