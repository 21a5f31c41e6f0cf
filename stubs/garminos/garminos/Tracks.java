/*
 * Part of the navigation engine stand-in (see Engine): the Tracks natives. So far what area calculation needs: the
 * current track records each fix while track recording is on (the app's active_track_record setting, on unless it
 * said "false") and not paused; areaCalculate gives the area of the polygon that the points since a time enclose,
 * and saveCurrentTrackByTime keeps those points as a saved track.
 */
package garminos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.location.Location;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Track;

class Tracks {

    /** Mean radius of the WGS 84 ellipsoid, in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    /** The current track's points, each with its time in engine seconds. */
    private final List<Location> mCurrent = new ArrayList<Location>();
    private boolean mPaused;
    /** The saved tracks' points and names, by index. */
    private final Map<Integer, List<Location>> mSaved = new LinkedHashMap<Integer, List<Location>>();
    private final Map<Integer, String> mSavedNames = new LinkedHashMap<Integer, String>();

    /** A new fix: a point of the current track while recording. */
    void onFix(Location fix) {
        if (!mPaused && !"false".equals(Engine.get().settings.values.get("active_track_record"))) {
            Location point = new Location(fix);
            long millis = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
            point.setTime(Engine.get().clock.convertFromEpoch(millis / 1000));
            mCurrent.add(point);
        }
    }

    /** The points of the saved track of the given name, or null. */
    List<Location> savedTrack(String name) {
        for (Map.Entry<Integer, String> entry : mSavedNames.entrySet()) {
            if (entry.getValue().equals(name)) {
                return new ArrayList<Location>(mSaved.get(entry.getKey()));
            }
        }
        return null;
    }

    /** The current track's points from the given engine time on. */
    private List<Location> currentSince(long from) {
        List<Location> points = new ArrayList<Location>();
        for (Location point : mCurrent) {
            if (point.getTime() >= from) {
                points.add(point);
            }
        }
        return points;
    }

    AsyncResultIterator findTracks(SemiCirclePosition posn, int resultFlags) {
        return null;
    }

    Track loadArchivedTrack(String filename) {
        return null;
    }

    Track loadCurrentTrack() {
        return null;
    }

    Track loadTrack(int udbIdx) {
        return null;
    }

    void releaseTrack(int udbIdx) {
    }

    boolean archiveTrack(int gdbIdx) {
        return false;
    }

    boolean deleteArchivedTrack(String filename) {
        return false;
    }

    boolean deleteTrack(int gdbIdx) {
        return false;
    }

    boolean setTrackColor(int gdbIdx, int udbIdx, int color) {
        return false;
    }

    boolean setTrackName(int gdbIdx, String name) {
        return false;
    }

    int setTrackShowOnMap(int gdbIdx, int udbIdx, boolean showOnMap) {
        return 0;
    }

    boolean setArchivedTrackName(String filename, String name) {
        return false;
    }

    boolean unarchiveTrack(String filename) {
        return false;
    }

    boolean saveCurrentTrack(String name) {
        return false;
    }

    boolean saveCurrentTrackByTime(String name, long from) {
        List<Location> points = currentSince(from);
        if (points.isEmpty()) {
            return false;
        }
        int idx = Engine.get().nextIndex();
        mSaved.put(idx, points);
        mSavedNames.put(idx, name);
        return true;
    }

    void clearCurrentTrack() {
        mCurrent.clear();
    }

    boolean copyReversedTrack(int udbIdx, String name) {
        return false;
    }

    void pauseTrackRecording() {
        mPaused = true;
    }

    void resumeTrackRecording() {
        mPaused = false;
    }

    String getTrackName(int gssTrkIdx) {
        return null;
    }

    /**
     * The area in square metres that the current track's points since the given engine time enclose, the polygon
     * closed back to its first point: projected onto a plane tangent at their mean position, then the shoelace sum.
     */
    double areaCalculate(long timeout) {
        List<Location> points = currentSince(timeout);
        if (points.size() < 3) {
            return 0;
        }
        double lat0 = 0;
        double lon0 = 0;
        for (Location point : points) {
            lat0 += point.getLatitude() / points.size();
            lon0 += point.getLongitude() / points.size();
        }
        double[] x = new double[points.size()];
        double[] y = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            x[i] = Math.toRadians(points.get(i).getLongitude() - lon0) * EARTH_RADIUS * Math.cos(Math.toRadians(lat0));
            y[i] = Math.toRadians(points.get(i).getLatitude() - lat0) * EARTH_RADIUS;
        }
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            int next = (i + 1) % x.length;
            sum += x[i] * y[next] - x[next] * y[i];
        }
        return Math.abs(sum) / 2;
    }

    boolean exportTrack(int trackId, String filename) {
        return false;
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importTrack(Gpx.Path track, int flogIdx) {
    }
}
