/*
 * Part of the navigation engine stand-in (see Engine): the user waypoints, their photo references and proximity
 * alarms. Waypoints are kept as copies of what the app hands in, under an index of the engine's shared index space;
 * imported ones remember their GPX file index. Each fix is checked against the alarm radii: crossing into or out of
 * one posts a proximity enter or exit event that carries the waypoint.
 */
package garminos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import android.location.Location;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.DateAttribute;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.IconsAttribute;
import com.garmin.android.gal.objs.ImageAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UdbDataAttribute;
import com.garmin.android.gal.objs.Waypoint;

class Waypoints {

    /** The stored waypoints by index, in the order they were stored. */
    private final Map<Integer, Waypoint> mWaypoints = new LinkedHashMap<Integer, Waypoint>();
    /** The GPX file index of each imported waypoint. */
    private final Map<Integer, Integer> mFlogIdx = new HashMap<Integer, Integer>();
    /** Photo references: the file, relative to external storage, and the name it was saved for. */
    private final Map<String, String> mPhotos = new HashMap<String, String>();
    /** The photo file each waypoint was stored with; kept after a delete until its reference is deleted. */
    private final Map<Integer, String> mPhotoOf = new HashMap<Integer, String>();
    /** The alarms whose radius the last fix lay in. */
    private final Set<Integer> mInside = new HashSet<Integer>();
    private boolean mAlarmsEnabled = true;

    /** A new fix: posts an enter or exit event for each alarm radius it crosses. */
    void onFix(Location fix) {
        if (!mAlarmsEnabled) {
            mInside.clear();
            return;
        }
        for (Waypoint waypoint : mWaypoints.values()) {
            float radius = waypoint.getProximityDistance();
            if (radius <= 0) {
                mInside.remove(waypoint.getIdx());
                continue;
            }
            boolean inside = fix.distanceTo(waypoint.getPosition().toLocation()) <= radius;
            if (inside && mInside.add(waypoint.getIdx())) {
                Engine.get().fire(Event.Type.TYPE_PROXIMITY_ENTER_ALARM, 0, null, copy(waypoint));
            } else if (!inside && mInside.remove(waypoint.getIdx())) {
                Engine.get().fire(Event.Type.TYPE_PROXIMITY_EXIT_ALARM, 0, null, copy(waypoint));
            }
        }
    }

    SearchResult createWaypointSearchResult(int ssiGdbIdx) {
        Waypoint waypoint = mWaypoints.get(ssiGdbIdx);
        return waypoint != null ? searchResult(waypoint) : null;
    }

    /** The waypoints whose name holds the text (any case), of the given file (-1 all), nearest first. */
    AsyncResultIterator findWaypoints(String name, SemiCirclePosition posn, int resultFlags) {
        final Location origin = posn != null ? posn.toLocation() : null;
        String text = name != null ? name.toLowerCase(Locale.US) : "";
        List<SearchResult> results = new ArrayList<SearchResult>();
        for (Waypoint waypoint : mWaypoints.values()) {
            Integer flog = mFlogIdx.get(waypoint.getIdx());
            if (waypoint.getName().toLowerCase(Locale.US).contains(text)
                    && (resultFlags == -1 || (flog != null && flog == resultFlags))) {
                results.add(searchResult(waypoint));
            }
        }
        if (origin != null) {
            Collections.sort(results, new Comparator<SearchResult>() {
                @Override
                public int compare(SearchResult a, SearchResult b) {
                    return Float.compare(a.toLocation().distanceTo(origin), b.toLocation().distanceTo(origin));
                }
            });
        }
        return new AsyncResultIterator(results);
    }

    int saveWaypointPhotoReference(String filename, String url, long createTime, long modifiedTime) {
        mPhotos.put(filename, url);
        return mPhotos.size();
    }

    void deleteWaypointPhotoReference(String filename) {
        mPhotos.remove(filename);
        mPhotoOf.values().remove(filename);
    }

