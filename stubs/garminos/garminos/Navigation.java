/*
 * Part of the navigation engine stand-in (see Engine): the Navigation natives.
 */
package garminos;

import android.location.Location;

import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.TrackNavPoint;

class Navigation {

    /** The course set by setCourse (Sight 'N Go), in degrees, or 9.9E24F before one is set. */
    private float mCourse = 9.9E24F;

    /** A new fix. */
    void onFix(Location fix) {
    }

    int getNavMode() {
        return 0;
    }

    int getNavState() {
        return 0;
    }

    int getNavUsageMode() {
        return 0;
    }

    NavInfo getNavInfo() {
        return null;
    }

    float getHeadingToNextCourseVia() {
        return 0;
    }

    float getCourseDeviationDistance() {
        return 0;
    }

    void newRoute(MapPoint mapPoint) {
    }

    void newRoute(MapPoint[] mapPoints, int routeId) {
    }

    void newGotoRoute(MapPoint mapPoint) {
    }

    void newGotoRoute(MapPoint mapPoint, float parallelCourse) {
    }

    void newGotoRoute(MapPoint mapPoint, MapPoint viaPoint) {
    }

    void newGotoRoute(float bearingHeading) {
    }

    MapPoint getDestinationPoint() {
        return null;
    }

    Route getActiveRoute() {
        return null;
    }

    MapPoint[] getActiveRouteVias() {
        return null;
    }

    GuidancePoint[] getActiveRouteGuidancePoints() {
        return null;
    }

    int getActiveGuidancePoint() {
        return 0;
    }

    int forceRecalculation(MapPoint forceStart) {
        return 0;
    }

    int addViaToActiveRoute(MapPoint dest, MapPoint setAsNewDest) {
        return 0;
    }

    boolean allPointInSameMMR(MapPoint[] points) {
        return false;
    }

    int calculateDetourRoute() {
        return 0;
    }

    void cancelRouteCalc() {
    }

    void cancelBackgroundRouteCalc() {
    }

    void stopNavigating(boolean saveState) {
    }

    void resumeNavigating() {
    }

    boolean canResumeNavigating() {
        return false;
    }

    boolean getTrackNavState() {
        return false;
    }

    String getCalculatingText() {
        return null;
    }

    void setActiveRoute(Route route) {
    }

    void setCourse(float bearing) {
        mCourse = bearing;
    }

    /** The course to steer: the course that was set. */
    float getCourseToSteer() {
        return mCourse;
    }

    int getDbmIndex(String dbName, SemiCirclePosition pos) {
        return 0;
    }

    int navigateTrack(int trackGssIdx) {
        return 0;
    }

    TrackNavPoint[] getTrackNavigationPoints() {
        return null;
    }

    void setRouteWaypoint(int wpt) {
    }

    void navigateGpiRoute(boolean newRoute) {
    }

    void offRouteRecalc() {
    }
}
