/*
 * Part of the navigation engine stand-in (see Engine): navigation. There are no road maps, so a route is the straight
 * legs from the current position through its points in order; the last point is the destination. The fixes drive
 * it: a point comes within ARRIVAL_METRES and it is reached (the next point is sought, or at the destination the
 * navigation ends), unless the route_direct_transition setting makes a direct route's transitions manual (the turn
 * list's pick moves on) or by distance (within TRANSITION_METRES); a fix farther than OFF_ROUTE_METRES from the leg
 * is off route. A course set (Sight 'N Go) is navigated as a leg from the current position COURSE_METRES out along
 * its bearing. The guidance (NavInfo, guidance points) is worked out from the legs and the last fix: distances, times
 * at the current speed, the turn from the heading (the fix's, or that of the move between fixes) to the next point,
 * the course to steer back onto the leg, the speed limit of the street the user is on (Search). The marine alarms
 * follow the fixes too: off course (farther from the leg than the alarm's distance) and anchor drag (farther than its
 * distance from the fix where the alarm was first checked).
 * A course set keeps the line it was set on: it is never off route. The leg's course, the distance off it and the
 * course to steer follow the great circle between its ends; the angles are given against the north the app chose
 * (Settings.north).
 */
package garminos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.garmin.android.framework.util.location.LocationProjection;
import com.garmin.android.gal.jni.NavigationManager.NavStateType;
import com.garmin.android.gal.jni.NavigationManager.RouteReturnType;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.ItineraryItem;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.NavInfo.TurnArrowIconType;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.TrackNavPoint;

class Navigation {

    /** A point this near is reached. */
    static final float ARRIVAL_METRES = 30;
    /** The guidance announces the arrival at a point this near. */
    static final float ARRIVING_METRES = 150;
    /** A fix this far from the leg is off route. */
    static final float OFF_ROUTE_METRES = 100;
    /** A via this near is reached where direct route transitions go by distance (the app offers no distance). */
    static final float TRANSITION_METRES = 150;
    /** The course to steer heads for the point of the leg this far ahead of the nearest one. */
    static final float COURSE_LEAD_METRES = 100;
    /** A course set runs this far from where it was set. */
    static final double COURSE_METRES = 100000;
    /** The earth's mean radius. */
    private static final double EARTH_METRES = 6371009;
    /** The time a route calculation takes: its result comes after it. */
    static final long CALC_MILLIS = 200;
    /** Below this speed (m/s) there are no times nor heading. */
    private static final float MOVING_SPEED = 0.5f;
    private static final float INVALID = 9.9E24F;

    private int mState = NavStateType.STATE_INACTIVE.ordinal();
    /** The route's points (the last is the destination), kept after a stop to resume; null when none. */
    private List<MapPoint> mPoints;
    /** The index of the point sought. */
    private int mNext;
    /** Where the route started, and where the leg to the point sought starts. */
    private Location mStart;
    private Location mLegStart;
    private int mUsageMode;
    private boolean mTrack;
    private boolean mGoto;
    /** Whether what is navigated is a course set: a line, not a route to recalculate. */
    private boolean mCourse;
    private boolean mOffRoute;
    private boolean mOffCourse;
    private Location mAnchor;
    private boolean mDragging;
    /** The last fix, and the heading: the fix's bearing, or that of the move from the fix before; null unknown. */
    private Location mLast;
    private Float mHeading;

