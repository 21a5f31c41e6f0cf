/*
 * Part of the navigation engine stand-in (see Engine): the barometric altimeter and the elevation and pressure plots.
 * From the engine's start the altimeter reads Android's pressure sensor, as the engine does the device's barometer;
 * each reading is a pressure sample, which is also the pressure trend's record. The altimeter works from a sea-level
 * reference pressure (standard until calibrated; with auto calibration on, each reading takes it from the GPS
 * altitude): barometric pressure at a variable elevation is that reference, at a fixed elevation it is the ambient
 * pressure reduced from the elevation held since the first reading or the last calibration. Elevation plots are
 * computed from the Tracks area's points of the current or a saved track, or from the straight legs of a route or of
 * the route being navigated (with the elevation the current track recorded near each point); pressure plots from the
 * samples.
 */
package garminos;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.PlotPoint;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;

class Altimeter implements SensorEventListener {

    /** The engine's "no elevation". */
    static final float NO_ELEVATION = 1E25F;
    /** Standard sea-level pressure, in Pa. */
    private static final float STANDARD_PRESSURE = 101325;
    /** A recorded point this near a position (m) gives it its elevation. */
    private static final float NEAR = 50;

    /** A pressure sample, in Pa, at a time (epoch ms) and the position then (or null). */
    private static final class Sample {
        final long time;
        final float ambient;
        final float fixed;
        final float variable;
        final Location fix;

        Sample(long time, float ambient, float fixed, float variable, Location fix) {
            this.time = time;
            this.ambient = ambient;
            this.fixed = fixed;
            this.variable = variable;
            this.fix = fix;
        }
    }

    private final List<Sample> mSamples = new ArrayList<Sample>();
    private float mSeaLevel = STANDARD_PRESSURE;
    private float mFixedElevation = Float.NaN;
    private float mPressure = Float.NaN;

