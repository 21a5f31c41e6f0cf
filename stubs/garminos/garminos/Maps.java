/*
 * Part of the navigation engine stand-in (see Engine): the maps. The renderer is not rebuilt: nothing is painted on
 * the surfaces. Each map keeps its state (centre, metres per pixel, rotation, tilt, orientation, detail, layers, the
 * view's size...) in a Web Mercator plane, answers every command with that state, and scans look through the points
 * the other areas hold. The installed maps are the map files (.img) in external storage Garmin/: a stand-in map file
 * is text, its first line the map's name and the rest its copyright. (Raster images, JNX, are not loaded: see
 * Engine.)
 */
package garminos;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import android.location.Location;
import android.os.Parcel;
import android.view.Surface;

import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.Map;
import com.garmin.android.gal.objs.MapInfo;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.objs.SearchResult;

class Maps {

    private static final double EARTH_RADIUS = 6378137;
    private static final double FEET = 0.3048;
    private static final double MILES = 1609.344;
    /** The range each zoom level from MAP_R20MU to MAP_R1200 names: 20 ft to 800 ft, then 0.2 mi to 1200 mi. */
    private static final double[] ZOOM_RANGES = { 20 * FEET, 30 * FEET, 50 * FEET, 80 * FEET, 120 * FEET, 200 * FEET,
            300 * FEET, 500 * FEET, 800 * FEET, 0.2 * MILES, 0.3 * MILES, 0.5 * MILES, 0.8 * MILES, 1.2 * MILES,
            2 * MILES, 3 * MILES, 5 * MILES, 8 * MILES, 12 * MILES, 20 * MILES, 30 * MILES, 50 * MILES, 80 * MILES,
            120 * MILES, 200 * MILES, 300 * MILES, 500 * MILES, 800 * MILES, 1200 * MILES };
    /** A zoom level's range spans this many pixels. */
    private static final double RANGE_PIXELS = 80;
    private static final int FIRST_ZOOM = MapState.MapZoom.MAP_R20MU.ordinal();
    private static final float MIN_MPP = metersPerPixel(FIRST_ZOOM);
    private static final float MAX_MPP = metersPerPixel(FIRST_ZOOM + ZOOM_RANGES.length - 1);
    /** The scan radius of a tap, in pixels. */
    private static final int SCAN_RADIUS = 30;
    /** A ROTATE step, in degrees. */
    private static final float ROTATE_STEP = 15;
    /** The tilt angle of a 3D map, in degrees. */
    private static final int TILT_3D = 45;
    /** MapInfo type of a map that is no custom (JNX, KML) one. */
    private static final int MAP_TYPE_NORMAL = -1;
    /** The GAL type of an Event, which starts its parcel. */
    private static final int EVENT_TYPE = 12000;
    /** A flick coasts the map for this share of a second at the flick's speed. */
    private static final double FLICK_SECONDS = 0.25;

    /** One map's state. */
    private static final class MapDisplay {
        double lat;
        double lon;
        float mpp = metersPerPixel(MapState.MapZoom.MAP_R500MU.ordinal());
        float rotation;
        int tilt;
        int width = 480;
        int height = 800;
        int focalX;
        int focalY;
        int presentation;
        int orientation;
        int detail;
        int type;
        int colorMode;
        int createType;
        int layers = -1;
        boolean browse;
        boolean autoZoom;
        MapPoint cursor;
        final List<SearchResult> scan = new ArrayList<SearchResult>();
    }

    private final java.util.Map<Long, MapDisplay> mMaps = new HashMap<Long, MapDisplay>();
    private long mLastMap;
    private long mNextPin = 1;
    private List<MapInfo> mMapInfos;

    private static float metersPerPixel(int zoom) {
        return (float) (ZOOM_RANGES[zoom - FIRST_ZOOM] / RANGE_PIXELS);
    }

    /** The zoom level nearest to the given metres per pixel. */
    private static int zoomOf(float mpp) {
        int best = FIRST_ZOOM;
        for (int zoom = FIRST_ZOOM; zoom < FIRST_ZOOM + ZOOM_RANGES.length; zoom++) {
            if (Math.abs(Math.log(metersPerPixel(zoom) / mpp)) < Math.abs(Math.log(metersPerPixel(best) / mpp))) {
                best = zoom;
            }
        }
        return best;
    }