    /** A new fix: arrival, off route and the marine alarms. */
    void onFix(Location fix) {
        if (fix.hasBearing() || mLast != null && mLast.distanceTo(fix) > 1) {
            mHeading = fix.hasBearing() ? fix.getBearing() : mLast.bearingTo(fix);
        }
        mLast = new Location(fix);
        Engine engine = Engine.get();
        float anchorDrag = engine.settings.anchorDragAlarm;
        if (anchorDrag <= 0 || mAnchor == null) {
            mAnchor = anchorDrag > 0 ? new Location(fix) : null;
            mDragging = false;
        } else if (mDragging != fix.distanceTo(mAnchor) > anchorDrag) {
            mDragging = !mDragging;
            engine.fire(mDragging ? Event.Type.TYPE_ANCHOR_DRAG_ALARM : Event.Type.TYPE_ANCHOR_DRAG_STOP_ALARM, 0, null,
                    null);
        }
        if (!isNavigating()) {
            return;
        }
        MapPoint next = mPoints.get(mNext);
        boolean destination = mNext == mPoints.size() - 1;
        if (fix.distanceTo(location(next)) < (destination ? ARRIVAL_METRES : transitionMetres())) {
            mOffRoute = false;
            if (destination) {
                engine.fire(Event.Type.TYPE_NAV_ARRIVAL, mNext, next.getName(), null);
                mPoints = null;
                setState(NavStateType.STATE_INACTIVE);
            } else {
                engine.fire(Event.Type.TYPE_NAV_VIA_ARRIVAL, mNext, next.getName(), null);
                mLegStart = location(next);
                mNext++;
            }
            return;
        }
        float deviation = Math.abs(getCourseDeviationDistance());
        if (!mCourse && mOffRoute != deviation > OFF_ROUTE_METRES) {
            mOffRoute = !mOffRoute;
            if (mOffRoute) {
                engine.fire(Event.Type.TYPE_NAV_OFF_ROUTE, 0, null, null);
            }
        }
        float offCourse = engine.settings.offCourseAlarm;
        if (offCourse > 0 && mOffCourse != deviation > offCourse) {
            mOffCourse = !mOffCourse;
            engine.fire(mOffCourse ? Event.Type.TYPE_OFF_COURSE_ALARM : Event.Type.TYPE_OFF_COURSE_STOP_ALARM, 0, null,
                    null);
        }
    }

    int getNavMode() {
        if (!isNavigating()) {
            return Route.NavMode.NAV_INACTIVE.ordinal();
        }
        return (mGoto ? Route.NavMode.NAV_GOTO_ON : Route.NavMode.NAV_RTE_LEG).ordinal();
    }

    int getNavState() {
        return mState;
    }

    int getNavUsageMode() {
        return mUsageMode;
    }

    /** The guidance at the current position; while nothing is navigated, one that gives no guidance. */
    NavInfo getNavInfo() {
        if (!isNavigating()) {
            Location here = position();
            return new NavInfo(NavInfo.INVALID_TIME, here != null ? here.getSpeed() : 0, "", INVALID, INVALID, "",
                    NavInfo.INVALID_TIME, TurnArrowIconType.TURN_ARROW_INV_ICON.ordinal(),
                    here != null ? Engine.get().search.speedLimit(here) : INVALID, Engine.get().trails.proximityInfo(),
                    false, null, null, mUsageMode, "", false, null, false, false, false, false, null);
        }
        Location here = position();
        float toNext = here.distanceTo(location(mPoints.get(mNext)));
        float toDestination = toNext;
        for (int i = mNext + 1; i < mPoints.size(); i++) {
            toDestination += location(mPoints.get(i - 1)).distanceTo(location(mPoints.get(i)));
        }
        boolean moving = here.getSpeed() >= MOVING_SPEED;
        int turn;
        boolean last = mNext == mPoints.size() - 1;
        float side = relative(here.bearingTo(location(mPoints.get(mNext))),
                mHeading != null ? mHeading : mLegStart.bearingTo(location(mPoints.get(mNext))));
        if (toNext < ARRIVING_METRES) {
            turn = (last ? TurnArrowIconType.TURN_ARROW_ICON_ARRIVING : TurnArrowIconType.TURN_ARROW_ICON_ARRIVING_VIA)
                    .ordinal() + (Math.abs(side) < 20 ? 0 : side < 0 ? 1 : 2);
        } else if (moving && mHeading != null) {
            turn = turn(side);
        } else {
            turn = TurnArrowIconType.TURN_ARROW_ICON_DRIVE_TO.ordinal();
        }
        return new NavInfo(moving ? (long) (toDestination / here.getSpeed()) : NavInfo.INVALID_TIME, here.getSpeed(),
                "", toDestination, toNext, text(turn, mNext), moving ? (long) (toNext / here.getSpeed())
                        : NavInfo.INVALID_TIME, turn, Engine.get().search.speedLimit(here),
                Engine.get().trails.proximityInfo(), false, null, null,
                mUsageMode, "", false, null, false, false, false, false, null);
    }