    /** The referenced photo file a waypoint was stored with, or "". */
    String getWaypointPhotoReference(int gdbIdx) {
        String file = mPhotoOf.get(gdbIdx);
        return file != null && mPhotos.containsKey(file) ? file : "";
    }

    Waypoint[] getProximityAlarms() {
        List<Waypoint> alarms = new ArrayList<Waypoint>();
        for (Waypoint waypoint : mWaypoints.values()) {
            if (waypoint.getProximityDistance() > 0) {
                alarms.add(copy(waypoint));
            }
        }
        return alarms.toArray(new Waypoint[alarms.size()]);
    }

    void enableProximityAlarms(boolean enable) {
        mAlarmsEnabled = enable;
    }

    boolean areProximityAlarmsEnabled() {
        return mAlarmsEnabled;
    }

    /** Sets an alarm radius in metres; 0 switches the alarm off. */
    void setWaypointProximity(int gdbId, float range) {
        Waypoint waypoint = mWaypoints.get(gdbId);
        if (waypoint != null) {
            waypoint.setProximityDistance(range);
            waypoint.setProximityState(range > 0);
        }
    }

    int newWaypoint(Waypoint newWaypoint) {
        int idx = Engine.get().nextIndex();
        store(newWaypoint, idx);
        return idx;
    }

    int newMOBWaypoint(Waypoint mobWaypoint) {
        return newWaypoint(mobWaypoint);
    }

    boolean updateWaypoint(Waypoint w) {
        if (!mWaypoints.containsKey(w.getIdx())) {
            return false;
        }
        store(w, w.getIdx());
        return true;
    }

    boolean deleteWaypoint(int wptIdx) {
        mInside.remove(wptIdx);
        mFlogIdx.remove(wptIdx);
        return mWaypoints.remove(wptIdx) != null;
    }

