/*
 * Lists the user's routes from UserRouteListLoader, restarting the loader on every resume and
 * after deletions so a fresh adapter is built each time. Tapping a route loads the full route from
 * the service and opens RouteDetailsActivity; the options menu creates a new auto-named route
 * instead. When the launching intent carries an ADD_POINT point, the first route picked or created
 * receives it, and mPointAdded, kept across recreation, stops it from being offered again. A long
 * press starts a multi-select mode with select-all and delete. A delete copies the checked routes
 * on the UI thread, removes them through the service on a background thread, then reloads the
 * list.
 */
package com.garmin.android.apps.outdoor.routes;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RouteManagerFragment lists the user routes.
 */
public class RouteManagerFragment extends ListFragment
        implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<UserRoute>> {

    /**
     * Argument key for the FLOG index; a value of 0 or more filters the loaded routes and switches
     * the title to the search title.
     */
    public static final String ARG_FLOG_IDX = "flog_idx";

    /**
     * Intent extra holding the UserRoutePoint that should be added to a route the user picks or
     * creates.
     */
    public static final String ADD_POINT = "addPoint";
    /**
     * Saved-state key for mPointAdded.
     */
    public static final String POINT_ADDED = "pointAdded";

    /**
     * Loader id shared by the reload on resume and the reload after a delete, so each replaces the
     * other.
     */
    private static final int LOADER_ROUTES = 99;

    /** Maximum number of routes. */
    private static final int MAX_ROUTES = 200;

    /**
     * -1 means no FLOG filter; the value is passed unchanged to UserRouteListLoader.
     */
    int mFlogIdx = -1;

    /**
     * When this is ACTION_VIEW the list acts as a picker: the add item is hidden and choosing a
     * route finishes the activity.
     */
    String mAction;

    /**
     * Null until the first load finishes; onPrepareOptionsMenu treats null as a full list.
     */
    UserRouteAdapter mAdapter;

    /**
     * Point waiting to be added; it is set to null once used so it goes into only one route.
     */
    UserRoutePoint mAddPoint;

    /**
     * True once the intent's point has been placed in a route; the intent still holds the point
     * after recreation, so this flag is what prevents a second add.
     */
    boolean mPointAdded = false;

    /** Routes checked when a delete starts; filled on the UI thread before deleteRoutes runs. */
    private final List<UserRoute> mRoutesToDelete = new ArrayList<UserRoute>();

    /** {@inheritDoc} */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        //Keep routes list on activity re-orientation
        setRetainInstance(true);

        // Restored before the intent is read so a recreated fragment does not pick up the same
        // ADD_POINT again.
        if (null != savedInstanceState) {
            mPointAdded = savedInstanceState.getBoolean(POINT_ADDED);
        }

        final Intent data = getActivity().getIntent();

        if (!mPointAdded && data.hasExtra(ADD_POINT)) {
            mAddPoint = (UserRoutePoint) data.getParcelableExtra(ADD_POINT);
            getActivity().setTitle(getString(R.string.title_select_route));
        }

        Bundle args = getArguments();
        if (null != args) {
            // Defaults to -1 when the key is absent, which leaves the list unfiltered.
            mFlogIdx = args.getInt(ARG_FLOG_IDX, -1);
        }

        if (mFlogIdx >= 0) {
            getActivity().setTitle(getActivity().getString(R.string.routes_search_title));
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search layout is reused here; its empty view shows the no-results text when the
        // loader returns no routes.
        View rootView = inflater.inflate(R.layout.search, container, false);

        TextView empty = (TextView) rootView.findViewById(android.R.id.empty);
        empty.setText(getString(R.string.search_no_results));

        return rootView; // return the view for the fragment's UI
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();
        lv.setOnItemClickListener(this);
        // In modal multiple-choice mode a long press starts an ActionMode, and the
        // MultiChoiceModeListener callbacks below build and update it.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The action is read from the activity's intent; onItemClick forwards the same action to
        // the details screen.
        mAction = getActivity().getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(mAction)) {
            getActivity().setTitle(getString(R.string.title_select_route));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        LoaderManager loaderManager = getLoaderManager();
        // restartLoader rather than initLoader, so each resume reloads the routes and shows
        // changes made in RouteDetailsActivity.
        loaderManager.restartLoader(LOADER_ROUTES, null, this);
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the point flag is saved; the rest of the state survives rotation through
        // setRetainInstance.
        outState.putBoolean(POINT_ADDED, mPointAdded);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.route_manager, menu);
    }

    /** {@inheritDoc} */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Before the first load, mAdapter is null and the count is taken as MAX_ROUTES, so Add
        // stays hidden. For example, 199 routes show Add and 200 hide it; in picker mode it is
        // always hidden.
        final int rteCount = (mAdapter != null) ? mAdapter.getCount() : MAX_ROUTES;
        menu.findItem(R.id.addRoute).setVisible(rteCount < MAX_ROUTES && !Intent.ACTION_VIEW.equals(mAction));
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.addRoute: {
            UserRoute newRoute = new UserRoute();
            try {
                // If the service cannot supply a name, the new route keeps whatever name UserRoute
                // starts with.
                newRoute.setName(ServiceManager.getService().getNextRouteAutoName());
            } catch (RemoteException | GarminServiceException e) {
                // Ignore for now.
            }

            Intent intent = new Intent(getActivity(), RouteDetailsActivity.class);
            if (null != mAddPoint) {
                // Set before the service call, so the point counts as used even if the call fails.
                mPointAdded = true;

                try {
                    // The point is inserted at the current point count, which is the end of the
                    // route. On success the service's returned route replaces newRoute; on failure
                    // the local route is kept.
                    newRoute = ServiceManager.getService().addPointToRoute(newRoute, 251,
                            newRoute.getPoints().size(), mAddPoint.getIndex());
                } catch (RemoteException | GarminServiceException e) {
                    // Ignore for now.
                }
                newRoute.addPoint(mAddPoint);
                // Cleared so a later tap on a list item does not add the point again.
                mAddPoint = null;
            }
            intent.putExtra("route", newRoute);
            startActivity(intent);
            break;
        }
        default:
            break;
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    /** {@inheritDoc} */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
        case R.id.menu_delete:
            // The task keeps the ActionMode so it can end selection only after the reload has
            // started.
            DeleteRoutesTask delete = new DeleteRoutesTask(mode);
            delete.execute();
            break;
        case R.id.menu_selectall:
            selectAll();
            break;
        default:
            // Unknown items are reported as not handled.
            result = false;
            break;
        }

        return result;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Reuses the waypoint manager's multi-select menu, which supplies the menu_delete and
        // menu_selectall ids handled in onActionItemClicked.
        inflater.inflate(R.menu.waypoint_manager_multiselect, menu);
        setSelectedTitle(mode);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the action menu was not changed.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
        // get the UserRoute, need to load it
        UserRoute route = (UserRoute) getListAdapter().getItem(pos);
        try {
            // The list item is replaced by the route loaded from the service by its index. If
            // loading throws, the whole click is ignored and no screen opens.
            UserRoute currentRoute = ServiceManager.getService().loadUserRoute(route.getRteIdx());
            if (null != mAddPoint) {
                // The point is appended at the end, the flags are cleared, and then the route is
                // saved; a failed save still counts the point as used.
                currentRoute.addPoint(mAddPoint);
                mAddPoint = null;
                mPointAdded = true;
                try {
                    ServiceManager.getService().updateUserRoute(currentRoute);
                } catch (RemoteException | GarminServiceException e) {
                    // Ignore for now.
                }
            }

            // bring up edit screen that lists all waypoints
            Intent intent = new Intent(getActivity(), RouteDetailsActivity.class);
            intent.putExtra("route", currentRoute);
            // Forwarding the action lets the details screen know it was opened from picker mode.
            intent.setAction(getActivity().getIntent().getAction());
            startActivity(intent);
            // In picker mode the list closes, so leaving the details screen goes back past this
            // list.
            if (Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
                getActivity().finish();
            }
        } catch (RemoteException | GarminServiceException e) {
            // Ignore for now.
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    /** {@inheritDoc} */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** {@inheritDoc} */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

        // Keeps the selection count in the ActionMode title current after each check or uncheck.
        setSelectedTitle(mode);
    }

    /** {@inheritDoc} */
    @Override
    public Loader<List<UserRoute>> onCreateLoader(int id, Bundle args) {
        // Built with the current mFlogIdx; because onResume uses restartLoader, a new loader is
        // created on every resume.
        UserRouteListLoader loader = new UserRouteListLoader(getActivity(), mFlogIdx);
        return loader;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(Loader<List<UserRoute>> loader, List<UserRoute> routes) {
        // A new adapter is built for every result, and the options menu is refreshed so Add
        // reflects the new count.
        mAdapter = new UserRouteAdapter(getActivity(), routes);
        setListAdapter(mAdapter);

        // invalidate the options menu so the 'Add Route' item can appear if necessary
        getActivity().invalidateOptionsMenu();
    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader<List<UserRoute>> loader) {
        // Drops the adapter so the list stops showing the reset loader's data.
        setListAdapter(null);
    }

    private void setSelectedTitle(ActionMode mode) {

        // With 0 checked the title is cleared; with 3 checked it becomes waypoint_select formatted
        // with 3.
        int count = getListView().getCheckedItemCount();
        switch (count) {
        case 0:
            mode.setTitle(null);
            break;
        default:
            mode.setTitle(String.format(getString(R.string.waypoint_select), count));
            break;
        }
    }

    private void selectAll() {

        ListView lv = getListView();
        // Checking each row goes through the modal choice mode, so the title count is updated
        // through onItemCheckedStateChanged.
        for (int i = 0; i < getListAdapter().getCount(); i++) {
            lv.setItemChecked(i, true);
        }
    }

    /**
     * Runs on the background thread and reads only mRoutesToDelete, which onPreExecute filled, so
     * the ListView is never touched here. Each route is deleted by its index; a failed delete
     * skips that route and continues with the rest.
     */
    private void deleteRoutes() {

        for (UserRoute route : mRoutesToDelete) {
            int id = route.getRteIdx();
            try {
                ServiceManager.getService().deleteUserRoute(id);
            } catch (RemoteException | GarminServiceException e) {
                // Ignore for now.
            }
        }
    }

    /** Called on the UI thread from DeleteRoutesTask.onPreExecute. */
    private void collectCheckedRoutes() {

        // Cleared first so routes from an earlier delete are not deleted again.
        mRoutesToDelete.clear();
        ListView lv = getListView();
        SparseBooleanArray checked = lv.getCheckedItemPositions();

        // The array can hold false entries for rows that were unchecked, so only true values are
        // taken. Each key is a list position, mapped back to its UserRoute.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                mRoutesToDelete.add((UserRoute) lv.getItemAtPosition(checked.keyAt(i)));
            }
        }
    }

    /** Task to asynchronously delete route(s). */
    private class DeleteRoutesTask extends AsyncTask<Void, Void, Void> {

        ActionMode mActionMode;
        ProgressDialog progressBar;

        /**
         * @param mode
         *            The action mode associated with this delete.
         */
        protected DeleteRoutesTask(ActionMode mode) {
            mActionMode = mode;
        }

        @Override
        protected void onPreExecute() {

            // Must come first, on the UI thread, so doInBackground has the list to work from.
            collectCheckedRoutes();
            progressBar = new ProgressDialog(getActivity());
            // Not cancelable, which blocks input until onPostExecute dismisses it.
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.removing_routes));
            progressBar.setIndeterminate(true);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... origParams) {

            deleteRoutes();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Reload to show the remaining routes, then close the dialog and end the ActionMode,
            // which clears the selection.
            LoaderManager loaderManager = getLoaderManager();
            loaderManager.restartLoader(LOADER_ROUTES, null, RouteManagerFragment.this);
            progressBar.dismiss();
            mActionMode.finish();
        }
    }
}
