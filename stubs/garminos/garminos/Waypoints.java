/*
 * Part of the navigation engine stand-in (see Engine): the Waypoints natives.
 */
package garminos;

import java.util.Collections;
import java.util.List;

import android.location.Location;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Waypoint;

class Waypoints {

    /** A new fix. */
    void onFix(Location fix) {
    }

    SearchResult createWaypointSearchResult(int ssiGdbIdx) {
        return null;
    }

    AsyncResultIterator findWaypoints(String name, SemiCirclePosition posn, int resultFlags) {
        return null;
    }

    int saveWaypointPhotoReference(String filename, String url, long createTime, long modifiedTime) {
        return 0;
    }

    void deleteWaypointPhotoReference(String filename) {
    }

    String getWaypointPhotoReference(int gdbIdx) {
        return null;
    }

    Waypoint[] getProximityAlarms() {
        return null;
    }

    void enableProximityAlarms(boolean enable) {
    }

    boolean areProximityAlarmsEnabled() {
        return false;
    }

    void setWaypointProximity(int gdbId, float range) {
    }

    int newWaypoint(Waypoint newWaypoint) {
        return 0;
    }

    int newMOBWaypoint(Waypoint mobWaypoint) {
        return 0;
    }

    boolean updateWaypoint(Waypoint w) {
        return false;
    }

    boolean deleteWaypoint(int wptIdx) {
        return false;
    }

    boolean exportWaypoint(int idx, String filename) {
        return false;
    }

    Waypoint loadWaypointDetails(int wptIdx) {
        return null;
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importWaypoint(Gpx.Point point, int flogIdx) {
    }

    /** The held items the map shows, as search results at their positions: map scans look through them. */
    List<SearchResult> mapPoints() {
        return Collections.emptyList();
    }
}
