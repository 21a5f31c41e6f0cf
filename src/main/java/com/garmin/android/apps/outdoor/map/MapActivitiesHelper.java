/*
 * Builds intents for the map picker, the route builder, map settings and route settings, and
 * starts them from either an Activity or a Fragment so that results return to whichever one
 * started them. Picker intents can carry a preselected Place, and the move variant also adds a
 * label under the actionText extra. pickLocations forwards the route found in the calling
 * activity's own intent to the route builder.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.RouteSettingsActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.UserRoute;

/**
 * This class is used to launch selection activities to pick a location or set of locations. 
 */
public class MapActivitiesHelper {

    /**
     * The route extra is forwarded unchanged; if the caller's intent has none, the new intent
     * receives a null extra under the same key.
     */
    public static void pickLocations(Fragment fragment, int requestCode) {
        Intent intent =
                new Intent(fragment.getActivity(), CreateRouteOnMapActivity.class);
        UserRoute route =
                (UserRoute) fragment.getActivity()
                        .getIntent()
                        .getParcelableExtra(
                                CreateRouteOnMapActivity.USER_ROUTE_BUNDLE_ID);
        intent.putExtra(CreateRouteOnMapActivity.USER_ROUTE_BUNDLE_ID, route);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickLocation(Activity activity, int requestCode) {
        Intent intent = pickLocationIntent(activity, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Fragment variants deliver the result to the fragment's own onActivityResult rather than
     * to its activity's.
     */
    public static void pickLocation(Fragment fragment, int requestCode) {
        Intent intent =
                pickLocationIntent(fragment.getActivity(), requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickLocation(Activity activity, int requestCode,
            Place selected) {
        Intent intent = pickLocationIntent(activity, requestCode, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickLocation(Fragment fragment, int requestCode,
            Place selected) {
        Intent intent =
                pickLocationIntent(fragment.getActivity(),
                        requestCode,
                        selected);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static Intent pickLocationIntent(Context context, int requestCode) {
        return pickLocationIntent(context, requestCode, null);
    }

    private static Intent pickLocationIntent(Context context,
            int requestCode,
            Place selected) {
        // Targets the same screen as moveLocationIntent; the two differ only in the actionText
        // extra.
        Intent i = new Intent(context, SelectFromMapActivity.class);
        if (selected != null) {
            selected.attachToIntent(i);
        }
        return i;
    }

    /**
     * Passes a Place to map as a starting point
     */
    public static void moveLocation(Activity context,
            int requestCode,
            Place current) {
        Intent intent = moveLocationIntent(context, requestCode, current);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a Place to map as a starting point
     */
    public static void moveLocation(Fragment fragment,
            int requestCode,
            Place current) {
        Intent intent =
                moveLocationIntent(fragment.getActivity(),
                        requestCode,
                        current);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static Intent moveLocationIntent(Context context, int requestCode,
            Place current) {
        Intent intent = new Intent(context, SelectFromMapActivity.class);
        if (current != null) {
            current.attachToIntent(intent);
        }
        // The label comes from the btn_move string, resolved with the given context.
        intent.putExtra("actionText",
                        context.getString(R.string.btn_move));
        return intent;
    }

    /**
     * Starts the settings screen without expecting a result.
     */
    public static void mapSettings(Activity activity) {
        Intent intent = mapSettingsIntent(activity);
        activity.startActivity(intent);
    }

    public static void mapSettings(Fragment fragment) {
        Intent intent = mapSettingsIntent(fragment.getActivity());
        fragment.startActivity(intent);
    }

    private static Intent mapSettingsIntent(Context context) {
        return new Intent(context, MapSettingsActivity.class);
    }

    /**
     * Starts the route settings screen without expecting a result.
     */
    public static void routeSettings(Activity activity) {
        Intent intent = routeSettingsIntent(activity);
        activity.startActivity(intent);
    }

    public static void routeSettings(Fragment fragment) {
        Intent intent = routeSettingsIntent(fragment.getActivity());
        fragment.startActivity(intent);
    }

    private static Intent routeSettingsIntent(Context context) {
        return new Intent(context, RouteSettingsActivity.class);
    }

}
