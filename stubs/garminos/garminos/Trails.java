/*
 * Part of the navigation engine stand-in (see Engine): the Trails natives. The adventures, named trails and custom
 * POI databases are those of the map data (MapData documents their records, read from Garmin/MapData.txt on first
 * use). An adventure is made of the items of its GPX file, which the data sync imported: its figures are those of
 * the file's first track, its counts those of the file's items. Logging an adventure completes it with the rating
 * given. A named trail's box bounds its points. A custom POI item is known by its database (gpi_file_idx, from 1),
 * its category (gpi_db_offset, from 1; 0 for none) and its record (gpi_rcrd_offset, from 1 in its database). Names
 * match a text as the searches' do (Search.matches); searches near a position give the nearest first.
 */
package garminos;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;

import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.AdventureInfoAttribute;
import com.garmin.android.gal.objs.AlertAttribute;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.DescriptionAttribute;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NamedTrailAttribute;
import com.garmin.android.gal.objs.ProximityInfo;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

class Trails {

    /** The GAL type of AdventureDetails, which starts its parcel. */
    private static final int ADVENTURE_DETAILS_TYPE = 51008;
    private static final String GPI_FILE = "gpi_file_idx";
    private static final String GPI_CATEGORY = "gpi_db_offset";
    private static final String GPI_RECORD = "gpi_rcrd_offset";

    /** An adventure of the map data: its record, its index and its log. */
    private static final class Adventure {
        final MapData.Entry entry;
        final int index;
        int rating;
        boolean complete;
        String log;

        Adventure(MapData.Entry entry, int index) {
            this.entry = entry;
            this.index = index;
            rating = parseInt(entry.value(5));
        }
    }

    /** A custom POI database, category, point or route: its record and the numbers it is known by. */
    private static final class Gpi {
        final MapData.Entry entry;
        final int file;
        final int category;
        final int record;

        Gpi(MapData.Entry entry, int file, int category, int record) {
            this.entry = entry;
            this.file = file;
            this.category = category;
            this.record = record;
        }

        /** True when the item is this one or lies in it. */
        boolean holds(Gpi item) {
            return item.file == file && (category == 0 || item.category == category)
                    && (record == 0 || item.record == record);
        }
    }

    private MapData mMap;
    private List<Adventure> mAdventures;
    private List<Gpi> mGpis;
    /** The custom POI route the map reviews, or null. */
    private Gpi mGpiRouteReview;
    /** The custom POI whose alert is raised, or null. */
    private Gpi mAlerting;

    private MapData map() {
        if (mMap == null) {
            mMap = MapData.load();
        }
        return mMap;
    }

    private List<Adventure> adventures() {
        if (mAdventures == null) {
            mAdventures = new ArrayList<Adventure>();
            for (MapData.Entry entry : map().entries("ADVENTURE")) {
                mAdventures.add(new Adventure(entry, Engine.get().nextIndex()));
            }
        }
        return mAdventures;
    }

    private List<Gpi> gpis() {
        if (mGpis == null) {
            mGpis = new ArrayList<Gpi>();
            int file = 0;
            int category = 0;
            int record = 0;
            for (MapData.Entry entry : map().entries("GPI", "GPICATEGORY", "GPIPOINT", "GPIROUTE")) {
                if (entry.kind.equals("GPI")) {
                    file++;
                    category = 0;
                    record = 0;
                    mGpis.add(new Gpi(entry, file, 0, 0));
                } else if (file > 0 && entry.kind.equals("GPICATEGORY")) {
                    mGpis.add(new Gpi(entry, file, ++category, 0));
                } else if (file > 0) {
                    mGpis.add(new Gpi(entry, file, category, ++record));
                }
            }
        }
        return mGpis;
    }

    AsyncResultIterator findNamedTrailSearch(int resultFlags, String name, SemiCirclePosition posn) {
        List<SearchResult> trails = new ArrayList<SearchResult>();
        List<MapData.Entry> entries = map().entries("TRAIL");
        for (int i = 0; i < entries.size(); i++) {
            MapData.Entry entry = entries.get(i);
            if (Search.matches(entry.value(0), name)) {
                trails.add(trail(entry, i + 1, posn));
            }
        }
        return new AsyncResultIterator(nearest(trails, posn, resultFlags));
    }

