/*
 * Part of the navigation engine stand-in (see Engine): the TripComputer natives. The trip figures, the odometer and
 * the data fields are computed from the fixes the engine is fed; the fields that follow the destination ask the
 * Navigation area. A value the engine has no source for is INVALID, as the engine gives it. The angles are given
 * against the north the app chose (Settings.north).
 */
package garminos;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.TripComputerData;

class TripComputer {

    /** The engine's "no value". */
    static final float INVALID = 9.9E24F;
    /** Below this speed (about 1.5 mph) the trip counts as stopped, in m/s. */
    private static final float MOVING_SPEED = 0.67F;

    private Location mLast;
    private float mSpeed = INVALID;
    private float mCourse = INVALID;
    private float mVerticalSpeed = INVALID;
    private float mGrade = INVALID;
    private double mOdometer;

    private float mMaxSpeed;
    private double mTripDistance;
    private long mMovingMillis;
    private long mStoppedMillis;
    private double mAscent;
    private double mDescent;
    private long mAscentMillis;
    private long mDescentMillis;
    private float mAscentMaximum;
    private float mDescentMaximum;
    private float mElevationMaximum = INVALID;
    private float mElevationMinimum = INVALID;

    /** A new fix: the trip and the data fields move on by the leg from the last one. */
    void onFix(Location fix) {
        Location last = mLast;
        mLast = fix;
        float distance = last != null ? last.distanceTo(fix) : 0;
        long millis = last != null ? fix.getTime() - last.getTime() : 0;
        mSpeed = fix.hasSpeed() ? fix.getSpeed() : millis > 0 ? distance * 1000 / millis : INVALID;
        if (fix.hasBearing()) {
            mCourse = fix.getBearing();
        } else if (distance > 0) {
            mCourse = (last.bearingTo(fix) + 360) % 360;
        }
        if (mSpeed != INVALID) {
            mMaxSpeed = Math.max(mMaxSpeed, mSpeed);
        }
        if (fix.hasAltitude()) {
            float altitude = (float) fix.getAltitude();
            mElevationMaximum = mElevationMaximum == INVALID ? altitude : Math.max(mElevationMaximum, altitude);
            mElevationMinimum = mElevationMinimum == INVALID ? altitude : Math.min(mElevationMinimum, altitude);
        }
        if (millis <= 0) {
            return;
        }
        boolean moving = mSpeed != INVALID && mSpeed >= MOVING_SPEED;
        if (moving) {
            mMovingMillis += millis;
            mTripDistance += distance;
            mOdometer += distance;
        } else {
            mStoppedMillis += millis;
        }
        if (fix.hasAltitude() && last.hasAltitude()) {
            float climb = (float) (fix.getAltitude() - last.getAltitude());
            mVerticalSpeed = climb * 1000 / millis;
            mGrade = moving && distance > 0 ? climb / distance : INVALID;
            if (climb > 0) {
                mAscent += climb;
                mAscentMillis += millis;
                mAscentMaximum = Math.max(mAscentMaximum, mVerticalSpeed);
            } else if (climb < 0) {
                mDescent -= climb;
                mDescentMillis += millis;
                mDescentMaximum = Math.max(mDescentMaximum, -mVerticalSpeed);
            }
        } else {
            mVerticalSpeed = INVALID;
            mGrade = INVALID;
        }
    }

    float getElevationDataFieldValue() {
        return mLast != null && mLast.hasAltitude() ? (float) mLast.getAltitude() : INVALID;
    }

    /** The bearing from here to the destination, while navigating. */
    float getBearingDataFieldValue() {
        Location destination = destination();
        return destination != null ? Engine.get().settings.north((mLast.bearingTo(destination) + 360) % 360) : INVALID;
    }

    float getVerticalSpeedDataFieldValue() {
        return mVerticalSpeed;
    }

    /** Distance gained forward for each unit of height lost: only while descending. */
    float getGlideRatioDataFieldValue() {
        return mVerticalSpeed != INVALID && mVerticalSpeed < 0 && mSpeed != INVALID ? mSpeed / -mVerticalSpeed
                : INVALID;
    }

    /** The distance to the destination for each unit of height to lose on the way: only when it lies lower. */
    float getGlideRatioToDestDataFieldValue() {
        float height = getVerticalDistToDestDataFieldValue();
        return height != INVALID && height < 0
                ? Engine.get().navigation.getNavInfo().getDestinationDistance() / -height : INVALID;
    }

    float getGradeDataFieldValue() {
        return mGrade;
    }

    /** The compass gives no reading here, so the heading is the GPS course. */
    float getHeadingDataFieldValue() {
        return Engine.get().settings.north(mCourse);
    }

    /** The altimeter's pressures, in kPa. */
    float getAmbientPressureDataFieldValue() {
        return Engine.get().altimeter.ambientPressure();
    }

    float getNormalizedPressureDataFieldValue() {
        return Engine.get().altimeter.normalizedPressure();
    }

    /** The heading of the device's compass (magnetic, turned to true by the declination), while it is in use. */
    float getCompassHeadingDataFieldValue() {
        float magnetic = Engine.get().sensors.compassHeading();
        return magnetic == INVALID ? INVALID
                : Engine.get().settings.north((magnetic + Settings.declination() + 360) % 360);
    }

    /** The turn from the course to the next point while navigating, clockwise: 0..360 degrees, 180 and over left. */
    float getTurnDataFieldValue() {
        Location next = next();
        if (next == null || mCourse == INVALID) {
            return INVALID;
        }
        return (mLast.bearingTo(next) - mCourse + 720) % 360;
    }

