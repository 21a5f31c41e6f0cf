/*
 * Part of the navigation engine stand-in (see Engine): the TripComputer natives.
 */
package garminos;

import android.location.Location;

import com.garmin.android.gal.objs.TripComputerData;

class TripComputer {

    /** A new fix. */
    void onFix(Location fix) {
    }

    float getElevationDataFieldValue() {
        return 0;
    }

    float getBearingDataFieldValue() {
        return 0;
    }

    float getVerticalSpeedDataFieldValue() {
        return 0;
    }

    float getGlideRatioDataFieldValue() {
        return 0;
    }

    float getGlideRatioToDestDataFieldValue() {
        return 0;
    }

    float getGradeDataFieldValue() {
        return 0;
    }

    float getHeadingDataFieldValue() {
        return 0;
    }

    float getAmbientPressureDataFieldValue() {
        return 0;
    }

    float getNormalizedPressureDataFieldValue() {
        return 0;
    }

    float getCompassHeadingDataFieldValue() {
        return 0;
    }

    float getTurnDataFieldValue() {
        return 0;
    }

    float getOdometerDataFieldValue() {
        return 0;
    }

    float getVerticalDistToDestDataFieldValue() {
        return 0;
    }

    float getVerticalDistToNextDataFieldValue() {
        return 0;
    }

    float getVerticalSpeedToDestDataFieldValue() {
        return 0;
    }

    float getVelocityMadeGoodDataFieldValue() {
        return 0;
    }

    float getElevationAboveGroundDataFieldValue() {
        return 0;
    }

    float getTrackDistanceDataFieldValue() {
        return 0;
    }

    float getGpsHeadingDataFieldValue() {
        return 0;
    }

    String getWaypointAtDestDataFieldValue() {
        return null;
    }

    String getWaypointAtNextDataFieldValue() {
        return null;
    }

    TripComputerData getTripComputerData() {
        return null;
    }

    void resetMaxSpeed() {
    }

    void resetTripComputerData() {
    }
}