    /** A named trail as a result: at its point nearest the position (or its first), with its id and its box. */
    private static SearchResult trail(MapData.Entry entry, int id, SemiCirclePosition posn) {
        List<double[]> points = points(entry, 1);
        double[] box = { entry.lat, entry.lon, entry.lat, entry.lon };
        double[] at = points.get(0);
        Location from = posn != null ? posn.toLocation() : null;
        float[] nearest = { Float.MAX_VALUE };
        for (double[] point : points) {
            box[0] = Math.min(box[0], point[0]);
            box[1] = Math.min(box[1], point[1]);
            box[2] = Math.max(box[2], point[0]);
            box[3] = Math.max(box[3], point[1]);
            float[] distance = { 0 };
            if (from != null) {
                Location.distanceBetween(from.getLatitude(), from.getLongitude(), point[0], point[1], distance);
            }
            if (distance[0] < nearest[0]) {
                nearest[0] = distance[0];
                at = point;
            }
        }
        SearchResult trail = result(entry.value(0), at[0], at[1]);
        NamedTrailAttribute.setTrailId(trail, id);
        Bundle attributes = trail.getAttributes();
        attributes.putInt(NamedTrailAttribute.TRAIL_BBOX_SWC_LAT, SemicircleMath.decmalToSemicircle(box[0]));
        attributes.putInt(NamedTrailAttribute.TRAIL_BBOX_SWC_LON, SemicircleMath.decmalToSemicircle(box[1]));
        attributes.putInt(NamedTrailAttribute.TRAIL_BBOX_NEC_LAT, SemicircleMath.decmalToSemicircle(box[2]));
        attributes.putInt(NamedTrailAttribute.TRAIL_BBOX_NEC_LON, SemicircleMath.decmalToSemicircle(box[3]));
        return trail;
    }

    /** The record's position followed by the positions among its values from the given one on. */
    private static List<double[]> points(MapData.Entry entry, int from) {
        List<double[]> points = new ArrayList<double[]>();
        points.add(new double[] { entry.lat, entry.lon });
        for (int i = from; !entry.value(i).isEmpty(); i++) {
            String[] position = entry.value(i).split(",");
            try {
                points.add(new double[] { Double.parseDouble(position[0].trim()),
                        Double.parseDouble(position[1].trim()) });
            } catch (RuntimeException e) {
                // Not a position: skipped.
            }
        }
        return points;
    }

    AsyncResultIterator findAdventures(String name, SemiCirclePosition posn) {
        List<SearchResult> adventures = new ArrayList<SearchResult>();
        for (Adventure adventure : adventures()) {
            if (Search.matches(adventure.entry.value(0), name)) {
                adventures.add(adventure(adventure));
            }
        }
        return new AsyncResultIterator(nearest(adventures, posn, 0));
    }

    private static SearchResult adventure(Adventure adventure) {
        MapData.Entry entry = adventure.entry;
        SearchResult result = result(entry.value(0), entry.lat, entry.lon);
        GdbDataAttribute.setGdbIdx(result, adventure.index);
        Bundle attributes = result.getAttributes();
        int activity;
        try {
            activity = AdventureInfoAttribute.AdventureActivityType.valueOf(entry.value(3)).ordinal();
        } catch (IllegalArgumentException e) {
            activity = AdventureInfoAttribute.AdventureActivityType.Custom.ordinal();
        }
        attributes.putInt(AdventureInfoAttribute.ADVENTURE_ACTIVITY, activity);
        attributes.putInt(AdventureInfoAttribute.ADVENTURE_DIFFICULTY, Math.max(1, Math.min(5, parseInt(entry.value(4)))));
        attributes.putInt(AdventureInfoAttribute.ADVENTURE_RATING, adventure.rating);
        attributes.putInt(AdventureInfoAttribute.ADVENTURE_COMPLETE, adventure.complete ? 1 : 0);
        float[] figures = figures(mainTrack(gpx(entry)));
        attributes.putFloat(AdventureInfoAttribute.ADVENTURE_DISTANCE, figures[0]);
        attributes.putInt(AdventureInfoAttribute.ADVENTURE_DURATION, (int) figures[1]);
        return result;
    }

