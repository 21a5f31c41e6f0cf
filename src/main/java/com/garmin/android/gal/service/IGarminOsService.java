/*
 * Declares the navigation engine's binder contract and a Stub base that resolves it without a
 * proxy. A Stub subclass registers itself under DESCRIPTOR when constructed, asInterface finds
 * that registration on a binder, and asBinder hands the same object back, so a Stub's binder and
 * the interface recovered from it are one object. The abstract methods cover map data, searches,
 * routing and navigation, map views, sensors and data fields, voice, settings, positions,
 * waypoints, tracks and user routes, geocaches and marine charts. Many searches return a
 * ResultIterator that next, cancel and nativeFinalize then take back.
 */
package com.garmin.android.gal.service;

import java.util.List;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.objs.*;

/**
 * The navigation engine's binder interface. GarminOsService's Stub implements it; the app runs in one process, so
 * clients reach the Stub itself through {@link Stub#asInterface(IBinder)}.
 */
public interface IGarminOsService extends IInterface {

    /**
     * Local-side stub. The service and its clients share one process: there is no proxy and no marshalling.
     */
    public static abstract class Stub extends Binder implements IGarminOsService {
        /**
         * The key shared by attachInterface in the constructor and queryLocalInterface in
         * asInterface; the two only meet when both use this exact string, which is the interface's
         * fully qualified name.
         */
        private static final String DESCRIPTOR = "com.garmin.android.gal.service.IGarminOsService";

