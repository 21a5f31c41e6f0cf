package com.garmin.android.gal.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.objs.GalObject;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.ItineraryItem;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.objs.TrafficDetail;

/**
 * A command for a map, built by one of the static factories and run by the engine
 * (IGarminOsService.mapExecuteCommand), which writes the results into the command it returns.
 * <p>
 * Arguments and results share a few fields. The engine reads the arguments, then writes the results,
 * and always sets the map state after the command ({@link #getArgState()}). Per command type (arguments
 * -&gt; results; booleans are 1 or 0, enums their ordinal; a result not named leaves the field as it was):
 * <ul>
 * <li>CENTER_MAP, REVIEW_POINT, HIGHLIGHT_MAP, SET_CURSOR_LOCATION: mapPoints[0] the point; HIGHLIGHT_MAP may also
 * carry int1 width, int2 height and pixels, an ARGB icon</li>
 * <li>HIGHLIGHT_REVIEW_POINT: mapPoints[0] the point, int1 width, int2 height, pixels the ARGB icon (null when 0x0),
 * int3 smooth move</li>
 * <li>CENTER_ON_BOX: mapPoints[0], mapPoints[1] the corners, int1 animated</li>
 * <li>CENTER_MAP_ON_SCREEN_COORD, MOVE_TO, POINTER_DOWN, POINTER_FLICK, SET_FOCAL_POINT, SET_LEGEND_OFFSET,
 * SET_NORTH_ARROW_OFFSET, SET_VEHICLE_OFFSET: int1 x, int2 y (POINTER_FLICK: velocities; MOVE_TO: the goal position
 * as GET_GOAL_POSITION gives it)</li>
 * <li>POINTER_UP: int1 x, int2 y -&gt; int1 the {@link ClickedActionType}</li>
 * <li>SHIFT_VEHICLE: int1 x, int2 y, int3 update map</li>
 * <li>PIN_IMAGE_TO_MAP: mapPoints[0] the point, int1 the bitmap handle, int2 centre on it -&gt; reference, the handle
 * of the pinned image</li>
 * <li>REMOVE_PINNED_IMAGE: reference</li>
 * <li>SET_GEOCACHE_LINE_DESTINATION: mapPoints[0] the geocache, int1 its icon handle</li>
 * <li>SCAN_MAP: mapPoints[0] the point, or int1 x, int2 y on screen when there is no point; int3 the radius in
 * pixels (0 = the engine's default); SCAN_MAP_AT_CURRENT_LOCATION: int3 the radius</li>
 * <li>DISPLAY_TRACK: int1 track index, int2 zoom to the track; HIDE_TRACK: int1 track index; SHOW_NAMED_TRAIL: int1
 * trail index; USE_ROUTE: int1 route index; USE_GPI_ROUTE: int1 file index, int2 database offset, int3 record
 * offset</li>
 * <li>SET_AUTO_ZOOM, SET_BROWSE_MAP, SET_PERSISTENT_BUBBLE_ENABLED, SET_SHOW_ACTIVE_ROUTE, SET_TRIP_LOG_ACTIVE: int1
 * the flag</li>
 * <li>SET_MAP_COLOR_MODE ({@link MapState.MapColorMode}), SET_MAP_ZOOM ({@link MapState.MapZoom}), SET_MAP_DETAIL,
 * SET_MAP_ORIENTATION, SET_MAP_TYPE, SET_MAP_LAYER (Map.MAP_LAYER_* bits): int1 the value</li>
 * <li>ZOOM_TO: float1 metres per pixel; SET_METERS_PER_PIXEL: float1 metres per pixel, int1 smooth move;
 * SET_SCALE_FACTOR: float1 the factor</li>
 * <li>ROTATE: int1 the {@link RotateDirection} -&gt; float1 the rotation (degrees); ROTATE_TO: float1 the rotation
 * (degrees) -&gt; float1 the rotation</li>
 * <li>TILT_MAP: int1 1 towards 3D, 0 towards 2D, -1 toggle -&gt; int1 the tilt (0 = 2D)</li>
 * <li>GUIDANCE_POINT_CHANGE: object1 the ItineraryItem, object2 the GuidancePoint; REVIEW_ITINERARY: object1 the
 * ItineraryItem; REVIEW_TURN: object1 the GuidancePoint; SHOW_TRAFFIC: object1 the TrafficDetail</li>
 * <li>GET_CURRENT_POSITION -&gt; int1 latitude, int2 longitude (semicircles); GET_FOCAL_POINT -&gt; int1 x, int2 y
 * (offset from the view's centre, pixels); GET_GOAL_POSITION -&gt; int1 x, int2 y, int3 1 when valid; GET_TILT_ANGLE
 * -&gt; int1</li>
 * <li>GET_CURRENT_ROTATE, GET_GOAL_ROTATE -&gt; float1 degrees (-180..180); GET_GOAL_ZOOM, GET_ZOOM_MIN, GET_ZOOM_MAX
 * -&gt; float1 metres per pixel</li>
 * <li>GET_CURSOR_LOCATION -&gt; mapPoints[0]; GET_SCAN_POINTS -&gt; mapPoints, the points the last scan found</li>
 * <li>the others carry no arguments and give no result but the state</li>
 * </ul>
 */
