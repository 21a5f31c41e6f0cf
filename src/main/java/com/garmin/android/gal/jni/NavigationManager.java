package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.FP32;
import com.garmin.android.gal.objs.BoundingBox;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.SemicirclePoint;
import com.garmin.android.gal.objs.SyncResultIterator;
import com.garmin.android.gal.objs.SyncResultList;
import com.garmin.android.gal.service.ServiceManager;

import java.util.List;

/**
 * All functionality necessary to navigate to a location using Garmin Navigation services.
 */
public class NavigationManager {

    protected static final String TAG = NavigationManager.class.getName();
    
    protected static final long REQUEST_TIMEOUT = 5000;

    /**
     * Defines the navigation states.
     */
    public static enum NavStateType {

        /**
         * No route active.
         */
        STATE_INACTIVE,

        /**
         * Currently waiting for calculation to complete.
         */
        STATE_CALCULATING,

        /**
         * Route has been successfully calculated, and turn-by-turn is being initialized.
         */
        STATE_ACTIVATING,
        
        /**
         * Currently navigating the active route.
         */
        STATE_NAVIGATING,
        
        /**
         * A pending route has been created.
         */
        STATE_PENDING

    }

    /**
     * Defines the return status from route methods
     */
    public enum RouteReturnType {

        /**
         * A route was successfully generated with all vias.
         */
        ROUTE_SUCCESS,     

        /**
         * A route was successfully generated with some vias.
         */
        ROUTE_TRUNCATED,   

        /**
         * The route could not be generated because the start location is inaccessible.
         */
        ROUTE_ERROR_INVALID_START, 

        /**
         * The route could not be generated because the end location is inaccessible.
         */
        ROUTE_ERROR_INVALID_DEST,  

        /**
         * The route could not be generated because there is no memory available.
         */
        ROUTE_ERROR_MEMORY,        

        /**
         * The route could not be generated because some error occurred during calculation.
         */
        ROUTE_ERROR,

        /**
         * Route calculation was canceled by user.
         */
        ROUTE_CALC_CANCELED
    }

    /** 
     * Adds a via point to the active route.
     * <p>
     * @param aVia    the point to navigate towards.
     * @param aStart   the start location of the route, or null to use the current position.
     * @return        the status of the route calculation
     * @throws        GarminServiceException if route operation was not possible.
     */
    public static RouteReturnType addViaToActiveRoute (final Place aVia, final Place aStart) throws GarminServiceException {
        // The MapPoint is built outside the try. Anything its constructor throws therefore reaches
        // the caller as is, not wrapped in GarminServiceException.
        MapPoint point = new MapPoint(aVia);
        // A null aStart is passed to the service as null, which the method contract defines as
        // starting from the current position.
        MapPoint start = aStart == null ? null : new MapPoint(aStart);
        try {
            int enumOrdinal = ServiceManager.getService().addViaToActiveRoute( point, start );
            // The service answers with an ordinal of RouteReturnType, so the order of the enum
            // constants is part of the contract with the service. Reordering them or inserting one
            // changes the meaning of every code after it. A code outside 0..6, negative included,
            // throws ArrayIndexOutOfBoundsException, which the IndexOutOfBoundsException catch
            // below handles.
            return RouteReturnType.values()[enumOrdinal];
        } catch (RemoteException e) {
            // Unlike the other wrappers in this class, this path wraps the RemoteException without
            // printing its stack trace first.
            throw new GarminServiceException (e);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // An unknown status code reaches callers as a GarminServiceException, the same as a
            // communication failure, so they cannot tell the two apart by type.
            throw new GarminServiceException (e);
        }
    }

