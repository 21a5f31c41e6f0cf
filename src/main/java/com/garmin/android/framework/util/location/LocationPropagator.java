package com.garmin.android.framework.util.location;

import android.location.LocationListener;

/**
 * Something that hands location updates on to listeners (list adapters, distance and bearing
 * views) while it is active.
 */
public interface LocationPropagator {

    void requestLocationUpdates(LocationListener listener);

    void removeUpdates(LocationListener listener);
}