    private static float clampMpp(float mpp) {
        return Math.max(MIN_MPP, Math.min(MAX_MPP, mpp));
    }

    /** The map created last: the one on screen. */
    private MapDisplay current() {
        return mMaps.get(mLastMap);
    }

    int layers() {
        MapDisplay m = current();
        return m != null ? m.layers : -1;
    }

    boolean autoZoom() {
        MapDisplay m = current();
        return m != null && m.autoZoom;
    }

    MapInfoResultList getMapInfo() {
        if (mMapInfos == null) {
            mMapInfos = loadMaps();
        }
        return new MapInfoResultList(mMapInfos);
    }

    private static List<MapInfo> loadMaps() {
        List<MapInfo> maps = new ArrayList<MapInfo>();
        File[] files = Engine.garminDir().listFiles();
        if (files == null) {
            return maps;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.toLowerCase(Locale.US).endsWith(".img")) {
                continue;
            }
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                continue;
            }
            int end = text.indexOf('\n');
            String title = end < 0 ? text : text.substring(0, end).trim();
            String copyright = end < 0 ? "" : text.substring(end + 1).trim();
            maps.add(new MapInfo(title.isEmpty() ? name.substring(0, name.lastIndexOf('.')) : title, name,
                    maps.size(), 0, true, copyright, MAP_TYPE_NORMAL, -1));
        }
        return maps;
    }

    void setMapEnabled(int index, boolean enabled, int type) {
        getMapInfo();
        if (index >= 0 && index < mMapInfos.size()) {
            mMapInfos.get(index).setEnabled(enabled);
        }
    }

    int getMapZoom(Map map) {
        MapDisplay m = mMaps.get(map.mNativeState);
        return m != null ? zoomOf(m.mpp) : MapState.MapZoom.MAP_INV_ZOOM_IDX.ordinal();
    }

    float getMapMetersPerPixel(Map map) {
        MapDisplay m = mMaps.get(map.mNativeState);
        return m != null ? m.mpp : 1f;
    }

    /** A new map: it starts at the current position, or 0,0 before the first fix. */
    Map mapManagerCreateMap(MapState mapState) {
        MapDisplay m = new MapDisplay();
        m.presentation = mapState.getMapPresentation();
        m.orientation = mapState.getMapOrientation();
        m.detail = mapState.getMapDetail();
        m.type = mapState.getMapType();
        m.createType = mapState.getCreateType();
        m.tilt = m.orientation == MapState.MAP_ORNT_3D_TRK_UP ? TILT_3D : 0;
        Location fix = Engine.get().position.fix();
        if (fix != null) {
            m.lat = fix.getLatitude();
            m.lon = fix.getLongitude();
        }
        mLastMap = mMaps.size() + 1;
        mMaps.put(mLastMap, m);
        Map map = new Map();
        map.setState(mLastMap);
        return map;
    }

    void mapManagerRefreshMSIPoints() {
    }

    /** A fix: maps that are not being browsed follow the position. */
    void onFix(Location fix) {
        for (MapDisplay m : mMaps.values()) {
            if (!m.browse && m.presentation != MapState.MAP_PRES_BROWSE) {
                m.lat = fix.getLatitude();
                m.lon = fix.getLongitude();
            }
        }
    }

    /** Runs the command on the map and writes its results and the map's state into it. */
    MapCommand mapExecuteCommand(Map map, MapCommand command) {
        MapDisplay m = mMaps.get(map.mNativeState);
        if (m == null) {
            return command;
        }
        MapPoint[] points = command.getArgMapPoints();
        MapPoint point = points != null && points.length > 0 ? points[0] : null;
        switch (command.getCommand()) {
            case SET_CURSOR_LOCATION:
                m.cursor = point;
                moveTo(m, point);
                break;
            case CENTER_MAP:
            case HIGHLIGHT_MAP:
            case HIGHLIGHT_REVIEW_POINT:
            case REVIEW_POINT:
                moveTo(m, point);
                break;
            case CENTER_ON_BOX:
                centerOnBox(m, point, points[1]);
                break;
            case CENTER_MAP_ON_SCREEN_COORD: {
                double[] position = screenToPosition(m, command.getArgInt1(), command.getArgInt2());
                m.lat = position[0];
                m.lon = position[1];
                break;
            }
            case CENTER_ON_VEHICLE:
                centerOnVehicle(m);
                break;
            case CLEAR_SCAN:
                m.scan.clear();
                break;
            case GET_CURRENT_POSITION:
                command.setArgInt1(SemicircleMath.decmalToSemicircle(m.lat));
                command.setArgInt2(SemicircleMath.decmalToSemicircle(m.lon));
                break;
            case GET_CURRENT_ROTATE:
            case GET_GOAL_ROTATE:
                command.setArgFloat1(m.rotation);
                break;
            case GET_CURSOR_LOCATION:
                command.setArgMapPoints(m.cursor != null ? new MapPoint[] { m.cursor } : null);
                break;
            case GET_FOCAL_POINT:
                command.setArgInt1(m.focalX);
                command.setArgInt2(m.focalY);
                break;
            case GET_GOAL_POSITION: {
                double[] pixels = toPixels(m, worldX(m.lon), worldY(m.lat));
                command.setArgInt1((int) Math.round(pixels[0]));
                command.setArgInt2((int) Math.round(pixels[1]));
                command.setArgInt3(1);
                break;
            }
            case MOVE_TO: {
                double[] world = toWorld(m, command.getArgInt1(), command.getArgInt2());
                m.lon = lonOf(world[0]);
                m.lat = latOf(world[1]);
                break;
            }
            case GET_GOAL_ZOOM:
                command.setArgFloat1(m.mpp);
                break;
            case GET_ZOOM_MIN:
                command.setArgFloat1(MIN_MPP);
                break;
            case GET_ZOOM_MAX:
                command.setArgFloat1(MAX_MPP);
                break;
            case GET_SCAN_POINTS: {
                MapPoint[] found = new MapPoint[m.scan.size()];
                for (int i = 0; i < found.length; i++) {
                    found[i] = new MapPoint(m.scan.get(i));
                }
                command.setArgMapPoints(found);
                break;
            }
            case GET_TILT_ANGLE:
                command.setArgInt1(m.tilt);
                break;
            case PIN_IMAGE_TO_MAP:
                command.setReference(mNextPin++);
                if (command.getArgInt2() != 0) {
                    moveTo(m, point);
                }
                break;
            case POINTER_UP: {
                double[] position = screenToPosition(m, command.getArgInt1(), command.getArgInt2());
                boolean found = scan(m, position[0], position[1], SCAN_RADIUS);
                command.setArgInt1((found ? MapCommand.ClickedActionType.MAP_POINT
                        : MapCommand.ClickedActionType.NONE).ordinal());
                break;
            }
            case POINTER_FLICK: {
                double[] coast = toWorld(m, command.getArgInt1() * FLICK_SECONDS,
                        command.getArgInt2() * FLICK_SECONDS);
                m.lon = lonOf(worldX(m.lon) + coast[0]);
                m.lat = latOf(worldY(m.lat) + coast[1]);
                break;
            }
            case ROTATE:
                m.rotation = wrap(m.rotation + (command.getArgInt1() == MapCommand.RotateDirection.LEFT.ordinal()
                        ? -ROTATE_STEP : ROTATE_STEP));
                command.setArgFloat1(m.rotation);
                break;
            case ROTATE_TO:
                m.rotation = wrap(command.getArgFloat1());
                command.setArgFloat1(m.rotation);
                break;
            case SCAN_MAP: {
                double[] position = point != null
                        ? new double[] { SemicircleMath.semicircleToDecmal(point.getPosn().getLatitude()),
                                SemicircleMath.semicircleToDecmal(point.getPosn().getLongitude()) }
                        : screenToPosition(m, command.getArgInt1(), command.getArgInt2());
                scan(m, position[0], position[1], command.getArgInt3() > 0 ? command.getArgInt3() : SCAN_RADIUS);
                break;
            }
            case SCAN_MAP_AT_CURRENT_LOCATION: {
                Location fix = Engine.get().position.fix();
                scan(m, fix != null ? fix.getLatitude() : m.lat, fix != null ? fix.getLongitude() : m.lon,
                        command.getArgInt3() > 0 ? command.getArgInt3() : SCAN_RADIUS);
                break;
            }
            case SET_AUTO_ZOOM:
                m.autoZoom = command.getArgInt1() != 0;
                break;
            case SET_BROWSE_MAP:
                m.browse = command.getArgInt1() != 0;
                if (!m.browse) {
                    centerOnVehicle(m);
                }
                break;
            case SET_FOCAL_POINT:
                m.focalX = command.getArgInt1();
                m.focalY = command.getArgInt2();
                break;
            case SET_MAP_COLOR_MODE:
                m.colorMode = command.getArgInt1();
                break;
            case SET_MAP_DETAIL:
                m.detail = command.getArgInt1();
                break;
            case SET_MAP_LAYER:
                m.layers = command.getArgInt1();
                break;
            case SET_MAP_ORIENTATION:
                m.orientation = command.getArgInt1();
                m.tilt = m.orientation == MapState.MAP_ORNT_3D_TRK_UP ? TILT_3D : 0;
                break;
            case SET_MAP_TYPE:
                m.type = command.getArgInt1();
                break;
            case SET_MAP_ZOOM:
                if (command.getArgInt1() >= FIRST_ZOOM && command.getArgInt1() < FIRST_ZOOM + ZOOM_RANGES.length) {
                    m.mpp = metersPerPixel(command.getArgInt1());
                }
                break;
            case SET_METERS_PER_PIXEL:
            case ZOOM_TO:
                m.mpp = clampMpp(command.getArgFloat1());
                break;
            case TILT_MAP: {
                int to3d = command.getArgInt1() < 0 ? (m.tilt == 0 ? 1 : 0) : command.getArgInt1();
                m.tilt = to3d != 0 ? TILT_3D : 0;
                command.setArgInt1(m.tilt);
                break;
            }
            case ZOOM_IN:
                m.mpp = metersPerPixel(Math.max(FIRST_ZOOM, zoomOf(m.mpp) - 1));
                break;
            case ZOOM_OUT:
                m.mpp = metersPerPixel(Math.min(FIRST_ZOOM + ZOOM_RANGES.length - 1, zoomOf(m.mpp) + 1));
                break;
            default:
                break;
        }
        command.setArgState(state(m));
        return command;
    }

    private static MapState state(MapDisplay m) {
        MapState state = new MapState();
        state.setCanZoomIn(m.mpp > MIN_MPP * 1.001f);
        state.setCanZoomOut(m.mpp < MAX_MPP * 0.999f);
        state.setCanTilt(true);
        state.setMapPresentation(m.presentation);
        state.setMapOrientation(m.orientation);
        state.setMapDetail(m.detail);
        state.setMapType(m.type);
        state.setCreateType(m.createType);
        state.setMapZoomInt(zoomOf(m.mpp));
        state.setMapColorModeInt(m.colorMode);
        return state;
    }

    private static float wrap(float degrees) {
        float wrapped = degrees % 360f;
        return wrapped > 180f ? wrapped - 360f : wrapped < -180f ? wrapped + 360f : wrapped;
    }

    /** Back to the position, if there is one. */
    private static void centerOnVehicle(MapDisplay m) {
        Location fix = Engine.get().position.fix();
        if (fix != null) {
            m.lat = fix.getLatitude();
            m.lon = fix.getLongitude();
        }
    }

    private static void moveTo(MapDisplay m, MapPoint point) {
        if (point != null && point.getPosn() != null) {
            m.lat = SemicircleMath.semicircleToDecmal(point.getPosn().getLatitude());
            m.lon = SemicircleMath.semicircleToDecmal(point.getPosn().getLongitude());
        }
    }

    /** Centres the map between the corners, at the zoom that shows both. */
    private static void centerOnBox(MapDisplay m, MapPoint p1, MapPoint p2) {
        double lat1 = SemicircleMath.semicircleToDecmal(p1.getPosn().getLatitude());
        double lon1 = SemicircleMath.semicircleToDecmal(p1.getPosn().getLongitude());
        double lat2 = SemicircleMath.semicircleToDecmal(p2.getPosn().getLatitude());
        double lon2 = SemicircleMath.semicircleToDecmal(p2.getPosn().getLongitude());
        m.lon = lonOf((worldX(lon1) + worldX(lon2)) / 2);
        m.lat = latOf((worldY(lat1) + worldY(lat2)) / 2);
        double spanX = Math.abs(worldX(lon1) - worldX(lon2)) / m.width;
        double spanY = Math.abs(worldY(lat1) - worldY(lat2)) / m.height;
        m.mpp = clampMpp((float) (Math.max(spanX, spanY) * 1.1 * Math.cos(Math.toRadians(m.lat))));
    }

    /** Web Mercator metres a pixel: metres per pixel are those on the ground at the map's centre. */
    private static double scale(MapDisplay m) {
        return m.mpp / Math.cos(Math.toRadians(m.lat));
    }

    /** Web Mercator metres, y growing southwards as screen y does. */
    private static double worldX(double lon) {
        return EARTH_RADIUS * Math.toRadians(lon);
    }

    private static double worldY(double lat) {
        return -EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double lonOf(double worldX) {
        return Math.toDegrees(worldX / EARTH_RADIUS);
    }

    private static double latOf(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(-worldY / EARTH_RADIUS)) - Math.PI / 2);
    }

    /** The position under a pixel of the view: the map turns by its rotation about the view's centre. */
    private static double[] screenToPosition(MapDisplay m, int x, int y) {
        double[] offset = toWorld(m, x - m.width / 2.0, y - m.height / 2.0);
        return new double[] { latOf(worldY(m.lat) + offset[1]), lonOf(worldX(m.lon) + offset[0]) };
    }

    /** Pixels along the view's axes, which turn with the map, to Web Mercator metres. */
    private static double[] toWorld(MapDisplay m, double x, double y) {
        double angle = Math.toRadians(m.rotation);
        double scale = scale(m);
        return new double[] { (x * Math.cos(angle) - y * Math.sin(angle)) * scale,
                (x * Math.sin(angle) + y * Math.cos(angle)) * scale };
    }

    /** Web Mercator metres to pixels along the view's axes. */
    private static double[] toPixels(MapDisplay m, double x, double y) {
        double angle = Math.toRadians(m.rotation);
        double scale = scale(m);
        return new double[] { (x * Math.cos(angle) + y * Math.sin(angle)) / scale,
                (-x * Math.sin(angle) + y * Math.cos(angle)) / scale };
    }

    /**
     * Scans the map around a position: the points the other areas hold within the radius, nearest first, or else a
     * point at the position itself. The app hears of them through TYPE_MAP_SCAN_DONE.
     *
     * @return whether any held point lies within the radius
     */
    private boolean scan(MapDisplay m, final double lat, final double lon, int radiusPixels) {
        Engine engine = Engine.get();
        List<SearchResult> held = new ArrayList<SearchResult>(engine.waypoints.mapPoints());
        held.addAll(engine.geocaches.mapPoints());
        held.addAll(engine.search.mapPoints());
        double radius = radiusPixels * m.mpp;
        m.scan.clear();
        for (SearchResult result : held) {
            if (distance(lat, lon, result) <= radius) {
                m.scan.add(result);
            }
        }
        Collections.sort(m.scan, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult a, SearchResult b) {
                return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
            }
        });
        boolean found = !m.scan.isEmpty();
        if (!found) {
            SearchResult here = new SearchResult();
            here.setName(String.format(Locale.US, "%.5f, %.5f", lat, lon));
            here.setLat(lat);
            here.setLon(lon);
            m.scan.add(here);
        }
        engine.post(scanDone(m.scan));
        return found;
    }

    private static double distance(double lat, double lon, SearchResult result) {
        float[] meters = new float[1];
        Location.distanceBetween(lat, lon, result.getLat(), result.getLon(), meters);
        return meters[0];
    }

    /**
     * TYPE_MAP_SCAN_DONE carries the points as a list of GAL objects: SearchResults are no GalObjects, so the event is
     * built from its parcel form, as one that crosses from the engine is.
     */
    private static Event scanDone(List<SearchResult> points) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(EVENT_TYPE);
            parcel.writeInt(Event.Type.TYPE_MAP_SCAN_DONE.ordinal());
            parcel.writeInt(0);
            parcel.writeInt(points.size());
            for (SearchResult point : points) {
                point.writeToParcel(parcel, 0);
            }
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.setDataPosition(0);
            return Event.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    void mapSurfaceCreated(Map map, Surface surface) {
    }

    void mapSurfaceChanged(Map map, Surface surface, int width, int height) {
        MapDisplay m = mMaps.get(map.mNativeState);
        if (m != null && width > 0 && height > 0) {
            m.width = width;
            m.height = height;
        }
    }

    void mapSurfaceDestroyed(Map map) {
    }
}
