package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.location.SingleShotLocationManager;

/**
 * Shows the distance from the current location to a destination and an arrow pointing to it. The
 * current location is either fixed (setCurrentLocation) or follows a LocationPropagator's updates.
 * The arrow is relative to the direction of travel when the current fix has one, else to north.
 */
public class DistanceBearingView extends LinearLayout implements LocationListener {

    private ImageView mArrow;
    private UnitValueView mDistance;

    private Location mDestination;
    private Location mCurrent;
    private LocationPropagator mPropagator;

    public DistanceBearingView(Context context) {
        this(context, null);
    }

    public DistanceBearingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.distance_bearing_view, this, true);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mDistance = (UnitValueView) findViewById(R.id.distance);
        update();
    }

    public void setDestinationLocation(Location destination) {
        mDestination = destination;
        update();
    }

    public void setDestinationLocation(Place destination) {
        setDestinationLocation(destination.toLocation());
    }

    /**
     * Sets the location the distance is measured from; updates, if enabled, replace it.
     */
    public void setCurrentLocation(Location current) {
        mCurrent = current;
        update();
    }

    public void setLocationPropagator(LocationPropagator propagator) {
        mPropagator = propagator;
    }

    /**
     * Follows the updates of the propagator set with setLocationPropagator.
     */
    public void enableLocationUpdates() {
        enableLocationUpdates(mPropagator);
    }

    /**
     * Follows the given propagator's updates, starting from the last known fix; pair it with
     * disableLocationUpdates.
     */
    public void enableLocationUpdates(LocationPropagator propagator) {
        mPropagator = propagator;
        if (mCurrent == null) {
            setCurrentLocation(SingleShotLocationManager.getLastKnownLocation(getContext(), false));
        }
        if (mPropagator != null) {
            mPropagator.requestLocationUpdates(this);
        }
    }

    public void disableLocationUpdates() {
        if (mPropagator != null) {
            mPropagator.removeUpdates(this);
        }
    }

    private void update() {
        if (mDestination == null || mCurrent == null) {
            mArrow.setVisibility(View.INVISIBLE);
            mDistance.setText(null);
            return;
        }
        float bearing = mCurrent.bearingTo(mDestination);
        if (mCurrent.hasBearing()) {
            bearing -= mCurrent.getBearing();
        }
        mArrow.setRotation(bearing);
        mArrow.setVisibility(View.VISIBLE);
        mDistance.setDistance(mCurrent.distanceTo(mDestination));
    }

    @Override
    public void onLocationChanged(Location location) {
        setCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
