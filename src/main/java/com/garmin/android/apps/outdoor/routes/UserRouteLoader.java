package com.garmin.android.apps.outdoor.routes;

import android.content.Context;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.objs.UserRoute;

/**
 * UserRouteLoader is a Loader for a single route; it currently loads nothing.
 */
public class UserRouteLoader extends AsyncLoader<UserRoute> {

    /**
     * Constructor.
     * @param ctx context
     */
    public UserRouteLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public UserRoute loadInBackground() {
        // Always null, so callbacks attached to this loader never receive a route.
        return null;
    }
}
