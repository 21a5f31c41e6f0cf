/*
 * Lists the proximity alarms held by the waypoint service and lets the user add, edit and remove
 * them. LoadAlarmsTask fetches the alarms off the UI thread and installs a new adapter. Adding
 * goes through a point-picker activity, whose result becomes mWaypoint, and then a radius dialog,
 * whose callback writes the waypoint to the service and reloads. A radius tap reuses that dialog
 * for an existing waypoint. Deleting runs in three steps: collect the checked rows on the UI
 * thread, set each radius to 0 on a worker, then drop from the adapter only the rows whose call
 * did not fail.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;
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
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.whereto.WhereToPointSelectActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProximityAlarmFragment extends ListFragment implements AbsListView.MultiChoiceModeListener,
        FragmentManager.OnBackStackChangedListener, ProximityDialogFragment.ProximityDialogListener,
        ProximityAlarmAdapter.RadiusClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Extra under which the picker may return an existing waypoint.
     */
    private static final String WAYPOINT_EXTRA = "waypoint";
    private static final int PICK_POINT_ACTIVITY = 1;
    private static final int SETTINGS_ACTIVITY = 2;

    private ProximityAlarmAdapter mAdapter;
    /**
     * Only the latest load is kept, so a new load can cancel the previous one.
     */
    private AsyncTask<Void, Void, List<Waypoint>> mTask;
    /**
     * Waypoint being added or edited; set before displayRadius and read when the radius dialog
     * finishes.
     */
    private Waypoint mWaypoint;
    /**
     * Read from the service at creation and after the settings screen returns; kept unchanged when
     * the call fails.
     */
    private boolean mAlarmsEnabled = true;
    /**
     * True when mWaypoint already exists in the service, so finishing the dialog updates rather
     * than creates it and also accepts a radius of 0.
     */
    private boolean mExistingWaypoint = false;
    /**
     * List positions whose radius reset failed in the latest delete; written on the worker and
     * read on the UI thread after it ends.
     */
    private final SparseBooleanArray mFailedDeletes = new SparseBooleanArray();
    /**
     * Waypoints to delete, keyed by list position so failures can be matched back to rows.
     */
    private final SparseArray<Waypoint> mAlarmsToDelete = new SparseArray<Waypoint>();

    public ProximityAlarmFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedBundleState)
    {
        super.onCreate(savedBundleState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps these fields and any running task across activity
        // recreation.
        setRetainInstance(true);

        try
        {
            mAlarmsEnabled = ServiceManager.getService().areProximityAlarmsEnabled();
        }
        catch (RemoteException e)
        {
            // do nothing
        }
        catch (GarminServiceException e)
        {
            // do nothing
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        // Registered only while resumed; back stack changes, such as the unit chooser closing,
        // rebind rows so radii redraw in the current unit.
        fm.addOnBackStackChangedListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        FragmentManager fm = getFragmentManager();
        fm.removeOnBackStackChangedListener(this);
    }

    // ========================================================================
    // UI LifeCycle
    // =========

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.search, container, false);

        TextView tv = (TextView) view.findViewById(android.R.id.empty);
        tv.setText(getString(R.string.search_no_results));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        listView.setOnItemClickListener(this);
        // A long press starts a modal action mode driven by this fragment's
        // MultiChoiceModeListener callbacks.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
    }

    // ========================================================================
    // Options Menu
    // ============

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.proximityalarms, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.addAlarm:
            // The picked point comes back through onActivityResult under PICK_POINT_ACTIVITY.
            Intent intent = new Intent(getActivity(), WhereToPointSelectActivity.class);
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, PICK_POINT_ACTIVITY);
            break;

        case R.id.settings:
            Intent settings = new Intent(getActivity(), ProximitySettingsActivity.class);
            startActivityForResult(settings, SETTINGS_ACTIVITY);
            break;
        }

        // Reports every item as handled, including unknown ones.
        return true;
    }

    // ========================================================================
    // List Adapter
    // ============

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for the activity because the adapter is built with getActivity() as its
        // context.
        loadAlarms();
    }

    private void loadAlarms()
    {
        if (mTask != null)
        {
            // A cancelled AsyncTask skips onPostExecute, so a stale load cannot replace the newer
            // list.
            mTask.cancel(true);
        }

        mTask = new LoadAlarmsTask();
        mTask.execute();
    }

    private class LoadAlarmsTask extends AsyncTask<Void, Void, List<Waypoint>>
    {
        @Override
        protected void onPreExecute()
        {
            // Detaches the old adapter while the new list loads.
            setListAdapter(null);
        }

        @Override
        protected List<Waypoint> doInBackground(Void... params)
        {
            List<Waypoint> waypoints = null;
            try
            {
                Waypoint[] array = ServiceManager.getService().getProximityAlarms();
                // Arrays.asList gives a fixed-size view; onPostExecute copies it into an ArrayList
                // so deleteItem can remove from it.
                waypoints = Arrays.asList(array);
            }
            catch (RemoteException rx)
            {
                // do nothing
            }
            catch (GarminServiceException gx)
            {
                // do nothing
            }
            // Null when the service call failed; onPostExecute then shows an empty list.
            return waypoints;
        }

        @Override
        protected void onPostExecute(List<Waypoint> results)
        {
            List<Waypoint> waypoints = new ArrayList<Waypoint>();
            if (results != null)
            {
                waypoints.addAll(results);
            }
            mAdapter = new ProximityAlarmAdapter(getActivity(), waypoints, ProximityAlarmFragment.this);
            setListAdapter(mAdapter);
        }
    }

    // ========================================================================
    // Multiselect
    // ===========

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        boolean consumed = true;

        switch (item.getItemId())
        {
        case R.id.menu_delete:
            DeleteAlarmsTask task = new DeleteAlarmsTask(mode);
            task.execute();
            break;
        case R.id.menu_selectall:
            // The action mode stays open so the selection can be deleted.
            selectAll();
            break;
        default:
            consumed = false;
            break;
        }

        return consumed;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.waypoint_manager_multiselect, menu);
        setSelectedTitle(mode);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // The action menu never changes after creation.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
    {
        setSelectedTitle(mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a confirmed pick proceeds; a cancelled pick leaves mWaypoint as it was.
        if (requestCode == PICK_POINT_ACTIVITY && resultCode == Activity.RESULT_OK)
        {
            mWaypoint = null;
            if (data != null)
            {
                // The result carries either an existing waypoint or a Place, from which a new,
                // unsaved waypoint is built.
                if (data.hasExtra(WAYPOINT_EXTRA))
                {
                    mWaypoint = (Waypoint) data.getParcelableExtra(WAYPOINT_EXTRA);
                }

                if (mWaypoint == null)
                {
                    Place place = null;
                    if (data.hasExtra("com.garmin.android.location.Place"))
                    {
                        place = Place.getFromIntent(data);
                    }

                    if (place == null)
                    {
                        // Neither a waypoint nor a place came back, so no dialog opens and
                        // mWaypoint stays null.
                        return;
                    }

                    mWaypoint = new Waypoint();
                    // The place's decimal-degree latitude and longitude are converted to
                    // semicircles, the unit of SemiCirclePosition.
                    mWaypoint.setPosition(new SemiCirclePosition(
                        SemicircleMath.decmalToSemicircle(place.getLat()),
                        SemicircleMath.decmalToSemicircle(place.getLon())));
                    mWaypoint.setName(place.getName());
                    mExistingWaypoint = false;
                }
                else
                {
                    mExistingWaypoint = true;
                }

                displayRadius();
            }
        }
        else if (requestCode == SETTINGS_ACTIVITY)
        {
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }

            try
            {
                mAlarmsEnabled = ServiceManager.getService().areProximityAlarmsEnabled();
            }
            catch (RemoteException e)
            {
                // do nothing
            }
            catch (GarminServiceException e)
            {
                // do nothing
            }
        }

    }

    private void setSelectedTitle(ActionMode mode)
    {
        int numChecked = getListView().getCheckedItemCount();
        switch (numChecked)
        {
        case 0:
            mode.setTitle(null);
            break;
        default:
            // The checked count fills the title format; three checked rows give waypoint_select
            // formatted with 3.
            mode.setTitle(String.format(getString(R.string.waypoint_select), numChecked));
            break;
        }
    }

    private void selectAll()
    {
        ListView list = getListView();
        // Each setItemChecked fires onItemCheckedStateChanged, so the title follows the count.
        for (int i = 0; i < getListAdapter().getCount(); i++)
        {
            list.setItemChecked(i, true);
        }
    }

    /**
     * Runs on the UI thread from DeleteAlarmsTask.onPreExecute, so deleteAlarms reads no views.
     */
    private void collectCheckedAlarms()
    {
        mAlarmsToDelete.clear();
        ListView list = getListView();
        SparseBooleanArray items = list.getCheckedItemPositions();
        // getCheckedItemPositions can hold entries with a false value for unchecked rows, so
        // valueAt filters them out.
        for (int i = 0; i < items.size(); i++)
        {
            if (items.valueAt(i))
            {
                mAlarmsToDelete.put(items.keyAt(i), (Waypoint) list.getItemAtPosition(items.keyAt(i)));
            }
        }
    }

    /**
     * Runs on the AsyncTask worker. A radius of 0 switches the alarm off in the service. A failure
     * on one waypoint is recorded so that its row stays in the list, and the loop continues.
     */
    private void deleteAlarms()
    {
        mFailedDeletes.clear();
        for (int i = 0; i < mAlarmsToDelete.size(); i++)
        {
            int wptidx = mAlarmsToDelete.valueAt(i).getIdx();
            try
            {
                ServiceManager.getService().setWaypointProximity(wptidx, 0);
            }
            catch (RemoteException rx)
            {
                mFailedDeletes.put(mAlarmsToDelete.keyAt(i), true);
            }
            catch (GarminServiceException gx)
            {
                mFailedDeletes.put(mAlarmsToDelete.keyAt(i), true);
            }
        }
    }

    /**
     * Removes checked rows except those in mFailedDeletes. Waypoints are gathered first and then
     * removed by equality, because removing while walking positions would shift the later ones.
     */
    private void removeSelectedAlarmsFromList()
    {
        ListView list = getListView();
        SparseBooleanArray items = list.getCheckedItemPositions();
        List<Waypoint> removeItems = new ArrayList<Waypoint>(items.size());
        for (int i = 0; i < items.size(); i++)
        {
            if (items.valueAt(i) && !mFailedDeletes.get(items.keyAt(i)))
            {
                Waypoint wp = (Waypoint) list.getItemAtPosition(items.keyAt(i));
                removeItems.add(wp);
            }
        }

        for (int i = 0; i < removeItems.size(); i++)
        {
            // Only the last removal notifies, so three removals refresh once at i == 2; with
            // nothing to remove there is no refresh.
            mAdapter.deleteItem(removeItems.get(i), i == removeItems.size() - 1);
        }
    }

    private class DeleteAlarmsTask extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog progressBar;
        ActionMode mActionMode;

        protected DeleteAlarmsTask(ActionMode mode)
        {
            mActionMode = mode;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs before the worker starts, so deleteAlarms works only from mAlarmsToDelete.
            collectCheckedAlarms();
            progressBar = new ProgressDialog(getActivity());
            // Not cancelable, so the user cannot change the list or selection while the service
            // calls run.
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.removing_alarms));
            progressBar.setIndeterminate(true);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            deleteAlarms();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // Removal must come before finishing the action mode, because ending that mode clears
            // the list's checked positions, which removeSelectedAlarmsFromList reads.
            removeSelectedAlarmsFromList();
            progressBar.dismiss();
            mActionMode.finish();
        }
    }

    // ========================================================================
    // Add Alarm Dialog
    // ================

    private void displayRadius()
    {
        // Opens the radius dialog seeded with mWaypoint's current distance; its result comes back
        // through onFinishEditProximity.
        FragmentManager fm = getFragmentManager();
        ProximityDialogFragment pf = new ProximityDialogFragment();
        pf.setListener(this);
        pf.setInitialValue(mWaypoint.getProximityDistance());
        pf.show(fm, "fragment_edit_proximity");
    }

    /**
     * Shows the unit chooser as a back-stack entry, passing the current unit's ordinal under
     * "units"; removing that entry from the back stack triggers onBackStackChanged and a rebind.
     */
    private void displayUnits()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        RadiusUnitChoiceFragment fragment = new RadiusUnitChoiceFragment();
        Bundle args = new Bundle();
        args.putInt("units", ProximityAlarmSettings.RadiusDisplayUnitSetting.get(getActivity()).ordinal());
        fragment.setArguments(args);
        ft.add(fragment, "units");
        ft.addToBackStack("units");
        ft.commit();

    }

    @Override
    public void onBackStackChanged()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinishEditProximity(float proximityMeters)
    {
        // finish existing option should always set the value, even to 0
        if (mExistingWaypoint || proximityMeters > 0)
        {
            // A new waypoint with a radius of 0 or less is not saved at all.
            mWaypoint.setProximityDistance(proximityMeters);
            try
            {
                if (mExistingWaypoint)
                {
                    ServiceManager.getService().updateWaypoint(mWaypoint);
                }
                else
                {
                    // newWaypoint returns the new index, or -1, which skips the update; the index
                    // is set on the waypoint before updateWaypoint is called.
                    int wptidx = ServiceManager.getService().newWaypoint(mWaypoint);
                    if (wptidx != -1)
                    {
                        mWaypoint.setIdx(wptidx);
                        ServiceManager.getService().updateWaypoint(mWaypoint);
                    }
                }
            }
            catch (RemoteException e)
            {
                // Service failures are only logged; the list still reloads to show what the
                // service holds.
                e.printStackTrace();
            }
            catch (GarminServiceException e)
            {
                e.printStackTrace();
            }

            loadAlarms();
        }
    }

    // ========================================================================
    // List Adapter Callbacks
    // ======================

    @Override
    public void onRadiusClicked(Waypoint wp)
    {
        // Editing from the list always targets an existing waypoint, so entering 0 is saved, the
        // same radius deleteAlarms uses to switch an alarm off.
        mExistingWaypoint = true;
        mWaypoint = wp;
        displayRadius();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A row tap opens the waypoint's place; it is not used for selection, which goes through
        // the long-press action mode.
        Waypoint wp = (Waypoint) mAdapter.getItem(position);
        LocationReviewManager.showPlace(getActivity(), wp.toPlace());
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