    /** The course of the leg, in degrees. */
    float getHeadingToNextCourseVia() {
        if (!isNavigating()) {
            return INVALID;
        }
        return Engine.get().settings.north((mLegStart.bearingTo(location(mPoints.get(mNext))) + 360) % 360);
    }

    /** The distance of the position from the leg, in metres: positive right of its course. */
    float getCourseDeviationDistance() {
        if (!isNavigating()) {
            return INVALID;
        }
        return (float) leg()[0];
    }

    /** While navigating, the bearing that heads back onto the leg: to its point COURSE_LEAD_METRES past the nearest. */
    float getCourseToSteer() {
        if (!isNavigating()) {
            return INVALID;
        }
        double[] leg = leg();
        double[] ahead = LocationProjection.projectPoint(mLegStart.getLatitude(), mLegStart.getLongitude(), leg[3],
                Math.min(leg[2], leg[1] + COURSE_LEAD_METRES));
        float[] bearing = new float[2];
        Location.distanceBetween(position().getLatitude(), position().getLongitude(), ahead[0], ahead[1], bearing);
        return Engine.get().settings.north((bearing[1] + 360) % 360);
    }

    /**
     * The leg seen from here, on the great circle between its ends: the distance off it (positive right of its
     * course), the distance along it to its point nearest here, its length (metres), its course at the start (degrees).
     */
    private double[] leg() {
        Location here = position();
        Location end = location(mPoints.get(mNext));
        double course = mLegStart.bearingTo(end);
        double length = mLegStart.distanceTo(end);
        double from = mLegStart.distanceTo(here) / EARTH_METRES;
        double angle = Math.toRadians(mLegStart.bearingTo(here) - course);
        double off = Math.asin(Math.sin(from) * Math.sin(angle));
        double along = Math.signum(Math.cos(angle)) * Math.acos(Math.min(1, Math.cos(from) / Math.cos(off)))
                * EARTH_METRES;
        double distance = along < 0 ? from * EARTH_METRES : along > length ? here.distanceTo(end)
                : Math.abs(off) * EARTH_METRES;
        return new double[] { off > 0 ? distance : -distance, Math.max(0, Math.min(length, along)), length, course };
    }

    void newRoute(MapPoint mapPoint) {
        navigate(Arrays.asList(mapPoint), Route.Mode.MODE_UNKNOWN.ordinal(), false);
    }

    /** A route through the points; the usage mode (Route.Mode ordinal) is what the callers give as route id. */
    void newRoute(MapPoint[] mapPoints, int routeId) {
        navigate(Arrays.asList(mapPoints), routeId, false);
    }

    void newGotoRoute(MapPoint mapPoint) {
        navigate(Arrays.asList(mapPoint), Route.Mode.MODE_UNKNOWN.ordinal(), true);
    }

    void newGotoRoute(MapPoint mapPoint, float parallelCourse) {
    }

    void newGotoRoute(MapPoint mapPoint, MapPoint viaPoint) {
    }

    void newGotoRoute(float bearingHeading) {
    }

    MapPoint getDestinationPoint() {
        return mPoints != null ? mPoints.get(mPoints.size() - 1) : null;
    }

    /** The route: one itinerary item a leg. */
    Route getActiveRoute() {
        if (!isNavigating()) {
            return null;
        }
        List<ItineraryItem> items = new ArrayList<ItineraryItem>();
        for (GuidancePoint point : getActiveRouteGuidancePoints()) {
            items.add(new ItineraryItem((int) point.getETEInSeconds(), point.getLegDist(), 0,
                    ItineraryItem.Mode.MODE_AUTOMOTIVE.ordinal(), new ArrayList<GuidancePoint>(Arrays.asList(point)),
                    point.getGuidanceText(), point.getGuidanceText(), point.getIconOrdinal(), null, null));
        }
        return new Route(items, mUsageMode, null);
    }

