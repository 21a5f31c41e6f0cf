/*
 * Part of the navigation engine stand-in (see Engine): the user-route store. Routes are kept by index (from the
 * shared index space), with the GPX file index they were imported with (-1 for routes made on the device). The
 * route being reviewed or edited (the last one loaded, updated or given a point) is also in the review slot, index
 * 6, which the share and the elevation plot read. Route points stand for the places registered with getDbmIndex:
 * each name and position gets a database index once, whether or not it is a stored waypoint. Routes have no
 * shaping points: a route's path is the straight legs between its points.
 */
package garminos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.location.Location;

import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;

class Routes {

    /** The review slot's index. */
    static final int REVIEW_IDX = 6;

    /** The index of a route that is not stored yet. */
    private static final int INVALID_IDX = 0xFFFF;

    private final Map<Integer, UserRoute> mRoutes = new TreeMap<Integer, UserRoute>();
    private final Map<Integer, Integer> mFlogs = new TreeMap<Integer, Integer>();
    private UserRoute mReview;

    /** The places registered with getDbmIndex, by database index. */
    private final List<UserRoutePoint> mDbmPoints = new ArrayList<UserRoutePoint>();
    /** The elevations that imported route points gave registered places, by database index. */
    private final Map<Integer, Float> mDbmElevations = new HashMap<Integer, Float>();

    /** The stored routes, all (flogIdx -1) or those imported from one GPX file. */
    UserRoute[] getUserRoutes(int flogIdx) {
        List<UserRoute> routes = new ArrayList<UserRoute>();
        for (Map.Entry<Integer, UserRoute> entry : mRoutes.entrySet()) {
            if (flogIdx == -1 || mFlogs.get(entry.getKey()) == flogIdx) {
                routes.add(copy(entry.getValue(), entry.getKey()));
            }
        }
        return routes.toArray(new UserRoute[routes.size()]);
    }

    /** "Route 001", or the first such name that no stored route has. */
    String getNextRouteAutoName() {
        for (int n = 1;; n++) {
            String name = String.format("Route %03d", n);
            boolean used = false;
            for (UserRoute route : mRoutes.values()) {
                used |= name.equals(route.getName());
            }
            if (!used) {
                return name;
            }
        }
    }

    void deleteUserRoute(int gdbIdx) {
        mRoutes.remove(gdbIdx);
        mFlogs.remove(gdbIdx);
    }

    /** Navigates the stored route from the current position. */
    boolean activateRoute(int gdbIdx) {
        UserRoute route = route(gdbIdx);
        if (route == null) {
            return false;
        }
        List<MapPoint> points = new ArrayList<MapPoint>();
        for (UserRoutePoint point : route.getPoints()) {
            points.add(mapPoint(point));
        }
        Engine.get().navigation.newRoute(points.toArray(new MapPoint[points.size()]), 0);
        return true;
    }

    /**
     * Stores the route with the registered place dbmIdx inserted after the given number of points; a route that is
     * not stored yet gets its index. The route is returned with its index and its points as given: the caller adds
     * the point to its own copy.
     */
    UserRoute addPointToRoute(UserRoute existingRoute, int slot, int afterIndex, int dbmIdx) {
        int idx = existingRoute.getRteIdx();
        if (idx == INVALID_IDX) {
            idx = newIndex();
        }
        UserRoute stored = copy(existingRoute, idx);
        if (dbmIdx >= 0 && dbmIdx < mDbmPoints.size()) {
            stored.getPoints().add(Math.min(Math.max(afterIndex, 0), stored.getPoints().size()), mDbmPoints.get(dbmIdx));
            stored.setNumWaypoints(stored.getPoints().size());
        }
        store(stored, -1);
        mReview = stored;
        return copy(existingRoute, idx);
    }

    /** A copy of the stored route, which also goes to the review slot; null if there is none. */
    UserRoute loadUserRoute(int rteIdx) {
        UserRoute route = mRoutes.get(rteIdx);
        if (route == null) {
            return null;
        }
        mReview = route;
        return copy(route, rteIdx);
    }

    boolean routeHasShaping(int gdbIdx) {
        return false;
    }

    void setUserRouteName(int gdbIdx, String name) {
        UserRoute route = mRoutes.get(gdbIdx);
        if (route != null) {
            route.setName(name);
        }
    }

    /** Stores the route as given (a route with no index only goes to the review slot). */
    void updateUserRoute(UserRoute rte) {
        mReview = copy(rte, rte.getRteIdx());
        if (rte.getRteIdx() != INVALID_IDX) {
            store(mReview, -1);
        }
    }

