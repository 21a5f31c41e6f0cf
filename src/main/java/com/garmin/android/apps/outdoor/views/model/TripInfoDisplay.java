package com.garmin.android.apps.outdoor.views.model;

/**
 * A view that shows trip figures, each given in SI units.
 */
public interface TripInfoDisplay {

    public void setTripDistance(float meters);

    /**
     * @param heading the heading in degrees clockwise from north.
     */
    public void setHeading(float heading);

    public void setDistanceToDestination(float meters);

    public void setGroundSpeed(float metersPerSecond);
}