    /** Writes the waypoint as a GPX file at the given path under Garmin/GPX. */
    boolean exportWaypoint(int idx, String filename) {
        Waypoint waypoint = mWaypoints.get(idx);
        if (waypoint == null) {
            return false;
        }
        Gpx.Point point = new Gpx.Point();
        Location location = waypoint.getPosition().toLocation();
        point.lat = location.getLatitude();
        point.lon = location.getLongitude();
        if (waypoint.getAltitude() != Waypoint.INVALID_ELEVATION) {
            point.ele = waypoint.getAltitude();
        }
        point.time = waypoint.getDateTime();
        point.name = waypoint.getName();
        point.cmt = waypoint.getComment();
        point.sym = symbolName(waypoint.getSymbol());
        Gpx gpx = new Gpx();
        gpx.waypoints.add(point);
        try {
            gpx.write(new File(Engine.garminDir(), "GPX" + filename));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    Waypoint loadWaypointDetails(int wptIdx) {
        Waypoint waypoint = mWaypoints.get(wptIdx);
        return waypoint != null ? copy(waypoint) : null;
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importWaypoint(Gpx.Point point, int flogIdx) {
        Waypoint waypoint = new Waypoint();
        waypoint.setName(point.name);
        waypoint.setPosition(new SemiCirclePosition(point.lat, point.lon));
        waypoint.setAltitude(Double.isNaN(point.ele) ? Waypoint.INVALID_ELEVATION : (float) point.ele);
        waypoint.setDepth(Waypoint.INVALID_DEPTH);
        waypoint.setDateTime(point.time);
        waypoint.setComment(point.cmt.isEmpty() ? point.desc : point.cmt);
        waypoint.setSymbol(symbol(point.sym));
        mFlogIdx.put(newWaypoint(waypoint), flogIdx);
    }

    /** The held items the map shows, as search results at their positions: map scans look through them. */
    List<SearchResult> mapPoints() {
        List<SearchResult> points = new ArrayList<SearchResult>();
        for (Waypoint waypoint : mWaypoints.values()) {
            points.add(searchResult(waypoint));
        }
        return points;
    }

    /** The stored waypoints, as copies. */
    List<Waypoint> all() {
        List<Waypoint> all = new ArrayList<Waypoint>();
        for (Waypoint waypoint : mWaypoints.values()) {
            all.add(copy(waypoint));
        }
        return all;
    }

    /** Keeps a copy under the index; the engine's texts are never null. */
    private void store(Waypoint waypoint, int idx) {
        Waypoint stored = copy(waypoint);
        stored.setIdx(idx);
        if (stored.getPosition() == null) {
            // No position (coordinates that don't parse) keeps the stored one.
            Waypoint old = mWaypoints.get(idx);
            stored.setPosition(old != null ? old.getPosition() : new SemiCirclePosition(0, 0));
        }
        if (stored.getName() == null) {
            stored.setName("");
        }
        if (stored.getComment() == null) {
            stored.setComment("");
        }
        if (stored.getImageFileName() == null) {
            stored.setImageFileName("");
        }
        mWaypoints.put(idx, stored);
        if (stored.getImageFileName().isEmpty()) {
            mPhotoOf.remove(idx);
        } else {
            mPhotoOf.put(idx, stored.getImageFileName());
        }
    }

    private static Waypoint copy(Waypoint w) {
        SemiCirclePosition position = w.getPosition() != null
                ? new SemiCirclePosition(w.getPosition().getLatitude(), w.getPosition().getLongitude()) : null;
        return new Waypoint(w.getName(), w.getIdx(), w.getSymbol().ordinal(), w.getAltitude(), w.getDepth(), position,
                w.getDateTime(), w.getComment(), w.getAveragingPointCount(), w.getProximityDistance(),
                w.isProximityState(), w.getDisplayOptions(), w.getStatus(), w.getImageFileName());
    }

    private static SearchResult searchResult(Waypoint waypoint) {
        SearchResult result = new SearchResult();
        result.setName(waypoint.getName());
        result.setSemicirclePosition(waypoint.getPosition().getLatitude(), waypoint.getPosition().getLongitude());
        UdbDataAttribute.setUdbWptIdx(result, waypoint.getIdx());
        result.getAttributes().putInt(IconsAttribute.TYPE_ICON, waypoint.getSymbol().ordinal());
        CommentAttribute.setComment(result, waypoint.getComment());
        if (waypoint.getAltitude() != Waypoint.INVALID_ELEVATION) {
            ElevationDepthAttribute.setElevation(result, waypoint.getAltitude());
        }
        if (waypoint.getDepth() != Waypoint.INVALID_DEPTH) {
            result.getAttributes().putFloat(ElevationDepthAttribute.DEPTH, waypoint.getDepth());
        }
        result.getAttributes().putLong(DateAttribute.DATE, waypoint.getDateTime());
        if (!waypoint.getImageFileName().isEmpty()) {
            result.getAttributes().putString(ImageAttribute.IMAGE_FILENAME, waypoint.getImageFileName());
        }
        return result;
    }

    /** The GPX symbol name of a symbol: its constant's name, e.g. "Blue Flag" for BMP_SYM_BLUE_FLAG. */
    private static String symbolName(BmpSymbol.BitmapHandleType symbol) {
        StringBuilder name = new StringBuilder();
        for (String word : symbol.name().substring("BMP_SYM_".length()).split("_")) {
            name.append(name.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return name.toString();
    }

    /** The symbol a GPX symbol name stands for; a blue flag for a name that is none of them. */
    private static BmpSymbol.BitmapHandleType symbol(String name) {
        try {
            return BmpSymbol.BitmapHandleType.valueOf("BMP_SYM_" + name.trim().toUpperCase(Locale.US).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return BmpSymbol.BitmapHandleType.BMP_SYM_BLUE_FLAG;
        }
    }
}
