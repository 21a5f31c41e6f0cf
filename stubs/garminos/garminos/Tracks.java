/*
 * Part of the navigation engine stand-in (see Engine): the Tracks natives. The current track records each fix while
 * track recording is on (the app's active_track_record setting, on unless it said "false") and not paused, as often
 * as the recording method it was told allows (distance or time interval; auto takes every fix). Saved tracks (saved,
 * imported from GPX, reversed copies, unarchived) have one index for both the gdb and udb numbers; the current track
 * has index CURRENT. Statistics (distance, ascent, descent, elevations, area) are computed from the points. Archived
 * tracks are GPX files under Garmin/GPX/Archive; exports are GPX files under Garmin/GPX.
 */
package garminos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.location.Location;
import android.os.Bundle;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Track;

class Tracks {

    /** The current track's index. */
    static final int CURRENT = 0;
    /** What setTrackShowOnMap answers on success. */
    private static final int UDB_STATUS_SUCCESS = 11;
    private static final int UDB_STATUS_NOT_FOUND = 0;

    /** The extra of a point that starts a new segment: no distance or climb from the point before it. */
    private static final String SEGMENT_START = "segment_start";

    /** Mean radius of the WGS 84 ellipsoid, in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    /** A saved track. */
    private static final class Saved {
        String name;
        final List<Location> points;
        int color = Track.TrackColor.CYAN.ordinal();
        boolean showOnMap = true;
        /** The index of the GPX file it came from, or -1. */
        int flogIdx = -1;

        Saved(String name, List<Location> points) {
            this.name = name;
            this.points = points;
        }
    }

    /** The current track's points, each with its time in engine seconds. */
    private final List<Location> mCurrent = new ArrayList<Location>();
    private boolean mPaused;
    /** Set when fixes were left out (paused, recording off): the next point starts a new segment. */
    private boolean mNewSegment;
    /** The saved tracks by index. */
    private final Map<Integer, Saved> mSaved = new LinkedHashMap<Integer, Saved>();

    /** A new fix: a point of the current track while recording, unless the last point is nearer than the interval. */
    void onFix(Location fix) {
        Map<String, String> settings = Engine.get().settings.values;
        if (mPaused || "false".equals(settings.get("active_track_record"))) {
            mNewSegment = !mCurrent.isEmpty();
        } else {
            Location point = new Location(fix);
            long millis = fix.getTime() > 0 ? fix.getTime() : Clock.now();
            point.setTime(Engine.get().clock.convertFromEpoch(millis / 1000));
            Location last = mCurrent.isEmpty() ? null : mCurrent.get(mCurrent.size() - 1);
            String method = settings.get("track_record_method");
            if (last != null && "0".equals(method)
                    && last.distanceTo(point) < number(settings.get("track_distance_interval"), 100)) {
                return;
            }
            if (last != null && "1".equals(method)
                    && point.getTime() - last.getTime() < number(settings.get("track_time_interval"), 30)) {
                return;
            }
            if (mNewSegment) {
                Bundle extras = new Bundle();
                extras.putBoolean(SEGMENT_START, true);
                point.setExtras(extras);
                mNewSegment = false;
            }
            mCurrent.add(point);
        }
    }

    private static float number(String value, float otherwise) {
        return value != null ? Float.parseFloat(value) : otherwise;
    }

    /** The points of the saved track of the given name, or null. */
    List<Location> savedTrack(String name) {
        for (Saved saved : mSaved.values()) {
            if (saved.name.equals(name)) {
                return new ArrayList<Location>(saved.points);
            }
        }
        return null;
    }

    /** The points of the track of the given index (CURRENT or a saved one), times in engine seconds, or null. */
    List<Location> points(int trackIdx) {
        if (trackIdx == CURRENT) {
            return currentPoints();
        }
        Saved saved = mSaved.get(trackIdx);
        return saved != null ? new ArrayList<Location>(saved.points) : null;
    }

