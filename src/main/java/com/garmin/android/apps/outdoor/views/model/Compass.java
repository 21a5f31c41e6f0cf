package com.garmin.android.apps.outdoor.views.model;

/**
 * A view that shows a heading. A compass driver pushes each new heading to it through
 * setDegrees; 9.9E24F stands for "no heading".
 */
public interface Compass {

    /**
     * @return the last heading set, in degrees.
     */
    public float getDegrees();

    /**
     * @param degrees the heading in degrees clockwise from north, or 9.9E24F when there is none.
     */
    public void setDegrees(float degrees);
}
