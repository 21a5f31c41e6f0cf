package com.garmin.android.apps.outdoor.views.driver;

import com.garmin.android.apps.outdoor.views.model.Compass;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds headings to the compasses added to it while it is started. start and stop may be called
 * any number of times; only the first start after a stop starts the source.
 */
public abstract class CompassDriver {

    private final List<Compass> mCompasses = new ArrayList<Compass>();

    /**
     * Adding a compass twice has no effect.
     */
    public void add(Compass compass) {
        if (compass != null && !mCompasses.contains(compass)) {
            mCompasses.add(compass);
        }
    }

    public void remove(Compass compass) {
        mCompasses.remove(compass);
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Hands a heading to every added compass.
     * @param degrees the heading in degrees, or 9.9E24F when there is none.
     */
    protected void setDegrees(float degrees) {
        // A copy, so a compass may remove itself while it is being updated.
        for (Compass compass : new ArrayList<Compass>(mCompasses)) {
            compass.setDegrees(degrees);
        }
    }
}