public class MapCommand implements Parcelable {

    /**
     * The command types: one per factory, plus the pinch steps that MapView also handles.
     */
    public enum CommandType {
        CENTER_MAP,
        CENTER_MAP_ON_SCREEN_COORD,
        CENTER_ON_BOX,
        CENTER_ON_VEHICLE,
        CLEAR_MAP_HIGHLIGHT,
        CLEAR_NAMED_TRAIL,
        CLEAR_ROUTE,
        CLEAR_SCAN,
        DISPLAY_TRACK,
        GET_CURRENT_POSITION,
        GET_CURRENT_ROTATE,
        GET_CURSOR_LOCATION,
        GET_FOCAL_POINT,
        GET_GOAL_POSITION,
        GET_GOAL_ROTATE,
        GET_GOAL_ZOOM,
        GET_SCAN_POINTS,
        GET_TILT_ANGLE,
        GET_ZOOM_MAX,
        GET_ZOOM_MIN,
        GUIDANCE_POINT_CHANGE,
        HIDE_NORTH_ARROW,
        HIDE_TRACK,
        HIGHLIGHT_MAP,
        HIGHLIGHT_REVIEW_POINT,
        MOVE_TO,
        PEN_CANCEL,
        PIN_IMAGE_TO_MAP,
        PINCH_START,
        PINCH_CONTINUE,
        PINCH_END,
        POINTER_DOWN,
        POINTER_FLICK,
        POINTER_UP,
        REMOVE_GEOCACHE_LINE,
        REMOVE_PINNED_IMAGE,
        RESET_GUIDANCE_POINT,
        REVIEW_ITINERARY,
        REVIEW_POINT,
        REVIEW_ROUTE,
        REVIEW_TURN,
        ROTATE,
        ROTATE_TO,
        SCAN_MAP,
        SCAN_MAP_AT_CURRENT_LOCATION,
        SET_AUTO_ZOOM,
        SET_BROWSE_MAP,
        SET_CURSOR_LOCATION,
        SET_FOCAL_POINT,
        SET_GEOCACHE_LINE_DESTINATION,
        SET_LEGEND_OFFSET,
        SET_MAP_COLOR_MODE,
        SET_MAP_DETAIL,
        SET_MAP_LAYER,
        SET_MAP_ORIENTATION,
        SET_MAP_TYPE,
        SET_MAP_ZOOM,
        SET_METERS_PER_PIXEL,
        SET_NORTH_ARROW_OFFSET,
        SET_PERSISTENT_BUBBLE_ENABLED,
        SET_SCALE_FACTOR,
        SET_SHOW_ACTIVE_ROUTE,
        SET_TRIP_LOG_ACTIVE,
        SET_VEHICLE_OFFSET,
        SHIFT_VEHICLE,
        SHOW_NAMED_TRAIL,
        SHOW_NORTH_ARROW,
        SHOW_TRAFFIC,
        TILT_MAP,
        UPDATE_ZOOM_STATE,
        USE_ACTIVE_ROUTE,
        USE_GPI_ROUTE,
        USE_ROUTE,
        ZOOM_IN,
        ZOOM_OUT,
        ZOOM_TO
    }

