/*
 * Stand-in for the native navigation engine behind GarminOsService: each native method the app calls goes to the
 * in-memory Engine, under its lock. Natives with no caller in the app keep Robolectric's default answer.
 */
package garminos;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.Surface;
import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.GeocacheUserLog;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.Map;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.objs.MarineCurrentTable;
import com.garmin.android.gal.objs.MarineTideTable;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.MdbTypeFilterList;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.PlotPoint;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Street;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.objs.TrackNavPoint;
import com.garmin.android.gal.objs.TripComputerData;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.Waypoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import com.garmin.android.apps.outdoor.service.GarminOsService;

@Implements(GarminOsService.class)
public class ShadowGarminOsService extends ShadowService {

    @Implementation
    protected UserRoute[] nativeGetUserRoutes(int maxCur) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.getUserRoutes(maxCur);
        }
    }

    @Implementation
    protected String nativeGetNextRouteAutoName() {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.getNextRouteAutoName();
        }
    }

    @Implementation
    protected void nativeDeleteUserRoute(int gdbIdx) {
        synchronized (Engine.LOCK) {
            Engine.get().routes.deleteUserRoute(gdbIdx);
        }
    }

    @Implementation
    protected boolean nativeActivateRoute(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.activateRoute(gdbIdx);
        }
    }

    @Implementation
    protected UserRoute nativeAddPointToRoute(UserRoute existingRoute, int newDestGdbIdx, int mostlyIgnored, int bPosUserWaypt) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.addPointToRoute(existingRoute, newDestGdbIdx, mostlyIgnored, bPosUserWaypt);
        }
    }

    @Implementation
    protected UserRoute nativeLoadUserRoute(int rteIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.loadUserRoute(rteIdx);
        }
    }

    @Implementation
    protected boolean nativeRouteHasShaping(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.routeHasShaping(gdbIdx);
        }
    }

    @Implementation
    protected void nativeSetUserRouteName(int gdbIdx, String name) {
        synchronized (Engine.LOCK) {
            Engine.get().routes.setUserRouteName(gdbIdx, name);
        }
    }

    @Implementation
    protected void nativeUpdateUserRoute(UserRoute rte) {
        synchronized (Engine.LOCK) {
            Engine.get().routes.updateUserRoute(rte);
        }
    }

    @Implementation
    protected String nativeGetRouteName(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.getRouteName(gdbIdx);
        }
    }

    @Implementation
    protected UserRoute nativeGetCurrentRoute() {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.getCurrentRoute();
        }
    }

    @Implementation
    protected boolean nativeExportUserRoute(int gdbIdx, String string) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.exportUserRoute(gdbIdx, string);
        }
    }

    @Implementation
    protected void nativeStopPlaying() {
        synchronized (Engine.LOCK) {
            Engine.get().voices.stopPlaying();
        }
    }

    @Implementation
    protected long nativeGetSunset(int lat, int lon, long date) {
        synchronized (Engine.LOCK) {
            return Engine.get().clock.getSunset(lat, lon, date);
        }
    }

    @Implementation
    protected long nativeGetSunrise(int lat, int lon, long date) {
        synchronized (Engine.LOCK) {
            return Engine.get().clock.getSunrise(lat, lon, date);
        }
    }

    @Implementation
    protected int nativeGetTimeZoneOfst(int lat, int lon) {
        synchronized (Engine.LOCK) {
            return Engine.get().clock.getTimeZoneOfst(lat, lon);
        }
    }

    @Implementation
    protected long nativeConvertFromEpoch(long date) {
        synchronized (Engine.LOCK) {
            return Engine.get().clock.convertFromEpoch(date);
        }
    }

    @Implementation
    protected long nativeGetCurrentTime() {
        synchronized (Engine.LOCK) {
            return Engine.get().clock.getCurrentTime();
        }
    }

    @Implementation
    protected MapInfoResultList nativeGetMapInfo() {
        synchronized (Engine.LOCK) {
            return Engine.get().maps.getMapInfo();
        }
    }

    @Implementation
    protected void nativeSetMapEnabled(int trackId, boolean enabled, int type) {
        synchronized (Engine.LOCK) {
            Engine.get().maps.setMapEnabled(trackId, enabled, type);
        }
    }

    @Implementation
    protected int nativeGetMapZoom(Map map) {
        synchronized (Engine.LOCK) {
            return Engine.get().maps.getMapZoom(map);
        }
    }

    @Implementation
    protected float nativeGetMapMetersPerPixel(Map map) {
        synchronized (Engine.LOCK) {
            return Engine.get().maps.getMapMetersPerPixel(map);
        }
    }

    @Implementation
    protected Map nativeMapManagerCreateMap(MapState mapState) {
        synchronized (Engine.LOCK) {
            return Engine.get().maps.mapManagerCreateMap(mapState);
        }
    }

    @Implementation
    protected void nativeMapManagerRefreshMSIPoints() {
        synchronized (Engine.LOCK) {
            Engine.get().maps.mapManagerRefreshMSIPoints();
        }
    }

    @Implementation
    protected MapCommand nativeMapExecuteCommand(Map map, MapCommand command) {
        synchronized (Engine.LOCK) {
            return Engine.get().maps.mapExecuteCommand(map, command);
        }
    }

    @Implementation
    protected void nativeMapSurfaceCreated(Map map, Surface surface) {
        synchronized (Engine.LOCK) {
            Engine.get().maps.mapSurfaceCreated(map, surface);
        }
    }

    @Implementation
    protected void nativeMapSurfaceChanged(Map map, Surface surface, int width, int height) {
        synchronized (Engine.LOCK) {
            Engine.get().maps.mapSurfaceChanged(map, surface, width, height);
        }
    }

    @Implementation
    protected void nativeMapSurfaceDestroyed(Map map) {
        synchronized (Engine.LOCK) {
            Engine.get().maps.mapSurfaceDestroyed(map);
        }
    }

    @Implementation
    protected int nativeGetNavMode() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getNavMode();
        }
    }

    @Implementation
    protected int nativeGetNavState() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getNavState();
        }
    }

    @Implementation
    protected int nativeGetNavUsageMode() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getNavUsageMode();
        }
    }

    @Implementation
    protected NavInfo nativeGetNavInfo() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getNavInfo();
        }
    }

    @Implementation
    protected float nativeGetHeadingToNextCourseVia() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getHeadingToNextCourseVia();
        }
    }

    @Implementation
    protected float nativeGetCourseDeviationDistance() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getCourseDeviationDistance();
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetElevationPointsCurrentTrack() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getElevationPointsCurrentTrack();
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetElevationPointsCurrentNav() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getElevationPointsCurrentNav();
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetElevationPointsSavedTrack(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getElevationPointsSavedTrack(gdbIdx);
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetElevationPointsSavedRoute(int udbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getElevationPointsSavedRoute(udbIdx);
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetPressurePointsAmbient() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getPressurePointsAmbient();
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetPressurePointsBarometricFixed() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getPressurePointsBarometricFixed();
        }
    }

    @Implementation
    protected PlotPoint[] nativeGetPressurePointsBarometricVariable() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getPressurePointsBarometricVariable();
        }
    }

    @Implementation
    protected long nativeLastTrendRecordTime() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.lastTrendRecordTime();
        }
    }

    @Implementation
    protected void nativeNotifySettingChange(String category, String pathAndSetting) {
        synchronized (Engine.LOCK) {
            Engine.get().settings.notifySettingChange(category, pathAndSetting);
        }
    }

    @Implementation
    protected void nativeReportRouteSettingsChanged(String setting) {
        synchronized (Engine.LOCK) {
            Engine.get().settings.reportRouteSettingsChanged(setting);
        }
    }

    @Implementation
    protected void nativeSetGpsSimulatorEnabled(boolean enabled) {
        synchronized (Engine.LOCK) {
            Engine.get().position.setGpsSimulatorEnabled(enabled);
        }
    }

    @Implementation
    protected void nativeSetWaasEnabled(boolean enabled) {
        synchronized (Engine.LOCK) {
            Engine.get().position.setWaasEnabled(enabled);
        }
    }

    @Implementation
    protected void nativeSetLocale(String localeStr, String preferredCountryString) {
        synchronized (Engine.LOCK) {
            Engine.get().settings.setLocale(localeStr, preferredCountryString);
        }
    }

    @Implementation
    protected boolean nativeSetLanguage(String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().settings.setLanguage(filename);
        }
    }

    @Implementation
    protected boolean nativeSetDefaultLanguage() {
        synchronized (Engine.LOCK) {
            return Engine.get().settings.setDefaultLanguage();
        }
    }

    @Implementation
    protected String[] nativePositionToStringArray(SemiCirclePosition semiCirclePosition, int positionType) {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.positionToStringArray(semiCirclePosition, positionType);
        }
    }

    @Implementation
    protected String[] nativeGetMapSpheroidStrings() {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.getMapSpheroidStrings();
        }
    }

    @Implementation
    protected String[] nativeGetMapDatumStrings() {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.getMapDatumStrings();
        }
    }

    @Implementation
    protected SemiCirclePosition nativeStringToPosition(String string, int positionType) {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.stringToPosition(string, positionType);
        }
    }

    @Implementation
    protected String nativePositionToString(SemiCirclePosition semiCirclePosition, int positionType) {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.positionToString(semiCirclePosition, positionType);
        }
    }

    @Implementation
    protected String nativeValidateCharacter(int command, String mask, int chArray) {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.validateCharacter(command, mask, chArray);
        }
    }

    @Implementation
    protected boolean nativeIsMapSpheroidConfigurable(int positionType) {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.isMapSpheroidConfigurable(positionType);
        }
    }

    @Implementation
    protected boolean nativeIsMapDatumConfigurable(int positionType) {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.isMapDatumConfigurable(positionType);
        }
    }

    @Implementation
    protected void nativeSetPositionFormatIndex(int typeIndex) {
        synchronized (Engine.LOCK) {
            Engine.get().coordinates.setPositionFormatIndex(typeIndex);
        }
    }

    @Implementation
    protected void nativeSetMapDatumIndex(int typeindex, int datumIndex) {
        synchronized (Engine.LOCK) {
            Engine.get().coordinates.setMapDatumIndex(typeindex, datumIndex);
        }
    }

    @Implementation
    protected void nativeSetMapSpheroidIndex(int typeindex, int spheroidIndex) {
        synchronized (Engine.LOCK) {
            Engine.get().coordinates.setMapSpheroidIndex(typeindex, spheroidIndex);
        }
    }

    @Implementation
    protected int nativeGetMapDatumIndex() {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.getMapDatumIndex();
        }
    }

    @Implementation
    protected int nativeGetMapSpheroidIndex() {
        synchronized (Engine.LOCK) {
            return Engine.get().coordinates.getMapSpheroidIndex();
        }
    }

    @Implementation
    protected Location nativeGetCurrentPosition() {
        synchronized (Engine.LOCK) {
            return Engine.get().position.getCurrentPosition();
        }
    }

    @Implementation
    protected int nativeGetGpsFix() {
        synchronized (Engine.LOCK) {
            return Engine.get().position.getGpsFix();
        }
    }

    @Implementation
    protected boolean nativePositionInChina() {
        synchronized (Engine.LOCK) {
            return Engine.get().position.positionInChina();
        }
    }

    @Implementation
    protected String nativeGetCurrentVoiceName() {
        synchronized (Engine.LOCK) {
            return Engine.get().voices.getCurrentVoiceName();
        }
    }

    @Implementation
    protected AsyncResultIterator nativeGetVoices() {
        synchronized (Engine.LOCK) {
            return Engine.get().voices.getVoices();
        }
    }

    @Implementation
    protected void nativePlayNextTurnInstruction() {
        synchronized (Engine.LOCK) {
            Engine.get().voices.playNextTurnInstruction();
        }
    }

    @Implementation
    protected void nativePlayPhrase(String phrase, boolean generatePpt) {
        synchronized (Engine.LOCK) {
            Engine.get().voices.playPhrase(phrase, generatePpt);
        }
    }

    @Implementation
    protected void nativePlayVoicePreview(int locId) {
        synchronized (Engine.LOCK) {
            Engine.get().voices.playVoicePreview(locId);
        }
    }

    @Implementation
    protected boolean nativeReloadVoiceList() {
        synchronized (Engine.LOCK) {
            return Engine.get().voices.reloadVoiceList();
        }
    }

    @Implementation
    protected void nativeSetCurrentVoice(int locId) {
        synchronized (Engine.LOCK) {
            Engine.get().voices.setCurrentVoice(locId);
        }
    }

    @Implementation
    protected float nativeGetElevationDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getElevationDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetBearingDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getBearingDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetVerticalSpeedDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getVerticalSpeedDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetGlideRatioDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getGlideRatioDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetGlideRatioToDestDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getGlideRatioToDestDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetGradeDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getGradeDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetHeadingDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getHeadingDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetAmbientPressureDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getAmbientPressureDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetNormalizedPressureDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getNormalizedPressureDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetCompassHeadingDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getCompassHeadingDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetTurnDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getTurnDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetOdometerDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getOdometerDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetVerticalDistToDestDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getVerticalDistToDestDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetVerticalDistToNextDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getVerticalDistToNextDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetVerticalSpeedToDestDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getVerticalSpeedToDestDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetVelocityMadeGoodDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getVelocityMadeGoodDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetElevationAboveGroundDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getElevationAboveGroundDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetTrackDistanceDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getTrackDistanceDataFieldValue();
        }
    }

    @Implementation
    protected float nativeGetGpsHeadingDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getGpsHeadingDataFieldValue();
        }
    }

    @Implementation
    protected String nativeGetWaypointAtDestDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getWaypointAtDestDataFieldValue();
        }
    }

    @Implementation
    protected String nativeGetWaypointAtNextDataFieldValue() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getWaypointAtNextDataFieldValue();
        }
    }

    @Implementation
    protected CSC nativeGetDefaultRegion(SemiCirclePosition semiCirclePosition) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.getDefaultRegion(semiCirclePosition);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeGetDefaultRegions(SemiCirclePosition semiCirclePosition) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.getDefaultRegions(semiCirclePosition);
        }
    }

    @Implementation
    protected MdbTypeFilter nativeGetSupportedFilters() {
        synchronized (Engine.LOCK) {
            return Engine.get().search.getSupportedFilters();
        }
    }

    @Implementation
    protected MdbTypeFilter nativeGetSupportedFilters(SemiCirclePosition semiCirclePosition, int mapState) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.getSupportedFilters(semiCirclePosition, mapState);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeCountrySearch(String string) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.countrySearch(string);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeStateSearch(String string, CSC csc) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.stateSearch(string, csc);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindCity(String cityPartialName, CSC csc, int maxResults) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findCity(cityPartialName, csc, maxResults);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindFuzzyCity(String cityPartialName, CSC csc, int maxResults) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findFuzzyCity(cityPartialName, csc, maxResults);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindAddress(int resultFlags, String houseNumber, Street street, CSC csc) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findAddress(resultFlags, houseNumber, street, csc);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindFuzzyAddress(int resultFlags, String houseNumber, String street, CityStateCountryStrings[] csc) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findFuzzyAddress(resultFlags, houseNumber, street, csc);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindIntersection(Street street1, Street street2, CSC csc) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findIntersection(street1, street2, csc);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindCityPoints(int resultFlags, String cityPartialName, CSC csc, SemiCirclePosition pt, int proximity) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findCityPoints(resultFlags, cityPartialName, csc, pt, proximity);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeNearestPointsSearchSimple(int resultFlags, MdbTypeFilterList mdbTypes, String searchTerm, SemiCirclePosition pt, int trailPoiFlags) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.nearestPointsSearchSimple(resultFlags, mdbTypes, searchTerm, pt, trailPoiFlags);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindFuzzyStreets(String partialName, CSC csc) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findFuzzyStreets(partialName, csc);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindStreets(String partialName, CSC csc) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findStreets(partialName, csc);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindNearestCityPoints(int resultFlags, String cityPartialName, SemiCirclePosition pt, int proximity, Route startRoutePoint, int stopMeters) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findNearestCityPoints(resultFlags, cityPartialName, pt, proximity, startRoutePoint, stopMeters);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindNamedTrailSearch(int resultFlags, String name, SemiCirclePosition posn) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.findNamedTrailSearch(resultFlags, name, posn);
        }
    }

    @Implementation
    protected SearchResult nativeFindNearestAddress(SemiCirclePosition pos) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findNearestAddress(pos);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindAdventures(String name, SemiCirclePosition posn) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.findAdventures(name, posn);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindCityStateCountry(String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findCityStateCountry(name);
        }
    }

    @Implementation
    protected SearchResult nativeCreateWaypointSearchResult(int ssiGdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.createWaypointSearchResult(ssiGdbIdx);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindWaypoints(String name, SemiCirclePosition posn, int resultFlags) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.findWaypoints(name, posn, resultFlags);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindTracks(SemiCirclePosition posn, int resultFlags) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.findTracks(posn, resultFlags);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindGeocaches(String query, SemiCirclePosition posn, GeocacheFilter filter, int resultFlags) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.findGeocaches(query, posn, filter, resultFlags);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindRegions(String cityOrCountyName) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findRegions(cityOrCountyName);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindRecents(String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.findRecents(name);
        }
    }

    @Implementation
    protected void nativeAddRecent(SearchResult obj) {
        synchronized (Engine.LOCK) {
            Engine.get().search.addRecent(obj);
        }
    }

    @Implementation
    protected void nativeClearRecents() {
        synchronized (Engine.LOCK) {
            Engine.get().search.clearRecents();
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindGpiDatabases(String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.findGpiDatabases(name);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindGpiCategories(SearchResult db, String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.findGpiCategories(db, name);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindGpiRoutes(SearchResult category, SemiCirclePosition posn, String prefix) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.findGpiRoutes(category, posn, prefix);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeFindGpiPoints(SearchResult category, SemiCirclePosition posn, String prefix, String subcatPrefix, int flags, Route route) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.findGpiPoints(category, posn, prefix, subcatPrefix, flags, route);
        }
    }

    @Implementation
    protected SearchResult nativeGetFirstGpiRoutePoint(SearchResult route) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.getFirstGpiRoutePoint(route);
        }
    }

    @Implementation
    protected boolean nativeHasGpiRoutes(SearchResult category) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.hasGpiRoutes(category);
        }
    }

    @Implementation
    protected void nativeSetGpiRouteReview(SearchResult point) {
        synchronized (Engine.LOCK) {
            Engine.get().trails.setGpiRouteReview(point);
        }
    }

    @Implementation
    protected Bitmap nativeGetGpiImage(SearchResult point, int index) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.getGpiImage(point, index);
        }
    }

    @Implementation
    protected SearchResult nativeGetSearchResultFromGdbIdx(int uniqueIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.getSearchResultFromGdbIdx(uniqueIdx);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeGetSearchBarSuggestions(String namePrefix, SemiCirclePosition currentPos, Route currentRoute) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.getSearchBarSuggestions(namePrefix, currentPos, currentRoute);
        }
    }

    @Implementation
    protected AsyncResultIterator nativeSearchBarSearch(String namePrefix, SemiCirclePosition currentPos, Route currentroute) {
        synchronized (Engine.LOCK) {
            return Engine.get().search.searchBarSearch(namePrefix, currentPos, currentroute);
        }
    }

    @Implementation
    protected void nativeNewRoute(MapPoint mapPoint) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.newRoute(mapPoint);
        }
    }

    @Implementation
    protected boolean nativeCalculateShapedRoute(int rteidx) {
        synchronized (Engine.LOCK) {
            return Engine.get().routes.calculateShapedRoute(rteidx);
        }
    }

    @Implementation
    protected void nativeNewRoute(MapPoint[] mapPoints, int routeId) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.newRoute(mapPoints, routeId);
        }
    }

    @Implementation
    protected void nativeCalcRoute(MapPoint[] vias, int routeId) {
        synchronized (Engine.LOCK) {
            Engine.get().routes.calcRoute(vias, routeId);
        }
    }

    @Implementation
    protected void nativeNewGotoRoute(MapPoint mapPoint) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.newGotoRoute(mapPoint);
        }
    }

    @Implementation
    protected void nativeNewGotoRoute(MapPoint mapPoint, float parallelCourse) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.newGotoRoute(mapPoint, parallelCourse);
        }
    }

    @Implementation
    protected void nativeNewGotoRoute(MapPoint mapPoint, MapPoint viaPoint) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.newGotoRoute(mapPoint, viaPoint);
        }
    }

    @Implementation
    protected void nativeNewGotoRoute(float bearingHeading) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.newGotoRoute(bearingHeading);
        }
    }

    @Implementation
    protected MapPoint nativeGetDestinationPoint() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getDestinationPoint();
        }
    }

    @Implementation
    protected Route nativeGetActiveRoute() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getActiveRoute();
        }
    }

    @Implementation
    protected MapPoint[] nativeGetActiveRouteVias() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getActiveRouteVias();
        }
    }

    @Implementation
    protected int nativeLastImportedFlogIdx() {
        synchronized (Engine.LOCK) {
            return Engine.get().userData.lastImportedFlogIdx();
        }
    }

    @Implementation
    protected int nativeImportedWaypointSize() {
        synchronized (Engine.LOCK) {
            return Engine.get().userData.importedWaypointSize();
        }
    }

    @Implementation
    protected int nativeImportedGeocacheSize() {
        synchronized (Engine.LOCK) {
            return Engine.get().userData.importedGeocacheSize();
        }
    }

    @Implementation
    protected int nativeImportedTrackSize() {
        synchronized (Engine.LOCK) {
            return Engine.get().userData.importedTrackSize();
        }
    }

    @Implementation
    protected int nativeImportedRouteSize() {
        synchronized (Engine.LOCK) {
            return Engine.get().userData.importedRouteSize();
        }
    }

    @Implementation
    protected GuidancePoint[] nativeGetActiveRouteGuidancePoints() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getActiveRouteGuidancePoints();
        }
    }

    @Implementation
    protected int nativeGetActiveGuidancePoint() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getActiveGuidancePoint();
        }
    }

    @Implementation
    protected int nativeForceRecalculation(MapPoint forceStart) {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.forceRecalculation(forceStart);
        }
    }

    @Implementation
    protected int nativeAddViaToActiveRoute(MapPoint dest, MapPoint setAsNewDest) {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.addViaToActiveRoute(dest, setAsNewDest);
        }
    }

    @Implementation
    protected boolean nativeAllPointInSameMMR(MapPoint[] points) {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.allPointInSameMMR(points);
        }
    }

    @Implementation
    protected int nativeCalculateDetourRoute() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.calculateDetourRoute();
        }
    }

    @Implementation
    protected void nativeCancelRouteCalc() {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.cancelRouteCalc();
        }
    }

    @Implementation
    protected void nativeCancelBackgroundRouteCalc() {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.cancelBackgroundRouteCalc();
        }
    }

    @Implementation
    protected void nativeStopNavigating(boolean saveState) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.stopNavigating(saveState);
        }
    }

    @Implementation
    protected void nativeResumeNavigating() {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.resumeNavigating();
        }
    }

    @Implementation
    protected boolean nativeCanResumeNavigating() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.canResumeNavigating();
        }
    }

    @Implementation
    protected boolean nativeGetTrackNavState() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getTrackNavState();
        }
    }

    @Implementation
    protected String nativeGetCalculatingText() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getCalculatingText();
        }
    }

    @Implementation
    protected void nativeSetSimulatedLocation(Location simLocation) {
        synchronized (Engine.LOCK) {
            Engine.get().position.setSimulatedLocation(simLocation);
        }
    }

    @Implementation
    protected void nativeSetSimulatedSpeed(float speed) {
        synchronized (Engine.LOCK) {
            Engine.get().position.setSimulatedSpeed(speed);
        }
    }

    @Implementation
    protected void nativeSetActiveRoute(Route route) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.setActiveRoute(route);
        }
    }

    @Implementation
    protected void nativeSetCourse(float bearing) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.setCourse(bearing);
        }
    }

    @Implementation
    protected float nativeGetCourseToSteer() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getCourseToSteer();
        }
    }

    @Implementation
    protected int nativeGetDbmIndex(String dbName, SemiCirclePosition pos) {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getDbmIndex(dbName, pos);
        }
    }

    @Implementation
    protected int nativeNavigateTrack(int trackGssIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.navigateTrack(trackGssIdx);
        }
    }

    @Implementation
    protected TrackNavPoint[] nativeGetTrackNavigationPoints() {
        synchronized (Engine.LOCK) {
            return Engine.get().navigation.getTrackNavigationPoints();
        }
    }

    @Implementation
    protected void nativeSetRouteWaypoint(int wpt) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.setRouteWaypoint(wpt);
        }
    }

    @Implementation
    protected void nativeNavigateGpiRoute(boolean newRoute) {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.navigateGpiRoute(newRoute);
        }
    }

    @Implementation
    protected void nativeOffRouteRecalc() {
        synchronized (Engine.LOCK) {
            Engine.get().navigation.offRouteRecalc();
        }
    }

    @Implementation
    protected void nativeSensorManagerEnableSensor(int type) {
        synchronized (Engine.LOCK) {
            Engine.get().sensors.sensorManagerEnableSensor(type);
        }
    }

    @Implementation
    protected void nativeSensorManagerDisableSensor(int type) {
        synchronized (Engine.LOCK) {
            Engine.get().sensors.sensorManagerDisableSensor(type);
        }
    }

    @Implementation
    protected void nativeEnableCompassHeading() {
        synchronized (Engine.LOCK) {
            Engine.get().sensors.enableCompassHeading();
        }
    }

    @Implementation
    protected void nativeDisableCompassHeading() {
        synchronized (Engine.LOCK) {
            Engine.get().sensors.disableCompassHeading();
        }
    }

    @Implementation
    protected TripComputerData nativeGetTripComputerData() {
        synchronized (Engine.LOCK) {
            return Engine.get().tripComputer.getTripComputerData();
        }
    }

    @Implementation
    protected void nativeResetMaxSpeed() {
        synchronized (Engine.LOCK) {
            Engine.get().tripComputer.resetMaxSpeed();
        }
    }

    @Implementation
    protected void nativeResetTripComputerData() {
        synchronized (Engine.LOCK) {
            Engine.get().tripComputer.resetTripComputerData();
        }
    }

    @Implementation
    protected int nativeSaveWaypointPhotoReference(String filename, String url, long createTime, long modifiedTime) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.saveWaypointPhotoReference(filename, url, createTime, modifiedTime);
        }
    }

    @Implementation
    protected void nativeDeleteWaypointPhotoReference(String filename) {
        synchronized (Engine.LOCK) {
            Engine.get().waypoints.deleteWaypointPhotoReference(filename);
        }
    }

    @Implementation
    protected String nativeGetWaypointPhotoReference(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.getWaypointPhotoReference(gdbIdx);
        }
    }

    @Implementation
    protected Track nativeLoadArchivedTrack(String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.loadArchivedTrack(filename);
        }
    }

    @Implementation
    protected Track nativeLoadCurrentTrack() {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.loadCurrentTrack();
        }
    }

    @Implementation
    protected Track nativeLoadTrack(int udbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.loadTrack(udbIdx);
        }
    }

    @Implementation
    protected void nativeReleaseTrack(int udbIdx) {
        synchronized (Engine.LOCK) {
            Engine.get().tracks.releaseTrack(udbIdx);
        }
    }

    @Implementation
    protected boolean nativeArchiveTrack(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.archiveTrack(gdbIdx);
        }
    }

    @Implementation
    protected boolean nativeDeleteArchivedTrack(String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.deleteArchivedTrack(filename);
        }
    }

    @Implementation
    protected boolean nativeDeleteTrack(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.deleteTrack(gdbIdx);
        }
    }

    @Implementation
    protected boolean nativeSetTrackColor(int gdbIdx, int udbIdx, int color) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.setTrackColor(gdbIdx, udbIdx, color);
        }
    }

    @Implementation
    protected boolean nativeSetTrackName(int gdbIdx, String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.setTrackName(gdbIdx, name);
        }
    }

    @Implementation
    protected int nativeSetTrackShowOnMap(int gdbIdx, int udbIdx, boolean showOnMap) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.setTrackShowOnMap(gdbIdx, udbIdx, showOnMap);
        }
    }

    @Implementation
    protected boolean nativeSetArchivedTrackName(String filename, String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.setArchivedTrackName(filename, name);
        }
    }

    @Implementation
    protected boolean nativeUnarchiveTrack(String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.unarchiveTrack(filename);
        }
    }

    @Implementation
    protected boolean nativeSaveCurrentTrack(String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.saveCurrentTrack(name);
        }
    }

    @Implementation
    protected boolean nativeSaveCurrentTrackByTime(String name, long from) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.saveCurrentTrackByTime(name, from);
        }
    }

    @Implementation
    protected void nativeClearCurrentTrack() {
        synchronized (Engine.LOCK) {
            Engine.get().tracks.clearCurrentTrack();
        }
    }

    @Implementation
    protected boolean nativeCopyReversedTrack(int udbIdx, String name) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.copyReversedTrack(udbIdx, name);
        }
    }

    @Implementation
    protected void nativePauseTrackRecording() {
        synchronized (Engine.LOCK) {
            Engine.get().tracks.pauseTrackRecording();
        }
    }

    @Implementation
    protected void nativeResumeTrackRecording() {
        synchronized (Engine.LOCK) {
            Engine.get().tracks.resumeTrackRecording();
        }
    }

    @Implementation
    protected String nativeGetTrackName(int gssTrkIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.getTrackName(gssTrkIdx);
        }
    }

    @Implementation
    protected double nativeAreaCalculate(long timeout) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.areaCalculate(timeout);
        }
    }

    @Implementation
    protected boolean nativeExportTrack(int trackId, String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().tracks.exportTrack(trackId, filename);
        }
    }

    @Implementation
    protected Waypoint[] nativeGetProximityAlarms() {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.getProximityAlarms();
        }
    }

    @Implementation
    protected void nativeEnableProximityAlarms(boolean enable) {
        synchronized (Engine.LOCK) {
            Engine.get().waypoints.enableProximityAlarms(enable);
        }
    }

    @Implementation
    protected boolean nativeAreProximityAlarmsEnabled() {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.areProximityAlarmsEnabled();
        }
    }

    @Implementation
    protected void nativeSetWaypointProximity(int gdbId, float range) {
        synchronized (Engine.LOCK) {
            Engine.get().waypoints.setWaypointProximity(gdbId, range);
        }
    }

    @Implementation
    protected int nativeNewWaypoint(Waypoint newWaypoint) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.newWaypoint(newWaypoint);
        }
    }

    @Implementation
    protected int nativeNewMOBWaypoint(Waypoint mobWaypoint) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.newMOBWaypoint(mobWaypoint);
        }
    }

    @Implementation
    protected boolean nativeUpdateWaypoint(Waypoint w) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.updateWaypoint(w);
        }
    }

    @Implementation
    protected boolean nativeDeleteWaypoint(int wptIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.deleteWaypoint(wptIdx);
        }
    }

    @Implementation
    protected boolean nativeExportWaypoint(int idx, String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.exportWaypoint(idx, filename);
        }
    }

    @Implementation
    protected Waypoint nativeLoadWaypointDetails(int wptIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().waypoints.loadWaypointDetails(wptIdx);
        }
    }

    @Implementation
    protected void nativeSetAntPlusSensorValue(int type, float value) {
        synchronized (Engine.LOCK) {
            Engine.get().sensors.setAntPlusSensorValue(type, value);
        }
    }

    @Implementation
    protected void nativeUserDataSync() {
        synchronized (Engine.LOCK) {
            Engine.get().userData.userDataSync();
            // Every user data sync ends with this event, as the start's does (Engine.init).
            Engine.get().fire(Event.Type.TYPE_DATA_SYNC_DONE, 0, null, null);
        }
    }

    @Implementation
    protected void nativeUserDataWriteCurrentTrackAndRoute() {
        synchronized (Engine.LOCK) {
            Engine.get().userData.userDataWriteCurrentTrackAndRoute();
        }
    }

    @Implementation
    protected void nativeSetAnchorDragAlarm(float maxDistance, boolean enabled) {
        synchronized (Engine.LOCK) {
            Engine.get().settings.setAnchorDragAlarm(maxDistance, enabled);
        }
    }

    @Implementation
    protected void nativeSetOffCourseAlarm(float maxDeviation, boolean enabled) {
        synchronized (Engine.LOCK) {
            Engine.get().settings.setOffCourseAlarm(maxDeviation, enabled);
        }
    }

    @Implementation
    protected float nativeGetCurrentGpsAltitude() {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getCurrentGpsAltitude();
        }
    }

    @Implementation
    protected float nativeGetElevationForPosition(SemiCirclePosition pos) {
        synchronized (Engine.LOCK) {
            return Engine.get().altimeter.getElevationForPosition(pos);
        }
    }

    @Implementation
    protected void nativeCalibrateFromAltitude(float currentAltitude) {
        synchronized (Engine.LOCK) {
            Engine.get().altimeter.calibrateFromAltitude(currentAltitude);
        }
    }

    @Implementation
    protected void nativeCalibrateFromPressure(float currentPressure) {
        synchronized (Engine.LOCK) {
            Engine.get().altimeter.calibrateFromPressure(currentPressure);
        }
    }

    @Implementation
    protected GeocacheDetails nativeGetGeocacheDetails(int geocacheGdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.getGeocacheDetails(geocacheGdbIdx);
        }
    }

    @Implementation
    protected GeocacheLog[] nativeGetGeocacheLogs(int geocacheGdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.getGeocacheLogs(geocacheGdbIdx);
        }
    }

    @Implementation
    protected GeocacheInventory[] nativeGetGeocacheInventory(int geocacheGdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.getGeocacheInventory(geocacheGdbIdx);
        }
    }

    @Implementation
    protected void nativeSaveGeocacheUserLog(GeocacheUserLog geocacheUserLog) {
        synchronized (Engine.LOCK) {
            Engine.get().geocaches.saveGeocacheUserLog(geocacheUserLog);
        }
    }

    @Implementation
    protected boolean nativeExportGeocache(int gdbIdx, String filename) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.exportGeocache(gdbIdx, filename);
        }
    }

    @Implementation
    protected boolean nativeVerifyGeocacheQrCode(int gdbIdx, String qrCode) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.verifyGeocacheQrCode(gdbIdx, qrCode);
        }
    }

    @Implementation
    protected boolean nativeVerifyGeocacheSecretCode(int gdbIdx, String qrCode) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.verifyGeocacheSecretCode(gdbIdx, qrCode);
        }
    }

    @Implementation
    protected boolean nativeVerifyGeocachePhrase(int gdbIdx, String qrCode) {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.verifyGeocachePhrase(gdbIdx, qrCode);
        }
    }

    @Implementation
    protected SearchResult nativeFindClosestUnattemptedGeocache() {
        synchronized (Engine.LOCK) {
            return Engine.get().geocaches.findClosestUnattemptedGeocache();
        }
    }

    @Implementation
    protected AdventureDetails nativeGetAdventureDetails(int gdbIdx) {
        synchronized (Engine.LOCK) {
            return Engine.get().trails.getAdventureDetails(gdbIdx);
        }
    }

    @Implementation
    protected void nativeSaveAdventureLog(int gdbIdx, int rating, String message) {
        synchronized (Engine.LOCK) {
            Engine.get().trails.saveAdventureLog(gdbIdx, rating, message);
        }
    }

    @Implementation
    protected String nativeGetChartNotes(byte[] mapId) {
        synchronized (Engine.LOCK) {
            return Engine.get().marine.getChartNotes(mapId);
        }
    }

    @Implementation
    protected MarineTideTable nativeGetTideData(int station_id, int source, byte[] mapId, long date) {
        synchronized (Engine.LOCK) {
            return Engine.get().marine.getTideData(station_id, source, mapId, date);
        }
    }

    @Implementation
    protected MarineCurrentTable nativeGetCurrentData(int station_id, int source, byte[] mapId, long date) {
        synchronized (Engine.LOCK) {
            return Engine.get().marine.getCurrentData(station_id, source, mapId, date);
        }
    }

    @Implementation
    protected boolean nativeDoesMarineMapExist() {
        synchronized (Engine.LOCK) {
            return Engine.get().marine.doesMarineMapExist();
        }
    }
}
