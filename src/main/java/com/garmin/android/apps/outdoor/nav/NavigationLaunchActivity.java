/*
 * Turns a navigation request (a place, a saved user route, a GPI route search result, or a
 * google.navigation URI) into an active route and then opens the navigation map. The static
 * starters pack the target into an intent for this activity. onCreate then runs a chain of steps:
 * GPI option, route activity, calculation method, then demo mode. Each step either shows a dialog
 * whose choice calls the next step, or moves straight on. Choices wait in the public pending
 * fields and are saved only in initNavigation, after current navigation is stopped. Dismissing any
 * of the three dialog fragments declared here without a choice finishes the activity.
 */
package com.garmin.android.apps.outdoor.nav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteCalcMethod;
import com.garmin.android.apps.outdoor.util.GeoUriHelper;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.CustomPoisManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NamedTrailAttribute;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launches the Navigation menu
 */
public class NavigationLaunchActivity extends Activity implements DemoModeOptionsFragment.OptionSelectedListener
{
    /**
     * Intent extra key under which startNavigation(Context, UserRoute) stores the route as a
     * parcelable; initNavigation reads it only when there is neither a GPI flag nor an attached
     * Place.
     */
    public static String USERROUTE_EXTRA = "userroute";
    /**
     * Boolean extra key; when true, the SearchResult attached to the intent is a GPI route, so
     * processGpiRouteOption shows GpiRouteDialogFragment and initNavigation takes the GPI branch
     * first.
     */
    private static String GPIROUTE_EXTRA = "gpiroute";

    /**
     * Set by a Google Navigation URI mode or by the activity prompt; while true,
     * getPendingRouteActivity returns mNewActivitySetting instead of the saved setting, and
     * initNavigation saves it.
     */
    public boolean mNeedsToApplyActivitySetting = false;
    public RouteActivity mNewActivitySetting;
    /**
     * Set only by calcMethodSelectionResult; initNavigation then stores mNewCalcMethodSetting in
     * either the shared prompted slot or the per-activity slot, using the same test as
     * processCalcMethod.
     */
    public boolean mNeedsToApplyCalcMethodSetting = false;
    public RouteCalcMethod mNewCalcMethodSetting;
    /**
     * Stays null unless the GPI dialog answers; initNavigation compares it only with TO_BEGINNING,
     * so any other value navigates along the GPI route.
     */
    public GpiRoutingOption mGpiRoutingOption;