    /**
     * What a click on the map did: the result of a POINTER_UP command.
     */
    public enum ClickedActionType {
        /** Nothing on the map was under the pointer. */
        NONE,
        /** A point on the map was picked. */
        MAP_POINT
    }

    /**
     * The way a ROTATE command turns the map.
     */
    public enum RotateDirection {
        LEFT,
        RIGHT
    }

    public static final Parcelable.Creator<MapCommand> CREATOR = new Parcelable.Creator<MapCommand>() {

        @Override
        public MapCommand createFromParcel(Parcel aIn) {
            MapCommand result = new MapCommand(CommandType.values()[aIn.readInt()]);
            result.mArgInt1 = aIn.readInt();
            result.mArgInt2 = aIn.readInt();
            result.mArgInt3 = aIn.readInt();
            result.mArgFloat1 = aIn.readFloat();
            result.mReference = aIn.readLong();
            result.mArgMapPoints = aIn.createTypedArray(MapPoint.CREATOR);
            result.mArgPixels = aIn.createIntArray();
            result.mArgObject1 = aIn.readInt() != 0 ? GalObject.CREATOR.createFromParcel(aIn) : null;
            result.mArgObject2 = aIn.readInt() != 0 ? GalObject.CREATOR.createFromParcel(aIn) : null;
            result.mArgState = aIn.readInt() != 0 ? MapState.CREATOR.createFromParcel(aIn) : null;
            return result;
        }

        @Override
        public MapCommand[] newArray(int size) {
            return new MapCommand[size];
        }
    };

    private final CommandType mCommand;
    private int mArgInt1;
    private int mArgInt2;
    private int mArgInt3;
    private float mArgFloat1;
    private long mReference;
    private MapPoint[] mArgMapPoints;
    private int[] mArgPixels;
    private GalObject mArgObject1;
    private GalObject mArgObject2;
    private MapState mArgState;

    private MapCommand(CommandType aCommand) {
        mCommand = aCommand;
    }

    private static MapCommand withInts(CommandType aCommand, int aInt1, int aInt2, int aInt3) {
        MapCommand command = new MapCommand(aCommand);
        command.mArgInt1 = aInt1;
        command.mArgInt2 = aInt2;
        command.mArgInt3 = aInt3;
        return command;
    }

    private static MapCommand withPoints(CommandType aCommand, MapPoint... aPoints) {
        MapCommand command = new MapCommand(aCommand);
        command.mArgMapPoints = aPoints;
        return command;
    }

    private static MapCommand withFloat(CommandType aCommand, float aFloat1) {
        MapCommand command = new MapCommand(aCommand);
        command.mArgFloat1 = aFloat1;
        return command;
    }

    private static MapCommand withObjects(CommandType aCommand, GalObject aObject1, GalObject aObject2) {
        MapCommand command = new MapCommand(aCommand);
        command.mArgObject1 = aObject1;
        command.mArgObject2 = aObject2;
        return command;
    }

    private static int flag(boolean aValue) {
        return aValue ? 1 : 0;
    }

    public static MapCommand centerMap(MapPoint aPoint) {
        return withPoints(CommandType.CENTER_MAP, aPoint);
    }

    public static MapCommand centerMapOnScreenCoord(int aX, int aY) {
        return withInts(CommandType.CENTER_MAP_ON_SCREEN_COORD, aX, aY, 0);
    }

    public static MapCommand centerOnBox(MapPoint aPoint1, MapPoint aPoint2) {
        return centerOnBox(aPoint1, aPoint2, false);
    }

