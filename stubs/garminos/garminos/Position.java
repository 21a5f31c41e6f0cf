/*
 * Part of the navigation engine stand-in (see Engine): the position. It follows the Android fixes the app feeds in,
 * or, with the GPS simulator on (demo mode), the simulated location.
 */
package garminos;

import android.location.Location;
import android.os.SystemClock;

import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.gal.objs.GpsFix;

class Position {

    private Location mFix;
    private boolean mSimulatorEnabled;
    private Location mSimulated;
    private float mSimulatedSpeed;
    private long mSimulatedAt;
    private boolean mWaasEnabled;

    /** A live fix: the areas that follow the position see it. */
    void onFix(Location fix) {
        mFix = fix;
        Engine engine = Engine.get();
        engine.tripComputer.onFix(fix);
        engine.tracks.onFix(fix);
        engine.navigation.onFix(fix);
        engine.waypoints.onFix(fix);
        engine.maps.onFix(fix);
        engine.trails.onFix(fix);
    }

    /** A last known position, before live fixes come. */
    void pushLastKnownLocation(Location location) {
        if (mFix == null) {
            mFix = location;
        }
    }

    /** The current fix, or null before the first. */
    Location fix() {
        return mSimulatorEnabled ? mSimulated : mFix;
    }

    /**
     * The simulator's position is exact and current (the app hands it on to Android's GPS test provider). With a
     * speed, it drives towards the point navigated to, as far as the time since the last call takes it. Each call
     * at a later time is a simulated fix, stamped with the device's time.
     */
    Location getCurrentPosition() {
        Location current = fix();
        if (current == null || !mSimulatorEnabled) {
            return current != null ? new Location(current) : null;
        }
        long now = SystemClock.elapsedRealtime();
        Location target = Engine.get().navigation.target();
        if (now > mSimulatedAt) {
            if (mSimulatedSpeed > 0 && target != null) {
                float distance = current.distanceTo(target);
                float step = mSimulatedSpeed * (now - mSimulatedAt) / 1000f;
                float share = distance > 0 ? Math.min(1, step / distance) : 1;
                current.setBearing(current.bearingTo(target));
                current.setLatitude(current.getLatitude() + (target.getLatitude() - current.getLatitude()) * share);
                current.setLongitude(current.getLongitude() + (target.getLongitude() - current.getLongitude()) * share);
            }
            current.setTime(Clock.now());
            mSimulatedAt = now;
            onFix(new Location(current));
        }
        Location position = new Location(current);
        position.setAccuracy(0);
        position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return position;
    }

    boolean simulating() {
        return mSimulatorEnabled;
    }

    int getGpsFix() {
        Location current = fix();
        if (current == null) {
            return GpsFix.GpsFixType.GPS_NO_SOLN.ordinal();
        }
        return current.hasAltitude() ? GpsFix.GpsFixType.GPS_THREE_D.ordinal() : GpsFix.GpsFixType.GPS_TWO_D.ordinal();
    }

    boolean positionInChina() {
        Location current = fix();
        return current != null && current.getLatitude() > 18 && current.getLatitude() < 54
                && current.getLongitude() > 73 && current.getLongitude() < 135;
    }

    void setGpsSimulatorEnabled(boolean enabled) {
        mSimulatorEnabled = enabled;
        if (enabled && mSimulated == null) {
            mSimulated = mFix != null ? new Location(mFix) : new Location("simulator");
        }
    }

    void setWaasEnabled(boolean enabled) {
        mWaasEnabled = enabled;
    }

    /** The picked place, at the device's time; without an altitude of its own, it keeps the simulator's. */
    void setSimulatedLocation(Location simLocation) {
        Location before = mSimulated;
        mSimulated = new Location(simLocation);
        mSimulated.setSpeed(mSimulatedSpeed);
        mSimulated.setTime(Clock.now());
        if (!mSimulated.hasAltitude() && before != null && before.hasAltitude()) {
            mSimulated.setAltitude(before.getAltitude());
        }
        if (mSimulatorEnabled) {
            onFix(new Location(mSimulated));
        }
    }

    /** The simulator's speed, given in mph (GarminOsService.setSimulatedSpeed), kept in m/s. */
    void setSimulatedSpeed(float mph) {
        mSimulatedSpeed = Convert.mphToMps(mph);
        if (mSimulated != null) {
            mSimulated.setSpeed(mSimulatedSpeed);
        }
    }
}