        /**
         * Runs for every subclass through its implicit super() call, so a concrete service is
         * registered before its binder can be handed out, and a subclass needs no registration
         * step of its own.
         */
        public Stub() {
            // Binder keeps this owner and descriptor pair; queryLocalInterface(DESCRIPTOR) on this
            // binder then returns the Stub, while a query with any other descriptor returns null.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The IGarminOsService behind a binder, or null for a null binder.
         */
        public static IGarminOsService asInterface(IBinder obj) {
            // A null binder gives null here instead of a NullPointerException from
            // queryLocalInterface, so callers must null-check the result in every case.
            if (obj == null) {
                return null;
            }
            // For a Stub this is the object registered in its constructor. A binder from another
            // process has no local owner, so the lookup returns null.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so this test also falls through when the descriptor
            // lookup found nothing.
            if (local instanceof IGarminOsService) {
                return (IGarminOsService) local;
            }
            // Fallback for a binder object that itself implements the interface but did not answer
            // the descriptor lookup. Anything else, including a binder from another process,
            // yields null rather than a wrapper.
            return obj instanceof IGarminOsService ? (IGarminOsService) obj : null;
        }

        /**
         * The Stub is both the binder and the interface, so for a Stub s,
         * asInterface(s.asBinder()) returns s itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Every method from here down declares the checked RemoteException, so each caller must catch
     * or rethrow it, even though the Stub is called in-process.
     */
    boolean areMapsLoaded() throws RemoteException;
    boolean isInDemoMode() throws RemoteException;
    /**
     * Takes one base Location and a whole list of SemiCirclePosition values, so a single call
     * covers every position and returns a list.
     */
    List<DistanceBearingDisplayInfo> getDistanceBearingDisplayInfoListForDistances(Location baseLocation, List<SemiCirclePosition> positions) throws RemoteException;
    String formatCoordinates(SemiCirclePosition position) throws RemoteException;
    MapInfoResultList getMapInfo() throws RemoteException;
    void setMapEnabled(int track, boolean enabled, int mapType) throws RemoteException;
    /**
     * cancel, next and nativeFinalize take a ResultIterator that one of the search methods below
     * returned; each call to next returns a GalObjectContainer.
     */
    void cancel(ResultIterator iterator) throws RemoteException;
    GalObjectContainer next(ResultIterator iterator) throws RemoteException;
    void nativeFinalize(ResultIterator iterator) throws RemoteException;
    /**
     * getDefaultRegion returns one CSC for a position, while getDefaultRegions takes the same
     * position but returns a ResultIterator to step through with next.
     */
    CSC getDefaultRegion(SemiCirclePosition posn) throws RemoteException;
    ResultIterator getDefaultRegions(SemiCirclePosition posn) throws RemoteException;
    /**
     * Both return an MdbTypeFilter, and the position form also takes an int mapState;
     * GmapConstants documents the type and subtype numbering these filters share.
     */
    MdbTypeFilter getSupportedFilters() throws RemoteException;
    MdbTypeFilter getSupportedFiltersByPosition(SemiCirclePosition posn, int mapState) throws RemoteException;
    ResultIterator countrySearch(String prefix) throws RemoteException;
    /**
     * The state, city and street searches take a CSC beside the prefix, the type getDefaultRegion
     * returns; countrySearch needs only a prefix.
     */
    ResultIterator stateSearch(String prefix, CSC csc) throws RemoteException;
    SearchResult findNearestAddress(SemiCirclePosition posn) throws RemoteException;
    ResultIterator cityFuzzySearch(String prefix, CSC csc) throws RemoteException;
    ResultIterator citySearch(String prefix, CSC csc) throws RemoteException;
    ResultIterator streetSearch(String prefix, CSC csc) throws RemoteException;
    ResultIterator streetFuzzySearch(String prefix, CSC csc) throws RemoteException;
    ResultIterator findCityPoints(int flags, String prefix, CSC csc, SemiCirclePosition posn, int proximity) throws RemoteException;
    ResultIterator nearestPointsSearch(int flags, MdbTypeFilterList mdbTypes, String prefix, SemiCirclePosition posn, int marineFilters) throws RemoteException;
    /**
     * findAddress takes Street and CSC objects, while findFuzzyAddress takes the street as plain
     * text and the region as a CityStateCountryStrings array, so the fuzzy form can be called with
     * text alone.
     */
    ResultIterator findAddress(int flags, String houseNumber, Street street, CSC csc) throws RemoteException;
    ResultIterator findFuzzyAddress(int flags, String houseNumber, String street, CityStateCountryStrings[] csc) throws RemoteException;
    ResultIterator findIntersection(Street street1, Street street2, CSC csc) throws RemoteException;
    ResultIterator findNearestCityPoints(int flags, String prefix, SemiCirclePosition posn, int proximity, Route route, int routeDist) throws RemoteException;
    ResultIterator findNamedTrailSearch(int flags, String prefix, SemiCirclePosition posn) throws RemoteException;
    ResultIterator findGeocaches(String search, SemiCirclePosition posn, GeocacheFilter filter, int flags) throws RemoteException;
    ResultIterator findRegions(String search) throws RemoteException;
    ResultIterator findCityStateCountry(String search) throws RemoteException;
    ResultIterator findAdventures(String search, SemiCirclePosition posn) throws RemoteException;
    ResultIterator findRecents(String filter) throws RemoteException;
    void addRecent(SearchResult obj) throws RemoteException;
    void clearRecents() throws RemoteException;
    ResultIterator findGpiDatabases(String prefix) throws RemoteException;
    /**
     * The GPI calls each take a SearchResult, named by parameter a database, then a category, then
     * a route or point, so the input of one level comes from the results of the level before.
     */
    ResultIterator findGpiCategories(SearchResult db, String prefix) throws RemoteException;
    ResultIterator findGpiRoutes(SearchResult category, SemiCirclePosition posn, String prefix) throws RemoteException;
    ResultIterator findGpiPoints(SearchResult category, SemiCirclePosition posn, String prefix, String subcatPrefix, int flags, Route route) throws RemoteException;
    SearchResult getFirstGpiRoutePoint(SearchResult route) throws RemoteException;
    boolean hasGpiRoutes(SearchResult category) throws RemoteException;
    void setGpiRouteReview(SearchResult point) throws RemoteException;
    Bitmap getGpiImage(SearchResult point, int index) throws RemoteException;
    ResultIterator getSearchBarSuggestions(String prefix, SemiCirclePosition posn, Route route) throws RemoteException;
    ResultIterator searchBarSearch(String prefix, SemiCirclePosition posn, Route route) throws RemoteException;
    int addViaToActiveRoute(MapPoint current, MapPoint dest) throws RemoteException;
    boolean allPointInSameMMR(List<MapPoint> mapPoints) throws RemoteException;
    int calculateDetourRoute() throws RemoteException;
    void cancelRouteCalc() throws RemoteException;
    void cancelBackgroundRouteCalc() throws RemoteException;
    int forceRecalculation(MapPoint pt) throws RemoteException;
    /**
     * getActiveRoute returns a Route, the type that findNearestCityPoints, findGpiPoints and the
     * two search bar calls accept as a parameter.
     */
    Route getActiveRoute() throws RemoteException;
    List<GuidancePoint> getActiveRouteGuidancePoints() throws RemoteException;
    int getActiveGuidancePoint() throws RemoteException;
    List<MapPoint> getActiveRouteVias() throws RemoteException;
    MapPoint getDestinationPoint() throws RemoteException;
    NavInfo getNavInfo() throws RemoteException;
    int getNavState() throws RemoteException;
    int getNavUsageMode() throws RemoteException;
    int getNavMode() throws RemoteException;
    boolean isNavigating() throws RemoteException;
    boolean isRouteNavigating() throws RemoteException;
    boolean isTrackNavigating() throws RemoteException;
    void newRoute(MapPoint dest) throws RemoteException;
    /**
     * calculateShapedRoute takes an int routeId, and newRouteWithVias and calcRouteWithVias take
     * an int shapedRouteId alongside their list of via points.
     */
    boolean calculateShapedRoute(int routeId) throws RemoteException;
    void newRouteWithVias(List<MapPoint> viaPoints, int shapedRouteId) throws RemoteException;
    void calcRouteWithVias(List<MapPoint> viaPoints, int shapedRouteId) throws RemoteException;
    void newGotoRoutePoint(MapPoint dest) throws RemoteException;
    void newGotoRoutePointCourse(MapPoint dest, float parallelCourse) throws RemoteException;
    void newGotoRoutePointPoint(MapPoint to, MapPoint via) throws RemoteException;
    void newGotoRouteCourse(float parallelCourse) throws RemoteException;
    void reportRouteSettingsChanged(String pref) throws RemoteException;
    void setActiveRoute(Route route) throws RemoteException;
    boolean activateRoute(int rteIdx) throws RemoteException;
    void stopNavigating(boolean alarmTrigger) throws RemoteException;
    void resumeNavigating() throws RemoteException;
    boolean canResumeNavigating() throws RemoteException;
    int getCalculatingPercentage() throws RemoteException;
    String getCalculatingText() throws RemoteException;
    void setSimulatedLocation(Location simLoc) throws RemoteException;
    void setSimulatedSpeed(float mph) throws RemoteException;
    float getCourseDeviationDistance() throws RemoteException;
    float getHeadingToNextCourseVia() throws RemoteException;
    void setCourse(float course) throws RemoteException;
    float getCourseToSteer() throws RemoteException;
    /**
     * Returns an int index for a name and a position; UserRoutePoint's getIndex documentation
     * refers to this method, and its constructor stores such an int under the name dbmIdx.
     */
    int getDbmIndex(String name, SemiCirclePosition posn) throws RemoteException;
    void navigateTrack(int trkidx) throws RemoteException;
    TrackNavPoint[] getTrackNavigationPoints() throws RemoteException;
    void setRouteWaypoint(int index) throws RemoteException;
    void navigateGpiRoute(boolean newRoute) throws RemoteException;
    void offRouteRecalc() throws RemoteException;
    void mapManagerSuspend() throws RemoteException;
    void mapManagerResume() throws RemoteException;
    /**
     * Map here is not java.util.Map, which is not imported; the name resolves to a Map type in
     * this package or in the objs wildcard import, and each map method below takes that same
     * object.
     */
    Map mapManagerCreateMap(MapState mapState) throws RemoteException;
    void mapManagerRefreshSQLPoints() throws RemoteException;
    void mapManagerRefreshMSIPoints() throws RemoteException;
    MapCommand mapExecuteCommand(Map map, MapCommand command) throws RemoteException;
    /**
     * The three surface calls follow the shape of Android's SurfaceHolder.Callback (created,
     * changed with width and height, destroyed), each tied to one Map from mapManagerCreateMap.
     */
    void mapSurfaceCreated(Map map, Surface surface) throws RemoteException;
    void mapSurfaceChanged(Map map, Surface surface, int width, int height) throws RemoteException;
    void mapSurfaceDestroyed(Map map) throws RemoteException;
    int mapGetZoom(Map map) throws RemoteException;
    float mapGetMetersPerPixel(Map map) throws RemoteException;
    /**
     * All three take the same int sensor type, so the count that sensorManagerGetSensorRefCount
     * returns is kept per type.
     */
    void sensorManagerEnableSensor(int type) throws RemoteException;
    void sensorManagerDisableSensor(int type) throws RemoteException;
    int sensorManagerGetSensorRefCount(int type) throws RemoteException;
    void sensorManagerEnableCompassHeading() throws RemoteException;
    void sensorManagerDisableCompassHeading() throws RemoteException;
    TripComputerData getTripComputerData() throws RemoteException;
    void resetMaxSpeed() throws RemoteException;
    void resetTripComputerData() throws RemoteException;
    /**
     * Each data field getter takes no argument and returns its value as a float, except the two
     * waypoint fields, which return a String.
     */
    float getAmbientPressureDataFieldValue() throws RemoteException;
    float getNormalizedPressureDataFieldValue() throws RemoteException;
    float getElevationDataFieldValue() throws RemoteException;
    float getBearingDataFieldValue() throws RemoteException;
    float getVerticalSpeedDataFieldValue() throws RemoteException;
    float getGlideRatioDataFieldValue() throws RemoteException;
    float getGlideRatioToDestDataFieldValue() throws RemoteException;
    float getGradeDataFieldValue() throws RemoteException;
    float getHeadingDataFieldValue() throws RemoteException;
    float getCompassHeadingDataFieldValue() throws RemoteException;
    float getTurnDataFieldValue() throws RemoteException;
    float getOdometerDataFieldValue() throws RemoteException;
    float getVelocityMadeGoodDataFieldValue() throws RemoteException;
    String getWaypointAtDestDataFieldValue() throws RemoteException;
    String getWaypointAtNextDataFieldValue() throws RemoteException;
    float getVerticalDistToDestDataFieldValue() throws RemoteException;
    float getVerticalDistToNextDataFieldValue() throws RemoteException;
    float getVerticalSpeedToDestDataFieldValue() throws RemoteException;
    float getElevationAboveGroundDataFieldValue() throws RemoteException;
    float getTrackDistanceDataFieldValue() throws RemoteException;
    float getGpsHeadingDataFieldValue() throws RemoteException;
    String getCurrentVoiceName() throws RemoteException;
    ResultIterator getVoices() throws RemoteException;
    void playNextTurnInstruction() throws RemoteException;
    void playPhrase(String phrase, boolean generatePpt) throws RemoteException;
    /**
     * playVoicePreview and setCurrentVoice pick a voice by an int locId, while
     * setCurrentVoiceFileName picks one by a file name string.
     */
    void playVoicePreview(int locId) throws RemoteException;
    boolean reloadVoiceList() throws RemoteException;
    void setCurrentVoice(int locId) throws RemoteException;
    void stopPlaying() throws RemoteException;
    /**
     * notifySettingChange passes a setting as category and setting strings, while the set methods
     * below pass typed values directly.
     */
    void notifySettingChange(String category, String setting) throws RemoteException;
    void setDistanceUnits(int units) throws RemoteException;
    void setRoutePreference(int pref) throws RemoteException;
    void setAvoidanceMask(int mask) throws RemoteException;
    void setGpsSimulatorEnabled(boolean mode) throws RemoteException;
    void setWaasEnabled(boolean mode) throws RemoteException;
    void setFloatingCarDataEnabled(boolean fcd) throws RemoteException;
    void setVehicleIcon(String iconName) throws RemoteException;
    void setPedestrianIcon(String iconName) throws RemoteException;
    void setPubTransitOptions(int options) throws RemoteException;
    void setPubTransitShorterWalk(boolean shorterWalk) throws RemoteException;
    void setPedestrianNavigationNotificationType(int type) throws RemoteException;
    void setPedNavRoutePref(int setting) throws RemoteException;
    void setCurrentVoiceFileName(String filename) throws RemoteException;
    void setHistoricalTrafficEnabled(boolean enabled) throws RemoteException;
    void setPredictiveRoutingOption(int opt) throws RemoteException;
    void setTrafficEnabled(boolean enabled) throws RemoteException;
    void setMapLayers(int mapType, int layers) throws RemoteException;
    void setMapPointLayers(int mapType, int layers) throws RemoteException;
    void setWeatherRadarPercentage(int enable, int percentage) throws RemoteException;
    void setWeatherWarningPercentage(int enable, int percentage) throws RemoteException;
    void setMapButton(int mapType, int button, int active) throws RemoteException;
    void setMapDataField(int displyIdx, int fieldIdx, boolean primary, int units) throws RemoteException;
    void setSafetyCamerasEnabled(boolean enabled) throws RemoteException;
    void setCustomPOIsEnabled(boolean enabled) throws RemoteException;
    /**
     * getSunrise and getSunset take latitude and longitude as two ints plus a long date, not a
     * SemiCirclePosition, and return a long; getTimeZoneOfst takes the same two ints.
     */
    long getSunrise(int lat, int lon, long date) throws RemoteException;
    long getSunset(int lat, int lon, long date) throws RemoteException;
    int getTimeZoneOfst(int lat, int lon) throws RemoteException;
    boolean setLanguage(String lang, String country) throws RemoteException;
    void setLocale(String locale, String voiceLocaleString) throws RemoteException;
    long getCurrentTime() throws RemoteException;
    long convertFromEpoch(long time) throws RemoteException;
    /**
     * stringToPosition and positionToString convert in opposite directions, both keyed by an int
     * positionType; positionToStringArray returns the position as an array of strings instead of
     * one.
     */
    SemiCirclePosition stringToPosition(String string, int positionType) throws RemoteException;
    String positionToString(SemiCirclePosition position, int positionType) throws RemoteException;
    String[] positionToStringArray(SemiCirclePosition position, int positionType) throws RemoteException;
    String validateCharacter(int character, String string, int param) throws RemoteException;
    String[] getMapDatumStrings() throws RemoteException;
    String[] getMapSpheroidStrings() throws RemoteException;
    boolean isMapDatumConfigurable(int index) throws RemoteException;
    boolean isMapSpheroidConfigurable(int index) throws RemoteException;
    void setPositionFormatIndex(int format) throws RemoteException;
    /**
     * The datum and spheroid setters take a format int as well as the index, while their getters
     * take no argument.
     */
    void setMapDatumIndex(int format, int datum) throws RemoteException;
    void setMapSpheroidIndex(int format, int index) throws RemoteException;
    int getMapDatumIndex() throws RemoteException;
    int getMapSpheroidIndex() throws RemoteException;
    Location getCurrentPosition() throws RemoteException;
    int getGpsFix() throws RemoteException;
    float getCurrentHeading() throws RemoteException;
    boolean positionInTaiwan() throws RemoteException;
    boolean positionInChina() throws RemoteException;
    boolean positionInAsia() throws RemoteException;
    /**
     * createWaypointSearchResult, loadWaypointDetails, deleteWaypoint, exportWaypoint and
     * getWaypointSymbol all address a waypoint by the same int wptIdx.
     */
    SearchResult createWaypointSearchResult(int wptIdx) throws RemoteException;
    ResultIterator findWaypoints(String name, SemiCirclePosition posn, int flags) throws RemoteException;
    ResultIterator findTracks(SemiCirclePosition posn, int flags) throws RemoteException;
    int newWaypoint(Waypoint wpt) throws RemoteException;
    int newMOBWaypoint(Waypoint wpt) throws RemoteException;
    boolean updateWaypoint(Waypoint wpt) throws RemoteException;
    Waypoint loadWaypointDetails(int wptIdx) throws RemoteException;
    boolean deleteWaypoint(int wptIdx) throws RemoteException;
    boolean exportWaypoint(int wptIdx, String filename) throws RemoteException;
    int getWaypointSymbol(int wptIdx) throws RemoteException;
    int saveWaypointPhotoReference(String filename, String url, long createTime, long modifiedTime) throws RemoteException;
    void deleteWaypointPhotoReference(String filename) throws RemoteException;
    String getWaypointPhotoReference(int wptIdx) throws RemoteException;
    void userDataSync() throws RemoteException;
    void userDataWriteCurrentTrackAndRoute() throws RemoteException;
    int getLastImportedFlogIdx() throws RemoteException;
    int getImportedWaypointSize() throws RemoteException;
    int getImportedGeocacheSize() throws RemoteException;
    int getImportedTrackSize() throws RemoteException;
    int getImportedRouteSize() throws RemoteException;
    /**
     * Tracks are addressed in several ways: a String trackId, an int udbId, an int gssTrkId or a
     * Track object, with paired forms such as archiveTrack and archiveTrackById.
     */
    Track loadArchivedTrack(String trackId) throws RemoteException;
    Track loadCurrentTrack() throws RemoteException;
    Track loadTrack(int udbId) throws RemoteException;
    /**
     * Takes a Track, the type the three load methods above return.
     */
    void releaseLoadedTrack(Track trk) throws RemoteException;
    boolean archiveTrack(Track trk) throws RemoteException;
    boolean archiveTrackById(int gssTrkId) throws RemoteException;
    boolean deleteTrack(Track trk) throws RemoteException;
    boolean deleteTrackById(int gssTrkId) throws RemoteException;
    boolean updateTrackColor(Track trk) throws RemoteException;
    boolean updateTrackName(Track trk) throws RemoteException;
    boolean updateTrackShowOnMap(Track trk) throws RemoteException;
    boolean unarchiveTrack(Track trk) throws RemoteException;
    boolean saveCurrentTrack(String name) throws RemoteException;
    boolean saveCurrentTrackByTime(String name, long fromTime) throws RemoteException;
    void clearCurrentTrack() throws RemoteException;
    boolean copyReversedTrack(Track track, String name) throws RemoteException;
    void pauseTrackRecording() throws RemoteException;
    void resumeTrackRecording() throws RemoteException;
    String getTrackName(int gssTrkIdx) throws RemoteException;
    double areaCalculate(long timeout) throws RemoteException;
    boolean exportTrack(int trackId, String filename) throws RemoteException;
    void setAntPlusSensorValue(int field, float value) throws RemoteException;
    /**
     * Each plot getter returns a PlotPoint array; the saved track and saved route forms select by
     * an int index, while the current forms take no argument.
     */
    PlotPoint[] getElevationPointsCurrentTrack() throws RemoteException;
    PlotPoint[] getElevationPointsCurrentNav() throws RemoteException;
    PlotPoint[] getElevationPointsSavedTrack(int gssTrkIdx) throws RemoteException;
    PlotPoint[] getElevationPointsSavedRoute(int udbIdx) throws RemoteException;
    PlotPoint[] getPressurePointsAmbient() throws RemoteException;
    PlotPoint[] getPressurePointsBarometricFixed() throws RemoteException;
    PlotPoint[] getPressurePointsBarometricVariable() throws RemoteException;
    long getLastTrendRecordTime() throws RemoteException;
    float getElevationForPosition(SemiCirclePosition posn) throws RemoteException;
    float getCurrentGpsAltitude() throws RemoteException;
    void calibrateFromAltitude(float altitude) throws RemoteException;
    void calibrateFromPressure(float pressure) throws RemoteException;
    UserRoute[] getUserRoutes(int minPoints) throws RemoteException;
    String getNextRouteAutoName() throws RemoteException;
    void deleteUserRoute(int udbIdx) throws RemoteException;
    /**
     * Takes a UserRoute and returns one, the type updateUserRoute also accepts; bPosUserWaypt is
     * passed as an int.
     */
    UserRoute addPointToRoute(UserRoute rte, int newDestGdbIdx, int afterIndex, int bPosUserWaypt) throws RemoteException;
    UserRoute loadUserRoute(int rteIdx) throws RemoteException;
    boolean routeHasShaping(int rteIdx) throws RemoteException;
    void setUserRouteName(int idx, String name) throws RemoteException;
    void updateUserRoute(UserRoute rte) throws RemoteException;
    String getRouteName(int idx) throws RemoteException;
    UserRoute getCurrentRoute() throws RemoteException;
    boolean exportUserRoute(int rteIdx, String filename) throws RemoteException;
    Waypoint[] getProximityAlarms() throws RemoteException;
    void enableProximityAlarms(boolean enabled) throws RemoteException;
    boolean areProximityAlarmsEnabled() throws RemoteException;
    void setWaypointProximity(int gdbIdx, float meters) throws RemoteException;
    ProductInventoryItem[] getProductInventory() throws RemoteException;
    DskMapInfoItem[] getDskMapInfo() throws RemoteException;
    void verifyTempGmaFile() throws RemoteException;
    /**
     * The geocache calls address a cache by an int gdbIdx; getSearchResultFromGdbIdx turns that
     * int into a SearchResult, the type the GPI and recents calls take.
     */
    GeocacheDetails getGeocacheDetails(int gdbIdx) throws RemoteException;
    GeocacheLog[] getGeocacheLogs(int gdbIdx) throws RemoteException;
    GeocacheInventory[] getGeocacheInventory(int gdbIdx) throws RemoteException;
    void saveGeocacheUserLog(GeocacheUserLog userLog) throws RemoteException;
    SearchResult findClosestUnattemptedGeocache() throws RemoteException;
    boolean verifyGeocacheChirp() throws RemoteException;
    boolean verifyGeocacheQrCode(int gdbIdx, String qrCode) throws RemoteException;
    boolean verifyGeocacheSecretCode(int gdbIdx, String secretCode) throws RemoteException;
    boolean verifyGeocachePhrase(int gdbIdx, String phrase) throws RemoteException;
    SearchResult getSearchResultFromGdbIdx(int gdbIdx) throws RemoteException;
    boolean exportGeocache(int gdbIdx, String filename) throws RemoteException;
    VehicleIcon getSingleFrame(String vname, int index) throws RemoteException;
    VehicleIcon[] getAllFrames(String vname) throws RemoteException;
    AdventureDetails getAdventureDetails(int idx) throws RemoteException;
    void saveAdventureLog(int idx, int rating, String text) throws RemoteException;
    /**
     * getChartNotes and the tide and current table calls identify a map by a byte array map_id;
     * the two table calls also take a station_id, a source int and a long date.
     */
    String getChartNotes(byte[] map_id) throws RemoteException;
    /**
     * Both alarm setters take a distance, in meters by parameter name, and an enabled flag in the
     * same call.
     */
    void setAnchorDragAlarm(float maxDistanceMeters, boolean enabled) throws RemoteException;
    void setOffCourseAlarm(float maxDeviationMeters, boolean enabled) throws RemoteException;
    MarineTideTable getTideStationData(int station_id, int source, byte[] map_id, long date) throws RemoteException;
    MarineCurrentTable getCurrentStationData(int station_id, int source, byte[] map_id, long date) throws RemoteException;
    boolean doesMarineMapExist() throws RemoteException;
}
