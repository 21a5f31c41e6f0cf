/*
 * Shows one user route's points in a list and lets the user rename the route, drag points into a
 * new order, reverse it, add points from a picker activity, and delete selected points or the
 * whole route. The route arrives as a fragment argument, and onCreate copies its points into the
 * adapter. Each edit then changes mRoute and the adapter together, writes the route through
 * ServiceManager.getService(), and reports the new route to the RouteDetailsEventListener so the
 * host can refresh its other views. Point deletion and route deletion run as AsyncTasks: the route
 * is changed on the UI thread, saved in the background, and the list is refreshed when the task
 * finishes. The name is saved only when the activity is finishing.
 */
package com.garmin.android.apps.outdoor.routes;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.AlertDialog;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.views.widget.DraggableListView;
import com.garmin.android.apps.outdoor.whereto.WhereToPointSelectActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the list, the class serves as the multi-choice listener for batch deletion, the button
 * listener for the delete-route confirmation dialog, and the sharer GpxHelper calls back for the
 * share menu.
 */
public class RouteDetailFragment extends ListFragment implements AbsListView.MultiChoiceModeListener,
                                                                 AdapterView.OnItemSelectedListener,
                                                                 AlertDialog.OnPositiveButtonClickListener,
                                                                 AlertDialog.OnNegativeButtonClickListener,
                                                                 GpxHelper.IGpxSharer {
    /**
     * Listener notified when a route point is selected or the route
     * is changed in this fragment.
     */
    static public interface RouteDetailsEventListener {
        /**
         * Called from onListItemClick with the point shown at the tapped row.
         */
        public void onUserRoutePointSelected(UserRoutePoint point);
        /**
         * Called with the current mRoute after a drag, an add, a delete or a reverse.
         */
        public void onRouteUpdated(UserRoute updatedRoute);
    }

    /**
     * Request code for the point picker; onActivityResult ignores results carrying any other code.
     */
    static private final int PICK_POINT_ACTIVITY = 1;
    /**
     * onCreate compares the route's record index with 0xFFFF (65535) to choose EDITMODE_ADD over
     * EDITMODE_EDIT.
     */
    static private final int GDB_INV_REC_IDX = 0xFFFF; // Value showing current route is not saved
    /**
     * Bundle key under which onSaveInstanceState stores the reorder flag; onViewCreated reads it
     * back.
     */
    private static final String IS_REORDERING  = "isReordering";
    /**
     * Extra that onActivityResult checks first; Place extras are read only when it yields no
     * waypoint.
     */
    private static final String WAYPOINT_EXTRA = "waypoint";
    /**
     * The dialog is shown under this tag, and onPositiveButtonClick compares tags against it, so
     * only this dialog's OK deletes the route.
     */
    private static final String DELETE_CONFIRM_DIALOG = "deleteRouteDialog";

    /**
     * Values stored in mEditMode by onCreate.
     */
    public static final int EDITMODE_ADD   = 1;
    public static final int EDITMODE_EDIT  = 2;

    /**
     * With 249 points the add-point menu item stays visible; at 250 onPrepareOptionsMenu hides it.
     */
    public static final int UDB_NMBR_RTE_WPTS = 250; // Maximum number of points that can be added to a route
    /**
     * Route index passed to addPointToRoute when the route has no points yet.
     */
    public static final int UDB_INV_RTE_IDX   = 251;
    /**
     * Route index passed to addPointToRoute for every later point; createShareGpx and the
     * activity's elevation page also use it.
     */
    public static final int UDB_RVW_RTE_IDX   = 6;
    /**
     * RouteDetailsActivity stores the route under this key when it builds the fragment.
     */
    public static final String USERROUTE_ARG = "route";

    /**
     * Assigned in onCreateView so setReordering can run there, then read again from getListView in
     * onViewCreated.
     */
    private DraggableListView mList;
    private UserRoutePointAdapter mAdapter;
    private UserRoute mRoute;
    private ActionMode mMode;
    private RouteDetailsEventListener mListener;
    /**
     * Stays null until the first onResume, so onCreateOptionsMenu checks it before binding the
     * share item.
     */
    private GpxHelper mGpxHelper = null;

    private int mEditMode;
    private EditText mName;

    public RouteDetailFragment() {

    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With the instance retained, mRoute and mAdapter outlive configuration changes, and
        // onCreate does not run again for this instance.
        setRetainInstance(true);

        // getArguments() must hold a route under USERROUTE_ARG; without one, the calls that follow
        // throw.
        mRoute = getArguments().getParcelable(USERROUTE_ARG);
        mAdapter = new UserRoutePointAdapter(getActivity());

        // A route whose record index is 0xFFFF is treated as new (EDITMODE_ADD); any other index
        // means EDITMODE_EDIT.
        mEditMode = mRoute.getRteIdx() == GDB_INV_REC_IDX ? RouteDetailFragment.EDITMODE_ADD : RouteDetailFragment.EDITMODE_EDIT;

        List<UserRoutePoint> points = mRoute.getPoints();
        // A null or empty point list leaves the adapter empty, so the list shows the empty view.
        if (null != points && points.size() > 0) {
            mAdapter.addAll(points);
        }
    }

    /**
     * Without a listener, edits still reach the service, but nobody else is told about them.
     */
    public void setListener(RouteDetailsEventListener listener) {
        mListener = listener;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
            ) {

        View view = inflater.inflate(R.layout.route_details, container, false);

        TextView empty = (TextView) view.findViewById(android.R.id.empty);
        // Text shown by the list's empty view when the route has no points.
        empty.setText(getString(R.string.title_route_no_points));

        mName = (EditText) view.findViewById(R.id.name);

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                    int count) {

                // Typing shows the edited name in the action bar at once; if the field is cleared,
                // the title falls back to the stored route name and is never left blank.
                CharSequence name = text;

                if (text.length() == 0) {
                    name = mRoute.getName();
                }
                getActivity().getActionBar().setTitle(name);
            }

        });

        // The watcher is attached first, so this setText also runs onTextChanged and sets the
        // initial title.
        mName.setText(mRoute.getName());

        mList = (DraggableListView) view.findViewById(android.R.id.list);
        // mList must be assigned before this call, because setReordering sets the list's reorder
        // state.
        setReordering (true);

        setListAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched again through getListView, which returns the list inside the view onCreateView
        // inflated.
        mList = (DraggableListView)getListView();
        // In this mode a long press starts an ActionMode handled by this fragment, which deletes
        // or selects all the checked rows.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mList.setMultiChoiceModeListener(this);
        mList.requestFocus();
        mList.setDropListener(new DraggableListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Moves a point by removing it and inserting it at the target index; for example,
                // [A,B,C,D] with from=0 and to=2 becomes [B,C,A,D].
                ArrayList<UserRoutePoint> points = mRoute.getPoints();
                UserRoutePoint frompoint = points.get(from);
                points.remove(frompoint);
                points.add(to, frompoint);
                mAdapter.setPoints(points);
                // Renumbers the points to match their new order before the route is written.
                mRoute.setPointIndexes(points);
                try {
                    ServiceManager.getService().updateUserRoute(mRoute);
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                if (mListener != null) {
                    mListener.onRouteUpdated(mRoute);
                }
            }
        });

        // Check to see if we have frozen the UI, and if so, reapply.
        if (null != savedInstanceState) {
            // Restores the reorder state saved before the view was recreated, replacing the true
            // set in onCreateView.
            setReordering(savedInstanceState.getBoolean(IS_REORDERING));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_REORDERING, isReordering());
    }

    @Override
    public void onPause() {
        //  Store the route name
        if (getActivity().isFinishing() && !TextUtils.isEmpty(mName.getText())) {
             try {
                 ServiceManager.getService().setUserRouteName(mRoute.getRteIdx(), mName.getText().toString());
             } catch (RemoteException e) {
             } catch (GarminServiceException e) {
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is made on each resume with this fragment as the sharer, so sharing calls
        // back into createShareGpx.
        mGpxHelper = new GpxHelper(this, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.route_details, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        if (mGpxHelper != null) {
            mGpxHelper.bindShareMenu(getActivity(), shareItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(mRoute != null) {
            MenuItem addPointItem = menu.findItem(R.id.addPoint);
            // Recomputed whenever invalidateOptionsMenu runs, which the add, delete and reorder
            // paths all trigger.
            addPointItem.setVisible(mRoute.getPoints().size() < UDB_NMBR_RTE_WPTS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addPoint :
                // Opens the point picker in pick mode, passing the current route with it; the
                // chosen point comes back in onActivityResult.
                Intent intent = new Intent(getActivity(), WhereToPointSelectActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                intent.putExtra("com.garmin.android.CreateRouteOnMap_Flag", true);
                intent.putExtra("com.garmin.android.apps.outdoor.map.CreateRouteOnMapActivity_UserRouteBundleId", mRoute);
                startActivityForResult(intent, PICK_POINT_ACTIVITY);
                break;
            case R.id.reverseRoute :
                reverseRoute();
                break;
            case R.id.deleteRoute :
                deleteRoute();
                break;
        }

        // Reports every item as handled, including IDs not listed in the switch.
        return true;
    }

    @Override
    public boolean createShareGpx() {
        // Builds the temporary GPX from route index UDB_RVW_RTE_IDX, not from mRoute's own record
        // index.
        return GpxHelper.createTempGpxFromRoute(UDB_RVW_RTE_IDX);
    }

    /**
     * Instructs the list to enter/exit 'reorder' mode, where the waypoint
     * icons are hidden and user can drag the list around.
     *
     * @param isReordering If true, the points will enter reorder mode.
     */
    public void setReordering(boolean isReordering) {
    	// The adapter can be null only before onCreate; mList, however, must already be set.
    	if (null != mAdapter) {
	        mAdapter.setReorderMode(isReordering);
	        mAdapter.notifyDataSetChanged();
    	}
        // ACTIVE lets rows be dragged, which ends in the DropListener from onViewCreated; NONE
        // turns dragging off.
        mList.setReorderState(isReordering ? DraggableListView.ReorderState.ACTIVE : DraggableListView.ReorderState.NONE);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Is the UI frozen for reordering?
     * @return true if drag-reorder is active
     */
    public boolean isReordering() {
        // With no adapter yet, the answer is false.
        return (mAdapter != null) ? mAdapter.getReorderMode() : false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_POINT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                List<Waypoint> waypoints = new ArrayList<Waypoint>();
                // A single waypoint extra wins; otherwise one Place or an array of Places is
                // turned into waypoints, and a result carrying none of these returns early without
                // saving or notifying.
                if (data != null){
                    if (data.hasExtra(WAYPOINT_EXTRA)) {
                        waypoints.add((Waypoint)data.getParcelableExtra(WAYPOINT_EXTRA));
                    }
                    if (waypoints.isEmpty()) {
                        Place[] places = null;
                        if (data.hasExtra("com.garmin.android.location.Place")) {
                            places = new Place[] { Place.getFromIntent(data) };
                        } else if (data.hasExtra("com.garmin.android.location.Place[]")) {
                            places = Place.getPlacesFromIntent(data);
                        }
                        if (places == null) {
                            return;
                        }
                        for (Place p : places) {
                            Waypoint waypoint = new Waypoint();
                            // Place coordinates are in decimal degrees, and the route stores
                            // semicircle positions, so both latitude and longitude are converted.
                            waypoint.setPosition(new SemiCirclePosition(SemicircleMath.decmalToSemicircle(p.getLat()), SemicircleMath.decmalToSemicircle(p.getLon())));
                            waypoint.setName(p.getName());
                            waypoints.add(waypoint);
                        }
                    }
                    try {
                            for (Waypoint waypoint: waypoints) {
                            int dbmIndex = ServiceManager.getService().getDbmIndex(waypoint.getName(), waypoint.getPosition());
                            UserRoutePoint point = new UserRoutePoint(dbmIndex, waypoint.getName(), waypoint.getPosition());
                            // The insert position is the point count taken before this point is
                            // added, so each point is appended; a route with 3 points inserts at 3
                            // with UDB_RVW_RTE_IDX, and an empty route inserts at 0 with
                            // UDB_INV_RTE_IDX. The route the service returns replaces mRoute.
                            mRoute = ServiceManager.getService().addPointToRoute(mRoute,  mRoute.getPoints().size() == 0 ? UDB_INV_RTE_IDX : UDB_RVW_RTE_IDX, mRoute.getPoints().size(), dbmIndex);
                            mRoute.addPoint(point);
                            mAdapter.add(point);
                        }
                        // If a service call throws partway through, the remaining waypoints are
                        // skipped, but the listener, the route save and the menu refresh below
                        // still run.
                        mAdapter.notifyDataSetChanged();
                    } catch (RemoteException e) {
                    } catch (GarminServiceException e) {
                    }
                    if (mListener != null) {
                        mListener.onRouteUpdated(mRoute);
                    }
                    try {
                        ServiceManager.getService().updateUserRoute(mRoute);
                    } catch (RemoteException e) {
                    } catch (GarminServiceException e) {
                    }
                    // Recomputes whether the add-point item stays visible now that the point count
                    // has grown.
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    };

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        mMode = mode;
        switch (item.getItemId()) {
        case R.id.menu_delete :
            // When every row is checked, the points are cleared and the route itself is deleted by
            // its record index right away on the UI thread; a partial selection goes to
            // DeletePointsTask.
            if (mAdapter.getCount() == getSelectedCount()) {
                //Removing all. Skip doing it one at a time.
                mRoute.getPoints().clear();
                mRoute.setNumWaypoints(0);
                mAdapter.setPoints(mRoute.getPoints());
                try {
                    ServiceManager.getService().deleteUserRoute(mRoute.getRteIdx());
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                mode.finish();
                if (mListener != null) {
                    mListener.onRouteUpdated(mRoute);
                }
            } else {
                // Execute the task
                DeletePointsTask deleteTask = new DeletePointsTask(mode);
                deleteTask.execute();
            }
            // Runs on both paths, so the add-point item reappears once the count drops below the
            // limit.
            getActivity().invalidateOptionsMenu();
            return true;
        case R.id.menu_selectall :
            // Each setItemChecked call runs onItemCheckedStateChanged, which keeps the title count
            // current.
            selectAll();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.waypoint_manager_multiselect, menu);
        setSelectedTitle (mode);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the action menu needs no update.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int arg0,
            long arg1, boolean arg2) {
        setSelectedTitle (mode);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListener != null) {
            // Maps the row position straight to the adapter item, so this relies on the adapter
            // matching the list as shown.
            UserRoutePoint point = (UserRoutePoint) mAdapter.getItem(position);
            mListener.onUserRoutePointSelected(point);
        }
    }

    /**
     * Zero checked rows clears the title; otherwise the count is formatted into
     * R.string.waypoint_select, so 3 checked rows give that string filled with 3.
     */
    private void setSelectedTitle (ActionMode mode) {
        int numChecked = getListView().getCheckedItemCount();
        switch (numChecked) {
        case 0:
            mode.setTitle(null);
            break;
        default:
            mode.setTitle(String.format(getString(R.string.waypoint_select), numChecked));
            break;
        }
    }

    private void selectAll () {
        ListView lv = getListView();

        for (int i=0; i < getListAdapter().getCount();i++) {
            lv.setItemChecked(i, true);
        }
    }

    /** Runs on the UI thread from DeletePointsTask.onPreExecute; deletePoints then saves the route. */
    private void removeCheckedPoints() {
        // Rows are resolved through mList while the adapter still shows the old list, so checked
        // positions still match the items; the adapter is refreshed later, in onPostExecute.
        SparseBooleanArray selectedWaypoints = mList.getCheckedItemPositions();
        for (int i = 0; i < selectedWaypoints.size(); i++) {
            // The sparse array can hold false entries for rows that were checked and then
            // unchecked, so only true values count.
            if (selectedWaypoints.valueAt(i)) {
                UserRoutePoint item = (UserRoutePoint) mList.getItemAtPosition(selectedWaypoints.keyAt(i));
                mRoute.removePoint(item);
            }
        }
    }

    private void deletePoints() {
        try {
            // Called from doInBackground, so this write runs off the UI thread after the points
            // were removed in onPreExecute.
            ServiceManager.getService().updateUserRoute(mRoute);
        } catch (RemoteException e) {
        } catch (GarminServiceException e) {
        }
    }

    private int getSelectedCount() {
        // Counts only true entries; the array's size alone would include rows that were unchecked.
        SparseBooleanArray selectedWaypoints = mList.getCheckedItemPositions();
        int selected = 0;
        for (int i = 0; i < selectedWaypoints.size(); i++) {
            if (selectedWaypoints.valueAt(i)) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * onPreExecute removes the checked points and shows a dialog the user cannot cancel,
     * doInBackground writes the route, and onPostExecute refreshes the list, ends the action mode
     * and notifies the listener.
     */
    private class DeletePointsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressBar;
        ActionMode mActionMode;

        protected DeletePointsTask(ActionMode mode) {
            mActionMode = mode;
        }

        @Override
        protected void onPreExecute() {
            removeCheckedPoints();
            // Launch a ProgressDialog
            progressBar = new ProgressDialog(RouteDetailFragment.this.getActivity());
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.removing_points));
            progressBar.setIndeterminate(true);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            deletePoints();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            mAdapter.setPoints(mRoute.getPoints());
            progressBar.dismiss();
            // Ending the action mode clears the selection along with the contextual bar.
            mActionMode.finish();
            if (mListener != null) {
                mListener.onRouteUpdated(mRoute);
            }
        }
    }

    @Override
    public void onNegativeButtonClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositiveButtonClick(DialogFragment dialog) {
        // Dialogs with other tags are simply dismissed.
        if (dialog.getTag().equals(DELETE_CONFIRM_DIALOG)) {
            new DeleteRouteTask(mRoute).execute();
        }
        dialog.dismiss();
    }

    private void reverseRoute() {
        // Copies the points in reverse order, so [A,B,C] becomes [C,B,A], then renumbers, saves
        // and shows the new order.
        ArrayList <UserRoutePoint>points = mRoute.getPoints();
        ArrayList<UserRoutePoint> newlist = new ArrayList<UserRoutePoint>(points.size());
        int i = points.size()-1;
        while (i>=0) {
            newlist.add(points.get(i));
            i--;
        }
        mRoute.setPointIndexes(newlist);
        try {
            ServiceManager.getService().updateUserRoute(mRoute);
        } catch (RemoteException e) {
        } catch (GarminServiceException e) {
        }
        mAdapter.setPoints(newlist);
        if (mListener != null) {
            mListener.onRouteUpdated(mRoute);
        }
    }

    /**
     * Deletes the route from the device.
     */
    private void deleteRoute() {
        // Only asks for confirmation; the actual deletion starts in onPositiveButtonClick when OK
        // is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_route_warning_dialog));
        builder.setPositiveButton(getString(android.R.string.ok));
        builder.setNegativeButton(getString(android.R.string.cancel));
        builder.setOnPositiveButtonClickListener(this);
        builder.setOnNegativeButtonClickListener(this);
        builder.show(DELETE_CONFIRM_DIALOG);
    }


    /**
    *
    * This asynchronous task deletes a route at the service level and will not complete until the service
    * is complete.  This ensures that the service is fully purged before returning to the main list
    * activity.
    *
    */
    private class DeleteRouteTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressBar;
        /**
         * This field hides the fragment's mRoute inside the task, so the task deletes the route it
         * was given at construction.
         */
        UserRoute mRoute;


        protected DeleteRouteTask(UserRoute route) {
            mRoute = route;
        }


        @Override
        protected void onPreExecute() {
            // Launch a ProgressDialog
            progressBar = new ProgressDialog(RouteDetailFragment.this.getActivity());
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.removing_route));
            progressBar.setIndeterminate(true);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The index is read on the background thread just before the delete call.
            int idx = mRoute.getRteIdx();
            try {
                ServiceManager.getService().deleteUserRoute(idx);
            } catch (RemoteException e) {
            } catch (GarminServiceException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // After the dialog closes, deleteRouteComplete finishes the host activity.
            progressBar.dismiss();
            // Return to the caller.
            deleteRouteComplete();
        }
    }

    /**
     * Handles route deletion complete once the asynchronous deletion task has finished.
     */
    private void deleteRouteComplete() {
         // Return to the caller.
        getActivity().finish();
    }

    /**
     * RouteDetailsActivity saves this route in its instance state, so edits made here carry over.
     */
    public UserRoute getRoute() {
        return mRoute;
    }
}