    MapPoint[] getActiveRouteVias() {
        return isNavigating() ? mPoints.toArray(new MapPoint[mPoints.size()]) : null;
    }

    /** A guidance point a route point: the leg to it, and the turn onto that leg from the last leg of some length. */
    GuidancePoint[] getActiveRouteGuidancePoints() {
        if (!isNavigating()) {
            return null;
        }
        Location here = position();
        boolean moving = here.getSpeed() >= MOVING_SPEED;
        GuidancePoint[] points = new GuidancePoint[mPoints.size()];
        float cumulative = 0;
        Float track = null;
        for (int i = 0; i < points.length; i++) {
            Location start = i == mNext ? mLegStart : i == 0 ? mStart : location(mPoints.get(i - 1));
            Location end = location(mPoints.get(i));
            float legDist = start.distanceTo(end);
            float legTrack = (start.bearingTo(end) + 360) % 360;
            float diff = track != null ? relative(legTrack, track) : 0;
            int turn = track != null ? turn(diff) : TurnArrowIconType.TURN_ARROW_ICON_DRIVE_TO.ordinal();
            cumulative += legDist;
            if (legDist >= 1) {
                track = legTrack;
            }
            points[i] = new GuidancePoint(legDist, legTrack, diff, cumulative,
                    moving ? (long) (legDist / here.getSpeed()) : 0, mPoints.get(i).getPosn(), text(turn, i), i,
                    mPoints.get(i).getName(), turn, 0, 0);
        }
        return points;
    }

    int getActiveGuidancePoint() {
        return mNext;
    }

    int forceRecalculation(MapPoint forceStart) {
        return 0;
    }

    /** Makes the point the next one sought, on a new leg from the given start or the current position. */
    int addViaToActiveRoute(MapPoint dest, MapPoint setAsNewDest) {
        if (!isNavigating()) {
            return RouteReturnType.ROUTE_ERROR.ordinal();
        }
        mPoints.add(mNext, dest);
        mLegStart = setAsNewDest != null ? location(setAsNewDest) : position();
        calculated(RouteReturnType.ROUTE_SUCCESS);
        return RouteReturnType.ROUTE_SUCCESS.ordinal();
    }

    /** There are no map regions: all points lie in the same. */
    boolean allPointInSameMMR(MapPoint[] points) {
        return true;
    }

    int calculateDetourRoute() {
        return 0;
    }

    void cancelRouteCalc() {
    }

    void cancelBackgroundRouteCalc() {
    }

    /** Ends the navigation; the route stays to be resumed. */
    void stopNavigating(boolean saveState) {
        if (mState != NavStateType.STATE_INACTIVE.ordinal()) {
            setState(NavStateType.STATE_INACTIVE);
        }
    }

    /** Navigates the stopped route again, from the current position. */
    void resumeNavigating() {
        if (canResumeNavigating() && position() != null) {
            mLegStart = position();
            setState(NavStateType.STATE_NAVIGATING);
            calculated(RouteReturnType.ROUTE_SUCCESS);
        }
    }

    boolean canResumeNavigating() {
        return !isNavigating() && mPoints != null;
    }

    /** Whether what is navigated is a track (TracBack). */
    boolean getTrackNavState() {
        return isNavigating() && mTrack;
    }

    String getCalculatingText() {
        return null;
    }

    void setActiveRoute(Route route) {
    }

    /** Navigates from the current position along the (true) bearing; without a position the start is invalid. */
    void setCourse(float bearing) {
        Location here = position();
        List<MapPoint> points = new ArrayList<MapPoint>();
        if (here != null) {
            double[] end = LocationProjection.projectPoint(here.getLatitude(), here.getLongitude(), bearing,
                    COURSE_METRES);
            points.add(new MapPoint(new SemiCirclePosition(end[0], end[1]).toLocation()));
        }
        navigate(points, mUsageMode, true);
        mCourse |= here != null;
    }

    /** Places are registered in the route store. */
    int getDbmIndex(String dbName, SemiCirclePosition pos) {
        return Engine.get().routes.dbmIndex(dbName, pos);
    }