    String getRouteName(int gdbIdx) {
        UserRoute route = route(gdbIdx);
        return route != null ? route.getName() : null;
    }

    /** The route being navigated: its points are the active route's points. */
    UserRoute getCurrentRoute() {
        MapPoint[] vias = Engine.get().navigation.getActiveRouteVias();
        if (vias == null) {
            return null;
        }
        List<UserRoutePoint> points = new ArrayList<UserRoutePoint>();
        for (MapPoint via : vias) {
            points.add(new UserRoutePoint(via.getDBMId(), via.getName(), via.getPosn()));
        }
        return new UserRoute(INVALID_IDX, "", points);
    }

    /** Writes the route (6: the review slot) as a GPX file at Garmin/GPX + fileName. */
    boolean exportUserRoute(int gdbIdx, String fileName) {
        UserRoute route = route(gdbIdx);
        return route != null && write(route, fileName);
    }

    /** Writes the route as a GPX file at Garmin/GPX + fileName. */
    boolean write(UserRoute route, String fileName) {
        Gpx gpx = new Gpx();
        Gpx.Path path = new Gpx.Path();
        path.name = route.getName();
        for (UserRoutePoint point : route.getPoints()) {
            Location location = point.getPosition().toLocation();
            Gpx.Point rtept = new Gpx.Point();
            rtept.lat = location.getLatitude();
            rtept.lon = location.getLongitude();
            rtept.name = point.getName() != null ? point.getName() : "";
            path.points.add(rtept);
        }
        gpx.routes.add(path);
        try {
            gpx.write(new File(new File(Engine.garminDir(), "GPX"), fileName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean calculateShapedRoute(int rteidx) {
        return false;
    }

    /** The review calculation of a route's straight legs: done at once. */
    void calcRoute(MapPoint[] vias, int routeId) {
        Engine.get().fire(Event.Type.TYPE_NAV_BKGD_RTE_CALC_DONE, 0, null, null);
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importRoute(Gpx.Path route, int flogIdx) {
        List<UserRoutePoint> points = new ArrayList<UserRoutePoint>();
        for (Gpx.Point point : route.points) {
            int dbmIdx = dbmIndex(point.name, new SemiCirclePosition(point.lat, point.lon));
            if (!Double.isNaN(point.ele)) {
                mDbmElevations.put(dbmIdx, (float) point.ele);
            }
            points.add(mDbmPoints.get(dbmIdx));
        }
        int idx = newIndex();
        store(new UserRoute(idx, route.name.isEmpty() ? getNextRouteAutoName() : route.name, points), flogIdx);
    }

    /** The database index of the place: registered at its first use. */
    int dbmIndex(String name, SemiCirclePosition pos) {
        for (int i = 0; i < mDbmPoints.size(); i++) {
            UserRoutePoint point = mDbmPoints.get(i);
            if (String.valueOf(name).equals(String.valueOf(point.getName()))
                    && point.getPosition().getLatitude() == pos.getLatitude()
                    && point.getPosition().getLongitude() == pos.getLongitude()) {
                return i;
            }
        }
        mDbmPoints.add(new UserRoutePoint(mDbmPoints.size(), name, pos));
        return mDbmPoints.size() - 1;
    }

    /** The elevation an imported route point gave the place at the location, or null. */
    Float elevation(Location at) {
        for (Map.Entry<Integer, Float> entry : mDbmElevations.entrySet()) {
            if (mDbmPoints.get(entry.getKey()).getPosition().toLocation().distanceTo(at) < 1) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The stored route (6: the route in the review slot), or null: also for the other areas. */
    UserRoute route(int idx) {
        return idx == REVIEW_IDX ? mReview : mRoutes.get(idx);
    }

    /** A new route index; the review slot's is not one. */
    private static int newIndex() {
        int idx;
        do {
            idx = Engine.get().nextIndex();
        } while (idx == REVIEW_IDX);
        return idx;
    }

    /** Stores the route; a route new to the store gets the GPX file index. */
    private void store(UserRoute route, int flogIdx) {
        mRoutes.put(route.getRteIdx(), route);
        if (!mFlogs.containsKey(route.getRteIdx())) {
            mFlogs.put(route.getRteIdx(), flogIdx);
        }
    }

    /** The route point as a point to navigate to. */
    static MapPoint mapPoint(UserRoutePoint point) {
        MapPoint mapPoint = new MapPoint(point.getPosition().toLocation());
        mapPoint.setName(point.getName());
        return mapPoint;
    }

    private static UserRoute copy(UserRoute route, int idx) {
        return new UserRoute(idx, route.getName(), route.getPoints());
    }
}