    /** The adventure's GPX file as read, or null when it is missing or unreadable. */
    private static Gpx gpx(MapData.Entry entry) {
        try {
            return Gpx.read(gpxFile(entry));
        } catch (IOException e) {
            return null;
        }
    }

    private static File gpxFile(MapData.Entry entry) {
        return new File(new File(Engine.garminDir(), "GPX"), entry.value(2));
    }

    private static Gpx.Path mainTrack(Gpx gpx) {
        return gpx != null && !gpx.tracks.isEmpty() ? gpx.tracks.get(0) : null;
    }

    /** A track's distance (m), duration (s), ascent and descent (m); all 0 without a track. */
    private static float[] figures(Gpx.Path track) {
        float[] figures = new float[4];
        Gpx.Point last = null;
        for (Gpx.Point point : track != null ? track.points : new ArrayList<Gpx.Point>()) {
            if (last != null) {
                float[] distance = new float[1];
                Location.distanceBetween(last.lat, last.lon, point.lat, point.lon, distance);
                figures[0] += distance[0];
                double climb = point.ele - last.ele;
                if (climb > 0) {
                    figures[2] += climb;
                } else if (climb < 0) {
                    figures[3] -= climb;
                }
                if (last.time > 0 && point.time > 0) {
                    figures[1] += (point.time - last.time) / 1000f;
                }
            }
            last = point;
        }
        return figures;
    }

    AsyncResultIterator findGpiDatabases(String name) {
        List<SearchResult> databases = new ArrayList<SearchResult>();
        for (Gpi gpi : gpis()) {
            if (gpi.category == 0 && gpi.record == 0 && Search.matches(gpi.entry.value(0), name)) {
                databases.add(gpi(gpi));
            }
        }
        return new AsyncResultIterator(databases);
    }

    AsyncResultIterator findGpiCategories(SearchResult db, String name) {
        Gpi database = gpi(db);
        List<SearchResult> categories = new ArrayList<SearchResult>();
        for (Gpi gpi : gpis()) {
            if (database != null && gpi.file == database.file && gpi.category > 0 && gpi.record == 0
                    && Search.matches(gpi.entry.value(0), name)) {
                categories.add(gpi(gpi));
            }
        }
        return new AsyncResultIterator(categories);
    }

    AsyncResultIterator findGpiRoutes(SearchResult category, SemiCirclePosition posn, String prefix) {
        return new AsyncResultIterator(nearest(items(category, "GPIROUTE", prefix), posn, 0));
    }

    AsyncResultIterator findGpiPoints(SearchResult category, SemiCirclePosition posn, String prefix, String subcatPrefix, int flags, Route route) {
        return new AsyncResultIterator(nearest(items(category, "GPIPOINT", prefix), posn, flags));
    }

    /** The points or routes whose names match, in the database or category (all without one). */
    private List<SearchResult> items(SearchResult within, String kind, String name) {
        Gpi container = within != null ? gpi(within) : null;
        List<SearchResult> items = new ArrayList<SearchResult>();
        for (Gpi gpi : gpis()) {
            if (gpi.entry.kind.equals(kind) && (within == null || container != null && container.holds(gpi))
                    && Search.matches(gpi.entry.value(0), name)) {
                items.add(gpi(gpi));
            }
        }
        return items;
    }

    SearchResult getFirstGpiRoutePoint(SearchResult route) {
        Gpi gpi = gpi(route);
        return gpi != null ? result(gpi.entry.value(0), gpi.entry.lat, gpi.entry.lon) : null;
    }

    boolean hasGpiRoutes(SearchResult category) {
        return category != null && !items(category, "GPIROUTE", "").isEmpty();
    }

    void setGpiRouteReview(SearchResult point) {
        Gpi gpi = point != null ? gpi(point) : null;
        mGpiRouteReview = gpi != null && gpi.entry.kind.equals("GPIROUTE") ? gpi : null;
    }

