/*
 * Part of the navigation engine stand-in (see Engine): the Geocaches natives. The caches are those of the imported GPX
 * files (a wpt with groundspeak:cache fields, or whose type starts with "Geocache"), each under its own GDB index.
 * A cache whose code starts with "OX" is an OpenCaching cache: its awesomeness and size ratings come from the
 * opencaching extension (ox:awesomeness, ox:size). The proofs of a find that a cache accepts come from leaf fields of
 * that extension in its wpt: ox:secret_code (a number, compared by value), ox:passphrase (compared trimmed, ignoring
 * case), ox:qr_code (the scanned text, compared as is) and ox:chirp_serial (the serial number of its chirp, which the
 * app checks itself); a cache without such a field accepts no proof of that kind.
 * A cache is found when its wpt's sym says "Found" or the user logs a find; the user's logs are kept, and the latest
 * Found, NotFound or Unattempted one gives the cache's found state.
 */
package garminos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;

import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.GeocacheInfoAttribute.GeocacheVendor;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.GeocacheUserLog;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * Keeps imported caches in import order under GDB indexes drawn from the engine's shared counter,
 * and answers queries from them. results() filters by file index, GeocacheFilter and a
 * case-insensitive text match on title or code, then sorts by distance when a position is given;
 * search results, map points and index lookups all build their SearchResult through
 * searchResult(). Details and user logs pass through a Parcel, as the native side would. A saved
 * user log sets the cache's found state unless it reports needs-repair, and that state feeds both
 * the found-status filter and the closest-unattempted search.
 */
class Geocaches {

    /** The container names of a cache file, by their GEOCACHE_SIZE code. */
    private static final String[] CONTAINERS = { "not chosen", "micro", "small", "regular", "large", "virtual",
            "other", "nano" };

    /** The GeocacheUserLog found types, by their stored number. */
    private static final GeocacheLog.Type[] USER_LOG_TYPES = { GeocacheLog.Type.Found, GeocacheLog.Type.NotFound,
            GeocacheLog.Type.NeedsRepair, GeocacheLog.Type.Unattempted };

    private static final class Cache {
        int gdbIdx;
        int flogIdx;
        Gpx.Point point;
        GeocacheLog.Type state = GeocacheLog.Type.Unattempted;

        String field(String name) {
            String value = point.cache.get(name);
            return value != null ? value : "";
        }

