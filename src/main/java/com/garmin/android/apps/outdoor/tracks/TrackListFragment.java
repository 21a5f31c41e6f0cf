/*
 * Lists the tracks that TrackManager.findTracks returns for a reference position, optionally
 * filtered by a flog index from the "flog_idx" argument, and lets the user open tracks or delete
 * and archive several at once. Without a flog index, a current-track header occupies list position
 * 0, so clicks, checks and select-all shift positions by one around it. Each resume reruns the
 * search, and so does each return to visibility after the first load. Results go to the base class
 * listener, and the list is made visible again on completion or error. Bulk actions run
 * MoveTracksTask, which calls the service off the main thread, then searches again, ends the
 * action mode and reports any failure recorded in mMoveFailed.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.adapter.TrackAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

public class TrackListFragment extends SearchResultFragment<SearchResult>
                               implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult>,
                                          AbsListView.MultiChoiceModeListener {
    /**
     * Argument key for the flog index. When it is absent or negative, the current-track header is
     * added and that value is passed to findTracks.
     */
    public static final String ARG_FLOG_IDX = "flog_idx";

    private SemiCirclePosition mPosition;
    private SearchNearHelper mSearchNearHelper;
    /**
     * Stays -1 unless a non-negative index is passed; it decides whether the header exists and
     * whether positions are offset.
     */
    private int mFlogIdx = -1;
    /**
     * Set after the first onResume, so setUserVisibleHint never searches before the fragment has
     * resumed once.
     */
    private boolean mIsLoaded = false;
    /**
     * Set by moveTracks when the service could not delete or archive one of the selected tracks.
     */
    private boolean mMoveFailed = false;

    /**
     * Forwards every search event to the base class mListener and, on completion or error, makes
     * the list view visible again.
     */
    private ISearchResultListener<SearchResult> mTrackSearchListener =
            new ISearchResultListener<SearchResult>() {
        public void newResult(SearchResult result) {
            mListener.newResult(result);
        }

        public void searchCancelled() {
            mListener.searchCancelled();
        }

        public void searchCancelRequested() {
            mListener.searchCancelRequested();
        }

        public void searchComplete() {
            mListener.searchComplete();

            getListView().setVisibility(View.VISIBLE);
        }

        public void searchError() {
            mListener.searchError();

            getListView().setVisibility(View.VISIBLE);
        }
    };

    /* (non-Javadoc)
     * @see com.garmin.android.apps.outdoor.fragment.SearchResultFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle data = getArguments();
        final Activity activity = getActivity();
        mSearchDisplayType = SearchResultFragment.SearchDisplayType.NONE;

        mSearchNearHelper = new SearchNearHelper(data);

        // mPosition comes from the search-near option in the arguments; createAdapter and
        // performSearch both use it.
        mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(activity);

        setOnSelectedListener(this);

        // Automatic search is off; searches start explicitly from onResume, setUserVisibleHint and
        // MoveTracksTask.
        setAutoSearch(false);

        if (data != null) {
            mFlogIdx = data.getInt(ARG_FLOG_IDX, -1);
        }

        if (mFlogIdx >= 0) {
            getActivity().setTitle(getActivity().getString(R.string.tracks_search_title));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ListView lv = getListView();
        // Modal multi-choice mode: a long press starts an action mode that this fragment's
        // MultiChoiceModeListener methods drive.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        performSearch("");
        mIsLoaded = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mIsLoaded) {
            performSearch("");
        }
    }

    @Override
    public SearchResultAdapter<SearchResult> createAdapter() {
        SearchResultAdapter<SearchResult> adapter =
                new TrackAdapter(getActivity());

        // With a reference location set, the adapter measures from mPosition; otherwise this
        // fragment supplies locations as the propagator.
        if (mSearchNearHelper.isReferenceLocationSet()) {
            adapter.setReferenceLocation(mPosition.toLocation());
        } else {
            adapter.setLocationPropagator(this);
        }

        return adapter;
    }

    @Override
    public void performSearch(String search) {
        // The search text is ignored. Each call resets the base state with initialize and then
        // runs a new findTracks task.
        initialize();
        mTask = TrackManager.findTracks(mPosition, mFlogIdx, mTrackSearchListener);
        mTask.execute();
    }

    @Override
    public void initListView(ListView list, LayoutInflater inflater) {
        // The header is added only for the unfiltered list and is selectable, because the third
        // argument is true.
        if (mFlogIdx < 0) {
            TextView text = (TextView)inflater.inflate(R.layout.result_list_item_1, list, false);
            text.setText(R.string.current_track_title);
            list.addHeaderView(text, null, true);
            list.setHeaderDividersEnabled(true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the header only when there is no flog index, and it opens details without
        // a track id. Other positions are shifted back by one for the base class; for example,
        // list position 3 becomes result 2.
        if (position == 0 && mFlogIdx < 0) {
            Intent intent = new Intent(getActivity(), TrackDetailsActivity.class);
            startActivity(intent);
        } else {
            super.onListItemClick(l, v, mFlogIdx >= 0 ? position : (position - 1), id);
        }
    }

    @Override
    public void itemClicked(SearchResult item) {
        Intent intent = new Intent(getActivity(), TrackDetailsActivity.class);
        // Passes the track's GDB index and name, and copies the launching intent's action onto the
        // details intent.
        intent.putExtra("trackId", GdbDataAttribute.getGdbIdx(item));
        intent.putExtra("trackName", item.getName());
        intent.setAction(getActivity().getIntent().getAction());
        startActivity(intent);
    }

    @Override
    public String getSearchEmptyText() {
        return "";
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Delete and archive both hand the action mode to MoveTracksTask, which finishes it when
        // done; select all keeps the mode open.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_delete:
            MoveTracksTask delete = new MoveTracksTask(mode, false);
            delete.execute();
            break;
        case R.id.menu_archive:
            MoveTracksTask archive = new MoveTracksTask(mode, true);
            archive.execute();
            break;
        case R.id.menu_selectall:
            selectAll();
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.track_list_multiselect, menu);
        setSelectedTitle(mode);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu is not changed after creation.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The current-track header cannot be selected
        if (position == 0 && checked && mFlogIdx < 0) {
            // Unchecking calls this method again with checked false, which only updates the title;
            // the header therefore never counts as selected.
            getListView().setItemChecked(0, false);
        }
        setSelectedTitle(mode);
    }

    private void setSelectedTitle(ActionMode mode) {
        // Zero checked clears the title; otherwise the count fills the waypoint_select format, so
        // three checked shows that string with 3 in it.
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

    private void selectAll() {
        final ListView lv = getListView();
        // Skip the current-track header when it is shown
        int first = mFlogIdx < 0 ? 1 : 0;
        // Checks as many positions as the adapter has items, starting after the header; with 5
        // tracks and the header, positions 1 to 5 are checked.
        for (int position = first; position < first + getListAdapter().getCount(); position++) {
            lv.setItemChecked(position, true);
        }
    }

    /**
     * Runs on the MoveTracksTask background thread. It walks the checked positions, skips entries
     * that are now false, maps each to its track's GDB index, and archives or deletes it through
     * the service. A failure on one track sets mMoveFailed and the loop continues with the rest.
     */
    private void moveTracks(boolean archive) {
        final ListView lv = getListView();
        // Reset on each run, so only failures from this batch are reported.
        mMoveFailed = false;
        SparseBooleanArray selectedTracks = lv.getCheckedItemPositions();
        for (int i = 0; i < selectedTracks.size(); i++) {
            if (selectedTracks.valueAt(i)) {
                SearchResult trackResult = (SearchResult)lv.getItemAtPosition(selectedTracks.keyAt(i));
                int trackId = GdbDataAttribute.getGdbIdx(trackResult);
                try {
                    if (archive) {
                        ServiceManager.getService().archiveTrackById(trackId);
                    } else {
                        ServiceManager.getService().deleteTrackById(trackId);
                    }
                } catch (RemoteException e) {
                    mMoveFailed = true;
                } catch (GarminServiceException e) {
                    mMoveFailed = true;
                }
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, moves the tracks in the background, then searches
     * again, dismisses the dialog, ends the action mode and shows a toast if any track failed.
     */
    private class MoveTracksTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressBar;
        ActionMode mActionMode;
        boolean mArchive;

        protected MoveTracksTask(ActionMode mode, boolean archive) {
            mActionMode = mode;
            mArchive = archive;
        }

        protected void onPreExecute() {
            progressBar = new ProgressDialog(getActivity());
            progressBar.setCancelable(false);

            if (mArchive) {
                progressBar.setMessage(getString(R.string.track_archiving));
            } else {
                progressBar.setMessage(getString(R.string.track_deleting));
            }
            progressBar.setIndeterminate(true);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            moveTracks(mArchive);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The list is searched again so it shows the tracks as they are after the move.
            performSearch("");
            progressBar.dismiss();
            mActionMode.finish();
            if (mMoveFailed) {
                Toast.makeText(progressBar.getContext(),
                        mArchive ? "Some tracks could not be archived."
                                 : "Some tracks could not be deleted.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