    /** The current track's points, times in engine seconds. */
    List<Location> currentPoints() {
        return new ArrayList<Location>(mCurrent);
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

    /** The saved tracks of the given GPX file (-1 all), nearest start first. */
    AsyncResultIterator findTracks(SemiCirclePosition posn, int resultFlags) {
        List<SearchResult> results = new ArrayList<SearchResult>();
        for (Map.Entry<Integer, Saved> entry : mSaved.entrySet()) {
            Saved saved = entry.getValue();
            if (resultFlags == -1 || saved.flogIdx == resultFlags) {
                SearchResult result = new SearchResult(saved.points.get(0));
                result.setName(saved.name);
                GdbDataAttribute.setGdbIdx(result, entry.getKey());
                results.add(result);
            }
        }
        if (posn != null) {
            final Location origin = posn.toLocation();
            Collections.sort(results, new Comparator<SearchResult>() {
                @Override
                public int compare(SearchResult a, SearchResult b) {
                    return Float.compare(a.toLocation().distanceTo(origin), b.toLocation().distanceTo(origin));
                }
            });
        }
        return new AsyncResultIterator(results);
    }

    /** An archived track, by its path under Garmin/GPX/Archive or by its bare file name; its ids are -1. */
    Track loadArchivedTrack(String filename) {
        File file = archivedFile(filename);
        Gpx gpx = file != null ? read(file) : null;
        if (gpx == null || gpx.tracks.isEmpty()) {
            return null;
        }
        Gpx.Path path = gpx.tracks.get(0);
        String name = path.name.isEmpty() ? file.getName().replaceFirst("\\.gpx$", "") : path.name;
        return track(name, -1, Track.TrackColor.CYAN.ordinal(), false, points(path));
    }

    Track loadCurrentTrack() {
        Map<String, String> settings = Engine.get().settings.values;
        String color = settings.get("active_track_color");
        return track("", CURRENT, color != null ? Integer.parseInt(color) : Track.TrackColor.CYAN.ordinal(),
                !"false".equals(settings.get("active_track_show_on_map")), mCurrent);
    }

    Track loadTrack(int udbIdx) {
        Saved saved = mSaved.get(udbIdx);
        return saved != null ? track(saved.name, udbIdx, saved.color, saved.showOnMap, saved.points) : null;
    }

    void releaseTrack(int udbIdx) {
    }

    /** Writes the track to Garmin/GPX/Archive/<name>.gpx (numbered if taken) and drops it. */
    boolean archiveTrack(int gdbIdx) {
        Saved saved = mSaved.get(gdbIdx);
        if (saved == null) {
            return false;
        }
        File dir = new File(Engine.garminDir(), "GPX/Archive");
        File file = new File(dir, saved.name + ".gpx");
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, saved.name + " " + n + ".gpx");
        }
        if (!write(gdbIdx, file)) {
            return false;
        }
        mSaved.remove(gdbIdx);
        return true;
    }

    boolean deleteArchivedTrack(String filename) {
        File file = archivedFile(filename);
        return file != null && file.delete();
    }

    boolean deleteTrack(int gdbIdx) {
        return mSaved.remove(gdbIdx) != null;
    }

    boolean setTrackColor(int gdbIdx, int udbIdx, int color) {
        Saved saved = mSaved.get(gdbIdx);
        if (saved != null) {
            saved.color = color;
        }
        return saved != null;
    }

    boolean setTrackName(int gdbIdx, String name) {
        Saved saved = mSaved.get(gdbIdx);
        if (saved != null) {
            saved.name = name;
        }
        return saved != null;
    }

    int setTrackShowOnMap(int gdbIdx, int udbIdx, boolean showOnMap) {
        Saved saved = mSaved.get(gdbIdx);
        if (saved == null) {
            return UDB_STATUS_NOT_FOUND;
        }
        saved.showOnMap = showOnMap;
        return UDB_STATUS_SUCCESS;
    }

    /** Renames the archived file's track, in the file. */
    boolean setArchivedTrackName(String filename, String name) {
        File file = archivedFile(filename);
        Gpx gpx = file != null ? read(file) : null;
        if (gpx == null || gpx.tracks.isEmpty()) {
            return false;
        }
        gpx.tracks.get(0).name = name;
        try {
            gpx.write(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Stores the archived file's tracks as saved tracks and deletes the file. */
    boolean unarchiveTrack(String filename) {
        File file = archivedFile(filename);
        Gpx gpx = file != null ? read(file) : null;
        if (gpx == null || gpx.tracks.isEmpty()) {
            return false;
        }
        for (Gpx.Path path : gpx.tracks) {
            importTrack(path, -1);
        }
        return file.delete();
    }

    boolean saveCurrentTrack(String name) {
        return save(name, new ArrayList<Location>(mCurrent)) != -1;
    }

    boolean saveCurrentTrackByTime(String name, long from) {
        return save(name, currentSince(from)) != -1;
    }

    /** Stores the points as a saved track: its index, or -1 when there are none. */
    private int save(String name, List<Location> points) {
        if (points.isEmpty()) {
            return -1;
        }
        int idx = Engine.get().nextIndex();
        mSaved.put(idx, new Saved(name, points));
        return idx;
    }

    void clearCurrentTrack() {
        mCurrent.clear();
    }

    boolean copyReversedTrack(int udbIdx, String name) {
        List<Location> points = points(udbIdx);
        if (points == null) {
            return false;
        }
        Collections.reverse(points);
        return save(name, points) != -1;
    }

    void pauseTrackRecording() {
        mPaused = true;
    }

    void resumeTrackRecording() {
        mPaused = false;
    }

    String getTrackName(int gssTrkIdx) {
        Saved saved = mSaved.get(gssTrkIdx);
        return saved != null ? saved.name : null;
    }

    /** The area in square metres that the current track's points since the given engine time enclose. */
    double areaCalculate(long timeout) {
        return area(currentSince(timeout));
    }

    /**
     * The area in square metres that the points enclose, the polygon closed back to its first point: projected onto a
     * plane tangent at their mean position, then the shoelace sum.
     */
    private static double area(List<Location> points) {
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

    /** Writes the track (CURRENT or a saved one) as GPX to the file name under Garmin/GPX (e.g. "/exported.gpx"). */
    boolean exportTrack(int trackId, String filename) {
        return write(trackId, new File(Engine.garminDir(), "GPX" + filename));
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importTrack(Gpx.Path track, int flogIdx) {
        int idx = save(track.name, points(track));
        if (idx != -1) {
            mSaved.get(idx).flogIdx = flogIdx;
        }
    }

    /** The track's statistics from its points. */
    private static Track track(String name, int idx, int color, boolean showOnMap, List<Location> points) {
        float distance = 0;
        float ascent = 0;
        float descent = 0;
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        boolean elevation = false;
        Location last = null;
        for (Location point : points) {
            if (last != null && (point.getExtras() == null || !point.getExtras().getBoolean(SEGMENT_START))) {
                distance += last.distanceTo(point);
                if (point.hasAltitude() && last.hasAltitude()) {
                    float climb = (float) (point.getAltitude() - last.getAltitude());
                    ascent += Math.max(climb, 0);
                    descent += Math.max(-climb, 0);
                }
            }
            if (point.hasAltitude()) {
                elevation = true;
                max = Math.max(max, (float) point.getAltitude());
                min = Math.min(min, (float) point.getAltitude());
            }
            last = point;
        }
        Location start = points.isEmpty() ? null : points.get(0);
        return new Track(name, idx, idx, color, showOnMap, start != null ? start.getTime() : 0,
                start != null ? new SemiCirclePosition(start) : null, distance, (float) area(points), ascent, descent,
                elevation ? max : 0, elevation ? min : 0, elevation);
    }

    /** The points of a GPX track, times in engine seconds (0 where the file gives none). */
    private static List<Location> points(Gpx.Path path) {
        List<Location> points = new ArrayList<Location>();
        for (Gpx.Point gpxPoint : path.points) {
            Location point = new Location("gpx");
            point.setLatitude(gpxPoint.lat);
            point.setLongitude(gpxPoint.lon);
            if (!Double.isNaN(gpxPoint.ele)) {
                point.setAltitude(gpxPoint.ele);
            }
            point.setTime(gpxPoint.time != 0 ? gpxPoint.time / 1000 - Clock.EPOCH_OFFSET : 0);
            points.add(point);
        }
        return points;
    }

    /** Writes the track (CURRENT or a saved one) as a GPX file. */
    private boolean write(int trackIdx, File file) {
        List<Location> points = points(trackIdx);
        if (points == null) {
            return false;
        }
        Gpx.Path path = new Gpx.Path();
        path.name = trackIdx == CURRENT ? "Current Track" : mSaved.get(trackIdx).name;
        for (Location point : points) {
            Gpx.Point gpxPoint = new Gpx.Point();
            gpxPoint.lat = point.getLatitude();
            gpxPoint.lon = point.getLongitude();
            gpxPoint.ele = point.hasAltitude() ? point.getAltitude() : Double.NaN;
            gpxPoint.time = point.getTime() != 0 ? (point.getTime() + Clock.EPOCH_OFFSET) * 1000 : 0;
            path.points.add(gpxPoint);
        }
        Gpx gpx = new Gpx();
        gpx.tracks.add(path);
        try {
            gpx.write(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Gpx read(File file) {
        try {
            return Gpx.read(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** An archived file: the path under Garmin/GPX/Archive, else the first file of that name in it; or null. */
    private static File archivedFile(String filename) {
        File dir = new File(Engine.garminDir(), "GPX/Archive");
        File file = new File(dir, filename);
        return file.isFile() ? file : find(dir, file.getName());
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            File found = file.isDirectory() ? find(file, name) : file.getName().equals(name) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