    public static MapCommand centerOnBox(MapPoint aPoint1, MapPoint aPoint2, boolean aAnimated) {
        MapCommand command = withPoints(CommandType.CENTER_ON_BOX, aPoint1, aPoint2);
        command.mArgInt1 = flag(aAnimated);
        return command;
    }

    public static MapCommand centerOnVehicle() {
        return new MapCommand(CommandType.CENTER_ON_VEHICLE);
    }

    public static MapCommand clearMapHighlight() {
        return new MapCommand(CommandType.CLEAR_MAP_HIGHLIGHT);
    }

    public static MapCommand clearNamedTrail() {
        return new MapCommand(CommandType.CLEAR_NAMED_TRAIL);
    }

    public static MapCommand clearRoute() {
        return new MapCommand(CommandType.CLEAR_ROUTE);
    }

    public static MapCommand clearScan() {
        return new MapCommand(CommandType.CLEAR_SCAN);
    }

    /**
     * Draws a track and zooms the map to it.
     */
    public static MapCommand displayTrack(int aTrackIdx) {
        return displayTrack(aTrackIdx, true);
    }

    public static MapCommand displayTrack(int aTrackIdx, boolean aAutoZoom) {
        return withInts(CommandType.DISPLAY_TRACK, aTrackIdx, flag(aAutoZoom), 0);
    }

    public static MapCommand getCurrentPosition() {
        return new MapCommand(CommandType.GET_CURRENT_POSITION);
    }

    public static MapCommand getCurrentRotate() {
        return new MapCommand(CommandType.GET_CURRENT_ROTATE);
    }

    public static MapCommand getCursorLocation() {
        return new MapCommand(CommandType.GET_CURSOR_LOCATION);
    }

    public static MapCommand getFocalPoint() {
        return new MapCommand(CommandType.GET_FOCAL_POINT);
    }

    public static MapCommand getGoalPosition() {
        return new MapCommand(CommandType.GET_GOAL_POSITION);
    }

    public static MapCommand getGoalRotate() {
        return new MapCommand(CommandType.GET_GOAL_ROTATE);
    }

    public static MapCommand getGoalZoom() {
        return new MapCommand(CommandType.GET_GOAL_ZOOM);
    }

    public static MapCommand getScanPoints() {
        return new MapCommand(CommandType.GET_SCAN_POINTS);
    }

    public static MapCommand getTiltAngle() {
        return new MapCommand(CommandType.GET_TILT_ANGLE);
    }

    public static MapCommand getZoomMax() {
        return new MapCommand(CommandType.GET_ZOOM_MAX);
    }

    public static MapCommand getZoomMin() {
        return new MapCommand(CommandType.GET_ZOOM_MIN);
    }

    public static MapCommand guidancePointChange(ItineraryItem aItineraryItem, GuidancePoint aGuidancePoint) {
        return withObjects(CommandType.GUIDANCE_POINT_CHANGE, aItineraryItem, aGuidancePoint);
    }

    public static MapCommand hideNorthArrow() {
        return new MapCommand(CommandType.HIDE_NORTH_ARROW);
    }

    public static MapCommand hideTrack(int aTrackIdx) {
        return withInts(CommandType.HIDE_TRACK, aTrackIdx, 0, 0);
    }

    public static MapCommand highlightMap(MapPoint aPoint) {
        return withPoints(CommandType.HIGHLIGHT_MAP, aPoint);
    }

    public static MapCommand highlightMap(MapPoint aPoint, int aWidth, int aHeight, int[] aArgbPixels) {
        MapCommand command = withInts(CommandType.HIGHLIGHT_MAP, aWidth, aHeight, 0);
        command.mArgMapPoints = new MapPoint[] { aPoint };
        command.mArgPixels = aArgbPixels;
        return command;
    }