    /** The engine starts: the barometer is read from now on. */
    void start() {
        SensorManager manager = (SensorManager) OutdoorApplication.getAppContext()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = manager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometer != null) {
            manager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (Engine.LOCK) {
            // The sensor gives hPa.
            float pressure = event.values[0] * 100;
            Location fix = Engine.get().position.fix();
            if (fix != null && fix.hasAltitude()
                    && !"false".equals(Engine.get().settings.values.get("auto_calibration"))) {
                mSeaLevel = seaLevel(pressure, (float) fix.getAltitude());
            }
            mPressure = pressure;
            if (Float.isNaN(mFixedElevation)) {
                mFixedElevation = elevation(pressure);
            }
            mSamples.add(new Sample(Clock.now(), pressure, seaLevel(pressure, mFixedElevation),
                    mSeaLevel, fix != null ? new Location(fix) : null));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** The elevation (m) at an ambient pressure (Pa), from the reference. */
    private float elevation(float pressure) {
        return SensorManager.getAltitude(mSeaLevel / 100, pressure / 100);
    }

    /** The sea-level pressure of an ambient pressure (Pa) at an elevation (m). */
    private static float seaLevel(float pressure, float elevation) {
        return (float) (pressure / Math.pow(1 - elevation / 44330.0, 5.255));
    }

    /** The ambient pressure in kPa, or TripComputer.INVALID before the first reading. */
    float ambientPressure() {
        return Float.isNaN(mPressure) ? TripComputer.INVALID : mPressure / 1000;
    }

    /** The barometric pressure in kPa, in the barometer mode the app set, or TripComputer.INVALID. */
    float normalizedPressure() {
        if (Float.isNaN(mPressure)) {
            return TripComputer.INVALID;
        }
        boolean fixed = "1".equals(Engine.get().settings.values.get("barometer_mode"));
        return (fixed ? seaLevel(mPressure, mFixedElevation) : mSeaLevel) / 1000;
    }

    PlotPoint[] getElevationPointsCurrentTrack() {
        return plot(Engine.get().tracks.currentPoints());
    }

    /** The legs ahead, from the position through the points still to reach, while navigating. */
    PlotPoint[] getElevationPointsCurrentNav() {
        Navigation navigation = Engine.get().navigation;
        MapPoint[] vias = navigation.getNavState() != 0 ? navigation.getActiveRouteVias() : null;
        Location here = Engine.get().position.fix();
        if (vias == null || here == null) {
            return null;
        }
        List<Location> legs = new ArrayList<Location>();
        Location start = new Location(here);
        start.setTime(0);
        legs.add(start);
        for (int i = Math.max(navigation.getActiveGuidancePoint(), 0); i < vias.length; i++) {
            legs.add(located(vias[i].getPosn()));
        }
        return plot(legs);
    }

    /** The track of the index (Tracks.CURRENT or a saved one). */
    PlotPoint[] getElevationPointsSavedTrack(int gdbIdx) {
        List<Location> points = Engine.get().tracks.points(gdbIdx);
        return points != null ? plot(points) : null;
    }

    /** The route's straight legs (6: the route in the review slot). */
    PlotPoint[] getElevationPointsSavedRoute(int udbIdx) {
        UserRoute route = Engine.get().routes.route(udbIdx);
        if (route == null) {
            return null;
        }
        List<Location> legs = new ArrayList<Location>();
        for (UserRoutePoint point : route.getPoints()) {
            legs.add(located(point.getPosition()));
        }
        return plot(legs);
    }

    PlotPoint[] getPressurePointsAmbient() {
        return pressures(0);
    }

    PlotPoint[] getPressurePointsBarometricFixed() {
        return pressures(1);
    }

    PlotPoint[] getPressurePointsBarometricVariable() {
        return pressures(2);
    }

    /** The samples' pressures of a kind (0 ambient, 1 barometric fixed, 2 barometric variable), or null. */
    private PlotPoint[] pressures(int kind) {
        if (mSamples.isEmpty()) {
            return null;
        }
        PlotPoint[] points = new PlotPoint[mSamples.size()];
        for (int i = 0; i < points.length; i++) {
            Sample sample = mSamples.get(i);
            float pressure = kind == 0 ? sample.ambient : kind == 1 ? sample.fixed : sample.variable;
            SemiCirclePosition position = sample.fix != null ? new SemiCirclePosition(sample.fix)
                    : new SemiCirclePosition(0, 0);
            points[i] = new PlotPoint(sample.time, 0, elevation(sample.ambient), pressure, position.getLatitude(),
                    position.getLongitude());
        }
        return points;
    }

    /** The time of the last sample (epoch ms), 0 before the first. */
    long lastTrendRecordTime() {
        return mSamples.isEmpty() ? 0 : mSamples.get(mSamples.size() - 1).time;
    }

    /** The altitude of the current fix (m), or NO_ELEVATION. */
    float getCurrentGpsAltitude() {
        Location fix = Engine.get().position.fix();
        return fix != null && fix.hasAltitude() ? (float) fix.getAltitude() : NO_ELEVATION;
    }

    /**
     * There is no elevation model: the elevation of the current track's nearest point within NEAR, or NO_ELEVATION.
     */
    float getElevationForPosition(SemiCirclePosition pos) {
        Location position = pos.toLocation();
        Location nearest = null;
        for (Location point : Engine.get().tracks.currentPoints()) {
            if (point.hasAltitude() && point.distanceTo(position) <= NEAR
                    && (nearest == null || point.distanceTo(position) < nearest.distanceTo(position))) {
                nearest = point;
            }
        }
        return nearest != null ? (float) nearest.getAltitude() : NO_ELEVATION;
    }

    /** The reference is set so that the current pressure is at the altitude (m), which fixed mode then holds. */
    void calibrateFromAltitude(float currentAltitude) {
        mFixedElevation = currentAltitude;
        if (!Float.isNaN(mPressure)) {
            mSeaLevel = seaLevel(mPressure, currentAltitude);
        }
    }

    /** The reference is the known sea-level pressure (Pa); fixed mode holds the elevation it gives. */
    void calibrateFromPressure(float currentPressure) {
        mSeaLevel = currentPressure;
        if (!Float.isNaN(mPressure)) {
            mFixedElevation = elevation(mPressure);
        }
    }

    /** A point at the position, with the elevation recorded there if any. */
    private Location located(SemiCirclePosition pos) {
        Location point = pos.toLocation();
        float elevation = getElevationForPosition(pos);
        if (elevation != NO_ELEVATION) {
            point.setAltitude(elevation);
        }
        return point;
    }

    /**
     * The plot of a path (times in engine seconds, 0 for none): each point with an elevation, at its distance along
     * the path; null if none.
     */
    private static PlotPoint[] plot(List<Location> path) {
        List<PlotPoint> points = new ArrayList<PlotPoint>();
        double distance = 0;
        Location last = null;
        for (Location point : path) {
            distance += last != null ? last.distanceTo(point) : 0;
            last = point;
            if (point.hasAltitude()) {
                long time = point.getTime() != 0 ? (point.getTime() + Clock.EPOCH_OFFSET) * 1000 : 0;
                points.add(new PlotPoint(time, distance, point.getAltitude(), 0,
                        SemicircleMath.decmalToSemicircle(point.getLatitude()),
                        SemicircleMath.decmalToSemicircle(point.getLongitude())));
            }
        }
        return points.isEmpty() ? null : points.toArray(new PlotPoint[points.size()]);
    }
}
