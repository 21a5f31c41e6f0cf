/*
 * Reviews a user route on the map in stages: a straight-line route is drawn first, then a full
 * calculation may follow, and finally the route is shown for review with the Go button enabled.
 * Stage progress is held in three static flags (straight done, full done, calculating) shared by
 * the fragment and its static tasks. updateRoute reads these flags to pick the next step. The
 * background calc-done event handler registered in onResume, and the global layout listener that
 * fires once the map is laid out and visible, both call back into updateRoute to move the stages
 * forward. onDetach resets the flags and cancels pending calculations, and onPause removes the
 * listener and the handler.
 */
package com.garmin.android.apps.outdoor.routes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.map.MapFragment;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.service.ServiceManager;
import com.garmin.android.gal.widget.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * RouteReviewMapFragment displays the route waypoints on a map.
 */
public class RouteReviewMapFragment extends MapFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Argument key for the UserRoute parcel read in onCreate.
     */
    public static final String USERROUTE_ARG = "route";

    /**
     * Calc-done events whose int data equals this value leave the stage flags unchanged.
     */
    public static final int UDB_RVW_RTE_IDX = 6;

    private static final String sTAG = RouteReviewMapFragment.class.getSimpleName();

    /**
     * Static, so the stages are shared across instances and the static tasks; they are reset in
     * onDetach and in updateRoute(UserRoute).
     */
    private static boolean sStraightCalculated = false;

    private static boolean sAutomotiveRouteCalculated = false;

    /**
     * While true, updateRoute starts no new stage; any calc-done event clears it.
     */
    private static boolean sIsCalculating = false;

    EventHandler mEventHandler;

    UserRoute mRoute;

    /**
     * Keeps onResume from adding the layout listener twice and lets onPause remove it only when it
     * was added.
     */
    private boolean mListenerAttached = false;

    /**
     * Kept so onDetach can cancel a full calculation still in progress.
     */
    private AutoRouteCalcTask mAutoRouteCalcTask;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments holding the route; updateRoute dereferences mRoute without a check.
        mRoute = getArguments().getParcelable(USERROUTE_ARG);
    }


    @Override
    public void onResume() {

        super.onResume();

        List<Event.Type> eventtypes = new ArrayList<Event.Type>(2);
        eventtypes.add(Event.Type.TYPE_NAV_BKGD_RTE_CALC_DONE);

        // Created in onResume on the main thread, so the Handler runs its messages on the main
        // looper where the views may be changed.
        Handler newhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Event.Type eventtype = GalEventManager.getEvent(msg.what);
                switch (eventtype) {

                case TYPE_NAV_BKGD_RTE_CALC_DONE: {
                    sIsCalculating = false;
                    Event event = msg.getData().getParcelable("event");
                    int rcode = event.getIntData();
                    // Stages advance in order: the first qualifying event marks the straight line
                    // done, and the next marks the full route done. For example, two events with
                    // code 0 give straight=true and then full=true.
                    if (rcode != UDB_RVW_RTE_IDX) {
                        if (!sStraightCalculated) {
                            sStraightCalculated = true;
                        } else if (!sAutomotiveRouteCalculated) {
                            sAutomotiveRouteCalculated = true;
                        }
                    }
                    Log.i(sTAG, "Background route calc done!");

                    // Codes 2 and 3 are treated as a failed full calculation. The straight line is
                    // redrawn, the full stage is marked done so it is skipped, and the busy flag
                    // stays set. A later calc-done event with another code clears the busy flag
                    // and sets straight done, so updateRoute reaches the review branch.
                    if (rcode == 2 || rcode == 3) {
                        Log.w(sTAG, "Full route calculation failed - showing straightline route only");
                        sStraightCalculated = false;
                        sAutomotiveRouteCalculated = true;
                        sIsCalculating = true;
                        // We need to resave the route for
                        // the straight line
                        try {
                            ServiceManager.getService().updateUserRoute(mRoute);
                        } catch (RemoteException | GarminServiceException e) {
                            // Ignore for now.
                        }
                        StraightRouteCalcTask styTask = new StraightRouteCalcTask(mMapView);
                        styTask.execute();
                    } else {
                        // For every other code, updateRoute picks the next stage from the flags
                        // just updated.
                        updateRoute();
                    }

                    break;
                }
                default:
                    break;
                }

            }
        };

        // Registered on every resume and unregistered in onPause, so events are handled only while
        // the fragment is resumed.
        mEventHandler = new EventHandler(newhandler, eventtypes);
        GalEventManager.registerHandler(mEventHandler);

        // Monitor the map view to determine when to start
        if (null != mMapView && !mListenerAttached) {
            mMapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            mListenerAttached = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        // Resetting the static stages lets the next instance start again from the straight line.
        // cancel(true) also interrupts the task's sleep.
        sStraightCalculated = false;
        sAutomotiveRouteCalculated = false;
        sIsCalculating = false;
        if (null != mAutoRouteCalcTask) {
            mAutoRouteCalcTask.cancel(true);
        }

        try {
            // Also stops any calculation the service is still running in the background.
            ServiceManager.getService().cancelBackgroundRouteCalc();
        } catch (RemoteException | GarminServiceException e) {
            // Ignore for now.
        }

        super.onDetach();
    }


    @Override
    public void onPause() {

        super.onPause();

        if (null != mMapView && mListenerAttached) {
            mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mListenerAttached = false;
        }

        GalEventManager.unregisterHandler(mEventHandler);
    }


    public int getMapPresentation() {
        return 4;
    }

    public void updateRoute() {

        // Events and layout callbacks can arrive after the fragment is detached; without an
        // activity, nothing is drawn.
        if (null == getActivity()) {
            return;
        }

        int numpoints = mRoute.getNumWaypoints();


        // With 0 waypoints the map is cleared and the button hidden; with 1, that point is shown
        // and the button made visible; with 2 or more, the staged calculation runs.
        switch (numpoints) {

        case 0: {
            mMapView.clearRoute();
            mMapView.clearHighlight();
            mActionButton.setVisibility(View.GONE);
            break;
        }
        case 1: {
            UserRoutePoint point = mRoute.getPoints().get(0);

            mMapView.clearRoute();
            mMapView.clearHighlight();
            mMapView.reviewPoint(new SearchResult(point.getPosition().toLocation()));
            mActionButton.setVisibility(View.VISIBLE);

            break;
        }
        default: {
            // Stage 1 starts the straight-line task. If the route has shaping and the activity
            // setting is not direct, the button is disabled with a loading text because a full
            // calculation will follow.
            if (!sStraightCalculated && !sIsCalculating) {
                mMapView.clearRoute();
                mMapView.clearHighlight();

                try {
                    if (ServiceManager.getService().routeHasShaping(mRoute.getRteIdx())
                            && RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT != RouteSettings.RouteActivity.Setting
                                    .get(getActivity())) {
                        mActionButton.setEnabled(false);
                        mActionButton.setText(R.string.widget_loading_message);
                    }
                } catch (RemoteException | GarminServiceException e) {
                    // Ignore for now.
                }

                Log.i(sTAG, "Starting straightline route calculation...");
                sIsCalculating = true;
                StraightRouteCalcTask task = new StraightRouteCalcTask(mMapView);
                task.execute();
            } else if (sStraightCalculated && !sAutomotiveRouteCalculated && !sIsCalculating
                    && RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT != RouteSettings.RouteActivity.Setting
                            .get(getActivity())) {
                mMapView.reviewRoute();
                Log.i(sTAG, "Starting full calculation...");
                sIsCalculating = true;
                AutoRouteCalcTask task = new AutoRouteCalcTask(mRoute);
                task.mMapView = mMapView;
                mAutoRouteCalcTask = task;
                task.execute();
            } else if (sStraightCalculated && !sIsCalculating) {
                Log.i(sTAG, "Reviewing Route");
                mMapView.reviewRoute();
                mActionButton.setEnabled(true);
                mActionButton.setText(R.string.btn_go);
            }
            // For 2 or more waypoints the button is shown at every stage, disabled or not.
            mActionButton.setVisibility(View.VISIBLE);

            break;
        }
        }
    }

    /**
     * This can be called multiple times with different routes to review without
     * recreating this activity.
     * 
     * @param route
     *            The user route to show.
     */
    public void updateRoute(UserRoute route) {
        // Stages and the busy flag are reset so the new route starts again from the straight line;
        // the route is saved before recalculating.
        mRoute = route;
        sStraightCalculated = false;
        sAutomotiveRouteCalculated = false;
        sIsCalculating = false;
        try {
            // The route is saved before the staged calculation restarts; a failed save is ignored.
            ServiceManager.getService().updateUserRoute(mRoute);
        } catch (RemoteException | GarminServiceException e) {
            // Ignore for now.
        }
        updateRoute();
    }

    /** {@inheritDoc} */
    @Override
    public void onActionButtonClicked() {
        int numpoints = mRoute.getNumWaypoints();

        switch (numpoints) {

        case 0:

            break;


        // Any count other than 0 starts navigation with this route and closes the review screen.
        default:
            NavigationLaunchActivity.startNavigation(getActivity(), mRoute);
            getActivity().finish();
            break;
        }

    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Up events are consumed; other events go to the gesture detectors unless browsing.
        boolean consumed = true;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            consumed = true;
        } else {
            // The scale detector only sees events the gesture detector did not handle, and browse
            // mode skips both.
            if (!mBrowseMap && !mGestureDetector.onTouchEvent(event)) {
                mScaleDetector.onTouchEvent(event);
            }

            consumed = false;
        }

        return consumed;
    }

    @Override
    public void onGlobalLayout() {

        // Layout passes happen repeatedly, so updateRoute can run many times. The width check
        // waits until the map has been measured, and the busy flag turns extra calls into no-ops
        // while a calculation runs.
        if (null != mMapView && mMapView.getWidth() > 0 && mMapView.getVisibility() == View.VISIBLE) {
            // run the route selection code
            updateRoute();
        }
    }

    /**
     * Static, so the task holds no fragment reference and touches only the static stage flags and
     * the map view.
     */
    private static class AutoRouteCalcTask extends AsyncTask<Void, Void, Void> {


        private UserRoute mRoute;

        private MapView mMapView;

        /**
         * Written in doInBackground and read in onPostExecute, which runs after it on the UI
         * thread.
         */
        private boolean mFailed = false;


        private AutoRouteCalcTask(UserRoute route) {

            mRoute = route;
        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Waits one second before asking the service to calculate; a cancel(true)
                // interrupts the wait, and the isCancelled checks then skip the request.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                // Ignore for now.
            }

            try {

                // A shaped route is calculated by its index. Otherwise each waypoint becomes a
                // named MapPoint, and the list is sent as vias.
                if (ServiceManager.getService().routeHasShaping(mRoute.getRteIdx())) {
                    Log.i(sTAG, "Shaped route!");
                    if (!isCancelled()) {
                        ServiceManager.getService().calculateShapedRoute(mRoute.getRteIdx());
                    }
                } else {
                    List<UserRoutePoint> routepoints = mRoute.getPoints();
                    List<MapPoint> points = new ArrayList<MapPoint>();

                    int numpoints = routepoints.size();
                    for (int i = 0; i < numpoints && !isCancelled(); i++) {
                        Place placeobj = new SearchResult(routepoints.get(i).getPosition().toLocation());
                        placeobj.setName(routepoints.get(i).getName());
                        MapPoint mapPoint = new MapPoint(placeobj);
                        points.add(mapPoint);
                    }

                    // With no points, or after a cancel, no request is sent.
                    if (points.size() > 0 && !isCancelled()) {
                        ServiceManager.getService().calcRouteWithVias(points, Route.Mode.MODE_UNKNOWN.ordinal());
                    }
                }

            } catch (Exception e) {
                // Errors are logged. Progress comes back through the calc-done handler registered
                // in onResume, or through onPostExecute when the request failed.
                Log.e(sTAG, "Exception: " + e.toString());
                mFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mFailed) {
                // No calc-done event follows a failed request; move on to plain review.
                sAutomotiveRouteCalculated = true;
                sIsCalculating = false;
                // Triggers onGlobalLayout; with the straight line done, the full route marked done
                // and nothing running, updateRoute goes to the review branch.
                mMapView.requestLayout();
            }
        }

        @Override
        protected void onCancelled() {

            // Leaves the full stage pending and idle so a later updateRoute can start it again.
            sAutomotiveRouteCalculated = false;
            sIsCalculating = false;
            Log.i(sTAG, "Route calc cancelled!");
            super.onCancelled();
        }
    }

    private static class StraightRouteCalcTask extends AsyncTask<Void, Void, Void> {


        private MapView mMapView;


        private StraightRouteCalcTask(MapView mapView) {
            mMapView = mapView;
        }


        @Override
        protected Void doInBackground(Void... params) {

            // There is no onPostExecute, so sIsCalculating stays set until the calc-done handler
            // clears it.
            mMapView.useRoute(0);
            return null;
        }

        @Override
        protected void onCancelled() {

            // Reopens the straight-line stage so updateRoute can start it again.
            sStraightCalculated = false;
            sIsCalculating = false;
            Log.i(sTAG, "SL Route calc cancelled!");
            super.onCancelled();
        }
    }

}