    public static MapCommand highlightReviewPoint(MapPoint aPoint, int aWidth, int aHeight, int[] aArgbPixels,
            boolean aSmoothMove) {
        MapCommand command = withInts(CommandType.HIGHLIGHT_REVIEW_POINT, aWidth, aHeight, flag(aSmoothMove));
        command.mArgMapPoints = new MapPoint[] { aPoint };
        command.mArgPixels = aArgbPixels;
        return command;
    }

    public static MapCommand moveTo(int aCenterX, int aCenterY) {
        return withInts(CommandType.MOVE_TO, aCenterX, aCenterY, 0);
    }

    public static MapCommand penCancel() {
        return new MapCommand(CommandType.PEN_CANCEL);
    }

    public static MapCommand pinImageToMap(MapPoint aPoint, int aBmpHandle, boolean aCenterOnPlace) {
        MapCommand command = withInts(CommandType.PIN_IMAGE_TO_MAP, aBmpHandle, flag(aCenterOnPlace), 0);
        command.mArgMapPoints = new MapPoint[] { aPoint };
        return command;
    }

    public static MapCommand pointerDown(int aX, int aY) {
        return withInts(CommandType.POINTER_DOWN, aX, aY, 0);
    }

    public static MapCommand pointerFlick(int aVelocityX, int aVelocityY) {
        return withInts(CommandType.POINTER_FLICK, aVelocityX, aVelocityY, 0);
    }

    public static MapCommand pointerUp(int aX, int aY) {
        return withInts(CommandType.POINTER_UP, aX, aY, 0);
    }

    public static MapCommand removeGeocacheLine() {
        return new MapCommand(CommandType.REMOVE_GEOCACHE_LINE);
    }

    public static MapCommand removePinnedImage(long aReference) {
        MapCommand command = new MapCommand(CommandType.REMOVE_PINNED_IMAGE);
        command.mReference = aReference;
        return command;
    }

    public static MapCommand resetGuidancePoint() {
        return new MapCommand(CommandType.RESET_GUIDANCE_POINT);
    }

    public static MapCommand reviewItinerary(ItineraryItem aItineraryItem) {
        return withObjects(CommandType.REVIEW_ITINERARY, aItineraryItem, null);
    }

    public static MapCommand reviewPoint(MapPoint aPoint) {
        return withPoints(CommandType.REVIEW_POINT, aPoint);
    }

    public static MapCommand reviewRoute() {
        return new MapCommand(CommandType.REVIEW_ROUTE);
    }

    public static MapCommand reviewTurn(GuidancePoint aGuidancePoint) {
        return withObjects(CommandType.REVIEW_TURN, aGuidancePoint, null);
    }

    public static MapCommand rotateMap(RotateDirection aDirection) {
        return withInts(CommandType.ROTATE, aDirection.ordinal(), 0, 0);
    }

    public static MapCommand rotateTo(float aDegrees) {
        return withFloat(CommandType.ROTATE_TO, aDegrees);
    }

    public static MapCommand scanMap(int aX, int aY) {
        return scanMap(aX, aY, 0);
    }

    public static MapCommand scanMap(int aX, int aY, int aRadiusPx) {
        return withInts(CommandType.SCAN_MAP, aX, aY, aRadiusPx);
    }

    public static MapCommand scanMap(MapPoint aPoint) {
        return scanMap(aPoint, 0);
    }

    public static MapCommand scanMap(MapPoint aPoint, int aRadiusPx) {
        MapCommand command = withPoints(CommandType.SCAN_MAP, aPoint);
        command.mArgInt3 = aRadiusPx;
        return command;
    }

    public static MapCommand scanMapAtCurrentLocation(int aRadiusPx) {
        return withInts(CommandType.SCAN_MAP_AT_CURRENT_LOCATION, 0, 0, aRadiusPx);
    }

    public static MapCommand setAutoZoom(boolean aAutoZoom) {
        return withInts(CommandType.SET_AUTO_ZOOM, flag(aAutoZoom), 0, 0);
    }

    public static MapCommand setBrowseMap(boolean aBrowseMap) {
        return withInts(CommandType.SET_BROWSE_MAP, flag(aBrowseMap), 0, 0);
    }