    /** The points of the custom POI route the map reviews, from its start, or null: for navigating along it. */
    MapPoint[] gpiRouteReviewPoints() {
        if (mGpiRouteReview == null) {
            return null;
        }
        List<double[]> points = points(mGpiRouteReview.entry, 2);
        MapPoint[] mapPoints = new MapPoint[points.size()];
        for (int i = 0; i < mapPoints.length; i++) {
            mapPoints[i] = new MapPoint(result(mGpiRouteReview.entry.value(0), points.get(i)[0], points.get(i)[1]));
        }
        return mapPoints;
    }

    Bitmap getGpiImage(SearchResult point, int index) {
        Gpi gpi = gpi(point);
        if (gpi == null || index != 0 || gpi.entry.value(2).isEmpty()) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(Engine.garminDir(), gpi.entry.value(2)).getPath());
    }

    /** The item a result stands for, or null. */
    private Gpi gpi(SearchResult result) {
        Bundle attributes = result.getAttributes();
        for (Gpi gpi : gpis()) {
            if (gpi.file == attributes.getInt(GPI_FILE) && gpi.category == attributes.getInt(GPI_CATEGORY)
                    && gpi.record == attributes.getInt(GPI_RECORD)) {
                return gpi;
            }
        }
        return null;
    }

    /** A custom POI database, category, point or route as a result. */
    private SearchResult gpi(Gpi gpi) {
        SearchResult result = result(gpi.entry.value(0), gpi.entry.lat, gpi.entry.lon);
        Bundle attributes = result.getAttributes();
        attributes.putInt(GPI_FILE, gpi.file);
        attributes.putInt(GPI_CATEGORY, gpi.category);
        attributes.putInt(GPI_RECORD, gpi.record);
        if (gpi.record == 0) {
            boolean categories = false;
            for (Gpi item : gpis()) {
                categories |= gpi.category == 0 && item.file == gpi.file && item.category > 0;
            }
            attributes.putBoolean("has_categories", categories);
        } else {
            attributes.putString(DescriptionAttribute.DESCRIPTION, gpi.entry.value(1));
            attributes.putInt("image_count", gpi.entry.kind.equals("GPIPOINT") && !gpi.entry.value(2).isEmpty() ? 1 : 0);
            if (alertMetres(gpi) > 0) {
                attributes.putBoolean(AlertAttribute.ALERT_ENABLED, true);
                attributes.putFloat(AlertAttribute.ALERT_DISTANCE, alertMetres(gpi));
                attributes.putInt(AlertAttribute.ALERT_MIN_SPEED, Math.round(alertSpeed(gpi) * 100));
            }
        }
        return result;
    }

    /** The alert distance of a custom POI, in metres; 0 for none. */
    private static float alertMetres(Gpi gpi) {
        return gpi.entry.kind.equals("GPIPOINT") ? number(gpi.entry.value(3)) : 0;
    }

    /** The speed above which a custom POI's alert sounds, in m/s; 0 for any. */
    private static float alertSpeed(Gpi gpi) {
        return number(gpi.entry.value(4));
    }

    static float number(String text) {
        try {
            return text.isEmpty() ? 0 : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A fix: entering the alert distance of a custom POI (at the speed it asks for, or above) raises its alert,
     * leaving it ends it; each change is a custom proximity alarm.
     */
    void onFix(Location fix) {
        Gpi alerting = null;
        for (Gpi gpi : gpis()) {
            float metres = alertMetres(gpi);
            if (metres > 0 && fix.getSpeed() >= alertSpeed(gpi)
                    && fix.distanceTo(location(gpi.entry.lat, gpi.entry.lon)) <= metres
                    && (alerting == null || fix.distanceTo(location(gpi.entry.lat, gpi.entry.lon))
                            < fix.distanceTo(location(alerting.entry.lat, alerting.entry.lon)))) {
                alerting = gpi;
            }
        }
        if (alerting != mAlerting) {
            mAlerting = alerting;
            Engine.get().fire(Event.Type.TYPE_PROXIMITY_CUSTOM_ALARM, 0, null, null);
        }
    }

    /** The custom POI alert at the current position, for the navigation's guidance. */
    ProximityInfo proximityInfo() {
        return new ProximityInfo(ProximityInfo.ProximityAlertType.PROXIMITY_INFO.ordinal(), mAlerting != null, false,
                mAlerting != null ? mAlerting.entry.value(0) : "", "");
    }

    private static Location location(double lat, double lon) {
        Location location = new Location("map");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    AdventureDetails getAdventureDetails(int gdbIdx) {
        Adventure adventure = adventure(gdbIdx);
        if (adventure == null) {
            return null;
        }
        MapData.Entry entry = adventure.entry;
        Gpx gpx = gpx(entry);
        int flogIdx = Engine.get().userData.flogIdx(entry.value(2));
        Bundle details = new Bundle();
        details.putString("name", entry.value(0));
        details.putString("adventureUid", entry.value(1));
        details.putString("description", entry.value(6));
        float[] figures = figures(mainTrack(gpx));
        details.putFloat("distance", figures[0]);
        details.putInt("duration", (int) figures[1]);
        details.putFloat("ascent", figures[2]);
        details.putFloat("descent", figures[3]);
        int[] counts = new int[4];
        if (gpx != null) {
            for (Gpx.Point point : gpx.waypoints) {
                counts[point.isGeocache() ? 1 : 0]++;
            }
            counts[2] = gpx.tracks.size();
            counts[3] = gpx.routes.size();
        }
        details.putInt("waypointCount", counts[0]);
        details.putInt("geocacheCount", counts[1]);
        details.putInt("trackCount", counts[2]);
        details.putInt("routeCount", counts[3]);
        String[] photos = new File(FilePath.JPEG_DIR, entry.value(1)).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().matches(".*\\.jpe?g");
            }
        });
        details.putInt("photoCount", photos != null ? photos.length : 0);
        details.putInt("totalCount", counts[0] + counts[1] + counts[2] + counts[3]);
        details.putInt("gpxFlogIdx", flogIdx);
        details.putInt("mainTrkGdbIdx", mainTrackIndex(flogIdx, entry));
        details.putInt("adventureComplete", adventure.complete ? 1 : 0);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(ADVENTURE_DETAILS_TYPE);
            details.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return AdventureDetails.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The index of the first track imported from the file (the lowest of its tracks), or -1. */
    private static int mainTrackIndex(int flogIdx, MapData.Entry entry) {
        int index = -1;
        ResultIterator tracks = flogIdx < 0 ? null
                : Engine.get().tracks.findTracks(new SemiCirclePosition(entry.lat, entry.lon), flogIdx);
        Object track;
        while (tracks != null && (track = tracks.next()) != null) {
            int gdbIdx = GdbDataAttribute.getGdbIdx((SearchResult) track);
            index = index < 0 ? gdbIdx : Math.min(index, gdbIdx);
        }
        return index;
    }

    void saveAdventureLog(int gdbIdx, int rating, String message) {
        Adventure adventure = adventure(gdbIdx);
        if (adventure != null) {
            adventure.complete = true;
            adventure.rating = rating;
            adventure.log = message;
        }
    }

    private Adventure adventure(int gdbIdx) {
        for (Adventure adventure : adventures()) {
            if (adventure.index == gdbIdx) {
                return adventure;
            }
        }
        return null;
    }

    private static SearchResult result(String name, double lat, double lon) {
        SearchResult result = new SearchResult();
        result.setName(name);
        result.setPosition(lat, lon);
        return result;
    }

    /** Sorts the results by their distance from the position (if given) and keeps the first (limit 0: all). */
    private static List<SearchResult> nearest(List<SearchResult> results, SemiCirclePosition position, int limit) {
        if (position != null) {
            final Location from = position.toLocation();
            Collections.sort(results, new Comparator<SearchResult>() {
                @Override
                public int compare(SearchResult a, SearchResult b) {
                    return Float.compare(from.distanceTo(a.toLocation()), from.distanceTo(b.toLocation()));
                }
            });
        }
        return limit > 0 && results.size() > limit ? new ArrayList<SearchResult>(results.subList(0, limit)) : results;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