    /**
     * Navigates along a track from the current position: back to its start from nearer its end (TracBack),
     * else on to its end.
     */
    int navigateTrack(int trackGssIdx) {
        List<Location> track = Engine.get().tracks.points(trackGssIdx);
        Location here = position();
        if (track == null || track.isEmpty()) {
            return RouteReturnType.ROUTE_ERROR.ordinal();
        }
        if (here != null && here.distanceTo(track.get(track.size() - 1)) < here.distanceTo(track.get(0))) {
            Collections.reverse(track);
        }
        List<MapPoint> points = new ArrayList<MapPoint>();
        for (Location point : track) {
            points.add(new MapPoint(point));
        }
        navigate(points, mUsageMode, false);
        mTrack = true;
        return isNavigating() ? RouteReturnType.ROUTE_SUCCESS.ordinal() : RouteReturnType.ROUTE_ERROR.ordinal();
    }

    /** The track points still ahead: turns where the track bends, its end last. */
    TrackNavPoint[] getTrackNavigationPoints() {
        if (!getTrackNavState()) {
            return new TrackNavPoint[0];
        }
        List<TrackNavPoint> ahead = new ArrayList<TrackNavPoint>();
        Location from = position();
        for (int i = mNext; i < mPoints.size(); i++) {
            Location point = location(mPoints.get(i));
            boolean end = i == mPoints.size() - 1;
            float angle = end ? 0 : relative(point.bearingTo(location(mPoints.get(i + 1))), from.bearingTo(point));
            ahead.add(new TrackNavPoint(end ? 2 : 1, angle, end ? 1 : 0, 0, (float) point.getAltitude(),
                    from.distanceTo(point), mPoints.get(i).getPosn()));
            from = point;
        }
        return ahead.toArray(new TrackNavPoint[ahead.size()]);
    }

    /** Makes the point the one sought (a manual transition), on a leg from the current position. */
    void setRouteWaypoint(int wpt) {
        if (isNavigating() && wpt >= 0 && wpt < mPoints.size()) {
            mNext = wpt;
            mLegStart = position();
        }
    }

    /** Navigates along the custom POI route the map reviews (Trails), through its points in order. */
    void navigateGpiRoute(boolean newRoute) {
        MapPoint[] points = Engine.get().trails.gpiRouteReviewPoints();
        if (points != null) {
            newRoute(points, Route.Mode.MODE_UNKNOWN.ordinal());
        }
    }

    /** Recalculates off route: the leg runs from the current position. */
    void offRouteRecalc() {
        if (isNavigating()) {
            mLegStart = position();
            mOffRoute = false;
            calculated(RouteReturnType.ROUTE_SUCCESS);
        }
    }

    /** The point being navigated to next, or null. */
    Location target() {
        return isNavigating() ? location(mPoints.get(mNext)) : null;
    }

    boolean isNavigating() {
        return mState == NavStateType.STATE_NAVIGATING.ordinal();
    }

    /**
     * Navigates through the points from the current position; points already within reach of it count as reached.
     * Without a position the start is invalid, and a point without one is an invalid destination.
     */
    void navigate(List<MapPoint> points, int usageMode, boolean isGoto) {
        Engine.get().fire(Event.Type.TYPE_NAV_RTE_CALC_STARTED, 0, null, null);
        Location here = position();
        RouteReturnType result = here == null ? RouteReturnType.ROUTE_ERROR_INVALID_START
                : points.isEmpty() ? RouteReturnType.ROUTE_ERROR : RouteReturnType.ROUTE_SUCCESS;
        for (MapPoint point : points) {
            if (point == null || !point.hasValidPosition()) {
                result = RouteReturnType.ROUTE_ERROR_INVALID_DEST;
            }
        }
        if (result == RouteReturnType.ROUTE_SUCCESS) {
            mTrack = false;
            mCourse = false;
            mPoints = new ArrayList<MapPoint>(points);
            mStart = here;
            mLegStart = here;
            mUsageMode = usageMode;
            mGoto = isGoto;
            mOffRoute = false;
            mNext = 0;
            while (mNext < mPoints.size() - 1 && here.distanceTo(location(mPoints.get(mNext))) < ARRIVAL_METRES) {
                mLegStart = location(mPoints.get(mNext++));
            }
            setState(NavStateType.STATE_NAVIGATING);
        }
        calculated(result);
    }