    public static MapCommand setCursorLocation(MapPoint aPoint) {
        return withPoints(CommandType.SET_CURSOR_LOCATION, aPoint);
    }

    public static MapCommand setFocalPoint(int aX, int aY) {
        return withInts(CommandType.SET_FOCAL_POINT, aX, aY, 0);
    }

    public static MapCommand setGeocacheLineDestination(MapPoint aPoint, int aIconHandle) {
        MapCommand command = withPoints(CommandType.SET_GEOCACHE_LINE_DESTINATION, aPoint);
        command.mArgInt1 = aIconHandle;
        return command;
    }

    public static MapCommand setLegendOffset(int aDx, int aDy) {
        return withInts(CommandType.SET_LEGEND_OFFSET, aDx, aDy, 0);
    }

    public static MapCommand setMapColorMode(MapState.MapColorMode aColorMode) {
        return withInts(CommandType.SET_MAP_COLOR_MODE, aColorMode.ordinal(), 0, 0);
    }

    public static MapCommand setMapDetail(int aMapDetail) {
        return withInts(CommandType.SET_MAP_DETAIL, aMapDetail, 0, 0);
    }

    public static MapCommand setMapLayer(int aLayerMask) {
        return withInts(CommandType.SET_MAP_LAYER, aLayerMask, 0, 0);
    }

    public static MapCommand setMapOrientation(int aOrientation) {
        return withInts(CommandType.SET_MAP_ORIENTATION, aOrientation, 0, 0);
    }

    public static MapCommand setMapType(int aMapType) {
        return withInts(CommandType.SET_MAP_TYPE, aMapType, 0, 0);
    }

    public static MapCommand setMapZoom(MapState.MapZoom aZoom) {
        return withInts(CommandType.SET_MAP_ZOOM, aZoom.ordinal(), 0, 0);
    }

    public static MapCommand setMetersPerPixel(float aMetersPerPixel, boolean aSmoothMove) {
        MapCommand command = withFloat(CommandType.SET_METERS_PER_PIXEL, aMetersPerPixel);
        command.mArgInt1 = flag(aSmoothMove);
        return command;
    }

    public static MapCommand setNorthArrowOffset(int aDx, int aDy) {
        return withInts(CommandType.SET_NORTH_ARROW_OFFSET, aDx, aDy, 0);
    }

    public static MapCommand setPersistentBubbleEnabled(boolean aEnabled) {
        return withInts(CommandType.SET_PERSISTENT_BUBBLE_ENABLED, flag(aEnabled), 0, 0);
    }

    public static MapCommand setScaleFactor(float aScaleFactor) {
        return withFloat(CommandType.SET_SCALE_FACTOR, aScaleFactor);
    }

    public static MapCommand setShowActiveRoute(boolean aVisible) {
        return withInts(CommandType.SET_SHOW_ACTIVE_ROUTE, flag(aVisible), 0, 0);
    }

    public static MapCommand setTripLogActive(boolean aActive) {
        return withInts(CommandType.SET_TRIP_LOG_ACTIVE, flag(aActive), 0, 0);
    }

    public static MapCommand setVehicleOffset(int aX, int aY) {
        return withInts(CommandType.SET_VEHICLE_OFFSET, aX, aY, 0);
    }

    public static MapCommand shiftVehicle(int aX, int aY, boolean aUpdateMap) {
        return withInts(CommandType.SHIFT_VEHICLE, aX, aY, flag(aUpdateMap));
    }

    public static MapCommand showNamedTrail(int aIndex) {
        return withInts(CommandType.SHOW_NAMED_TRAIL, aIndex, 0, 0);
    }

    public static MapCommand showNorthArrow() {
        return new MapCommand(CommandType.SHOW_NORTH_ARROW);
    }

    public static MapCommand showTraffic(TrafficDetail aDetail) {
        return withObjects(CommandType.SHOW_TRAFFIC, aDetail, null);
    }

