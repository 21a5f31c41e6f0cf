/*
 * Runs as a sticky Android service that gives bound clients the native mapping, search, routing,
 * track, waypoint, sensor and time engine through an AIDL binder. Most binder methods pass their
 * arguments straight to a private native method, and search calls wrap the native async iterator
 * in a ServiceResultIterator that clients then page with next, cancel and nativeFinalize. onCreate
 * registers receivers and observers for dock and power, USB, storage mounts, locale, location
 * settings and time zone changes, and onDestroy unregisters each of them. A demo mode, entered
 * when GPS is off and mock locations are allowed, installs test location providers and feeds them
 * the native position once a second from a background handler thread. Native events reach a
 * main-thread handler that sets the maps-loaded flag and shows proximity alarms and sync failure
 * toasts.
 */
package com.garmin.android.apps.outdoor.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Surface;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.FormattedCoordinates;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.proximity.ProximityAlarmManager;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings.UnitStyle;
import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.jni.GarminOsSensorManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.BrandIdList;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.DistanceBearingDisplayInfo;
import com.garmin.android.gal.objs.DskMapInfoItem;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GalObjectContainer;
import com.garmin.android.gal.objs.GalObjectInterface;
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
import com.garmin.android.gal.objs.ProductInventoryItem;
import com.garmin.android.gal.objs.RadiusList;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.ServiceResultIterator;
import com.garmin.android.gal.objs.Street;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.objs.TrackNavPoint;
import com.garmin.android.gal.objs.TripComputerData;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.VehicleIcon;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.IGarminOsService;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements Handler.Callback so this same instance serves as the callback for the background
 * simulator handler, and handleMessage drives the demo-mode location loop on that thread.
 */
public class GarminOsService extends Service implements Handler.Callback {

    private static final String TAG = GarminOsService.class.getSimpleName();

    /**
     * Notification id passed to startForeground when demo mode starts; stopForeground(true) in the
     * exit branch of enableMockProvider removes that notification again.
     */
    private static final int DEMOMODE_NOTIFICATION = 1001;
    public static final float INV_FLOAT = 9.9E24F;

    /**
     * Message code shared by the demo loop: enableMockProvider posts the first one, handleMessage
     * posts each next one, and both the demo exit branch and onDestroy clear pending ones by this
     * code.
     */
    private static int MESSAGE_UPDATE_LOCATION = 1;
    /**
     * Delay in milliseconds between demo-mode location updates, so the GPS test provider gets one
     * fresh location roughly every second while demo mode lasts.
     */
    private static int UPDATE_LOCATION_DELAY = 1000;

    /**
     * Broadcast action for USB state changes, registered for UsbReceiver in onCreate; its boolean
     * extras "connected" and "mtp" decide what the receiver does.
     */
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    /**
     * Status the native show-on-map setter must return for updateTrackShowOnMap to report true;
     * the other native track setters return a boolean directly and need no such comparison.
     */
    private static final int UDB_STATUS_SUCCESS = 11;

    /**
     * Created in onCreate from mHandler and the list of event types; the same instance must be
     * passed to unregisterHandler in onDestroy so the registration is removed.
     */
    private EventHandler mEventHandler;

    /**
     * Location service used for the demo-mode test providers; it is assigned in onCreate before
     * enableMockProvider runs, since that method dereferences it.
     */
    private LocationManager mLocMgr;

    private SettingsChangedReceiver mSettingsReceiver;

    /**
     * Second reference to the location service, used only for the passive updates that refresh the
     * time zone; onDestroy removes the listener through this same reference.
     */
    private LocationManager mTimeZoneLocation;
    private TimeZoneListener mTimeZoneListener;
    private TimeZoneChangedObserver mTimeZoneReceiver;
    /**
     * Last AUTO_TIME_ZONE setting value seen by the observer; starting at 1 means a first change
     * that reads 1 keeps it at 1 and still triggers a time zone refresh.
     */
    private int mTimeZone = 1;

    /**
     * Built in onCreate on its own HandlerThread with this service as callback;
     * enableMockProvider, handleMessage and onDestroy all post to or clear it, so it must exist
     * before the first enableMockProvider call.
     */
    private static Handler sHandler;

    /**
     * Created at field initialisation without an explicit Looper, so it binds to the thread that
     * constructs the service, the main thread; it receives native events and also delivers the
     * time zone observer's callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            // msg.what carries the native event code, mapped back to an Event.Type; the Event
            // parcel stored under the "event" key is only used by the proximity enter and exit
            // cases.
            Event.Type type = GalEventManager.getEvent(msg.what);
            Event event = msg.getData().getParcelable("event");

            switch (type) {
                // Once set, areMapsLoaded reports true to clients; nothing in this class resets it
                // to false.
                case TYPE_GAL_INIT_DONE:
                    mMapsLoaded = true;
                    break;
                case TYPE_PROXIMITY_ENTER_ALARM:
                case TYPE_PROXIMITY_EXIT_ALARM:
                    ProximityAlarmManager.displayAlarmDialog(GarminOsService.this, event);
                    break;
                // Custom proximity alarms use the dialog overload that takes no event, so the
                // parcel from the message is not passed here.
                case TYPE_PROXIMITY_CUSTOM_ALARM:
                    ProximityAlarmManager.displayAlarmDialog(GarminOsService.this);
                    break;
                // Only the event types listed in onCreate's eventList reach this handler; any
                // other type falls through to the empty default case.
                case TYPE_SYC_UNLOCK_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.unlock_failed, Toast.LENGTH_LONG).show();
                    break;
                case TYPE_SYC_AUTH_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.auth_failed, Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    };

    /**
     * Written only by the event handler on TYPE_GAL_INIT_DONE and read by the binder's
     * areMapsLoaded; false until the native init-done event arrives.
     */
    private boolean mMapsLoaded = false;

    /**
     * Marked volatile because enableMockProvider and onDestroy write it on the main thread while
     * handleMessage reads it on the simulator thread and isInDemoMode reads it on binder threads.
     */
    private volatile boolean mDemoModeActive = false;

    /**
     * The receivers are created with the service so the same instances registered in onCreate can
     * later be unregistered in onDestroy.
     */
    private LocaleChangedReceiver mLocaleReceiver = new LocaleChangedReceiver();

    private UsbReceiver mUsbReceiver = new UsbReceiver();

    private MountReceiver mMountReceiver = new MountReceiver();

    private DockReceiver mDockReceiver = new DockReceiver();

