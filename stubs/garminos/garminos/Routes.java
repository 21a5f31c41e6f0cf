/*
 * Part of the navigation engine stand-in (see Engine): the Routes natives.
 */
package garminos;

import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.UserRoute;

class Routes {

    UserRoute[] getUserRoutes(int maxCur) {
        return null;
    }

    String getNextRouteAutoName() {
        return null;
    }

    void deleteUserRoute(int gdbIdx) {
    }

    boolean activateRoute(int gdbIdx) {
        return false;
    }

    UserRoute addPointToRoute(UserRoute existingRoute, int newDestGdbIdx, int mostlyIgnored, int bPosUserWaypt) {
        return null;
    }

    UserRoute loadUserRoute(int rteIdx) {
        return null;
    }

    boolean routeHasShaping(int gdbIdx) {
        return false;
    }

    void setUserRouteName(int gdbIdx, String name) {
    }

    void updateUserRoute(UserRoute rte) {
    }

    String getRouteName(int gdbIdx) {
        return null;
    }

    UserRoute getCurrentRoute() {
        return null;
    }

    boolean exportUserRoute(int gdbIdx, String string) {
        return false;
    }

    boolean calculateShapedRoute(int rteidx) {
        return false;
    }

    void calcRoute(MapPoint[] vias, int routeId) {
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importRoute(Gpx.Path route, int flogIdx) {
    }
}
