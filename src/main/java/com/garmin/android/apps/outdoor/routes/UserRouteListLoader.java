/*
 * Loads the user routes for one FLOG index from the service on a background thread for
 * RouteManagerFragment's list. A RemoteException or GarminServiceException is printed and results
 * in an empty list rather than an error reaching the caller.
 */
package com.garmin.android.apps.outdoor.routes;

import android.content.Context;
import android.os.RemoteException;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UserRouteListLoader is an implementation of a Loader suitable for loading routes for a given FLOG.
 */
public class UserRouteListLoader extends AsyncLoader<List<UserRoute>> {

    /**
     * RouteManagerFragment passes -1 when it has no FLOG index argument.
     */
    int mFlogIdx = -1;

    /**
     * Constructor.
     * @param ctx context
     * @param flogIdx FLOG id
     */
    public UserRouteListLoader(Context ctx, int flogIdx) {
        super(ctx);
        mFlogIdx = flogIdx;
    }

    @Override
    public List<UserRoute> loadInBackground() {
        List<UserRoute> results = new ArrayList<UserRoute>();
        try {
            // The returned array is copied into a fresh list, so the caller can change the list
            // without touching the array.
            UserRoute[] routes = ServiceManager.getService().getUserRoutes(mFlogIdx);
            results.addAll(Arrays.asList(routes));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return results;
    }
}
