package com.garmin.android.framework.util.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a {@link LocationPropagator} and registers them for GPS updates while its
 * activity is resumed: onActivityResume registers the kept listeners, onActivityPause unregisters
 * them and keeps them for the next resume.
 */
public class LocationPropagatorHelper implements LocationPropagator {

    private static final long MIN_TIME_MS = 1000;

    private final Context mContext;
    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
    private boolean mResumed = false;

    public LocationPropagatorHelper(Context context) {
        // The location manager is looked up when needed: activities create this helper before
        // their onCreate, when system services are not available yet.
        mContext = context;
    }

    @Override
    public void requestLocationUpdates(LocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (mResumed) {
            register(listener);
        }
    }

    @Override
    public void removeUpdates(LocationListener listener) {
        mListeners.remove(listener);
        getLocationManager().removeUpdates(listener);
    }

    public void onActivityResume() {
        mResumed = true;
        for (LocationListener listener : mListeners) {
            register(listener);
        }
    }

    public void onActivityPause() {
        mResumed = false;
        LocationManager locationManager = getLocationManager();
        for (LocationListener listener : mListeners) {
            locationManager.removeUpdates(listener);
        }
    }

    private void register(LocationListener listener) {
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0,
                listener);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }
}