    /**
     * How near a via must come to be reached: on a direct route (not a track), as the route_direct_transition
     * setting says (auto: ARRIVAL_METRES; manual: never, the turn list moves on; distance: TRANSITION_METRES).
     */
    private float transitionMetres() {
        Map<String, String> settings = Engine.get().settings.values;
        String activity = settings.get("route_activity");
        if (mTrack || activity != null && !"0".equals(activity)) {
            return ARRIVAL_METRES;
        }
        String transition = settings.get("route_direct_transition");
        return "1".equals(transition) ? 0 : "2".equals(transition) ? TRANSITION_METRES : ARRIVAL_METRES;
    }

    private void setState(NavStateType state) {
        mState = state.ordinal();
        Engine.get().fire(Event.Type.TYPE_NAV_STATE_CHANGE, mState, null, null);
    }

    /** The calculation's result, when the calculation is done. */
    private void calculated(final RouteReturnType result) {
        final Engine engine = Engine.get();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (Engine.LOCK) {
                    engine.fire(Event.Type.TYPE_NAV_RTE_CALC_DONE, result.ordinal(), null, null);
                }
            }
        }, CALC_MILLIS);
    }

    private static Location position() {
        return Engine.get().position.getCurrentPosition();
    }

    /** The turn arrow for a change of direction (degrees, negative to the left). */
    private static int turn(float diff) {
        float angle = Math.abs(diff);
        TurnArrowIconType left;
        if (angle < 20) {
            return TurnArrowIconType.TURN_ARROW_ICON_CONTINUE.ordinal();
        } else if (angle < 45) {
            left = TurnArrowIconType.TURN_ARROW_ICON_BEAR_KEEP_L;
        } else if (angle < 120) {
            left = TurnArrowIconType.TURN_ARROW_ICON_TURN_L;
        } else if (angle < 160) {
            left = TurnArrowIconType.TURN_ARROW_ICON_SHARPTURN_L;
        } else {
            left = TurnArrowIconType.TURN_ARROW_ICON_UTURN_L;
        }
        return left.ordinal() + (diff < 0 ? 0 : 1);
    }

    /** The guidance text for the turn toward the route point. */
    private String text(int turn, int point) {
        String name = mPoints.get(point).getName();
        if (name == null || name.isEmpty()) {
            name = point == mPoints.size() - 1 ? "Destination" : "Via " + (point + 1);
        }
        switch (TurnArrowIconType.values()[turn]) {
            case TURN_ARROW_ICON_CONTINUE:
                return "Continue to " + name;
            case TURN_ARROW_ICON_BEAR_KEEP_L:
                return "Keep left to " + name;
            case TURN_ARROW_ICON_BEAR_KEEP_R:
                return "Keep right to " + name;
            case TURN_ARROW_ICON_TURN_L:
                return "Turn left to " + name;
            case TURN_ARROW_ICON_TURN_R:
                return "Turn right to " + name;
            case TURN_ARROW_ICON_SHARPTURN_L:
                return "Sharp left to " + name;
            case TURN_ARROW_ICON_SHARPTURN_R:
                return "Sharp right to " + name;
            case TURN_ARROW_ICON_UTURN_L:
            case TURN_ARROW_ICON_UTURN_R:
                return "Make a U-turn to " + name;
            case TURN_ARROW_ICON_DRIVE_TO:
                return "Go to " + name;
            default:
                return "Arriving at " + name;
        }
    }

    /** The bearing less the heading, from -180 to 180 degrees. */
    private static float relative(float bearing, float heading) {
        float diff = (bearing - heading) % 360;
        return diff > 180 ? diff - 360 : diff < -180 ? diff + 360 : diff;
    }

    private static Location location(MapPoint point) {
        return point.getPosn().toLocation();
    }
}