    float getOdometerDataFieldValue() {
        return (float) mOdometer;
    }

    /** The height from here up to the destination (negative down to it), while navigating. */
    float getVerticalDistToDestDataFieldValue() {
        return verticalDistTo(navigating() ? Engine.get().navigation.getDestinationPoint() : null);
    }

    /** The height from here up to the next point (negative down to it), while navigating. */
    float getVerticalDistToNextDataFieldValue() {
        MapPoint[] points = navigating() ? Engine.get().navigation.getActiveRouteVias() : null;
        return verticalDistTo(points != null ? points[Engine.get().navigation.getActiveGuidancePoint()] : null);
    }

    /** The climb rate (negative: descent) that reaches the destination's elevation on arrival at the current speed. */
    float getVerticalSpeedToDestDataFieldValue() {
        float height = getVerticalDistToDestDataFieldValue();
        float distance = height != INVALID ? Engine.get().navigation.getNavInfo().getDestinationDistance() : 0;
        return distance > 0 && mSpeed != INVALID && mSpeed >= MOVING_SPEED ? height * mSpeed / distance : INVALID;
    }

    /** The speed towards the destination, while navigating. */
    float getVelocityMadeGoodDataFieldValue() {
        Location destination = destination();
        if (destination == null || mSpeed == INVALID || mCourse == INVALID) {
            return INVALID;
        }
        return (float) (mSpeed * Math.cos(Math.toRadians(mLast.bearingTo(destination) - mCourse)));
    }

    /** There is no ground elevation model. */
    float getElevationAboveGroundDataFieldValue() {
        return INVALID;
    }

    /** The current track's length. */
    float getTrackDistanceDataFieldValue() {
        return Engine.get().tracks.loadCurrentTrack().getDistance();
    }

    float getGpsHeadingDataFieldValue() {
        return Engine.get().settings.north(mCourse);
    }

    String getWaypointAtDestDataFieldValue() {
        MapPoint destination = navigating() ? Engine.get().navigation.getDestinationPoint() : null;
        return destination != null ? destination.getName() : null;
    }

    String getWaypointAtNextDataFieldValue() {
        GuidancePoint next = nextGuidancePoint();
        return next != null ? next.getLabel() : getWaypointAtDestDataFieldValue();
    }

    TripComputerData getTripComputerData() {
        long moving = mMovingMillis / 1000;
        long total = (mMovingMillis + mStoppedMillis) / 1000;
        return new TripComputerData(mMaxSpeed, average(mTripDistance, mMovingMillis), moving,
                mStoppedMillis / 1000, average(mTripDistance, mMovingMillis + mStoppedMillis), total,
                (float) mTripDistance, (float) mAscent, average(mAscent, mAscentMillis), mAscentMaximum,
                (float) mDescent, average(mDescent, mDescentMillis), mDescentMaximum, mElevationMaximum,
                mElevationMinimum);
    }

    void resetMaxSpeed() {
        mMaxSpeed = 0;
    }

    /** Starts a new trip; the odometer and the maximum speed run on. */
    void resetTripComputerData() {
        mTripDistance = 0;
        mMovingMillis = 0;
        mStoppedMillis = 0;
        mAscent = 0;
        mDescent = 0;
        mAscentMillis = 0;
        mDescentMillis = 0;
        mAscentMaximum = 0;
        mDescentMaximum = 0;
        mElevationMaximum = INVALID;
        mElevationMinimum = INVALID;
    }

    private static float average(double amount, long millis) {
        return millis > 0 ? (float) (amount * 1000 / millis) : 0;
    }

    private boolean navigating() {
        return mLast != null && Engine.get().navigation.getNavState() != 0;
    }

    private Location destination() {
        MapPoint destination = navigating() ? Engine.get().navigation.getDestinationPoint() : null;
        return destination != null && destination.hasValidPosition() ? destination.getPosn().toLocation() : null;
    }

    private Location next() {
        GuidancePoint next = nextGuidancePoint();
        return next != null && next.getPosn() != null ? next.getPosn().toLocation() : destination();
    }

    /** The height from the current elevation to the point's, or INVALID when either is unknown. */
    private float verticalDistTo(MapPoint point) {
        float here = getElevationDataFieldValue();
        float there = point != null && point.hasValidPosition() ? elevation(point) : INVALID;
        return here != INVALID && there != INVALID ? there - here : INVALID;
    }

    /**
     * The elevation of the point: its search result's, else that of a stored waypoint or geocache, or of an imported
     * route point, at its position; INVALID when none gives one.
     */
    private static float elevation(MapPoint point) {
        Engine engine = Engine.get();
        List<SearchResult> places = new ArrayList<SearchResult>(engine.waypoints.mapPoints());
        places.addAll(engine.geocaches.mapPoints());
        if (point.getSearchResult() != null) {
            places.add(0, point.getSearchResult());
        }
        Location at = point.getPosn().toLocation();
        for (SearchResult place : places) {
            if (ElevationDepthAttribute.hasElevation(place) && place.toLocation().distanceTo(at) < 1) {
                return ElevationDepthAttribute.getElevation(place);
            }
        }
        Float elevation = engine.routes.elevation(at);
        return elevation != null ? elevation : INVALID;
    }

    private GuidancePoint nextGuidancePoint() {
        if (!navigating()) {
            return null;
        }
        GuidancePoint[] points = Engine.get().navigation.getActiveRouteGuidancePoints();
        int active = Engine.get().navigation.getActiveGuidancePoint();
        return points != null && active >= 0 && active < points.length ? points[active] : null;
    }
}