        float rating(String name) {
            try {
                return Float.parseFloat(field(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String code() {
            return point.name;
        }

        String title() {
            return !field("name").isEmpty() ? field("name") : !point.desc.isEmpty() ? point.desc : point.name;
        }

        String typeName() {
            return !field("type").isEmpty() ? field("type") : point.type.substring(point.type.indexOf('|') + 1);
        }

        boolean isOX() {
            return code().toUpperCase(Locale.US).startsWith("OX");
        }

        int sizeCode() {
            String container = field("container").toLowerCase(Locale.US);
            for (int code = 0; code < CONTAINERS.length; code++) {
                if (CONTAINERS[code].equals(container)) {
                    return code;
                }
            }
            return 0;
        }
    }

    private final Map<Integer, Cache> mCaches = new LinkedHashMap<Integer, Cache>();
    /** The user's saved logs, as the app wrote them (GeocacheUserLog's keys), oldest first. */
    final List<Bundle> userLogs = new ArrayList<Bundle>();

    /**
     * The caches matching the text (in name or code), the file (flogIdx, or -1 for all) and the filter (or none),
     * nearest to posn (or none) first.
     */
    List<SearchResult> results(String query, SemiCirclePosition posn, GeocacheFilter filter, int flogIdx) {
        String text = query != null ? query.trim().toLowerCase(Locale.getDefault()) : "";
        List<Cache> found = new ArrayList<Cache>();
        for (Cache cache : mCaches.values()) {
            if ((flogIdx < 0 || cache.flogIdx == flogIdx) && (filter == null || passes(cache, filter))
                    && (cache.title().toLowerCase(Locale.getDefault()).contains(text)
                        || cache.code().toLowerCase(Locale.getDefault()).contains(text))) {
                found.add(cache);
            }
        }
        if (posn != null) {
            final Location from = posn.toLocation();
            Collections.sort(found, new Comparator<Cache>() {
                @Override
                public int compare(Cache a, Cache b) {
                    return Float.compare(from.distanceTo(location(a)), from.distanceTo(location(b)));
                }
            });
        }
        List<SearchResult> results = new ArrayList<SearchResult>();
        for (Cache cache : found) {
            results.add(searchResult(cache));
        }
        return results;
    }

    /** The caches the map shows, as search results at their positions: map scans look through them. */
    List<SearchResult> mapPoints() {
        return results(null, null, null, -1);
    }

    private static boolean passes(Cache cache, GeocacheFilter filter) {
        if (filter.isUseTypeFilter()
                && !filter.getTypes().contains(GeocacheInfoAttribute.getTypeForString(cache.typeName()))) {
            return false;
        }
        if (filter.isUseSizeTypeFilter()
                && !filter.getSizeTypes().contains(GeocacheInfoAttribute.getSizeTypeForSize(cache.sizeCode(), false))) {
            return false;
        }
        if (filter.isUseFoundStatusFilter() && !filter.getFoundStatuses().contains(cache.state)) {
            return false;
        }
        return inRange(filter.isUseDifficultyFilter(), cache.rating("difficulty"), filter.getDifficultyMin(),
                filter.getDifficultyMax())
                && inRange(filter.isUseTerrainFilter(), cache.rating("terrain"), filter.getTerrainMin(),
                        filter.getTerrainMax())
                && inRange(filter.isUseAwesomenessFilter() && cache.isOX(), cache.rating("awesomeness"),
                        filter.getAwesomenessMin(), filter.getAwesomenessMax())
                && inRange(filter.isUseSizeValueFilter() && cache.isOX(), cache.rating("size"), filter.getSizeMin(),
                        filter.getSizeMax());
    }

    /** A range applies to the caches that carry the rating. */
    private static boolean inRange(boolean use, float rating, float min, float max) {
        return !use || rating == 0 || (rating >= min && rating <= max);
    }

    private static Location location(Cache cache) {
        Location location = new Location("");
        location.setLatitude(cache.point.lat);
        location.setLongitude(cache.point.lon);
        return location;
    }

    private static SearchResult searchResult(Cache cache) {
        SearchResult result = new SearchResult();
        result.setLat(cache.point.lat);
        result.setLon(cache.point.lon);
        result.setName(cache.title());
        GdbDataAttribute.setGdbIdx(result, cache.gdbIdx);
        if (!Double.isNaN(cache.point.ele)) {
            ElevationDepthAttribute.setElevation(result, (float) cache.point.ele);
        }
        Bundle attributes = result.getAttributes();
        attributes.putString(GeocacheInfoAttribute.GEOCACHE_GC_CODE, cache.code());
        attributes.putString(GeocacheInfoAttribute.GEOCACHE_TYPE, cache.typeName());
        attributes.putFloat(GeocacheInfoAttribute.GEOCACHE_DIFFICULTY, cache.rating("difficulty"));
        attributes.putFloat(GeocacheInfoAttribute.GEOCACHE_TERRAIN, cache.rating("terrain"));
        if (cache.isOX()) {
            attributes.putInt(GeocacheInfoAttribute.GEOCACHE_VENDOR, GeocacheVendor.VendorOX.ordinal());
            attributes.putFloat(GeocacheInfoAttribute.GEOCACHE_AWESOMENESS, cache.rating("awesomeness"));
            attributes.putFloat(GeocacheInfoAttribute.GEOCACHE_SIZE, cache.rating("size"));
        } else {
            attributes.putFloat(GeocacheInfoAttribute.GEOCACHE_SIZE, cache.sizeCode());
        }
        return result;
    }

    AsyncResultIterator findGeocaches(String query, SemiCirclePosition posn, GeocacheFilter filter, int resultFlags) {
        return new AsyncResultIterator(results(query, posn, filter, resultFlags));
    }

    SearchResult getSearchResultFromGdbIdx(int uniqueIdx) {
        Cache cache = mCaches.get(uniqueIdx);
        return cache != null ? searchResult(cache) : null;
    }

    GeocacheDetails getGeocacheDetails(int geocacheGdbIdx) {
        Cache cache = mCaches.get(geocacheGdbIdx);
        if (cache == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", cache.typeName());
        bundle.putString("name", cache.title());
        bundle.putString("gcCode", cache.code());
        bundle.putInt("lat", SemicircleMath.decmalToSemicircle(cache.point.lat));
        bundle.putInt("lon", SemicircleMath.decmalToSemicircle(cache.point.lon));
        bundle.putString("placedBy", cache.field("placed_by"));
        bundle.putString("shortDescription", cache.field("short_description"));
        bundle.putString("longDescription", cache.field("long_description"));
        bundle.putString("hint", cache.field("encoded_hints"));
        bundle.putInt("trackableCount", cache.point.travelBugs.size());
        if (cache.point.time != 0) {
            bundle.putInt("time", (int) (cache.point.time / 1000));
        }
        ArrayList<String> proofs = new ArrayList<String>();
        String[][] kinds = { { "chirp_serial", "chirp" }, { "secret_code", "number" }, { "passphrase", "phrase" },
                { "qr_code", "qr" } };
        for (String[] kind : kinds) {
            if (!cache.field(kind[0]).isEmpty()) {
                proofs.add(kind[1]);
            }
        }
        bundle.putStringArrayList("verificationTypes", proofs);
        if (proofs.contains("chirp")) {
            bundle.putInt("chirpSerialId", Integer.parseInt(cache.field("chirp_serial").trim()));
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(60000);
            parcel.writeBundle(bundle);
            parcel.setDataPosition(0);
            return new GeocacheDetails(parcel);
        } finally {
            parcel.recycle();
        }
    }

    GeocacheLog[] getGeocacheLogs(int geocacheGdbIdx) {
        Cache cache = mCaches.get(geocacheGdbIdx);
        if (cache == null) {
            return null;
        }
        List<GeocacheLog> logs = new ArrayList<GeocacheLog>();
        for (Map<String, String> log : cache.point.logs) {
            String date = log.get("date");
            logs.add(new GeocacheLog(value(log, "finder"), log.get("finder_id"), logType(value(log, "type")),
                    date != null ? new Date(Gpx.parseTime(date)) : null, value(log, "text")));
        }
        return logs.toArray(new GeocacheLog[logs.size()]);
    }

    private static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value != null ? value : "";
    }

    private static GeocacheLog.Type logType(String type) {
        String s = type.toLowerCase(Locale.US);
        if (s.startsWith("found") || s.equals("attended") || s.startsWith("webcam photo")) {
            return GeocacheLog.Type.Found;
        } else if (s.startsWith("didn't find") || s.startsWith("did not find")) {
            return GeocacheLog.Type.NotFound;
        } else if (s.startsWith("needs maintenance") || s.startsWith("needs archived")) {
            return GeocacheLog.Type.NeedsRepair;
        }
        return GeocacheLog.Type.Unknown;
    }

    GeocacheInventory[] getGeocacheInventory(int geocacheGdbIdx) {
        Cache cache = mCaches.get(geocacheGdbIdx);
        if (cache == null) {
            return null;
        }
        GeocacheInventory[] items = new GeocacheInventory[cache.point.travelBugs.size()];
        for (int i = 0; i < items.length; i++) {
            Map<String, String> bug = cache.point.travelBugs.get(i);
            items[i] = new GeocacheInventory(value(bug, "name"), bug.get("ref"), bug.get("id"));
        }
        return items;
    }

    /** Reads the log as the native side does, from its parcel. */
    void saveGeocacheUserLog(GeocacheUserLog geocacheUserLog) {
        Parcel parcel = Parcel.obtain();
        Bundle log;
        try {
            geocacheUserLog.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            parcel.readInt();
            log = parcel.readBundle(GeocacheUserLog.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
        Cache cache = mCaches.get(log.getInt("gdb_index"));
        int foundType = log.getInt("found_type", -1);
        if (cache == null || foundType < 0 || foundType >= USER_LOG_TYPES.length) {
            return;
        }
        userLogs.add(log);
        GeocacheLog.Type type = USER_LOG_TYPES[foundType];
        if (type != GeocacheLog.Type.NeedsRepair) {
            cache.state = type;
        }
    }

    boolean exportGeocache(int gdbIdx, String filename) {
        Cache cache = mCaches.get(gdbIdx);
        if (cache == null) {
            return false;
        }
        Gpx gpx = new Gpx();
        gpx.waypoints.add(cache.point);
        try {
            gpx.write(new File(new File(Engine.garminDir(), "GPX"), filename));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean verifyGeocacheQrCode(int gdbIdx, String qrCode) {
        Cache cache = mCaches.get(gdbIdx);
        return cache != null && qrCode != null && !cache.field("qr_code").isEmpty()
                && cache.field("qr_code").equals(qrCode);
    }

    boolean verifyGeocacheSecretCode(int gdbIdx, String qrCode) {
        Cache cache = mCaches.get(gdbIdx);
        try {
            return cache != null && qrCode != null && !cache.field("secret_code").isEmpty()
                    && Long.parseLong(cache.field("secret_code").trim()) == Long.parseLong(qrCode.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    boolean verifyGeocachePhrase(int gdbIdx, String qrCode) {
        Cache cache = mCaches.get(gdbIdx);
        return cache != null && qrCode != null && !cache.field("passphrase").isEmpty()
                && cache.field("passphrase").trim().equalsIgnoreCase(qrCode.trim());
    }

    /** The nearest cache to the current position that the user has not attempted, or null. */
    SearchResult findClosestUnattemptedGeocache() {
        Location here = Engine.get().position.getCurrentPosition();
        if (here == null) {
            return null;
        }
        Cache closest = null;
        for (Cache cache : mCaches.values()) {
            if (cache.state == GeocacheLog.Type.Unattempted
                    && (closest == null || here.distanceTo(location(cache)) < here.distanceTo(location(closest)))) {
                closest = cache;
            }
        }
        return closest != null ? searchResult(closest) : null;
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importGeocache(Gpx.Point point, int flogIdx) {
        Cache cache = new Cache();
        cache.gdbIdx = Engine.get().nextIndex();
        cache.flogIdx = flogIdx;
        cache.point = point;
        if (point.sym.contains("Found")) {
            cache.state = GeocacheLog.Type.Found;
        }
        mCaches.put(cache.gdbIdx, cache);
    }
}
