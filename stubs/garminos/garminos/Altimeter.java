/*
 * Part of the navigation engine stand-in (see Engine): the Altimeter natives.
 */
package garminos;

import com.garmin.android.gal.objs.PlotPoint;
import com.garmin.android.gal.objs.SemiCirclePosition;

class Altimeter {

    PlotPoint[] getElevationPointsCurrentTrack() {
        return null;
    }

    PlotPoint[] getElevationPointsCurrentNav() {
        return null;
    }

    PlotPoint[] getElevationPointsSavedTrack(int gdbIdx) {
        return null;
    }

    PlotPoint[] getElevationPointsSavedRoute(int udbIdx) {
        return null;
    }

    PlotPoint[] getPressurePointsAmbient() {
        return null;
    }

    PlotPoint[] getPressurePointsBarometricFixed() {
        return null;
    }

    PlotPoint[] getPressurePointsBarometricVariable() {
        return null;
    }

    long lastTrendRecordTime() {
        return 0;
    }

    float getCurrentGpsAltitude() {
        return 0;
    }

    /** The map's elevation at a position: the invalid marker, as no map data here has elevations. */
    float getElevationForPosition(SemiCirclePosition pos) {
        return 1.0e25f;
    }

    void calibrateFromAltitude(float currentAltitude) {
    }

    void calibrateFromPressure(float currentPressure) {
    }
}