    /**
     * Binder handed to every client by onBind; calls from other processes arrive on binder
     * threads, so these methods do not run on the main thread.
     */
    private final IGarminOsService.Stub mBinder = new IGarminOsService.Stub() {

        @Override
        public boolean areMapsLoaded() {
            return mMapsLoaded;
        }

        @Override
        public boolean isInDemoMode() {
            return mDemoModeActive;
        }

        @Override
        public List<DistanceBearingDisplayInfo> getDistanceBearingDisplayInfoListForDistances(
                final Location baseLocation, final List<SemiCirclePosition> positions) {

            // Sized to the input list; the result holds one entry per position, in the same order
            // as the positions.
            List<DistanceBearingDisplayInfo> infoList = new ArrayList<DistanceBearingDisplayInfo>(
                    positions.size());

            for (SemiCirclePosition position : positions) {
                DistanceBearingDisplayInfo info = new DistanceBearingDisplayInfo();

                // Converting to an Android Location lets the platform distanceTo and bearingTo do
                // the geodesic math.
                Location positionLocation = position.toLocation();

                // distanceTo yields metres and bearingTo yields degrees in the range -180 to 180,
                // which is why the bearing is normalised right after.
                info.mDistance = baseLocation.distanceTo(positionLocation);
                info.mBearing = baseLocation.bearingTo(positionLocation);

                // Maps negative bearings into 0 to 360: a bearing of -90 becomes 270, while 45
                // stays 45.
                if (info.mBearing < 0.0f) {
                    info.mBearing = 360.0f + info.mBearing;
                }

                // The cast to long drops the fractional metres before formatting, so 1234.9 m is
                // formatted as 1234 m with automatic unit choice.
                info.mDistanceString = UnitSettings.toDistanceStringWithUnitStyle(
                        getAppContext(), (long) info.mDistance, UnitStyle.AutoUnits);

                info.mBearingString = HeadingSettings.toHeadingString(getAppContext(),
                        info.mBearing);
                infoList.add(info);
            }

            return infoList;
        }

        @Override
        public String formatCoordinates(SemiCirclePosition position) {
            FormattedCoordinates formatCoord = CoordinateSettings.formatCoordinates(
                    getAppContext(), position.toLocation());

            // Builds one line as top hemisphere, top characters, a space, then bottom hemisphere
            // and bottom characters, taken from the current coordinate settings.
            return formatCoord.topHemisphere + formatCoord.topCharacters + " "
                    + formatCoord.bottomHemisphere + formatCoord.bottomCharacters;
        }

        @Override
        public MapInfoResultList getMapInfo() throws RemoteException {
            return nativeGetMapInfo();
        }

        @Override
        public void setMapEnabled(int track, boolean enabled, int mapType) throws RemoteException {
            nativeSetMapEnabled(track, enabled, mapType);
        }

        @Override
        public void cancel(ResultIterator iterator) throws RemoteException {
            // cancel, next and nativeFinalize act on an iterator returned earlier by one of the
            // search methods; clients page with next and end with cancel or nativeFinalize.
            iterator.cancel();
        }

        @Override
        public GalObjectContainer next(ResultIterator iterator) throws RemoteException {
            // Wraps each item in a GalObjectContainer so any GAL object type can cross the binder;
            // the cast requires every item the iterator yields to implement GalObjectInterface.
            GalObjectContainer rtn = new GalObjectContainer();
            rtn.setGalObject((GalObjectInterface) iterator.next());
            return rtn;
        }

        @Override
        public void nativeFinalize(ResultIterator iterator) throws RemoteException {
            iterator.nativeFinalize();
        }

        @Override
        public CSC getDefaultRegion(SemiCirclePosition posn) throws RemoteException {
            return nativeGetDefaultRegion(posn);
        }

        @Override
        public ResultIterator getDefaultRegions(SemiCirclePosition posn) throws RemoteException {
            // Search methods share this pattern: a null native iterator is passed back as null,
            // otherwise it is wrapped in a ServiceResultIterator the client can page through this
            // binder.
            AsyncResultIterator rtn = nativeGetDefaultRegions(posn);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public MdbTypeFilter getSupportedFilters() throws RemoteException {
            return nativeGetSupportedFilters();
        }

        @Override
        public MdbTypeFilter getSupportedFiltersByPosition(SemiCirclePosition posn, int mapState)
                throws RemoteException {
            // Position-based overload of the filter query; the map state int is passed to native
            // unchanged.
            return nativeGetSupportedFilters(posn, mapState);
        }

        @Override
        public ResultIterator countrySearch(String prefix) throws RemoteException {
            AsyncResultIterator rtn = nativeCountrySearch(prefix);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator stateSearch(String prefix, CSC csc) throws RemoteException {
            AsyncResultIterator rtn = nativeStateSearch(prefix, csc);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public SearchResult findNearestAddress(SemiCirclePosition posn) throws RemoteException {
            return nativeFindNearestAddress(posn);
        }

        @Override
        public ResultIterator cityFuzzySearch(String prefix, CSC csc) throws RemoteException {
            // Fuzzy city search passes 30 as the native maxResults argument, so at most that many
            // matches are requested.
            AsyncResultIterator rtn = nativeFindFuzzyCity(prefix, csc, 30);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator citySearch(String prefix, CSC csc) throws RemoteException {
            // The plain city search uses the same cap of 30 results as the fuzzy variant above.
            AsyncResultIterator rtn = nativeFindCity(prefix, csc, 30);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator streetSearch(String prefix, CSC csc) throws RemoteException {
            AsyncResultIterator rtn = nativeFindStreets(prefix, csc);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator streetFuzzySearch(String prefix, CSC csc) throws RemoteException {
            AsyncResultIterator rtn = nativeFindFuzzyStreets(prefix, csc);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findCityPoints(int flags, String prefix, CSC csc,
                SemiCirclePosition posn, int proximity) throws RemoteException {

            AsyncResultIterator rtn = nativeFindCityPoints(flags, prefix, csc, posn, proximity);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator nearestPointsSearch(int flags, MdbTypeFilterList mdbTypes,
                String prefix, SemiCirclePosition posn, int marineFilters) throws RemoteException {

            // Uses the simple native search; the marineFilters argument lands in the native
            // parameter named trailPoiFlags.
            AsyncResultIterator rtn = nativeNearestPointsSearchSimple(flags, mdbTypes, prefix,
                    posn, marineFilters);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findAddress(int flags, String houseNumber, Street street, CSC csc)
                throws RemoteException {
            AsyncResultIterator rtn = nativeFindAddress(flags, houseNumber, street, csc);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findFuzzyAddress(int flags, String houseNumber, String street,
                CityStateCountryStrings[] csc) throws RemoteException {
            AsyncResultIterator rtn = nativeFindFuzzyAddress(flags, houseNumber, street, csc);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findIntersection(Street street1, Street street2, CSC csc)
                throws RemoteException {
            AsyncResultIterator rtn = nativeFindIntersection(street1, street2, csc);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findNearestCityPoints(int flags, String prefix,
                SemiCirclePosition posn, int proximity, Route route, int routeDist) {
            AsyncResultIterator rtn = nativeFindNearestCityPoints(flags, prefix, posn, proximity,
                    route, routeDist);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findNamedTrailSearch(int flags, String prefix, SemiCirclePosition posn) {
            AsyncResultIterator rtn = nativeFindNamedTrailSearch(flags, prefix, posn);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findGeocaches(String search, SemiCirclePosition posn,
                GeocacheFilter filter, final int flags) {
            AsyncResultIterator rtn = nativeFindGeocaches(search, posn, filter, flags);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findRegions(String search) {
            AsyncResultIterator rtn = nativeFindRegions(search);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findCityStateCountry(String search) {
            AsyncResultIterator rtn = nativeFindCityStateCountry(search);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findAdventures(String search, SemiCirclePosition posn) {
            AsyncResultIterator rtn = nativeFindAdventures(search, posn);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findRecents(String filter) throws RemoteException {
            AsyncResultIterator rtn = nativeFindRecents(filter);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public void addRecent(SearchResult obj) throws RemoteException {
            nativeAddRecent(obj);
        }

        @Override
        public void clearRecents() throws RemoteException {
            nativeClearRecents();

        }

        @Override
        public ResultIterator findGpiDatabases(String prefix) throws RemoteException {
            AsyncResultIterator rtn = nativeFindGpiDatabases(prefix);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findGpiCategories(SearchResult db, String prefix)
                throws RemoteException {
            AsyncResultIterator rtn = nativeFindGpiCategories(db, prefix);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findGpiRoutes(SearchResult category, SemiCirclePosition posn,
                String prefix) {
            AsyncResultIterator rtn = nativeFindGpiRoutes(category, posn, prefix);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findGpiPoints(final SearchResult category,
                final SemiCirclePosition posn, final String prefix, final String subcatPrefix,
                final int flags, final Route route) {
            AsyncResultIterator rtn = nativeFindGpiPoints(category, posn, prefix, subcatPrefix,
                    flags, route);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public SearchResult getFirstGpiRoutePoint(final SearchResult route) {
            return nativeGetFirstGpiRoutePoint(route);
        }

        @Override
        public boolean hasGpiRoutes(final SearchResult category) {
            return nativeHasGpiRoutes(category);
        }

        @Override
        public void setGpiRouteReview(final SearchResult point) {
            nativeSetGpiRouteReview(point);
        }

        @Override
        public Bitmap getGpiImage(final SearchResult point, final int index) {
            return nativeGetGpiImage(point, index);
        }

        @Override
        public ResultIterator getSearchBarSuggestions(final String prefix,
                final SemiCirclePosition posn, final Route route) {
            AsyncResultIterator rtn = nativeGetSearchBarSuggestions(prefix, posn, route);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator searchBarSearch(final String prefix, final SemiCirclePosition posn,
                final Route route) {
            AsyncResultIterator rtn = nativeSearchBarSearch(prefix, posn, route);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public int addViaToActiveRoute(final MapPoint current, final MapPoint dest)
                throws RemoteException {
            // The current point is passed first and the destination second, into native parameters
            // named dest and setAsNewDest respectively.
            return nativeAddViaToActiveRoute(current, dest);
        }

        @Override
        public boolean allPointInSameMMR(List<MapPoint> mapPoints) throws RemoteException {
            // The native side takes an array, so the list is copied into one sized to the list.
            return nativeAllPointInSameMMR(mapPoints.toArray(new MapPoint[mapPoints.size()]));
        }

        @Override
        public int calculateDetourRoute() throws RemoteException {
            return nativeCalculateDetourRoute();

        }

        @Override
        public void cancelRouteCalc() throws RemoteException {
            nativeCancelRouteCalc();

        }

        @Override
        public void cancelBackgroundRouteCalc() throws RemoteException {
            nativeCancelBackgroundRouteCalc();

        }

        @Override
        public int forceRecalculation(final MapPoint pt) throws RemoteException {
            return nativeForceRecalculation(pt);
        }

        @Override
        public Route getActiveRoute() throws RemoteException {
            return nativeGetActiveRoute();
        }

        @Override
        public List<GuidancePoint> getActiveRouteGuidancePoints() throws RemoteException {
            // A null native array becomes an empty list, so this method never returns null to the
            // client.
            List<GuidancePoint> retList = new ArrayList<GuidancePoint>();
            GuidancePoint[] activeRoutePoints = nativeGetActiveRouteGuidancePoints();
            if (activeRoutePoints != null) {
                int nSize = activeRoutePoints.length;
                for (int i = 0; i < nSize; ++i) {
                    retList.add(activeRoutePoints[i]);
                }
            }
            return retList;
        }

        @Override
        public int getActiveGuidancePoint() {
            return nativeGetActiveGuidancePoint();
        }

        @Override
        public List<MapPoint> getActiveRouteVias() throws RemoteException {
            // Same conversion as for guidance points: a null array from native yields an empty
            // list rather than null.
            List<MapPoint> retList = new ArrayList<MapPoint>();
            MapPoint[] activeRouteVias = nativeGetActiveRouteVias();
            if (activeRouteVias != null) {
                int nSize = activeRouteVias.length;
                for (int i = 0; i < nSize; ++i) {
                    retList.add(activeRouteVias[i]);
                }
            }
            return retList;
        }

        @Override
        public MapPoint getDestinationPoint() throws RemoteException {
            return nativeGetDestinationPoint();
        }

        @Override
        public NavInfo getNavInfo() throws RemoteException {
            return nativeGetNavInfo();
        }

        @Override
        public int getNavState() throws RemoteException {
            return nativeGetNavState();
        }

        @Override
        public int getNavUsageMode() throws RemoteException {
            return nativeGetNavUsageMode();
        }

        @Override
        public int getNavMode() throws RemoteException {
            return nativeGetNavMode();
        }

        @Override
        public boolean isNavigating() throws RemoteException {
            // Route navigation is checked first; track navigation is queried only when no route is
            // being navigated.
            return isRouteNavigating() || isTrackNavigating();
        }

        @Override
        public boolean isRouteNavigating() throws RemoteException {
            int navState = nativeGetNavState();

            // Compares the native int against the ordinal of STATE_NAVIGATING, so the NavStateType
            // constants must keep the order the native code uses or this check breaks.
            return navState == NavigationManager.NavStateType.STATE_NAVIGATING.ordinal();
        }

        @Override
        public boolean isTrackNavigating() throws RemoteException {
            return nativeGetTrackNavState();
        }

        @Override
        public void newRoute(final MapPoint dest) throws RemoteException {
            // Creates the route natively and then starts the navigation service; the other
            // route-starting methods below follow the same two steps.
            nativeNewRoute(dest);
            startNavigation();
        }

        @Override
        public boolean calculateShapedRoute(int routeId) throws RemoteException {
            return nativeCalculateShapedRoute(routeId);
        }

        @Override
        public void newRouteWithVias(List<MapPoint> viaPoints, final int shapedRouteId)
                throws RemoteException {
            // The array is sized to the list so toArray fills and returns that same array.
            MapPoint[] mpArray = new MapPoint[viaPoints.size()];
            mpArray = viaPoints.toArray(mpArray);
            nativeNewRoute(mpArray, shapedRouteId);
            startNavigation();
        }

        @Override
        public void calcRouteWithVias(List<MapPoint> viaPoints, final int shapedRouteId)
                throws RemoteException {
            MapPoint[] mpArray = new MapPoint[viaPoints.size()];
            mpArray = viaPoints.toArray(mpArray);
            // Calculates the route with vias but, unlike newRouteWithVias, does not start the
            // navigation service.
            nativeCalcRoute(mpArray, shapedRouteId);

        }

        @Override
        public void newGotoRoutePoint(MapPoint dest) throws RemoteException {
            nativeNewGotoRoute(dest);
            startNavigation();
        }

        @Override
        public void newGotoRoutePointCourse(final MapPoint dest, final float parallelCourse)
                throws RemoteException {
            nativeNewGotoRoute(dest, parallelCourse);
            startNavigation();
        }

        @Override
        public void newGotoRoutePointPoint(final MapPoint to, final MapPoint via)
                throws RemoteException {
            nativeNewGotoRoute(to, via);
            startNavigation();
        }

        @Override
        public void newGotoRouteCourse(final float parallelCourse) throws RemoteException {
            nativeNewGotoRoute(parallelCourse);
            startNavigation();
        }

        @Override
        public void reportRouteSettingsChanged(String pref) throws RemoteException {
            nativeReportRouteSettingsChanged(pref);

        }

        @Override
        public void setActiveRoute(final Route route) throws RemoteException {
            nativeSetActiveRoute(route);

        }

        @Override
        public boolean activateRoute(final int rteIdx) throws RemoteException {
            return nativeActivateRoute(rteIdx);
        }

        @Override
        public void stopNavigating(boolean alarmTrigger) throws RemoteException {
            // Stops native navigation first and then the navigation service; the alarmTrigger flag
            // goes into the native parameter named saveState.
            nativeStopNavigating(alarmTrigger);
            stopNavigation();

        }

        @Override
        public void resumeNavigating() throws RemoteException {
            // Resuming also restarts the navigation service, mirroring the stop sequence above.
            nativeResumeNavigating();
            startNavigation();
        }

        @Override
        public boolean canResumeNavigating() throws RemoteException {
            return nativeCanResumeNavigating();
        }

        @Override
        public int getCalculatingPercentage() throws RemoteException {
            return nativeGetCalculatingPercentage();
        }

        @Override
        public String getCalculatingText() throws RemoteException {
            return nativeGetCalculatingText();
        }

        @Override
        public void setSimulatedLocation(final Location simLoc) throws RemoteException {
            nativeSetSimulatedLocation(simLoc);

        }

        @Override
        public void setSimulatedSpeed(float mph) {
            nativeSetSimulatedSpeed(mph);
        }

        @Override
        public float getCourseDeviationDistance() {
            return nativeGetCourseDeviationDistance();
        }

        @Override
        public float getHeadingToNextCourseVia() {
            return nativeGetHeadingToNextCourseVia();
        }

        @Override
        public void setCourse(float course) {
            nativeSetCourse(course);
        }

        @Override
        public float getCourseToSteer() {
            return nativeGetCourseToSteer();
        }

        @Override
        public int getDbmIndex(String name, SemiCirclePosition posn) {
            return nativeGetDbmIndex(name, posn);
        }

        @Override
        public void navigateTrack(int trkidx) {
            // Track navigation starts the navigation service just as the route-based methods do.
            nativeNavigateTrack(trkidx);
            startNavigation();
        }

        @Override
        public TrackNavPoint[] getTrackNavigationPoints() {
            return nativeGetTrackNavigationPoints();
        }

        @Override
        public void setRouteWaypoint(int index) {
            nativeSetRouteWaypoint(index);
        }

        @Override
        public void navigateGpiRoute(boolean newRoute) {
            // Unlike the route and track starters, this forwards to native only and does not start
            // the navigation service.
            nativeNavigateGpiRoute(newRoute);
        }

        @Override
        public void offRouteRecalc() {
            nativeOffRouteRecalc();
        }

        @Override
        public void mapManagerSuspend() throws RemoteException {
            nativeMapManagerSuspend();

        }

        @Override
        public void mapManagerResume() throws RemoteException {
            nativeMapManagerResume();

        }

        @Override
        public Map mapManagerCreateMap(final MapState mapState) throws RemoteException {
            return nativeMapManagerCreateMap(mapState);

        }

        @Override
        public void mapManagerRefreshSQLPoints() throws RemoteException {
            nativeMapManagerRefreshSQLPoints();

        }

        @Override
        public void mapManagerRefreshMSIPoints() throws RemoteException {
            nativeMapManagerRefreshMSIPoints();

        }

        @Override
        public MapCommand mapExecuteCommand(final Map map, final MapCommand command)
                throws RemoteException {
            return nativeMapExecuteCommand(map, command);

        }

        @Override
        public void mapSurfaceCreated(final Map map, final Surface surface) throws RemoteException {
            nativeMapSurfaceCreated(map, surface);

        }

        @Override
        public void mapSurfaceChanged(final Map map, final Surface surface, final int width,
                final int height) throws RemoteException {

            nativeMapSurfaceChanged(map, surface, width, height);
        }

        @Override
        public void mapSurfaceDestroyed(final Map map) throws RemoteException {
            nativeMapSurfaceDestroyed(map);

        }

        @Override
        public int mapGetZoom(final Map map) throws RemoteException {
            return nativeGetMapZoom(map);
        }

        @Override
        public float mapGetMetersPerPixel(final Map map) throws RemoteException {
            return nativeGetMapMetersPerPixel(map);
        }

        @Override
        public void sensorManagerEnableSensor(int type) {
            nativeSensorManagerEnableSensor(type);
        }

        @Override
        public void sensorManagerDisableSensor(int type) {
            nativeSensorManagerDisableSensor(type);
        }

        @Override
        public int sensorManagerGetSensorRefCount(int type) {
            return nativeSensorManagerGetSensorRefCount(type);
        }

        @Override
        public void sensorManagerEnableCompassHeading() {
            nativeEnableCompassHeading();
        }

        @Override
        public void sensorManagerDisableCompassHeading() {
            nativeDisableCompassHeading();
        }

        @Override
        public TripComputerData getTripComputerData() throws RemoteException {
            return nativeGetTripComputerData();

        }

        @Override
        public void resetMaxSpeed() throws RemoteException {
            nativeResetMaxSpeed();
        }

        @Override
        public void resetTripComputerData() throws RemoteException {
            nativeResetTripComputerData();

        }

        @Override
        public float getAmbientPressureDataFieldValue() throws RemoteException {
            return nativeGetAmbientPressureDataFieldValue();
        }

        @Override
        public float getNormalizedPressureDataFieldValue() throws RemoteException {
            return nativeGetNormalizedPressureDataFieldValue();
        }

        @Override
        public float getElevationDataFieldValue() throws RemoteException {
            return nativeGetElevationDataFieldValue();
        }

        @Override
        public float getBearingDataFieldValue() throws RemoteException {
            return nativeGetBearingDataFieldValue();
        }

        @Override
        public float getVerticalSpeedDataFieldValue() throws RemoteException {
            return nativeGetVerticalSpeedDataFieldValue();
        }

        @Override
        public float getGlideRatioDataFieldValue() throws RemoteException {
            return nativeGetGlideRatioDataFieldValue();
        }

        @Override
        public float getGlideRatioToDestDataFieldValue() throws RemoteException {
            return nativeGetGlideRatioToDestDataFieldValue();
        }

        @Override
        public float getGradeDataFieldValue() throws RemoteException {
            return nativeGetGradeDataFieldValue();
        }

        @Override
        public float getHeadingDataFieldValue() throws RemoteException {
            return nativeGetHeadingDataFieldValue();
        }

        @Override
        public float getCompassHeadingDataFieldValue() throws RemoteException {
            return nativeGetCompassHeadingDataFieldValue();
        }

        @Override
        public float getTurnDataFieldValue() throws RemoteException {
            return nativeGetTurnDataFieldValue();
        }

        @Override
        public float getOdometerDataFieldValue() throws RemoteException {
            return nativeGetOdometerDataFieldValue();
        }

        @Override
        public float getVelocityMadeGoodDataFieldValue() throws RemoteException {
            return nativeGetVelocityMadeGoodDataFieldValue();
        }

        @Override
        public String getWaypointAtDestDataFieldValue() throws RemoteException {
            return nativeGetWaypointAtDestDataFieldValue();
        }

        @Override
        public String getWaypointAtNextDataFieldValue() throws RemoteException {
            return nativeGetWaypointAtNextDataFieldValue();
        }

        @Override
        public float getVerticalDistToDestDataFieldValue() throws RemoteException {
            return nativeGetVerticalDistToDestDataFieldValue();
        }

        @Override
        public float getVerticalDistToNextDataFieldValue() throws RemoteException {
            return nativeGetVerticalDistToNextDataFieldValue();
        }

        @Override
        public float getVerticalSpeedToDestDataFieldValue() throws RemoteException {
            return nativeGetVerticalSpeedToDestDataFieldValue();
        }

        @Override
        public float getElevationAboveGroundDataFieldValue() throws RemoteException {
            return nativeGetElevationAboveGroundDataFieldValue();
        }

        @Override
        public float getTrackDistanceDataFieldValue() throws RemoteException {
            return nativeGetTrackDistanceDataFieldValue();
        }

        @Override
        public float getGpsHeadingDataFieldValue() throws RemoteException {
            return nativeGetGpsHeadingDataFieldValue();
        }

        @Override
        public String getCurrentVoiceName() throws RemoteException {
            return nativeGetCurrentVoiceName();
        }

        @Override
        public ResultIterator getVoices() throws RemoteException {
            AsyncResultIterator rtn = nativeGetVoices();
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public void playNextTurnInstruction() throws RemoteException {
            nativePlayNextTurnInstruction();

        }

        @Override
        public void playPhrase(String phrase, boolean generatePpt) throws RemoteException {
            nativePlayPhrase(phrase, generatePpt);

        }

        @Override
        public void playVoicePreview(int locId) throws RemoteException {
            nativePlayVoicePreview(locId);

        }

        @Override
        public boolean reloadVoiceList() throws RemoteException {
            return nativeReloadVoiceList();

        }

        @Override
        public void setCurrentVoice(int locId) throws RemoteException {
            nativeSetCurrentVoice(locId);

        }

        @Override
        public void stopPlaying() throws RemoteException {
            nativeStopPlaying();

        }

        @Override
        public void notifySettingChange(String category, String setting) {
            nativeNotifySettingChange(category, setting);
        }

        @Override
        public void setDistanceUnits(int units) {
            nativeSetDistanceUnits(units);
        }

        @Override
        public void setRoutePreference(int pref) {
            nativeSetRoutePreference(pref);
        }

        @Override
        public void setAvoidanceMask(int mask) {
            nativeSetAvoidanceMask(mask);
        }

        @Override
        public void setGpsSimulatorEnabled(boolean mode) {
            // Drives the same native simulator switch that demo mode turns on and off in
            // enableMockProvider and onDestroy.
            nativeSetGpsSimulatorEnabled(mode);
        }

        @Override
        public void setWaasEnabled(boolean mode) {
            nativeSetWaasEnabled(mode);
        }

        @Override
        public void setFloatingCarDataEnabled(boolean fcd) {
            nativeSetFloatingCarDataEnabled(fcd);
        }

        @Override
        public void setVehicleIcon(String iconName) {
            nativeSetVehicleIcon(iconName);
        }

        @Override
        public void setPedestrianIcon(String iconName) {
            nativeSetPedestrianIcon(iconName);

        }

        @Override
        public void setPubTransitOptions(int options) {
            nativeSetPubTransitOptions(options);

        }

        @Override
        public void setPubTransitShorterWalk(boolean shorterWalk) {
            nativeSetPubTransitShorterWalk(shorterWalk);

        }

        @Override
        public void setPedestrianNavigationNotificationType(int type) {
            nativeSetPedestrianNavigationNotificationType(type);

        }

        @Override
        public void setPedNavRoutePref(int setting) {
            nativeSetPedNavRoutePref(setting);

        }

        @Override
        public void setCurrentVoiceFileName(String filename) {
            nativeSetCurrentVoiceFileName(filename);
        }

        @Override
        public void setHistoricalTrafficEnabled(boolean enabled) {
            nativeSetHistoricalTrafficEnabled(enabled);
        }

        @Override
        public void setPredictiveRoutingOption(int opt) {
            nativeSetPredictiveRoutingOption(opt);

        }

        @Override
        public void setTrafficEnabled(boolean enabled) {
            nativeSetTrafficEnabled(enabled);

        }

        @Override
        public void setMapLayers(int mapType, int layers) {
            nativeSetMapLayers(mapType, layers);

        }

        @Override
        public void setMapPointLayers(int mapType, int layers) {
            nativeSetMapPointLayers(mapType, layers);

        }

        @Override
        public void setWeatherRadarPercentage(int enable, int percentage) {
            nativeSetWeatherRadarPercentage(enable, percentage);

        }

        @Override
        public void setWeatherWarningPercentage(int enable, int percentage) {
            nativeSetWeatherWarningPercentage(enable, percentage);

        }

        @Override
        public void setMapButton(int mapType, int button, int active) {
            nativeSetMapButton(mapType, button, active);
        }

        @Override

        public void setMapDataField(int displyIdx, int fieldIdx, boolean primary, int units) {
            nativeSetMapDataField(displyIdx, fieldIdx, primary, units);
        }

        @Override
        public void setSafetyCamerasEnabled(boolean enabled) {
            nativeSetSafetyCamerasEnabled(enabled);

        }

        @Override
        public void setCustomPOIsEnabled(boolean enabled) {
            nativeSetCustomPOIsEnabled(enabled);

        }

        @Override
        public long getSunrise(int lat, int lon, long date) {
            return nativeGetSunrise(lat, lon, date);
        }

        @Override
        public long getSunset(int lat, int lon, long date) {
            return nativeGetSunset(lat, lon, date);

        }

        @Override
        public int getTimeZoneOfst(int lat, int lon) {
            return nativeGetTimeZoneOfst(lat, lon);
        }

        @Override
        public boolean setLanguage(String lang, String country) {
            // Goes through setLocaleLanguage, which copies the language text asset before telling
            // native, and returns false when that copy fails.
            return setLocaleLanguage(lang, country);

        }

        @Override
        public void setLocale(String locale, String voiceLocaleString) {
            // Sets the native locale directly without copying any language file, unlike
            // setLanguage.
            nativeSetLocale(locale, voiceLocaleString);
        }

        @Override
        public long getCurrentTime() {
            // Time, sunrise, sunset and time zone values come straight from native code with their
            // arguments passed through unchanged.
            return nativeGetCurrentTime();
        }

        @Override
        public long convertFromEpoch(long time) {
            return nativeConvertFromEpoch(time);

        }

        @Override
        public SemiCirclePosition stringToPosition(String string, int positionType) {
            return nativeStringToPosition(string, positionType);
        }

        @Override
        public String positionToString(SemiCirclePosition position, int positionType) {
            return nativePositionToString(position, positionType);
        }

        @Override
        public String[] positionToStringArray(SemiCirclePosition position, int positionType) {
            return nativePositionToStringArray(position, positionType);

        }

        @Override
        public String validateCharacter(int character, String string, int param) {
            return nativeValidateCharacter(character, string, param);

        }

        @Override
        public String[] getMapDatumStrings() {
            return nativeGetMapDatumStrings();
        }

        @Override
        public String[] getMapSpheroidStrings() {
            return nativeGetMapSpheroidStrings();
        }

        @Override
        public boolean isMapDatumConfigurable(int index) {
            return nativeIsMapDatumConfigurable(index);
        }

        @Override
        public boolean isMapSpheroidConfigurable(int index) {
            return nativeIsMapSpheroidConfigurable(index);
        }

        @Override
        public void setPositionFormatIndex(int format) {
            nativeSetPositionFormatIndex(format);

        }

        @Override
        public void setMapDatumIndex(int format, int datum) {
            nativeSetMapDatumIndex(format, datum);
        }

        @Override
        public void setMapSpheroidIndex(int format, int index) {
            nativeSetMapSpheroidIndex(format, index);

        }

        @Override
        public int getMapDatumIndex() {
            return nativeGetMapDatumIndex();
        }

        @Override
        public int getMapSpheroidIndex() {
            return nativeGetMapSpheroidIndex();

        }

        @Override
        public Location getCurrentPosition() {
            // Same native position the demo loop feeds to the GPS test provider.
            return nativeGetCurrentPosition();
        }

        @Override
        public int getGpsFix() {
            return nativeGetGpsFix();
        }

        @Override
        public float getCurrentHeading() {
            return nativeGetCurrentHeading();
        }

        @Override
        public boolean positionInTaiwan() {
            return nativePositionInTaiwan();
        }

        @Override
        public boolean positionInChina() {
            return nativePositionInChina();
        }

        @Override
        public boolean positionInAsia() {
            return nativePositionInAsia();
        }

        @Override
        public SearchResult createWaypointSearchResult(int wptIdx) {
            return nativeCreateWaypointSearchResult(wptIdx);
        }

        @Override
        public ResultIterator findWaypoints(String name, SemiCirclePosition posn, final int flags)
                throws RemoteException {
            AsyncResultIterator rtn = nativeFindWaypoints(name, posn, flags);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public ResultIterator findTracks(SemiCirclePosition posn, final int flags)
                throws RemoteException {
            AsyncResultIterator rtn = nativeFindTracks(posn, flags);
            return rtn != null ? new ServiceResultIterator(rtn) : null;
        }

        @Override
        public int newWaypoint(Waypoint wpt) throws RemoteException {
            return nativeNewWaypoint(wpt);
        }

        @Override
        public int newMOBWaypoint(Waypoint wpt) throws RemoteException {
            return nativeNewMOBWaypoint(wpt);
        }

        @Override
        public boolean updateWaypoint(Waypoint wpt) {
            return nativeUpdateWaypoint(wpt);
        }

        @Override
        public Waypoint loadWaypointDetails(int wptIdx) {
            return nativeLoadWaypointDetails(wptIdx);
        }

        @Override
        public boolean deleteWaypoint(int wptIdx) {
            return nativeDeleteWaypoint(wptIdx);
        }

        @Override
        public boolean exportWaypoint(int wptIdx, String filename) {
            return nativeExportWaypoint(wptIdx, filename);
        }

        @Override
        public int getWaypointSymbol(int wptIdx) {
            return nativeGetWaypointSymbol(wptIdx);
        }

        @Override
        public int saveWaypointPhotoReference(String filename, String url, long createTime,
                long modifiedTime) {
            return nativeSaveWaypointPhotoReference(filename, url, createTime, modifiedTime);
        }

        @Override
        public void deleteWaypointPhotoReference(String filename) {
            nativeDeleteWaypointPhotoReference(filename);
        }

        @Override
        public String getWaypointPhotoReference(int wptIdx) {
            return nativeGetWaypointPhotoReference(wptIdx);
        }

        @Override
        public void userDataSync() {
            nativeUserDataSync();
        }

        @Override
        public void userDataWriteCurrentTrackAndRoute() {
            nativeUserDataWriteCurrentTrackAndRoute();
        }

        @Override
        public int getLastImportedFlogIdx() {
            return nativeLastImportedFlogIdx();
        }

        @Override
        public int getImportedWaypointSize() {
            return nativeImportedWaypointSize();
        }

        @Override
        public int getImportedGeocacheSize() {
            return nativeImportedGeocacheSize();
        }

        @Override
        public int getImportedTrackSize() {
            return nativeImportedTrackSize();
        }

        @Override
        public int getImportedRouteSize() {
            return nativeImportedRouteSize();
        }

        @Override
        public Track loadArchivedTrack(String trackId) {
            // Archived tracks are addressed by file name, so the id is stored as the filename; the
            // archived branches of deleteTrack, updateTrackName and unarchiveTrack pass
            // getFilename back to native.
            Track rtn = nativeLoadArchivedTrack(trackId);
            if (rtn != null) {
                rtn.setFilename(trackId);
            }
            return rtn;
        }

        @Override
        public Track loadCurrentTrack() {
            Track rtn = nativeLoadCurrentTrack();
            // Flags the returned track as the current one before returning it to the client.
            rtn.setCurrentTrack(true);
            return rtn;
        }

        @Override
        public Track loadTrack(int udbId) {
            return nativeLoadTrack(udbId);
        }

        @Override
        public void releaseLoadedTrack(Track trk) {
            // Released by its udb id, the same kind of id loadTrack takes.
            nativeReleaseTrack(trk.getUdbId());
        }

        @Override
        public boolean archiveTrack(Track trk) {
            // Archiving is keyed by the track's gdb id; loaded tracks carry both a gdb id and a
            // udb id.
            return archiveTrackById(trk.getGdbId());
        }

        @Override
        public boolean archiveTrackById(int gssTrkId) {
            return nativeArchiveTrack(gssTrkId);
        }

        @Override
        public boolean deleteTrack(Track trk) {
            // Archived tracks are deleted by file name; all others are deleted by gdb id through
            // deleteTrackById.
            if (trk.isArchivedTrack()) {
                return nativeDeleteArchivedTrack(trk.getFilename());
            } else {
                return deleteTrackById(trk.getGdbId());
            }
        }

        @Override
        public boolean deleteTrackById(int gssTrkId) {
            return nativeDeleteTrack(gssTrkId);
        }

        @Override
        public boolean updateTrackColor(Track trk) {
            // Passes the color enum's ordinal, so the color constants must keep the order the
            // native code expects.
            return nativeSetTrackColor(trk.getGdbId(), trk.getUdbId(), trk.getTrackColor()
                    .ordinal());
        }

        @Override
        public boolean updateTrackName(Track trk) {
            // Renaming follows the same split as deletion: archived tracks by file name, others by
            // gdb id.
            if (trk.isArchivedTrack()) {
                return nativeSetArchivedTrackName(trk.getFilename(), trk.getName());
            } else {
                return nativeSetTrackName(trk.getGdbId(), trk.getName());
            }
        }

        @Override
        public boolean updateTrackShowOnMap(Track trk) {
            // The native call returns an int status; the result is true only when it equals
            // UDB_STATUS_SUCCESS.
            return nativeSetTrackShowOnMap(trk.getGdbId(), trk.getUdbId(), trk.isShowOnMap()) == GarminOsService.UDB_STATUS_SUCCESS;
        }

        @Override
        public boolean unarchiveTrack(Track trk) {
            // A track that is not archived yields false without any native call.
            return trk.isArchivedTrack() ? nativeUnarchiveTrack(trk.getFilename()) : false;
        }

        @Override
        public boolean saveCurrentTrack(String name) {
            return nativeSaveCurrentTrack(name);
        }

        @Override
        public boolean saveCurrentTrackByTime(String name, final long fromTime) {
            return nativeSaveCurrentTrackByTime(name, fromTime);
        }

        @Override
        public void clearCurrentTrack() {
            nativeClearCurrentTrack();
        }

        @Override
        public boolean copyReversedTrack(final Track track, final String name) {
            return nativeCopyReversedTrack(track.getUdbId(), name);
        }

        @Override
        public void pauseTrackRecording() {
            nativePauseTrackRecording();
        }

        @Override
        public void resumeTrackRecording() {
            nativeResumeTrackRecording();
        }

        @Override
        public String getTrackName(int gssTrkIdx) {
            return nativeGetTrackName(gssTrkIdx);
        }

        @Override
        public double areaCalculate(long timeout) {
            return nativeAreaCalculate(timeout);

        }

        @Override
        public boolean exportTrack(int trackId, String filename) {
            return nativeExportTrack(trackId, filename);
        }

        @Override
        public void setAntPlusSensorValue(int field, float value) {
            nativeSetAntPlusSensorValue(field, value);
        }

        @Override
        public PlotPoint[] getElevationPointsCurrentTrack() {
            return nativeGetElevationPointsCurrentTrack();
        }

        @Override
        public PlotPoint[] getElevationPointsCurrentNav() {
            return nativeGetElevationPointsCurrentNav();
        }

        @Override
        public PlotPoint[] getElevationPointsSavedTrack(int gssTrkIdx) {
            return nativeGetElevationPointsSavedTrack(gssTrkIdx);
        }

        @Override
        public PlotPoint[] getElevationPointsSavedRoute(int udbIdx) {
            return nativeGetElevationPointsSavedRoute(udbIdx);
        }

        @Override
        public PlotPoint[] getPressurePointsAmbient() {
            return nativeGetPressurePointsAmbient();
        }

        @Override
        public PlotPoint[] getPressurePointsBarometricFixed() {
            return nativeGetPressurePointsBarometricFixed();
        }

        @Override
        public PlotPoint[] getPressurePointsBarometricVariable() {
            return nativeGetPressurePointsBarometricVariable();
        }

        @Override
        public long getLastTrendRecordTime() throws RemoteException {
            return nativeLastTrendRecordTime();
        }

        @Override
        public float getElevationForPosition(final SemiCirclePosition posn) {
            return nativeGetElevationForPosition(posn);
        }

        @Override
        public float getCurrentGpsAltitude() {
            return nativeGetCurrentGpsAltitude();
        }

        @Override
        public void calibrateFromAltitude(final float altitude) {
            nativeCalibrateFromAltitude(altitude);
        }

        @Override
        public void calibrateFromPressure(final float pressure) {
            nativeCalibrateFromPressure(pressure);
        }

        @Override
        public UserRoute[] getUserRoutes(final int minPoints) {
            return nativeGetUserRoutes(minPoints);
        }

        @Override
        public String getNextRouteAutoName() {
            return nativeGetNextRouteAutoName();
        }

        @Override
        public void deleteUserRoute(final int udbIdx) {
            nativeDeleteUserRoute(udbIdx);
        }

        @Override
        public UserRoute addPointToRoute(final UserRoute rte, final int newDestGdbIdx,
                final int afterIndex, final int bPosUserWaypt) {
            return nativeAddPointToRoute(rte, newDestGdbIdx, afterIndex, bPosUserWaypt);
        }

        @Override
        public UserRoute loadUserRoute(final int rteIdx) {
            return nativeLoadUserRoute(rteIdx);
        }

        @Override
        public boolean routeHasShaping(final int rteIdx) {
            return nativeRouteHasShaping(rteIdx);
        }

        @Override
        public void setUserRouteName(final int idx, final String name) {
            nativeSetUserRouteName(idx, name);
        }

        @Override
        public void updateUserRoute(final UserRoute rte) {
            nativeUpdateUserRoute(rte);
        }

        @Override
        public String getRouteName(final int idx) {
            return nativeGetRouteName(idx);
        }

        @Override
        public UserRoute getCurrentRoute() {
            return nativeGetCurrentRoute();
        }

        @Override
        public boolean exportUserRoute(final int rteIdx, final String filename) {
            return nativeExportUserRoute(rteIdx, filename);
        }

        @Override
        public Waypoint[] getProximityAlarms() {
            return nativeGetProximityAlarms();
        }

        @Override
        public void enableProximityAlarms(final boolean enabled) {
            nativeEnableProximityAlarms(enabled);
        }

        @Override
        public boolean areProximityAlarmsEnabled() {
            return nativeAreProximityAlarmsEnabled();
        }

        @Override
        public void setWaypointProximity(final int gdbIdx, final float meters) {
            nativeSetWaypointProximity(gdbIdx, meters);
        }

        @Override
        public ProductInventoryItem[] getProductInventory() {
            return nativeGetProductInventory();
        }

        @Override
        public DskMapInfoItem[] getDskMapInfo() {
            return nativeGetDskMapInfo();
        }

        @Override
        public void verifyTempGmaFile() {
            nativeGmaVerifyTempFile();
        }

        @Override
        public GeocacheDetails getGeocacheDetails(final int gdbIdx) {
            return nativeGetGeocacheDetails(gdbIdx);
        }

        @Override
        public GeocacheLog[] getGeocacheLogs(final int gdbIdx) {
            return nativeGetGeocacheLogs(gdbIdx);
        }

        @Override
        public GeocacheInventory[] getGeocacheInventory(final int gdbIdx) {
            return nativeGetGeocacheInventory(gdbIdx);
        }

        @Override
        public void saveGeocacheUserLog(final GeocacheUserLog userLog) {
            nativeSaveGeocacheUserLog(userLog);
        }

        @Override
        public SearchResult findClosestUnattemptedGeocache() {
            return nativeFindClosestUnattemptedGeocache();
        }

        @Override
        public boolean verifyGeocacheChirp() {
            return nativeVerifyGeocacheChirp();
        }

        @Override
        public boolean verifyGeocacheQrCode(final int gdbIdx, final String qrCode) {
            return nativeVerifyGeocacheQrCode(gdbIdx, qrCode);
        }

        @Override
        public boolean verifyGeocacheSecretCode(final int gdbIdx, final String secretCode) {
            return nativeVerifyGeocacheSecretCode(gdbIdx, secretCode);
        }

        @Override
        public boolean verifyGeocachePhrase(final int gdbIdx, final String phrase) {
            return nativeVerifyGeocachePhrase(gdbIdx, phrase);
        }

        @Override
        public SearchResult getSearchResultFromGdbIdx(final int gdbIdx) {
            return nativeGetSearchResultFromGdbIdx(gdbIdx);
        }

        @Override
        public boolean exportGeocache(final int gdbIdx, final String filename) {
            return nativeExportGeocache(gdbIdx, filename);
        }

        @Override
        public VehicleIcon getSingleFrame(final String vname, final int index) {
            return nativeGetSingleFrame(vname, index);
        }

        @Override
        public VehicleIcon[] getAllFrames(final String vname) {
            return nativeGetAllFrames(vname);
        }

        @Override
        public AdventureDetails getAdventureDetails(final int idx) {
            return nativeGetAdventureDetails(idx);
        }

        @Override
        public void saveAdventureLog(final int idx, final int rating, final String text) {
            nativeSaveAdventureLog(idx, rating, text);
        }

        @Override
        public String getChartNotes(final byte[] map_id) {
            return nativeGetChartNotes(map_id);
        }

        @Override
        public void setAnchorDragAlarm(final float maxDistanceMeters, final boolean enabled) {
            nativeSetAnchorDragAlarm(maxDistanceMeters, enabled);
        }

        @Override
        public void setOffCourseAlarm(final float maxDeviationMeters, final boolean enabled) {
            nativeSetOffCourseAlarm(maxDeviationMeters, enabled);
        }

        @Override
        public MarineTideTable getTideStationData(final int station_id, final int source,
                final byte[] map_id, final long date) throws RemoteException {
            return nativeGetTideData(station_id, source, map_id, date);
        }

        @Override
        public MarineCurrentTable getCurrentStationData(final int station_id, final int source,
                final byte[] map_id, final long date) throws RemoteException {
            return nativeGetCurrentData(station_id, source, map_id, date);
        }

        @Override
        public boolean doesMarineMapExist() {
            return nativeDoesMarineMapExist();
        }
    };

    /**
     * Holds a screen wake lock while the device is docked or on AC power, and switches the compass
     * heading off when docked and back on when neither holds.
     */
    private class DockReceiver extends BroadcastReceiver {
        private WakeLock mWakelock;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every dock, power or battery broadcast re-reads the current sticky state rather than
            // the received intent.
            updateWakelock();
        }

        /**
         * Called in onCreate before the receiver is registered so the current dock and power state
         * applies at startup.
         */
        public void initialize() {
            updateWakelock();

        }

        @SuppressLint("Wakelock")
        private void updateWakelock() {

            IntentFilter filter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
            // Registering a null receiver returns the current sticky dock intent without
            // registering anything; with no sticky intent the result is null and the device counts
            // as undocked.
            Intent expectedIntent = GarminOsService.this.registerReceiver(null, filter);

            boolean isDocked = false;

            if (expectedIntent != null) {
                int dockState = expectedIntent.getIntExtra(Intent.EXTRA_DOCK_STATE,
                        Intent.EXTRA_DOCK_STATE_UNDOCKED);
                // Any dock state other than undocked counts as docked.
                isDocked = dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED;

            }

            IntentFilter batFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Battery-changed is sticky too, so this returns the last battery status intent.
            Intent batteryStatus = GarminOsService.this.registerReceiver(null, batFilter);
            boolean externalPowerConnected = false;
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC counts as external power: USB or other plug types, and the -1 default when
            // the extra is missing, leave this false.
            externalPowerConnected = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);

            if (isDocked || externalPowerConnected) {
                // The old lock is released before a new one is acquired, so at most one is held
                // even though this runs on every battery broadcast.
                if (mWakelock != null) {
                    mWakelock.release();
                    mWakelock = null;
                }
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while docked or on AC;
                // the string is only the lock's tag.
                mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MountExternalPower");
                mWakelock.acquire();

                // The compass heading is switched off only when docked; on AC alone its state is
                // left unchanged.
                if (isDocked) {
                    if (OutdoorApplication.isGarminOsAvailable()) {
                        GarminOsSensorManager.disableCompassHeading();
                    }
                }
            } else {
                if (mWakelock != null) {
                    mWakelock.release();
                    mWakelock = null;
                }
                // With neither dock nor AC power, the lock is dropped and the compass heading
                // re-enabled, but only when the native layer is available.
                if (OutdoorApplication.isGarminOsAvailable()) {
                    GarminOsSensorManager.enableCompassHeading();
                }
            }
        }

        /**
         * Called from onDestroy so no wake lock stays held after the service ends.
         */
        public void cleanup() {
            if (mWakelock != null) {
                mWakelock.release();
                mWakelock = null;
            }
        }
    }

    /**
     * Registered for media mounted and unmounted broadcasts; killing its own process also ends
     * this service, which onStartCommand marks START_STICKY.
     */
    private class MountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Restart the process whenever external storage is mounted or unmounted.
            Process.killProcess(Process.myPid());

        }
    }

    /**
     * Reacts to MTP USB connection changes by tracking the previous connected state and acting
     * only on a change.
     */
    private class UsbReceiver extends BroadcastReceiver {
        /**
         * Connection state from the previous USB broadcast; starts as false.
         */
        private boolean mConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to false when absent, which counts as disconnected and not MTP.
            boolean connected = intent.getBooleanExtra("connected", false);
            boolean mtp = intent.getBooleanExtra("mtp", false);
            // Connected to disconnected while in MTP mode opens the shutdown activity; for example
            // false after true with mtp true takes this branch.
            if (!connected && mConnected && mtp) {
                Intent newIntent = new Intent(context, GarminOsShutdownActivity.class);
                // A receiver context is not an Activity, so NEW_TASK is required to start an
                // activity from it.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            } else if (connected && !mConnected && mtp) {
                if (OutdoorApplication.isGarminOsAvailable()) {
                    nativeUserDataWriteCurrentTrackAndRoute();

                    // Ask the media scanner to rescan external storage
                    Intent mediaScannerIntent = new Intent();
                    // Explicit component of the platform media scanner service, told through the
                    // "volume" extra to scan the external volume.
                    mediaScannerIntent.setComponent(new ComponentName("com.android.providers.media",
                            "com.android.providers.media.MediaScannerService"));
                    Bundle arguments = new Bundle();
                    arguments.putString("volume", "external");
                    mediaScannerIntent.putExtras(arguments);
                    context.startService(mediaScannerIntent);

                    Toast.makeText(getApplicationContext(), R.string.current_track_and_route_saved,
                            Toast.LENGTH_LONG).show();
                }
            }
            // Updated after every broadcast, MTP or not, so the next transition is judged against
            // the last reported state.
            mConnected = connected;
        }
    }

    /**
     * After a locale change, reads language and country from the default locale and reinstalls the
     * matching text file through setLocaleLanguage.
     */
    private class LocaleChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            setLocaleLanguage(lang, country);
        }
    }

    /**
     * Static access to the application context, used by the static helpers and by the time zone
     * observer.
     */
    public static Context getAppContext() {
        return OutdoorApplication.getAppContext();
    }

    /**
     * Returns false after redirecting to the startup activity and finishing the caller when the
     * native layer is not available, so callers should stop their own setup on false.
     */
    public static boolean ensureGarminOsAvailable(Activity activity) {
        if (!OutdoorApplication.isGarminOsAvailable()) {
            Intent startupIntent = new Intent(activity, GarminOsStartupActivity.class);

            // The launching intent is forwarded only when the activity was not started for a
            // result, so the startup activity can relaunch it later.
            if (activity.getCallingActivity() == null) {

                Intent launchingIntent = activity.getIntent();
                startupIntent.putExtra("launchIntent", launchingIntent);
            }

            activity.startActivity(startupIntent);
            // The caller finishes so the user lands on the startup activity instead of a
            // half-set-up screen.
            activity.finish();
            return false;
        }

        return true;
    }

    public static boolean getGpsEnabled() {
        boolean gpsEnabled = false;
        try {
            // Reads the secure setting "gps_enabled": any nonzero value means on, and a missing
            // setting means off.
            gpsEnabled = Settings.Secure.getInt(getAppContext().getContentResolver(),
                    "gps_enabled") != 0;
        } catch (SettingNotFoundException e) {
            gpsEnabled = false;
        }

        return gpsEnabled;
    }

    public static boolean getWaasEnabled() {
        boolean waasEnabled = false;
        try {
            // Same reading rule as getGpsEnabled, for the "waas_enabled" setting.
            waasEnabled = Settings.Secure.getInt(getAppContext().getContentResolver(),
                    "waas_enabled") != 0;
        } catch (SettingNotFoundException e) {
            waasEnabled = false;
        }

        return waasEnabled;
    }

    // START: Generic Service methods

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // START_STICKY lets the system recreate the service after its process is killed, for
        // example by MountReceiver.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All clients share the one binder instance.
        return mBinder;
    }

    // END: Generic Service methods

    @Override
    public void onCreate() {
        // Native init runs before anything below that may call native code, such as
        // enableMockProvider.
        OSNative.init();

        // Dedicated thread for the demo loop; getLooper blocks until the started thread has its
        // looper ready.
        HandlerThread handlerThread = new HandlerThread("SimulatorHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        sHandler = new Handler(looper, this);

        // The types to subscribe to; they must match the cases in mHandler's switch for those
        // cases to ever run.
        List<Event.Type> eventList = new ArrayList<Event.Type>(3);
        eventList.add(Event.Type.TYPE_GAL_INIT_DONE);
        eventList.add(Event.Type.TYPE_PROXIMITY_ENTER_ALARM);
        eventList.add(Event.Type.TYPE_PROXIMITY_EXIT_ALARM);
        eventList.add(Event.Type.TYPE_PROXIMITY_CUSTOM_ALARM);
        eventList.add(Event.Type.TYPE_SYC_UNLOCK_FAIL);
        eventList.add(Event.Type.TYPE_SYC_AUTH_FAIL);
        mEventHandler = new EventHandler(mHandler, eventList);

        // Native events start flowing to mHandler from here; onDestroy unregisters the same
        // EventHandler.
        GalEventManager.registerHandler(mEventHandler);

        mLocMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Must come after mLocMgr and sHandler are set, because it may enter demo mode right away.
        enableMockProvider();

        mSettingsReceiver = new SettingsChangedReceiver();
        IntentFilter f = new IntentFilter();
        // These two app broadcasts make the service re-evaluate demo mode through
        // SettingsChangedReceiver.
        f.addAction("com.garmin.android.GPS_PREFERENCE_CHANGED");
        f.addAction("com.garmin.android.MOCK_PROVIDER_PREFERENCE_CHANGED");
        registerReceiver(mSettingsReceiver, f);

        // Passing mHandler makes the observer's onChange run on the main thread.
        mTimeZoneReceiver = new TimeZoneChangedObserver(mHandler);
        mTimeZoneReceiver.startObserving();

        mTimeZoneLocation = (LocationManager) getSystemService(LOCATION_SERVICE);
        mTimeZoneListener = new TimeZoneListener();
        // Passive updates at most every 30 * 1000 = 30000 ms and 1000 m apart; the passive
        // provider only hands over fixes that others requested, and each fix refreshes the time
        // zone.
        mTimeZoneLocation.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 30 * 1000, 1000,
                mTimeZoneListener);

        IntentFilter f2 = new IntentFilter();
        f2.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mLocaleReceiver, f2);

        IntentFilter f3 = new IntentFilter();
        f3.addAction(ACTION_USB_STATE);
        registerReceiver(mUsbReceiver, f3);

        IntentFilter f4 = new IntentFilter();
        f4.addAction(Intent.ACTION_MEDIA_MOUNTED);
        f4.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount broadcasts carry a file: data URI, and a filter without that scheme would not
        // match them.
        f4.addDataScheme("file");
        registerReceiver(mMountReceiver, f4);

        // Applies the current dock and power state before the receiver starts listening.
        mDockReceiver.initialize();

        IntentFilter f5 = new IntentFilter();
        f5.addAction(Intent.ACTION_DOCK_EVENT);
        f5.addAction(Intent.ACTION_POWER_CONNECTED);
        f5.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed is sticky and frequent, so registering delivers the current state at
        // once and updateWakelock then runs on each battery change.
        f5.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mDockReceiver, f5);

    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: every handler, receiver, observer and listener registered
        // there is removed here.
        GalEventManager.unregisterHandler(mEventHandler);
        unregisterReceiver(mSettingsReceiver);
        unregisterReceiver(mLocaleReceiver);
        unregisterReceiver(mUsbReceiver);
        unregisterReceiver(mMountReceiver);
        unregisterReceiver(mDockReceiver);
        mTimeZoneReceiver.stopObserving();
        mTimeZoneLocation.removeUpdates(mTimeZoneListener);

        // If demo mode is on, it is ended here too: updates stopped, test providers removed and
        // the native simulator switched off.
        if (mDemoModeActive) {
            mDemoModeActive = false;
            // Pending updates are removed before the looper quits below.
            sHandler.removeMessages(MESSAGE_UPDATE_LOCATION);
            try {
                mLocMgr.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                mLocMgr.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (SecurityException ex) {
            }
            nativeSetGpsSimulatorEnabled(false);
        }
        // Ends the simulator thread; messages sent after this are not processed.
        sHandler.getLooper().quit();

        // Releases any wake lock the dock receiver still holds.
        mDockReceiver.cleanup();
    }

    /**
     * Re-evaluates demo mode whenever one of the app's GPS or mock provider setting broadcasts
     * arrives.
     */
    private class SettingsChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            enableMockProvider();
        }
    }

    /**
     * Enters demo mode, installs GPS and network test providers, or leaves it and removes them,
     * based on the GPS and mock-location settings and the current demo flag.
     */
    private void enableMockProvider() {
        boolean gpsEnabled = getGpsEnabled();

        // Stays true when the mock-location setting is missing, because the catch leaves the
        // default alone.
        boolean mockEnabled = true;
        try {
            mockEnabled = Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION) != 0;
        } catch (SettingNotFoundException e) {
        }

        // Entry needs all three: GPS off, mock locations allowed and demo mode not yet active; for
        // example GPS off, mock on and inactive enters demo mode.
        if (!gpsEnabled && mockEnabled && !mDemoModeActive) {
            try {
                // Network test provider: requires network, low power, coarse accuracy and no
                // altitude, speed or bearing.
                mLocMgr.addTestProvider(LocationManager.NETWORK_PROVIDER, true, false, false,
                        false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_COARSE);

                // GPS test provider: no network or satellite requirement, supports speed and
                // bearing but not altitude, low power, fine accuracy.
                mLocMgr.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false,
                        false, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

                // Both providers are enabled and marked available so location clients accept their
                // fixes.
                mLocMgr.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
                mLocMgr.setTestProviderStatus(LocationManager.NETWORK_PROVIDER,
                        LocationProvider.AVAILABLE, null, 1000L);
                mLocMgr.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                mLocMgr.setTestProviderStatus(LocationManager.GPS_PROVIDER,
                        LocationProvider.AVAILABLE, null, 1000L);

                // If either exception below is thrown, the rest of this block is skipped,
                // including switching on the native simulator. Demo mode is then not entered.
                nativeSetGpsSimulatorEnabled(true);
            } catch (IllegalStateException e) {
                // On failure the flag stays false and nothing is posted, so a later settings
                // broadcast tries entry again.
                return;
            } catch (SecurityException e) {
                return;
            }

            // Set only after the providers exist and the native simulator is on.
            mDemoModeActive = true;

            // Start periodic updates of the simulated location.
            Message msg = Message.obtain();
            // The first update is posted at once; handleMessage then re-posts one each second
            // while the flag holds.
            msg.what = GarminOsService.MESSAGE_UPDATE_LOCATION;
            GarminOsService.sHandler.sendMessage(msg);

            // An ongoing notification; startForeground below keeps the service in the foreground
            // while demo mode lasts.
            Notification.Builder notifyBuilder = new Notification.Builder(this);
            notifyBuilder.setContentTitle(getString(R.string.notification_demo_mode_title));
            notifyBuilder.setOngoing(true);
            notifyBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);

            // Tapping the notification opens the system location settings.
            Intent enablGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 1 with FLAG_UPDATE_CURRENT makes a repeat entry update the existing
            // pending intent instead of adding one.
            PendingIntent pi = PendingIntent.getActivity(this, 1, enablGpsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notifyBuilder.setContentIntent(pi);
            this.startForeground(DEMOMODE_NOTIFICATION, notifyBuilder.getNotification());
        } else if (mDemoModeActive) {
            try {
                // Stops the update loop first so no location is pushed to a provider after it is
                // removed.
                GarminOsService.sHandler.removeMessages(GarminOsService.MESSAGE_UPDATE_LOCATION);

                mLocMgr.clearTestProviderEnabled(LocationManager.NETWORK_PROVIDER);
                mLocMgr.clearTestProviderStatus(LocationManager.NETWORK_PROVIDER);
                mLocMgr.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                mLocMgr.clearTestProviderEnabled(LocationManager.GPS_PROVIDER);
                mLocMgr.clearTestProviderStatus(LocationManager.GPS_PROVIDER);
                mLocMgr.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (SecurityException ex) {
            }
            // true also removes the demo notification.
            this.stopForeground(true);
            nativeSetGpsSimulatorEnabled(false);
            // Cleared last, after the providers and native simulator are off.
            mDemoModeActive = false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When demo mode is off the message is dropped without re-posting, which ends the loop.
        if (mDemoModeActive) {
            // When the native layer is not available the position is skipped but the loop keeps
            // running.
            if (OutdoorApplication.isGarminOsAvailable()) {
                Location l = nativeGetCurrentPosition();
                if (l != null) {
                    /*
                     * Stamp the location with the current time before feeding it to the mock
                     * provider.
                     */
                    l.setTime(System.currentTimeMillis());
                    // Only the GPS test provider receives locations; the network test provider
                    // gets none here.
                    mLocMgr.setTestProviderLocation(LocationManager.GPS_PROVIDER, l);
                }
            }

            Message newMsg = Message.obtain();
            newMsg.what = MESSAGE_UPDATE_LOCATION;
            // Schedules the next update UPDATE_LOCATION_DELAY ms later, so the loop runs once per
            // second.
            sHandler.sendMessageDelayed(newMsg, UPDATE_LOCATION_DELAY);
        }
        // true tells the Handler the message was consumed.
        return true;
    }

    /**
     * Copies the language text asset for langStr into the app's files directory and hands its name
     * to native; returns false and sets the default language when the copy fails.
     */
    private boolean setLocaleLanguage(String langStr, final String countryStr) {
        AssetManager assetManager = OutdoorApplication.getAppContext().getAssets();
        // Default file name is the language code plus ".gtt", so "de" gives "de.gtt".
        String filename = langStr + ".gtt";

        if (langStr.equals("zh")) {
            // Chinese also uses the country: "zh" with "TW" gives "zh_TW.gtt".
            filename = langStr + "_" + countryStr + ".gtt";
        } else if (langStr.equals("nb")) {
            // "nb" maps to "no.gtt".
            filename = "no.gtt";
        } else if (langStr.equals("fa")) {
            // The file name was already set from "fa", so only the locale string passed to native
            // later uses "en".
            langStr = "en";
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            // Destination folder is the "text" subfolder of the internal files directory, created
            // before the copy.
            String sDropPath = this.getFilesDir() + "/text/";

            (new File(sDropPath)).mkdirs();
            in = assetManager.open(filename);
            if (in == null) {
                nativeSetDefaultLanguage();
                return true;
            }

            // Opening the output replaces any earlier copy of the same file.
            out = new FileOutputStream(sDropPath + filename);

                                    // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Streams are closed here on success; the catch closes them on failure.
            in.close();
            out.flush();
            out.close();

        } catch (IOException e) {
            // AssetManager.open throws an IOException for a missing asset, so a missing language
            // file also ends up here.
            closeQuietly(in);
            closeQuietly(out);
            nativeSetDefaultLanguage();
            return false;
        }

        // Native receives the bare file name, not the full path in the text folder.
        nativeSetLanguage(filename);
        // Locale string is language and country joined by an underscore, for example "de" and "DE"
        // give "de_DE", with the country passed on its own too.
        nativeSetLocale(langStr + "_" + countryStr, countryStr);

        return true;
    }

    /**
     * Closes without throwing; null is skipped and any IOException from close is swallowed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Any passive location fix triggers a time zone refresh; provider state changes are ignored.
     */
    private class TimeZoneListener implements LocationListener {
        public void onLocationChanged(Location location) {
            Time.updateTimeZone();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Watches the automatic time zone setting and refreshes the time zone when it is on.
     */
    private class TimeZoneChangedObserver extends ContentObserver {
        public TimeZoneChangedObserver(Handler handler) {
            super(handler);
        }

        void startObserving() {
            final ContentResolver cr = GarminOsService.getAppContext().getContentResolver();
            // Observes only the AUTO_TIME_ZONE URI; false means changes to descendant URIs are not
            // reported.
            cr.registerContentObserver(
                    android.provider.Settings.System.getUriFor(Settings.System.AUTO_TIME_ZONE),
                    false, this);
        }

        void stopObserving() {
            final ContentResolver cr = GarminOsService.getAppContext().getContentResolver();
            // Called from onDestroy to undo startObserving.
            cr.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            ContentResolver cr = GarminOsService.getAppContext().getContentResolver();
            // Refreshes the cached value from the setting, which reads as 0 when unset.
            if (mTimeZone != Settings.System.getInt(cr,
                    android.provider.Settings.System.AUTO_TIME_ZONE, 0)) {
                mTimeZone = Settings.System.getInt(cr,
                        android.provider.Settings.System.AUTO_TIME_ZONE, 0);
            }

            // For example enabling automatic time zone reads 1 and refreshes the time zone, while
            // disabling it reads 0 and does nothing.
            if (mTimeZone > 0) {
                Time.updateTimeZone();
            }
        }
    }

    /**
     * Started with the application context after every route or track that begins navigation.
     */
    private void startNavigation() {
        NavigationService.startNavigation(getAppContext());
    }

    /**
     * Called by stopNavigating after native navigation has stopped.
     */
    private void stopNavigation() {
        NavigationService.stopNavigation(getAppContext());
    }

    /*
     * USER ROUTE METHODS
     */

    /**
     * Returns the saved user routes.
     */
    private native UserRoute[] nativeGetUserRoutes(int maxCur);

    /**
     * Suggests the next default name for a new route.
     */
    private native String nativeGetNextRouteAutoName();

    /**
     * Deletes a user route.
     */
    private native void nativeDeleteUserRoute(int gdbIdx);

    /**
     * Makes the given route the active route.
     */
    private native boolean nativeActivateRoute(final int gdbIdx);

    /**
     * Adds a point to the route and returns the updated route.
     */
    private native UserRoute nativeAddPointToRoute(UserRoute existingRoute, int newDestGdbIdx, int mostlyIgnored,
            int bPosUserWaypt);

    /**
     * Loads a user route by its index.
     */
    private native UserRoute nativeLoadUserRoute(int rteIdx);

    /**
     * Whether the route has shaping points.
     */
    private native boolean nativeRouteHasShaping(int gdbIdx);

    /**
     * Renames a user route.
     */
    private native void nativeSetUserRouteName(int gdbIdx, String name);

    /**
     * Saves the given route.
     */
    private native void nativeUpdateUserRoute(UserRoute rte);

    /**
     * Returns the name of a route.
     */
    private native String nativeGetRouteName(int gdbIdx);

    /**
     * Returns the current route.
     */
    private native UserRoute nativeGetCurrentRoute();

    /**
     * Exports a user route to the named file.
     *
     * @return True if writing file succeeded.
     */
    private native boolean nativeExportUserRoute(int gdbIdx, String string);

    /*
     * END USER ROUTE METHODS
     */

    private native void nativeStopPlaying();

    /**
     * Backs getSunset; latitude, longitude and date pass through unchanged from the binder.
     */
    private native long nativeGetSunset(int lat, int lon, long date);

    private native long nativeGetSunrise(int lat, int lon, long date);

    /**
     * Backs getTimeZoneOfst with the binder's int latitude and longitude.
     */
    private native int nativeGetTimeZoneOfst(int lat, int lon);

    private native long nativeConvertFromEpoch(long date);

    private native long nativeGetCurrentTime();

    /*
     * MAP METHODS USED BY MAP UI
     */
    private native MapInfoResultList nativeGetMapInfo();

    /**
     * The binder's first argument, named track there, arrives here as trackId.
     */
    private native void nativeSetMapEnabled(int trackId, boolean enabled, int type);

    /**
     * Map natives are public, unlike most natives here, and are called by the binder's map
     * methods.
     */
    public native int nativeGetMapZoom(Map map);

    public native float nativeGetMapMetersPerPixel(Map map);

    public native Map nativeMapManagerCreateMap(MapState mapState);

    public native void nativeMapManagerResume();

    public native void nativeMapManagerRefreshSQLPoints();

    public native void nativeMapManagerRefreshMSIPoints();

    public native void nativeMapManagerSuspend();

    /**
     * Runs a command against the given map and returns a MapCommand to the binder caller.
     */
    public native MapCommand nativeMapExecuteCommand(Map map, MapCommand command);

    public native void nativeMapSurfaceCreated(Map map, Surface surface);

    public native void nativeMapSurfaceChanged(Map map, Surface surface, int width, int height);

    public native void nativeMapSurfaceDestroyed(Map map);

    /*
     * END MAP METHODS USED BY MAP UI
     */

    /*
     * TBT METHODS USED BY TBT UI
     */
    private native int nativeGetNavMode();

    /**
     * The int returned here is compared against NavStateType ordinals in isRouteNavigating.
     */
    private native int nativeGetNavState();

    private native int nativeGetNavUsageMode();

    private native NavInfo nativeGetNavInfo();

    private native float nativeGetHeadingToNextCourseVia();

    private native float nativeGetCourseDeviationDistance();

    /*
     * TRACK METHODS
     */
    private native PlotPoint[] nativeGetElevationPointsCurrentTrack();

    /**
     * Backs getElevationPointsCurrentNav and returns the plot points unchanged.
     */
    private native PlotPoint[] nativeGetElevationPointsCurrentNav();

    /**
     * The binder passes its gssTrkIdx argument as this gdbIdx.
     */
    private native PlotPoint[] nativeGetElevationPointsSavedTrack(int gdbIdx);

    private native PlotPoint[] nativeGetElevationPointsSavedRoute(int udbIdx);

    private native PlotPoint[] nativeGetPressurePointsAmbient();

    private native PlotPoint[] nativeGetPressurePointsBarometricFixed();

    private native PlotPoint[] nativeGetPressurePointsBarometricVariable();

    /**
     * Backs getLastTrendRecordTime.
     */
    private native long nativeLastTrendRecordTime();

    /*
     * PREFERENCE METHODS
     */
    private native void nativeNotifySettingChange(String category, String pathAndSetting);

    private native void nativeSetDistanceUnits(int units);

    private native void nativeSetRoutePreference(int pref);

    private native void nativeSetAvoidanceMask(int avoidmask);

    private native void nativeReportRouteSettingsChanged(String setting);

    /**
     * Shared switch for the binder toggle, demo mode entry and exit, and onDestroy.
     */
    private native void nativeSetGpsSimulatorEnabled(boolean enabled);

    private native void nativeSetWaasEnabled(boolean enabled);

    private native void nativeSetFloatingCarDataEnabled(boolean enabled);

    private native void nativeSetVehicleIcon(String filename);

    private native void nativeSetPedestrianIcon(String filename);

    private native void nativeSetPubTransitOptions(int options);

    private native void nativeSetPubTransitShorterWalk(boolean shorterWalk);

    private native void nativeSetPedestrianNavigationNotificationType(int type);

    private native void nativeSetPedNavRoutePref(int pref);

    private native void nativeSetCurrentVoiceFileName(String filename);

    private native void nativeSetHistoricalTrafficEnabled(boolean enabled);

    private native void nativeSetPredictiveRoutingOption(int option);

    private native void nativeSetTrafficEnabled(boolean enabled);

    /**
     * The binder's mapType argument arrives as mapId.
     */
    private native void nativeSetMapLayers(int mapId, int layers);

    private native void nativeSetMapPointLayers(int mapId, int layers);

    /**
     * The enable flag is an int here, passed straight from the binder.
     */
    private native void nativeSetWeatherRadarPercentage(int enabled, int percentage);

    private native void nativeSetWeatherWarningPercentage(int enabled, int percentage);

    private native void nativeSetMapButton(int mapId, int buttonId, int enabled);

    private native void nativeSetMapDataField(int mapId, int fieldId, boolean enabled, int units);

    private native void nativeSetSafetyCamerasEnabled(boolean enabled);

    private native void nativeSetCustomPOIsEnabled(boolean enabled);

    /*
     * LANGUAGE/LOCALIZATION METHODS
     */
    private native void nativeSetLocale(String localeStr, String preferredCountryString);

    /**
     * Receives the file name that setLocaleLanguage copied into the files text folder.
     */
    private native boolean nativeSetLanguage(String filename);

    /**
     * Fallback used by setLocaleLanguage when copying the language file fails.
     */
    private native boolean nativeSetDefaultLanguage();

    /*
     * POSITION METHODS
     */
    private native String[] nativePositionToStringArray(SemiCirclePosition semiCirclePosition,
            int positionType);

    private native String[] nativeGetMapSpheroidStrings();

    private native String[] nativeGetMapDatumStrings();

    private native SemiCirclePosition nativeStringToPosition(String string, int positionType);

    private native String nativePositionToString(SemiCirclePosition semiCirclePosition,
            int positionType);

    /**
     * The binder's character, string and param arguments arrive as command, mask and chArray in
     * that order.
     */
    private native String nativeValidateCharacter(int command, String mask, int chArray);

    private native boolean nativeIsMapSpheroidConfigurable(int positionType);

    private native boolean nativeIsMapDatumConfigurable(int positionType);

    private native void nativeSetPositionFormatIndex(int typeIndex);

    private native void nativeSetMapDatumIndex(int typeindex, int datumIndex);

    private native void nativeSetMapSpheroidIndex(int typeindex, int spheroidIndex);

    private native int nativeGetMapDatumIndex();

    private native int nativeGetMapSpheroidIndex();

    /**
     * Also read by the demo loop, which checks it for null before feeding the GPS test provider.
     */
    private native Location nativeGetCurrentPosition();

    private native float nativeGetCurrentHeading();

    private native int nativeGetGpsFix();

    private native boolean nativePositionInTaiwan();

    private native boolean nativePositionInChina();

    private native boolean nativePositionInAsia();

    /*
     * TBT Native Methods
     */
    private native String nativeGetCurrentVoiceName();

    /**
     * Voice list iterator, wrapped by getVoices like the search iterators.
     */
    private native AsyncResultIterator nativeGetVoices();

    private native void nativePlayNextTurnInstruction();

    private native void nativePlayPhrase(String phrase, boolean generatePpt);

    private native void nativePlayVoicePreview(int locId);

    private native boolean nativeReloadVoiceList();

    private native void nativeSetCurrentVoice(int locId);

    private native float nativeGetElevationDataFieldValue();

    private native float nativeGetBearingDataFieldValue();

    private native float nativeGetVerticalSpeedDataFieldValue();

    private native float nativeGetGlideRatioDataFieldValue();

    private native float nativeGetGlideRatioToDestDataFieldValue();

    private native float nativeGetGradeDataFieldValue();

    private native float nativeGetHeadingDataFieldValue();

    private native float nativeGetAmbientPressureDataFieldValue();

    private native float nativeGetNormalizedPressureDataFieldValue();

    private native float nativeGetCompassHeadingDataFieldValue();

    private native float nativeGetTurnDataFieldValue();

    private native float nativeGetOdometerDataFieldValue();

    private native float nativeGetVerticalDistToDestDataFieldValue();

    private native float nativeGetVerticalDistToNextDataFieldValue();

    private native float nativeGetVerticalSpeedToDestDataFieldValue();

    private native float nativeGetVelocityMadeGoodDataFieldValue();

    private native float nativeGetElevationAboveGroundDataFieldValue();

    private native float nativeGetTrackDistanceDataFieldValue();

    private native float nativeGetGpsHeadingDataFieldValue();

    private native String nativeGetWaypointAtDestDataFieldValue();

    private native String nativeGetWaypointAtNextDataFieldValue();

    /*
     * SEARCH METHODS
     */
    private native CSC nativeGetDefaultRegion(SemiCirclePosition semiCirclePosition);

    /**
     * Region iterator for a position, wrapped by getDefaultRegions.
     */
    private native AsyncResultIterator nativeGetDefaultRegions(
            final SemiCirclePosition semiCirclePosition);

    private native MdbTypeFilter nativeGetSupportedFilters();

    /**
     * Position and map state overload behind getSupportedFiltersByPosition.
     */
    private native MdbTypeFilter nativeGetSupportedFilters(
            final SemiCirclePosition semiCirclePosition, int mapState);

    private native AsyncResultIterator nativeCountrySearch(String string);

    private native AsyncResultIterator nativeStateSearch(String string, CSC csc);

    /**
     * The binder always passes 30 as maxResults.
     */
    private native AsyncResultIterator nativeFindCity(String cityPartialName, CSC csc,
            int maxResults);

    private native AsyncResultIterator nativeFindFuzzyCity(String cityPartialName, CSC csc,
            int maxResults);

    private native AsyncResultIterator nativeFindAddress(int resultFlags, String houseNumber,
            Street street, CSC csc);

    private native AsyncResultIterator nativeFindFuzzyAddress(int resultFlags, String houseNumber,
            String street, CityStateCountryStrings[] csc);

    private native AsyncResultIterator nativeFindIntersection(Street street1, Street street2,
            CSC csc);

    private native AsyncResultIterator nativeFindCityPoints(int resultFlags, String cityPartialName,
            CSC csc, SemiCirclePosition pt, int proximity);

    /**
     * Full-parameter nearest search; the binder's nearestPointsSearch calls the simple variant
     * below instead.
     */
    private native AsyncResultIterator nativeNearestPointsSearch(int resultFlags,
            MdbTypeFilterList mdbTypes,
            String selectedCatName, SemiCirclePosition pt, final boolean fuzzySearch,
            RadiusList distances,
            Route startRoutePoint, boolean appendRoute, int trailPoiFlags, BrandIdList brandIdList);

    /**
     * The binder's marineFilters value is passed in as trailPoiFlags.
     */
    private native AsyncResultIterator nativeNearestPointsSearchSimple(int resultFlags,
            MdbTypeFilterList mdbTypes,
            String searchTerm, SemiCirclePosition pt, int trailPoiFlags);

    private native AsyncResultIterator nativeFindFuzzyStreets(String partialName, CSC csc);

    private native AsyncResultIterator nativeFindStreets(String partialName, CSC csc);

    /**
     * The binder's routeDist argument arrives as stopMeters.
     */
    private native AsyncResultIterator nativeFindNearestCityPoints(int resultFlags,
            String cityPartialName,
            SemiCirclePosition pt, int proximity, Route startRoutePoint, int stopMeters);

    private native AsyncResultIterator nativeFindNamedTrailSearch(int resultFlags, String name,
            SemiCirclePosition posn);

    private native SearchResult nativeFindNearestAddress(SemiCirclePosition pos);

    private native AsyncResultIterator nativeFindAdventures(String name, SemiCirclePosition posn);

    private native AsyncResultIterator nativeFindCityStateCountry(String name);

    /**
     * Creates a SearchResult object from the gdb index.
     */
    private native SearchResult nativeCreateWaypointSearchResult(final int ssiGdbIdx);

    /**
     * Waypoint search wrapped by findWaypoints with name, position and flags passed through.
     */
    private native AsyncResultIterator nativeFindWaypoints(String name, SemiCirclePosition posn,
            int resultFlags);

    private native AsyncResultIterator nativeFindTracks(SemiCirclePosition posn, int resultFlags);

    private native AsyncResultIterator nativeFindGeocaches(String query, SemiCirclePosition posn,
            GeocacheFilter filter, final int resultFlags);

    private native AsyncResultIterator nativeFindRegions(String cityOrCountyName);

    private native AsyncResultIterator nativeFindRecents(String name);

    private native void nativeAddRecent(SearchResult obj);

    private native void nativeClearRecents();

    private native AsyncResultIterator nativeFindGpiDatabases(String name);

    private native AsyncResultIterator nativeFindGpiCategories(SearchResult db, String name);

    private native AsyncResultIterator nativeFindGpiRoutes(SearchResult category,
            SemiCirclePosition posn, final String prefix);

    private native AsyncResultIterator nativeFindGpiPoints(final SearchResult category,
            final SemiCirclePosition posn, final String prefix, final String subcatPrefix,
            final int flags, final Route route);

    private native SearchResult nativeGetFirstGpiRoutePoint(final SearchResult route);

    private native boolean nativeHasGpiRoutes(final SearchResult category);

    private native void nativeSetGpiRouteReview(final SearchResult point);

    private native Bitmap nativeGetGpiImage(final SearchResult point, final int index);

    /**
     * The binder passes its gdbIdx argument as uniqueIdx.
     */
    private native SearchResult nativeGetSearchResultFromGdbIdx(final int uniqueIdx);

    private native AsyncResultIterator nativeGetSearchBarSuggestions(final String namePrefix,
            final SemiCirclePosition currentPos, final Route currentRoute);

    private native AsyncResultIterator nativeSearchBarSearch(String namePrefix,
            SemiCirclePosition currentPos, final Route currentroute);

    /*
     * ROUTE METHODS
     */
    private native void nativeNewRoute(MapPoint mapPoint);

    /**
     * Backs calculateShapedRoute with the route index passed through.
     */
    private native boolean nativeCalculateShapedRoute(int rteidx);

    /**
     * Creates a route through the given vias; newRouteWithVias starts navigation after it.
     */
    private native void nativeNewRoute(MapPoint[] mapPoints, int routeId);

    private native void nativeCalcRoute(MapPoint[] vias, int routeId);

    /**
     * Four nativeNewGotoRoute overloads are chosen by signature: destination only, destination
     * with parallel course, destination with via, and course only.
     */
    private native void nativeNewGotoRoute(MapPoint mapPoint);

    private native void nativeNewGotoRoute(MapPoint mapPoint, float parallelCourse);

    private native void nativeNewGotoRoute(MapPoint mapPoint, MapPoint viaPoint);

    private native void nativeNewGotoRoute(float bearingHeading);

    private native MapPoint nativeGetDestinationPoint();

    private native Route nativeGetActiveRoute();

    private native MapPoint[] nativeGetActiveRouteVias();

    private native int nativeLastImportedFlogIdx();

    private native int nativeImportedWaypointSize();

    private native int nativeImportedGeocacheSize();

    private native int nativeImportedTrackSize();

    private native int nativeImportedRouteSize();

    private native GuidancePoint[] nativeGetActiveRouteGuidancePoints();

    private native int nativeGetActiveGuidancePoint();

    private native int nativeForceRecalculation(MapPoint forceStart);

    /**
     * The binder passes the current point as dest and the destination as setAsNewDest.
     */
    private native int nativeAddViaToActiveRoute(MapPoint dest, MapPoint setAsNewDest);

    private native boolean nativeAllPointInSameMMR(MapPoint[] points);

    private native int nativeCalculateDetourRoute();

    private native void nativeCancelRouteCalc();

    private native void nativeCancelBackgroundRouteCalc();

    /**
     * Receives the alarmTrigger flag from stopNavigating.
     */
    private native void nativeStopNavigating(boolean saveState);

    private native void nativeResumeNavigating();

    private native boolean nativeCanResumeNavigating();

    /**
     * Track-navigation flag used by isTrackNavigating and, through it, isNavigating.
     */
    private native boolean nativeGetTrackNavState();

    private native int nativeGetCalculatingPercentage();

    private native String nativeGetCalculatingText();

    private native void nativeSetSimulatedLocation(Location simLocation);

    private native void nativeSetSimulatedSpeed(float speed);

    private native void nativeSetActiveRoute(Route route);

    private native void nativeSetCourse(float bearing);

    private native float nativeGetCourseToSteer();

    private native int nativeGetDbmIndex(String dbName, SemiCirclePosition pos);

    /**
     * Returns an int; navigateTrack starts the navigation service after this call.
     */
    private native int nativeNavigateTrack(int trackGssIdx);

    private native TrackNavPoint[] nativeGetTrackNavigationPoints();

    private native void nativeSetRouteWaypoint(int wpt);

    private native void nativeNavigateGpiRoute(boolean newRoute);

    private native void nativeOffRouteRecalc();

    /**
     * Enables a sensor.
     */
    private native void nativeSensorManagerEnableSensor(int type);

    /**
     * Sensor enable, disable and reference-count natives back the binder's sensorManager methods.
     */
    private native void nativeSensorManagerDisableSensor(int type);

    private native int nativeSensorManagerGetSensorRefCount(int type);

    /**
     * Binder compass heading path; DockReceiver switches the heading through the sensor manager
     * class instead.
     */
    private native void nativeEnableCompassHeading();

    private native void nativeDisableCompassHeading();

    /*
     * Trip Computer methods
     */
    private native TripComputerData nativeGetTripComputerData();

    /**
     * Backs resetMaxSpeed; resetTripComputerData uses the next native.
     */
    private native void nativeResetMaxSpeed();

    private native void nativeResetTripComputerData();

    /**
     * User Data Category functions.
     */
    private native int nativeSaveWaypointPhotoReference(String filename, String url,
            long createTime, long modifiedTime);

    /**
     * Removes the photo reference stored under the given file name.
     */
    private native void nativeDeleteWaypointPhotoReference(String filename);

    private native String nativeGetWaypointPhotoReference(int gdbIdx);

    /**
     * Backs verifyTempGmaFile.
     */
    private native void nativeGmaVerifyTempFile();

    /**
     * TRACK METHODS
     */

    private native Track nativeLoadArchivedTrack(String filename);

    /**
     * The binder marks the returned track as current.
     */
    private native Track nativeLoadCurrentTrack();

    private native Track nativeLoadTrack(int udbIdx);

    /**
     * Releases a track by the udb index that loadTrack used.
     */
    private native void nativeReleaseTrack(int udbIdx);

    private native boolean nativeArchiveTrack(int gdbIdx);

    /**
     * Deletes an archived track by its file name.
     */
    private native boolean nativeDeleteArchivedTrack(String filename);

    private native boolean nativeDeleteTrack(int gdbIdx);

    private native boolean nativeSetTrackColor(int gdbIdx, int udbIdx, int color);

    private native boolean nativeSetTrackName(int gdbIdx, String name);

    /**
     * Returns an int status that updateTrackShowOnMap compares with UDB_STATUS_SUCCESS.
     */
    private native int nativeSetTrackShowOnMap(int gdbIdx, int udbIdx, boolean showOnMap);

    private native boolean nativeSetArchivedTrackName(String filename, String name);

    /**
     * Unarchive is only called for archived tracks, by file name.
     */
    private native boolean nativeUnarchiveTrack(String filename);

    private native boolean nativeSaveCurrentTrack(String name);

    /**
     * Saves the part of the current track from the given time on.
     */
    private native boolean nativeSaveCurrentTrackByTime(String name, long from);

    private native void nativeClearCurrentTrack();

    private native boolean nativeCopyReversedTrack(int udbIdx, String name);

    private native void nativePauseTrackRecording();

    private native void nativeResumeTrackRecording();

    private native String nativeGetTrackName(int gssTrkIdx);

    /**
     * The timeout from areaCalculate passes through unchanged.
     */
    private native double nativeAreaCalculate(long timeout);

    private native boolean nativeExportTrack(int trackId, String filename);

    /**
     * PROXIMITY ALARM METHODS
     */
    private native Waypoint[] nativeGetProximityAlarms();

    /**
     * Backs enableProximityAlarms; areProximityAlarmsEnabled reads the state back.
     */
    private native void nativeEnableProximityAlarms(boolean enable);

    private native boolean nativeAreProximityAlarmsEnabled();

    /**
     * Takes the waypoint's gdb id and a range in metres from setWaypointProximity.
     */
    private native void nativeSetWaypointProximity(int gdbId, float range);

    /**
     * WAYPOINT METHODS
     */
    private native int nativeNewWaypoint(Waypoint newWaypoint);

    /**
     * Backs newMOBWaypoint and returns an int to the caller.
     */
    private native int nativeNewMOBWaypoint(Waypoint mobWaypoint);

    private native boolean nativeUpdateWaypoint(Waypoint w);

    private native boolean nativeDeleteWaypoint(int wptIdx);

    private native boolean nativeExportWaypoint(int idx, String filename);

    private native Waypoint nativeLoadWaypointDetails(int wptIdx);

    private native int nativeGetWaypointSymbol(int wptIdx);

    /**
     * SENSOR METHODS
     */

    private native void nativeSetAntPlusSensorValue(int type, float value);

    /**
     * SYNC METHODS
     */

    private native void nativeUserDataSync();

    /**
     * Also called by UsbReceiver when an MTP connection starts.
     */
    private native void nativeUserDataWriteCurrentTrackAndRoute();

    /**
     * ALARM AND CALIBRATION METHODS
     */

    private native void nativeSetAnchorDragAlarm(float maxDistance, boolean enabled);

    /**
     * Maximum deviation and enabled flag come from setOffCourseAlarm.
     */
    private native void nativeSetOffCourseAlarm(float maxDeviation, boolean enabled);

    private native void nativeSetAltimeterAutoCalibrated(boolean auto);

    private native boolean nativeIsAltimeterAutoCalibrated();

    private native void nativeSetBarometerModeFixed(boolean fixed);

    private native boolean nativeIsBarometerModeFixed();

    /**
     * ELEVATION METHODS
     */

    private native float nativeGetCurrentGpsAltitude();

    /**
     * Returns the elevation for a position, used by getElevationForPosition.
     */
    private native float nativeGetElevationForPosition(final SemiCirclePosition pos);

    private native void nativeCalibrateFromAltitude(final float currentAltitude);

    /**
     * Calibrates from a pressure value given by the binder caller.
     */
    private native void nativeCalibrateFromPressure(final float currentPressure);

    /**
     * PRODUCT INVENTORY METHODS
     */

    private native ProductInventoryItem[] nativeGetProductInventory();

    /**
     * Backs getDskMapInfo.
     */
    private native DskMapInfoItem[] nativeGetDskMapInfo();

    /**
     * GEOCACHE METHODS
     */

    private native GeocacheDetails nativeGetGeocacheDetails(final int geocacheGdbIdx);

    private native GeocacheLog[] nativeGetGeocacheLogs(final int geocacheGdbIdx);

    private native GeocacheInventory[] nativeGetGeocacheInventory(final int geocacheGdbIdx);

    private native void nativeSaveGeocacheUserLog(final GeocacheUserLog geocacheUserLog);

    /**
     * Exports the geocache at gdbIdx to the named file.
     */
    private native boolean nativeExportGeocache(final int gdbIdx, final String filename);

    private native boolean nativeVerifyGeocacheChirp();

    private native boolean nativeVerifyGeocacheQrCode(final int gdbIdx, final String qrCode);

    /**
     * The binder passes the secret code here, and the phrase in the next one, through parameters
     * both named qrCode.
     */
    private native boolean nativeVerifyGeocacheSecretCode(final int gdbIdx, final String qrCode);

    private native boolean nativeVerifyGeocachePhrase(final int gdbIdx, final String qrCode);

    private native SearchResult nativeFindClosestUnattemptedGeocache();

    /**
     * VEHICLE ICON METHODS
     */

    private native VehicleIcon nativeGetSingleFrame(final String filename, final int frame);

    /**
     * Returns every frame of the named vehicle icon.
     */
    private native VehicleIcon[] nativeGetAllFrames(final String filename);

    /**
     * ADVENTURE METHODS
     */

    private native AdventureDetails nativeGetAdventureDetails(final int gdbIdx);

    /**
     * Rating and text come from saveAdventureLog.
     */
    private native void nativeSaveAdventureLog(final int gdbIdx, final int rating,
            final String message);

    /**
     * CHARTING METHODS
     */
    private native String nativeGetChartNotes(final byte[] mapId);

    /**
     * Map id bytes, station, source and date pass through from getTideStationData.
     */
    private native MarineTideTable nativeGetTideData(final int station_id, final int source,
            final byte[] mapId, final long date);

    private native MarineCurrentTable nativeGetCurrentData(final int station_id, final int source,
            final byte[] mapId, final long date);

    /**
     * Backs doesMarineMapExist.
     */
    private native boolean nativeDoesMarineMapExist();

    /**
     * NAGGING METHODS
     */
    public native long nativeCheckOsgbNagNeeded();
}