    /**
     * Toggles the map between 2D and 3D.
     */
    public static MapCommand tiltMap() {
        return withInts(CommandType.TILT_MAP, -1, 0, 0);
    }

    /**
     * Tilts the map towards 3D (true) or towards 2D (false).
     */
    public static MapCommand tiltMap(boolean aTo3d) {
        return withInts(CommandType.TILT_MAP, flag(aTo3d), 0, 0);
    }

    public static MapCommand updateZoomState() {
        return new MapCommand(CommandType.UPDATE_ZOOM_STATE);
    }

    public static MapCommand useActiveRoute() {
        return new MapCommand(CommandType.USE_ACTIVE_ROUTE);
    }

    public static MapCommand useGpiRoute(int aGpiFileIdx, int aGpiDbOffset, int aGpiRcrdOffset) {
        return withInts(CommandType.USE_GPI_ROUTE, aGpiFileIdx, aGpiDbOffset, aGpiRcrdOffset);
    }

    public static MapCommand useRoute(int aUdbIdx) {
        return withInts(CommandType.USE_ROUTE, aUdbIdx, 0, 0);
    }

    public static MapCommand zoomIn() {
        return new MapCommand(CommandType.ZOOM_IN);
    }

    public static MapCommand zoomOut() {
        return new MapCommand(CommandType.ZOOM_OUT);
    }

    public static MapCommand zoomTo(float aMetersPerPixel) {
        return withFloat(CommandType.ZOOM_TO, aMetersPerPixel);
    }

    public CommandType getCommand() {
        return mCommand;
    }

    public int getArgInt1() {
        return mArgInt1;
    }

    public void setArgInt1(int aValue) {
        mArgInt1 = aValue;
    }

    public int getArgInt2() {
        return mArgInt2;
    }

    public void setArgInt2(int aValue) {
        mArgInt2 = aValue;
    }

    public int getArgInt3() {
        return mArgInt3;
    }

    public void setArgInt3(int aValue) {
        mArgInt3 = aValue;
    }

    public float getArgFloat1() {
        return mArgFloat1;
    }

    public void setArgFloat1(float aValue) {
        mArgFloat1 = aValue;
    }

    public long getReference() {
        return mReference;
    }

    public void setReference(long aReference) {
        mReference = aReference;
    }

    public MapPoint[] getArgMapPoints() {
        return mArgMapPoints;
    }

    public void setArgMapPoints(MapPoint[] aPoints) {
        mArgMapPoints = aPoints;
    }

    /**
     * @return the ARGB pixels of a highlight icon, int1 wide and int2 high, or null.
     */
    public int[] getArgPixels() {
        return mArgPixels;
    }

    public GalObject getArgObject1() {
        return mArgObject1;
    }

    public GalObject getArgObject2() {
        return mArgObject2;
    }

    /**
     * @return the map state after the command, or null if the engine gave none.
     */
    public MapState getArgState() {
        return mArgState;
    }

    public void setArgState(MapState aState) {
        mArgState = aState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aOut, int aFlags) {
        aOut.writeInt(mCommand.ordinal());
        aOut.writeInt(mArgInt1);
        aOut.writeInt(mArgInt2);
        aOut.writeInt(mArgInt3);
        aOut.writeFloat(mArgFloat1);
        aOut.writeLong(mReference);
        aOut.writeTypedArray(mArgMapPoints, aFlags);
        aOut.writeIntArray(mArgPixels);
        writeGalObject(aOut, mArgObject1, aFlags);
        writeGalObject(aOut, mArgObject2, aFlags);
        writeGalObject(aOut, mArgState, aFlags);
    }

    /**
     * A presence flag, then the object: CREATOR reads it back.
     */
    private static void writeGalObject(Parcel aOut, GalObject aObject, int aFlags) {
        aOut.writeInt(aObject != null ? 1 : 0);
        if (aObject != null) {
            aObject.writeToParcel(aOut, aFlags);
        }
    }
}