    /**
     * Calculate a detour route.
     * @return the status of the route calculation
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static RouteReturnType calculateDetourRoute() throws GarminServiceException{
        try {
            int enumOrdinal = ServiceManager.getService().calculateDetourRoute();
            // Uses the same ordinal mapping as addViaToActiveRoute. A code past
            // ROUTE_CALC_CANCELED surfaces as GarminServiceException.
            return RouteReturnType.values()[enumOrdinal];
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException (e);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        }
    }

    /**
     * Returns an iterator to a list of guidance point objects found in the active route.
     * @return iterator to a list of guidance points or null
     * @throws GarminServiceException
     */
    public static ResultIterator getActiveRouteGuidancePoints() throws GarminServiceException{
        // This stays null when the service returns no list, so callers must handle a null iterator
        // as well as an empty one.
        SyncResultIterator<GuidancePoint> retIterator=null;
        try {
            List<GuidancePoint> results = ServiceManager.getService().getActiveRouteGuidancePoints();
            if ( results != null ) {
                retIterator = new SyncResultIterator<GuidancePoint>( new SyncResultList<GuidancePoint>( results ) );
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
        return retIterator;
    }

    /**
     * Returns the index of the guidance point being sought in the list of guidance points or the current guidance point selected
     * @return index of the guidance point.
     * @throws GarminServiceException 
     */
    public static int getActiveGuidancePoint () throws GarminServiceException {
        // -1 is never returned. The method either returns the service's index or throws.
        int retIndex = -1;
        try {
            retIndex = ServiceManager.getService().getActiveGuidancePoint();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
        return retIndex;
    }

    /**
     * Returns the list of Vias for the route, if a route is available.
     * <p>
     * @return        a list of points for the vias or null if no route is active
     * @throws        GarminServiceException if route iteration was not possible.
     */
    public static ResultIterator getActiveRouteVias () throws GarminServiceException {
        // This stays null when the service returns no list, which the contract ties to having no
        // active route.
        SyncResultIterator<MapPoint> retIterator = null;
        try {
            List<MapPoint> results = ServiceManager.getService().getActiveRouteVias();
            if ( results != null ) {
                retIterator = new SyncResultIterator<MapPoint>( new SyncResultList<MapPoint>( results ) );
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
        return retIterator;
    }

    /**
     * Returns the current navigation info for the active route.
     * <p>
     * @return        the current navigation object or null
     * @throws        GarminServiceException if navigation info is unavailable.
     */
    public static NavInfo getNavInfo () throws GarminServiceException {
        NavInfo retInfo=null;
        try {
            // A null from the service is returned unchanged. Only a RemoteException becomes an
            // exception.
            retInfo = ServiceManager.getService().getNavInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
        return retInfo;
    }

    /**
     * Whether or not navigation info is ready for reading.
     * <p>
     * @return        true if navigation information is available
     * @throws        GarminServiceException if not able to communicate with the service
     */
    public static boolean isNavigating () throws GarminServiceException {
        try {
            return ServiceManager.getService().isNavigating();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }

    /**
     * Returns the current navigation state, see NavStateType enumeration.
     * Please see {@link NavStateType}.
     * <p>
     * @return        the navigation state, STATE_INACTIVE if the service reports an unknown state.
     * @throws        GarminServiceException if not able to communicate with the service
     */
    public static NavStateType getNavState () throws GarminServiceException {
        try {
            int navState = ServiceManager.getService().getNavState();
            NavStateType retType = null;
            try {
                // Unlike the other ordinal lookups here, an unknown state is not an error. Any
                // code outside 0..4, negative included, maps to STATE_INACTIVE. The order of
                // NavStateType constants must still match the service's codes, or known states
                // will be misread.
                retType = NavStateType.values()[navState];
            } catch (ArrayIndexOutOfBoundsException e) {
                retType = NavStateType.STATE_INACTIVE;
            }
            return retType;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        }
    }

    /**
     * Starts a new route to the given point.
     * <p>
     * @param aVia is the the new active point.
     * @throws GarminServiceException if the point was not set.
     */
    public static void newRoute (Place aVia) throws GarminServiceException {
        // The point is built outside the try, as in addViaToActiveRoute, so constructor failures
        // are not wrapped.
        MapPoint point = new MapPoint(aVia);
        try {
            ServiceManager.getService().newRoute( point );
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /**
     * Checks whether all given vias are in the same MMR.
     * <p>
     * @param aVias    The list of vias to check
     * @return        true if all points are in the same MMR.
     * @throws        GarminServiceException if not able to communicate with the service
     */
    public static boolean allPointsInSameMMR (List<MapPoint> aVias) throws GarminServiceException {
        try {
            return ServiceManager.getService().allPointInSameMMR(aVias);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        } 
    }

    /**
     * Request that navigation stop.
     * <p>
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void stopNavigating() throws GarminServiceException {
        try {
            ServiceManager.getService().stopNavigating(true);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }

    /**
     * Request that navigation resumes.
     * <p>
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void resumeNavigating() throws GarminServiceException{
        try {
            ServiceManager.getService().resumeNavigating();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }
    
    /**
     * Check if there is an existing navigation that could be resumed.
     * <p>
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static boolean canResumeNavigating() throws GarminServiceException{
        try {
            return ServiceManager.getService().canResumeNavigating();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }

    /**
     * Retrieve a copy of the active navigation destination point.
     * <p>
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static MapPoint getDestinationPoint() throws GarminServiceException {
        // A null from the service is returned unchanged.
        MapPoint retPoint = null;
        try {
            retPoint = ServiceManager.getService().getDestinationPoint();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
        return retPoint;
    }

    /** 
     * Get the handle to the active route.
     * <p>
     * @return the active route or a null reference if there is no active route
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static Route getActiveRoute () throws GarminServiceException {
        Route retRoute = null;
        try {
            // Null means there is no active route. A failed call throws instead, so the two cases
            // stay distinct.
            retRoute = ServiceManager.getService().getActiveRoute();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
        return retRoute;
    }

    /** 
     * Set the handle to the active route.
     * <p>
     * @param aRoute active route
     * @throws GarminServiceException
     */
    public static void setActiveRoute (Route aRoute) throws GarminServiceException {
        try {
            ServiceManager.getService().setActiveRoute(aRoute);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /** 
     * Request a new route to be calculated for the specified list of vias.
     * <p>
     * @param aVias       list of location points to route through.
     * @param aMode        the usage mode of the route
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void newRoute (final List<MapPoint> aVias, final Route.Mode aMode) throws GarminServiceException {
        // The mode is sent as its ordinal, so the constant order of Route.Mode must match what the
        // service expects, and getNavUsageMode decodes with the same ordinals. The ordinal is
        // taken before the try, so a null aMode throws an unwrapped NullPointerException.
        int mode = aMode.ordinal();
        try {
            ServiceManager.getService().newRouteWithVias(aVias, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /** 
     * Request a new "go to" route for the given point.
     * <p>
     * @param aStart       the point to create the route for
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void newGotoRoute (final MapPoint aStart) throws GarminServiceException {
        try {
            ServiceManager.getService().newGotoRoutePoint(aStart);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /** 
     * Request a new "go to" route for the given point and course.
     * <p>
     * @param	aStart 	   the point to create the route for
     * @param	aHeading course to create the ray from the aStart point.
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void newGotoRoute (final MapPoint aStart, float aHeading) throws GarminServiceException {
        try {
            ServiceManager.getService().newGotoRoutePointCourse(aStart, aHeading);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /** 
     * Request a new "go to" route between two points.
     * <p>
     * @param	aGotoPoint   location to route to
     * @param	aStart 	   location to start route from
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void newGotoRoute (final MapPoint aGotoPoint, final MapPoint aStart) throws GarminServiceException {
        try {
            ServiceManager.getService().newGotoRoutePointPoint(aGotoPoint, aStart);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /** 
     * Request a new "go to" route along the given course.
     * <p>
     * @param	aGotoHeading 	   course of the route
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void newGotoRoute (float aGotoHeading) throws GarminServiceException {
        try {
            ServiceManager.getService().newGotoRouteCourse(aGotoHeading);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /**
     * Reports a change which may affect route calculation.
     * <p>
     * @param aRtSettingName    The name of the route setting that was changed
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void reportRouteSettingsChanged(String aRtSettingName) throws GarminServiceException {
        try {
            ServiceManager.getService().reportRouteSettingsChanged(aRtSettingName);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }

    /**
     * Force a route recalculation from the given start point.
     * <p>
     * @param aStartPoint       the start point of the recalculation.
     * @return the status of the route calculation
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static RouteReturnType forceRecalculation(final MapPoint aStartPoint) throws GarminServiceException {
        try {
            int enumOrdinal = ServiceManager.getService().forceRecalculation(aStartPoint);
            // Uses the same ordinal mapping as addViaToActiveRoute. An unknown status code becomes
            // a GarminServiceException.
            return RouteReturnType.values()[enumOrdinal];
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        }
    }
    
    /**
     * Cancel the current route calculation.
     * <p>
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void cancelRouteCalc() throws GarminServiceException {
        try {
            ServiceManager.getService().cancelRouteCalc();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }
    
    /**
     * Return the mode of the current route's usage.
     * <p>
     * @return Current usage mode of the active route.
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static Route.Mode getNavUsageMode() throws GarminServiceException {
        try {
            int navUsageMode = ServiceManager.getService().getNavUsageMode();
            // This decodes the ordinal encoding used by newRoute(List, Route.Mode). A code past
            // the last Route.Mode constant becomes a GarminServiceException rather than a default
            // mode.
            return Route.Mode.values()[navUsageMode];
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        }
    }
    
    /**
     * Return the mode of the nav context.
     * @return Current mode of navigation context
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static Route.NavMode getNavMode() throws GarminServiceException {
        try {
            int navMode = ServiceManager.getService().getNavMode();
            // The service's code is an ordinal of Route.NavMode, so the constant order must match.
            // An unknown code becomes a GarminServiceException.
            return Route.NavMode.values()[navMode];
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new GarminServiceException(e);
        }
    }
    
    /**
     * Given a position and a radius in semicircles, create a bounding box.<br/>
     * The radius is used as the half-height of the box; the half-width is scaled by the latitude.
     * The center of the box is located at the position's coordinates.<br/>
     * <p>
     * @param	aPosn is the position at which to center the bounding box around.
     * @param	aRadius is the half-height of the box in semicircles.
     * @return an adjusted BoundingBox covering an area around a position using a given radius
     *
     */
    public static BoundingBox calculateBBox (final SemiCirclePosition aPosn, long aRadius) {
        // calculate the range of latitudes, clamped to the poles.
        int cosLat = FP32.cos(aPosn.getLatitude());
        // In semicircles 0x40000000 is 2^30, i.e. 90 degrees, so these clamps keep the box between
        // the poles. The long result is narrowed to int before the clamp, so the clamp holds only
        // while latitude minus aRadius fits in an int.
        int swcLat = (int) (aPosn.getLatitude() - aRadius);
        if (swcLat <= -0x40000000)
            swcLat = -0x40000000;
        // This is the same clamp for the north edge. Its precondition is that latitude plus
        // aRadius fits in an int.
        int necLat = (int) (aPosn.getLatitude() + aRadius);
        if (necLat >= 0x40000000)
            necLat = 0x40000000;
        // widen the longitude half-width by 1 / cos(latitude) while the scaled value stays in range.
        if (FP32.mul(0x3FFFFFFFL, cosLat) > aRadius) {
            // aRadius is reassigned here and from now on holds the longitude half-width. For
            // example, latitude 0x20000000 (45 degrees) with aRadius 0x01000000 gives latitudes
            // 0x1F000000..0x21000000 and a longitude half-width of about 0x016A09E6, that is
            // ×1.414. Near the poles cosLat approaches zero and the guard fails. aRadius is then
            // left unscaled, so the box is no wider in longitude than in latitude.
            aRadius = FP32.div(aRadius, cosLat);
        }
        // now calculate the longitude (east and west)
        int swcLon = (int) (aPosn.getLongitude() - aRadius);
        int necLon = (int) (aPosn.getLongitude() + aRadius);
        // we have the north latitude, east longitude, south latitude and west longitude,
        // assign those values to the appropriate corners of the box.
        //
        // +-----------+
        // | n         |
        // | w   +     |
        // |       e   |
        // |     s     |
        // +-----------+
        SemicirclePoint swc = new SemicirclePoint(swcLat, swcLon);
        SemicirclePoint nec = new SemicirclePoint(necLat, necLon);
        // BoundingBox takes the northeast corner first, then the southwest corner.
        return new BoundingBox(nec, swc);
    }
    
    /**
     * Returns the heading to the next course via.
     * @return
     *      - The heading to the next course via
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static float getHeadingToNextCourseVia() throws GarminServiceException {
        try {
            return ServiceManager.getService().getHeadingToNextCourseVia();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }
    

    /**
     * Gets the distance from the line of the current leg to the current position.
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static float getCourseDeviationDistance() throws GarminServiceException {
        try {
            return ServiceManager.getService().getCourseDeviationDistance();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }
    
    /**
     * Get the next course to steer.
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static float getCourseToSteer() throws GarminServiceException {
        try {
            return ServiceManager.getService().getCourseToSteer();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        }
    }
    
    /**
     * Trigger off route calculation.
     * @throws GarminServiceException if there is an error while communicating with the service
     */
    public static void offRouteRecalc() throws GarminServiceException {
        try {
            ServiceManager.getService().offRouteRecalc();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new GarminServiceException( e );
        } 
    }
}
