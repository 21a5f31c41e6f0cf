/*
 * Static helpers that read the current navigation's guidance points from the navigation service
 * and adjust them for the current position. getActiveGuidancePoints covers three cases: track
 * navigation, direct routing, and ordinary route navigation. Track points become guidance points
 * with a running cumulative distance and generated labels. Direct route points get their leg
 * distance from the current position. Ordinary route points come from the native iterator,
 * optionally starting at the active point. getOffsetActiveGuidancePoints then passes the list to
 * offsetGuidancePointData, which turns per-leg distance and ETE into running totals from the
 * active point onward. Service and remote exceptions are caught silently, so callers get an empty
 * or partly built list instead of an error.
 */
package com.garmin.android.apps.outdoor.nav;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.TrackNavPoint;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class GuidancePointHelper {
    /**
     * Picks a label resource by mode: 1 formats the turn angle, 2 picks the start-point or
     * end-point string by end-point type, 3 picks the hill or valley format by point type and
     * fills in the elevation, and any other mode gets the generic waypoint label.
     */
    public static String generateLabel(Context context, TrackNavPoint point) {
        String label = "";
        switch(point.getMode()) {
            case 1:
                label = String.format(context.getString(R.string.track_nav_turn_format),
                        point.getAngle());
                break;
            case 2:
                if(point.getEndPointType() == 0 ) {
                    label = context.getString(R.string.track_nav_start_point);
                } else {
                    label = context.getString(R.string.track_nav_end_point);
                }
                break;
            case 3:
                if(point.getPointType() == 0) {
                    label = String.format(context.getString(R.string.track_nav_point_format_hill),
                            point.getElevation());
                } else {
                    label = String.format(context.getString(R.string.track_nav_point_format_valley),
                            point.getElevation());
                }
                break;
            default:
                label = context.getString(R.string.generic_waypoint_label);
        }
        return label;
    }

    public static List<GuidancePoint> getOffsetActiveGuidancePoints(Context context, boolean activeOnly) {
        List<GuidancePoint> points = getActiveGuidancePoints(context, activeOnly);
        // Stays 0 when activeOnly is true, because that list already begins at the active point,
        // so its totals count from the first element.
        int activeIndex = 0;
        // If a service call fails here, the points come back as fetched, without running totals.
        try {
            if(!activeOnly) {
                activeIndex = NavigationManager.getActiveGuidancePoint();
            }
            offsetGuidancePointData(points, activeIndex, ServiceManager.getService().getCurrentPosition());
        } catch (GarminServiceException e) {
        } catch (RemoteException e) {
        }

        return points;
    }

    public static List<GuidancePoint> getActiveGuidancePoints(Context context, boolean activeOnly) {
        List<GuidancePoint> points = new ArrayList<GuidancePoint>();
        try {
            // When nothing is being navigated, the empty list is returned.
            if(ServiceManager.getService().isNavigating()) {
                boolean isTrackNav = ServiceManager.getService().isTrackNavigating();

                if(isTrackNav) {
                    TrackNavPoint[] trackPoints = ServiceManager.getService().getTrackNavigationPoints();
                    // Each point's leg distance is added before the point is built, so a point
                    // carries the distance up to and including its own leg. Example: legs of 100,
                    // 250 and 50 give 100, 350 and 400.
                    float cumdist = 0.0f;
                    for(int i = 0; i < trackPoints.length; i++) {
                        TrackNavPoint tnp = trackPoints[i];
                        cumdist += tnp.getDist();
                        // Labels are generated only for track points that lack one, and the label
                        // is stored on the track point itself.
                        if(tnp.getLabel() == null) {
                            tnp.setLabel(generateLabel(context, tnp));
                        }
                        points.add(new GuidancePoint(tnp, cumdist));
                    }
                } else {
                    
                    // Find if we're navigating using a route
                    RouteSettings.RouteActivity routeActivity = RouteSettings.RouteActivity.Setting.get(context);

                    if (routeActivity == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
                        //  Get direct points and don't worry about offsetting them 
                        UserRoute uRoute = ServiceManager.getService().getCurrentRoute();
                        List<UserRoutePoint> uPoints = uRoute.getPoints();
                        // The position may be null; in that case each point keeps the leg distance
                        // the GuidancePoint constructor gave it. Location.distanceTo returns
                        // metres.
                        Location lastLocation = ServiceManager.getService().getCurrentPosition();
                        if (lastLocation != null) {
                            Log.d("GuidancePointHelper", "Latitude: " + lastLocation.getLatitude() + ", Longitude: " + lastLocation.getLongitude());
                        }
                        for(int i = 0; i < uPoints.size(); i++) {
                            UserRoutePoint urp = uPoints.get(i);
                            GuidancePoint gp = new GuidancePoint(urp);
                            if (lastLocation != null) {
                                gp.setLegDist(lastLocation.distanceTo(urp.getPosition().toLocation()));
                            }
                            // An unlabelled point gets its formatted coordinates as guidance text.
                            // If formatting fails, the point is still added without text.
                            if (TextUtils.isEmpty(gp.getLabel())) {
                                try {
                                    gp.setGuidanceText(ServiceManager.getService().formatCoordinates(gp.getPosn()));
                                } catch (GarminServiceException e) {
                                } catch (RemoteException e) {
                                }
                            }
                            points.add(gp);
                        }
                    } else {
                        // Otherwise we're navigating a route
                        
                        int index = 0;
                        // A null iterator leaves the list empty; next returns null once the points
                        // run out.
                        ResultIterator iterator = NavigationManager.getActiveRouteGuidancePoints();
                        GuidancePoint point;
                        if(iterator != null) {
                            // index counts every point read, including the ones skipped. Example:
                            // with activeOnly set, startIndex 2 and 5 points, only points 2, 3 and
                            // 4 are kept.
                            int startIndex = NavigationManager.getActiveGuidancePoint();
                            while((point = (GuidancePoint)iterator.next()) != null) {
                                if(activeOnly) {
                                    if(index >= startIndex) {
                                        points.add(point);
                                    }
                                } else {
                                    points.add(point);
                                }
                                index++;
                            }
                        }
                    }
                }
            }
        } catch (GarminServiceException e) {
        } catch (RemoteException e) {
        }
        return points;
    }

    /**
     * Changes the points in place. Points before the active one get zero distance and zero ETE.
     * The active point gets the distance and time to the next turn from NavInfo. Each later point
     * adds its own leg to the running totals. Example: active index 1, NavInfo giving 300 and 60,
     * and point 2 with leg 500 and ETE 90 give totals of 0/0, 300/60 and 800/150.
     */
    public static void offsetGuidancePointData(List<GuidancePoint> points, int activeIndex, Location lastLocation) {
        float cumDist = 0f;
        long cumTime = 0;
        for(int i = 0; i < points.size(); i++) {
            GuidancePoint point = points.get(i);
            if(i < activeIndex) {
                point.setCumulativeDist(0f);
                point.setETE(0);
            } else if(i == activeIndex) {
                // If NavInfo cannot be read, the active point keeps its values and the later
                // totals start from zero.
                try {
                    NavInfo currentNav = NavigationManager.getNavInfo();
                    cumDist += currentNav.getDistanceToNextTurn();
                    cumTime += currentNav.getTimeToNextTurn();
                    point.setCumulativeDist(cumDist);
                    point.setETE(cumTime);
                } catch (GarminServiceException e) {
                }
            } else {
                cumDist += point.getLegDist();
                // getETEInSeconds must still hold the point's own leg time here; the setETE call
                // below replaces it with the running total.
                cumTime += point.getETEInSeconds();
                point.setCumulativeDist(cumDist);
                point.setETE(cumTime);
            }
        }
    }
}