    /**
     * Launches the Navigation page in navigation mode, routing to the given
     * place
     *
     * @param context
     *            The context from which to launch the Navigation menu
     * @param place
     *            The Place to route to. If the given Place contains a geocache
     *            rating, it is used to set the active geocache.
     */
    public static void startNavigation(final Context context, final Place place) {
        boolean isNavigating = false;
        // Geocache targets skip the via prompt: the active geocache becomes the place's database
        // index and the launch goes straight to this activity.
        if (GeocacheInfoAttribute.hasGeocacheRating(place)) {
            GeocacheSettings.ActiveGeocache.set(context, GdbDataAttribute.getGdbIdx(place));
            final Intent intent = new Intent(context, NavigationLaunchActivity.class);
            place.attachToIntent(intent);
            context.startActivity(intent);
        }
        else {
            // Targets without a geocache rating store Integer.MAX_VALUE as the active geocache,
            // the same value onCreate stores for unrated places.
            GeocacheSettings.ActiveGeocache.set(context, Integer.MAX_VALUE);
            try {
                isNavigating = NavigationManager.isNavigating();
            }
            catch (GarminServiceException e) {
                e.printStackTrace();
            }
            // Only a running route with a non-direct activity offers the via choice; with direct
            // activity a new destination always replaces the current one.
            if (isNavigating && RouteActivity.Setting.get(context) != RouteActivity.RTE_ACTIVITY_DIRECT) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.icon_active_route);
                builder.setTitle(place.getName());
                builder.setMessage(R.string.via_prompt_message);
                builder.setNegativeButton(R.string.via_prompt_option_as_via, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            final Intent intent = new Intent(context, NavigationMapActivity.class);
                            // Via choice appends the place to the running route and opens the map
                            // directly, bypassing this activity's prompts; if adding fails, the
                            // map is not opened.
                            NavigationManager.addViaToActiveRoute(place, null);
                            context.startActivity(intent);
                        }
                        catch (GarminServiceException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setPositiveButton(R.string.via_prompt_option_new_dest, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // New destination choice goes through this activity, whose initNavigation
                        // stops the current route before building the new one.
                        final Intent intent = new Intent(context, NavigationLaunchActivity.class);
                        place.attachToIntent(intent);
                        context.startActivity(intent);
                    }
                });
                builder.create().show();
            }
            else {
                final Intent intent = new Intent(context, NavigationLaunchActivity.class);
                place.attachToIntent(intent);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Launches the Navigation page in navigation mode with the given route
     */
    public static void startNavigation(final Context context, final UserRoute route) {
        // A user route clears the active geocache the same way as an unrated place.
        GeocacheSettings.ActiveGeocache.set(context, Integer.MAX_VALUE);
        final Intent intent = new Intent(context, NavigationLaunchActivity.class);
        intent.putExtra(USERROUTE_EXTRA, route);
        context.startActivity(intent);
    }

    public static void startGpiRouteNavigation(final Context context, final SearchResult gpiRoute) {
        GeocacheSettings.ActiveGeocache.set(context, Integer.MAX_VALUE);

        final Intent intent = new Intent(context, NavigationLaunchActivity.class);
        // The SearchResult is attached like a Place, and the flag makes initNavigation test the
        // GPI branch before the Place branch.
        gpiRoute.attachToIntent(intent);
        intent.putExtra(GPIROUTE_EXTRA, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri data = getIntent().getData();
        // The scheme check ignores case and tolerates a URI with no scheme; any other data URI is
        // ignored and the intent is processed as given.
        if (data != null && data.getScheme() != null && data.getScheme().equalsIgnoreCase("google.navigation")) {
            // This is a Google Navigation URI
            final RouteActivity mode = GeoUriHelper.getModeFromGoogleNavUri(data);
            // The mode is only recorded here. The step chain below applies it.
            if (mode != null) {
                mNeedsToApplyActivitySetting = true;
                mNewActivitySetting = mode;
            }

            // Check whether the URI contains a valid place
            final Place p = GeoUriHelper.createPlaceFromGoogleNavUri(data);
            if (p != null) {
                // The place is routed to by the step chain of this launch.
                GeocacheSettings.ActiveGeocache.set(this, GeocacheInfoAttribute.hasGeocacheRating(p) ? GdbDataAttribute
                        .getGdbIdx(p) : Integer.MAX_VALUE);
                // Attaching the parsed place to this activity's own intent lets initNavigation and
                // checkDemoMode find it with Place.getFromIntent, as for places sent by
                // startNavigation.
                p.attachToIntent(getIntent());
            }
            else {
                // Otherwise, fall back to a search query
                final String query = GeoUriHelper.getQueryFromGoogleNavUri(data);
                // Without a place, the query text goes to WhereToActivity as a pick action under
                // the "search string" extra, and this activity closes without navigating.
                final Intent intent = new Intent(this, WhereToActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                intent.putExtra("search string", query);
                startActivity(intent);
                finish();
                return;
            }
        }

        // Start of the step chain; every launch not redirected above passes through here.
        processGpiRouteOption();
    }

    /**
     * Callback from RouteActivityDialogFragment; the choice replaces any mode taken from a URI,
     * and the chain continues at the calc method step.
     */
    private void activitySelectionResult(RouteActivity setting) {
        mNeedsToApplyActivitySetting = true;
        mNewActivitySetting = setting;
        processCalcMethod();
    }

    /**
     * Gives the activity that will be in force once initNavigation runs. Example: a URI supplied a
     * mode and nothing was prompted, so the URI mode is returned rather than the saved setting.
     */
    private RouteActivity getPendingRouteActivity() {
        return mNeedsToApplyActivitySetting ? mNewActivitySetting : RouteActivity.Setting.get(this);
    }

    /**
     * Callback from RouteCalcMethodDialogFragment; the next step is the demo mode check.
     */
    private void calcMethodSelectionResult(RouteCalcMethod method) {
        mNeedsToApplyCalcMethodSetting = true;
        mNewCalcMethodSetting = method;
        checkDemoMode();
    }

    /**
     * Callback from GpiRouteDialogFragment; continues at the route activity step.
     */
    private void gpiRouteOptionSelectionResult(GpiRoutingOption option) {
        mGpiRoutingOption = option;
        processRouteActivity();
    }

    private void processGpiRouteOption() {
        // For launches without the GPI flag, mGpiRoutingOption stays null.
        if (getIntent().getBooleanExtra(GPIROUTE_EXTRA, false)) {
            final GpiRouteDialogFragment fragment = new GpiRouteDialogFragment();
            fragment.show(getFragmentManager(), null);
        }
        else {
            processRouteActivity();
        }
    }

    private void processRouteActivity() {
        // When the activity setting is prompted, the dialog appears even if a URI already gave a
        // mode; the user's answer then replaces it.
        if (RouteSettings.ActivityPromptedSetting.get(this).booleanValue()) {
            final RouteActivityDialogFragment fragment = new RouteActivityDialogFragment();
            fragment.show(getFragmentManager(), null);
        }
        else {
            processCalcMethod();
        }
    }

    private void processCalcMethod() {
        // The prompt is shown in two cases. The first is when the activity is prompted and calc
        // methods are not tied to the activity, so one shared prompted value is used. The second
        // is when the pending activity's calc method is set to prompted. The direct-activity check
        // also reads getPendingRouteActivity().
        if ((RouteSettings.ActivityPromptedSetting.get(this).booleanValue() && !RouteSettings.CalcMethodBasedOnActivitySetting
                .get(this).booleanValue()) || (RouteSettings.CalcMethodPromptedSetting.getForActivity(this,
                getPendingRouteActivity()) && getPendingRouteActivity() != RouteActivity.RTE_ACTIVITY_DIRECT)) {
            // Show dialog to ask the user for route calculation method; the
            // per-activity prompt is skipped when the activity is direct
            final RouteCalcMethodDialogFragment fragment = new RouteCalcMethodDialogFragment();
            fragment.show(getFragmentManager(), null);
        }
        else {
            checkDemoMode();
        }
    }

    /**
     * Hands over to the map screen with FLAG_ACTIVITY_TASK_ON_HOME and finishes, so this launcher
     * is not left on the back stack.
     */
    private void startNavigation() {
        final Intent intent = new Intent(this, NavigationMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
        finish();
    }

    private void initNavigation() {
        // clear existing route
        try {
            // Stopping first means the settings and the new route below start with no active
            // navigation; the via path in startNavigation(Context, Place) is the only route change
            // that skips this.
            NavigationManager.stopNavigating();
            if (mNeedsToApplyActivitySetting) {
                // Saved before the calc method because the per-activity branch below reads
                // RouteActivity.Setting and must see the new activity.
                RouteActivity.Setting.set(this, mNewActivitySetting);
            }
            if (mNeedsToApplyCalcMethodSetting) {
                // Same test as processCalcMethod and the calc method dialog: a prompted activity
                // whose calc method is not tied to the activity uses one shared slot, stored as an
                // ordinal.
                if (RouteSettings.ActivityPromptedSetting.get(this).booleanValue()
                        && !RouteSettings.CalcMethodBasedOnActivitySetting.get(this).booleanValue()) {
                    RouteSettings.ActivityPromptedCalcMethodSetting.set(this, mNewCalcMethodSetting.ordinal());
                }
                else {
                    RouteCalcMethod.Setting.setForActivity(this, RouteActivity.Setting.get(this), mNewCalcMethodSetting);
                }
            }
            final Intent intent = getIntent();
            List<MapPoint> points = new ArrayList<MapPoint>();
            boolean isShapedRoute = false;
            int shapedRteIdx = 0;
            // Branch order matters: the GPI flag is tested first, then an attached Place, then a
            // user route; an intent with none of these adds no points.
            if (intent.getBooleanExtra(GPIROUTE_EXTRA, false)) {
                // Route along GPI route
                SearchResult route = SearchResult.getFromIntent(intent);
                // TO_BEGINNING yields at most one point, so with direct activity it becomes a goto
                // below; if no first point is found the list stays empty and no route is created.
                if (mGpiRoutingOption == GpiRoutingOption.TO_BEGINNING) {
                    // Add the first point of the route as a destination
                    SearchResult firstPoint = CustomPoisManager.getFirstGpiRoutePoint(route);
                    if (firstPoint != null) {
                        MapPoint point = new MapPoint(firstPoint);
                        points.add(point);
                    }
                }
                else {
                    // Route along GPI route
                    ServiceManager.getService().navigateGpiRoute(true);
                }
            }
            else if (Place.hasPlaceAttached(intent)) {
                // Route to place
                Place place = Place.getFromIntent(intent);
                MapPoint point = new MapPoint(place);
                points.add(point);

                // A place on a named trail stores its trail id; any other place writes 0, so an id
                // from an earlier launch is not left behind.
                if (NamedTrailAttribute.hasTrailId(place)) {
                    final int trailId = NamedTrailAttribute.getTrailId(place);
                    RouteSettings.NamedTrailIdSetting.set(this, trailId);
                }
                else {
                    // in case there was a previous setting
                    RouteSettings.NamedTrailIdSetting.set(this, 0);
                }
            }
            else if (intent.hasExtra(USERROUTE_EXTRA)) {
                // Route along user route
                UserRoute route = intent.getParcelableExtra(USERROUTE_EXTRA);
                // A shaped route is activated by its index as saved, so no point list is built.
                if (ServiceManager.getService().routeHasShaping(route.getRteIdx())) {
                    isShapedRoute = true;
                    shapedRteIdx = route.getRteIdx();
                }
                else {
                    List<UserRoutePoint> routepoints = route.getPoints();
                    Location currentLocation = ServiceManager.getService().getCurrentPosition();
                    // An unshaped route is rebuilt from the current position, named with the start
                    // point string, followed by each saved point in order with its name. Example:
                    // three saved points give four MapPoints and go to newRouteWithVias.
                    MapPoint startPoint = new MapPoint(currentLocation);
                    startPoint.setName(getResources().getString(R.string.start_point));
                    points.add(startPoint);

                    for (int i = 0; i < routepoints.size(); i++) {
                        Place placeobj = new SearchResult(routepoints.get(i).getPosition().toLocation());
                        placeobj.setName(routepoints.get(i).getName());
                        MapPoint point = new MapPoint(placeobj);
                        points.add(point);
                    }
                }
            }

            if (isShapedRoute) {
                ServiceManager.getService().activateRoute(shapedRteIdx);
            }
            else {
                // One point with direct activity becomes a plain goto; one point with any other
                // activity, or several points, become a calculated route with vias.
                // RouteActivity.Setting already holds any pending activity saved above.
                if (points.size() == 1
                        && RouteActivity.Setting.get(NavigationLaunchActivity.this).equals(
                                RouteActivity.RTE_ACTIVITY_DIRECT)) {
                    ServiceManager.getService().newGotoRoutePoint(points.get(0));
                }
                else if (points.size() > 0) {
                    ServiceManager.getService().newRouteWithVias(points, Route.Mode.MODE_UNKNOWN.ordinal());
                }
            }
            // This is reached even when no route was created. A service exception skips it and
            // closes this activity.
            startNavigation();
        }
        catch (RemoteException e) {
            // A service failure closes the launcher without opening the map; settings saved
            // earlier in this method stay saved.
            e.printStackTrace();
            finish();
        }
        catch (GarminServiceException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void checkDemoMode() {
        try {
            if (ServiceManager.getService().isInDemoMode()) {
                FragmentManager fm = getFragmentManager();
                // The move-to-location option is offered only when a place is attached to the
                // intent.
                final boolean canMoveToLocation = Place.getFromIntent(getIntent()) != null;
                DemoModeOptionsFragment dialog = new DemoModeOptionsFragment();
                Bundle args = new Bundle();
                args.putBoolean("CAN_MOVE_TO_LOCATION", canMoveToLocation);
                // optionSelected receives the choice and decides whether initNavigation runs.
                dialog.setOnOptionSelectedListner(this);
                dialog.setArguments(args);
                dialog.show(fm, "demo_mode_options");
            }
            else {
                initNavigation();
            }
        }
        catch (RemoteException e) {
            // If demo mode cannot be queried, navigation goes ahead as if demo mode were off.
            initNavigation();
        }
        catch (GarminServiceException e) {
            initNavigation();
        }
    }

    @Override
    public void optionSelected(final DemoModeOptionsFragment.DemoOption option) {
        switch (option) {
            case MOVE_TO_LOCATION:
                try {
                    // Moves the simulated position to the target instead of routing: navigation is
                    // stopped, no new route is built and the map opens. Service errors are
                    // ignored, and the launcher closes either way.
                    ServiceManager.getService().stopNavigating(true);
                    final Place place = Place.getFromIntent(getIntent());
                    final Location location = place.toLocation();
                    ServiceManager.getService().setSimulatedLocation(location);
                    final Intent intent = new Intent(this, NavigationMapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    startActivity(intent);
                }
                catch (RemoteException e) {
                }
                catch (GarminServiceException e) {
                }
                finish();
                break;
            case SIM_NO:
                try {
                    // Sets the simulated speed to 0 before the normal route setup; SIM_YES does
                    // the same with 5.0f.
                    ServiceManager.getService().setSimulatedSpeed(0.0f);
                }
                catch (RemoteException e) {
                }
                catch (GarminServiceException e) {
                }
                initNavigation();
                break;
            case SIM_YES:
                try {
                    ServiceManager.getService().setSimulatedSpeed(5.0f);
                }
                catch (RemoteException e) {
                }
                catch (GarminServiceException e) {
                }
                initNavigation();
                break;
            case CANCEL:
                // Cancelling skips initNavigation, so the current navigation keeps running and the
                // pending route activity is never saved.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    public static class RouteActivityDialogFragment extends DialogFragment {

        /**
         * Set just before dismiss on a real choice; any other dismissal makes onDismiss treat the
         * launch as abandoned.
         */
        private boolean mIsValidResponse = false;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Resources res = getResources();
            final List<String> entries = new ArrayList<String>(Arrays.asList(res
                    .getStringArray(R.array.settings_route_activity)));
            final List<String> values = new ArrayList<String>(Arrays.asList(res
                    .getStringArray(R.array.settings_route_activity_values)));

            // "prompted" is a value for the setting itself, not a real activity, so it is removed
            // from both lists at the same index to keep labels and values aligned. Example: values
            // "0","1","prompted","2" become "0","1","2", and tapping row 2 parses "2" into
            // RouteActivity.values()[2].
            final int promptedIndex = values.indexOf("prompted");
            values.remove(promptedIndex);
            entries.remove(promptedIndex);

            final String currentValue = String.valueOf(RouteActivity.Setting.get(getActivity()).ordinal());
            // If the saved ordinal is not among the values, indexOf returns -1 and no row starts
            // checked.
            final int selectedValueIndex = values.indexOf(currentValue);

            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Dialog_DayNight));
            builder.setTitle(R.string.pref_route_activity_dialog_title)
                    .setSingleChoiceItems(entries.toArray(new String[0]), selectedValueIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    final RouteActivity activity = RouteActivity.values()[Integer
                                            .parseInt(values.get(whichButton))];
                                    // The flag is set before dismiss so onDismiss sees a valid
                                    // response; the callback then carries the chain on in the host
                                    // activity.
                                    mIsValidResponse = true;
                                    dialog.dismiss();
                                    ((NavigationLaunchActivity) getActivity()).activitySelectionResult(activity);
                                }
                            }).setPositiveButton(null, null);
            return builder.create();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Leaving the dialog without a choice finishes the launcher before any navigation is
            // changed.
            if (!mIsValidResponse) {
                ((NavigationLaunchActivity) getActivity()).finish();
            }
        }
    }

    public static class RouteCalcMethodDialogFragment extends DialogFragment {

        /**
         * Same role as in RouteActivityDialogFragment: true only after a row is tapped.
         */
        private boolean mIsValidResponse = false;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Resources res = getResources();
            final List<String> entries = new ArrayList<String>(Arrays.asList(res
                    .getStringArray(R.array.settings_route_calc_method)));
            final List<String> values = new ArrayList<String>(Arrays.asList(res
                    .getStringArray(R.array.settings_route_calc_method_values)));

            // Remove the "prompted" option from the choices
            final int promptedIndex = values.indexOf("prompted");
            // Removes the "prompted" value and its label at the same index, as in the activity
            // dialog.
            values.remove(promptedIndex);
            entries.remove(promptedIndex);

            // Same shared-slot test as processCalcMethod; it picks both the saved value that
            // preselects a row and the slot the choice is written to.
            final boolean activityPromptedCalcMethodPrompt = RouteSettings.ActivityPromptedSetting.get(getActivity())
                    .booleanValue()
                    && !RouteSettings.CalcMethodBasedOnActivitySetting.get(getActivity()).booleanValue();

            // The pending activity is used, so a mode chosen in the previous dialog or taken from
            // a URI decides which per-activity method is shown and saved.
            final RouteActivity activity = ((NavigationLaunchActivity) getActivity()).getPendingRouteActivity();
            final int currentValue = activityPromptedCalcMethodPrompt ? RouteSettings.ActivityPromptedCalcMethodSetting
                    .get(getActivity()) : RouteCalcMethod.Setting.getForActivity(getActivity(), activity).ordinal();
            final String currentValueStr = String.valueOf(currentValue);

            final int selectedValueIndex = values.indexOf(currentValueStr);

            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Dialog_DayNight));
            builder.setTitle(R.string.pref_route_calc_method_dialog_title)
                    .setSingleChoiceItems(entries.toArray(new String[0]), selectedValueIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    final RouteCalcMethod method = RouteCalcMethod.values()[Integer.parseInt(values
                                            .get(whichButton))];
                                    // The choice is saved here at once and saved again by
                                    // initNavigation from the pending field, using the same slot
                                    // rule.
                                    if (activityPromptedCalcMethodPrompt) {
                                        RouteSettings.ActivityPromptedCalcMethodSetting.set(getActivity(),
                                                method.ordinal());
                                    }
                                    else {
                                        RouteCalcMethod.Setting.setForActivity(getActivity(), activity, method);
                                    }
                                    mIsValidResponse = true;
                                    dialog.dismiss();
                                    ((NavigationLaunchActivity) getActivity()).calcMethodSelectionResult(method);
                                }
                            }).setPositiveButton(null, null);
            return builder.create();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Without a tapped row, dismissal finishes the launcher and the chain stops before the
            // demo mode check.
            if (!mIsValidResponse) {
                ((NavigationLaunchActivity) getActivity()).finish();
            }
        }
    }

    /**
     * ALONG_ROUTE makes the service navigate the GPI route itself; TO_BEGINNING routes only to the
     * route's first point.
     */
    public static enum GpiRoutingOption {
        ALONG_ROUTE,
        TO_BEGINNING;
    }

    public static class GpiRouteDialogFragment extends DialogFragment implements View.OnClickListener {

        private boolean mIsValidResponse;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Shows no title bar; the inflated layout supplies the whole content.
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.gpi_route_nav_options, container);

            view.findViewById(R.id.along_route_button).setOnClickListener(this);
            view.findViewById(R.id.to_beginning_button).setOnClickListener(this);

            return view;
        }

        @Override
        public void onClick(View v) {
            // The callback runs before the flag is set and the dialog dismissed, so the next step
            // may already be showing its own dialog.
            switch (v.getId()) {
                case R.id.along_route_button:
                    ((NavigationLaunchActivity) getActivity()).gpiRouteOptionSelectionResult(GpiRoutingOption.ALONG_ROUTE);
                    break;
                case R.id.to_beginning_button:
                    ((NavigationLaunchActivity) getActivity()).gpiRouteOptionSelectionResult(GpiRoutingOption.TO_BEGINNING);
                    break;
                default:
                    break;
            }

            mIsValidResponse = true;
            dismiss();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Dismissal without a button press finishes the launcher, so a GPI launch never
            // reaches initNavigation without a chosen option.
            if (!mIsValidResponse) {
                ((NavigationLaunchActivity) getActivity()).finish();
            }
        }
    }
}
