/*
 * Shows archived tracks as a list of .gpx files and lets the user open, unarchive or delete them.
 * ArchivedTracksLoader supplies the files, and ArchivedTracksAdapter shows each one by its name
 * without the extension. The loader is restarted on every resume, whenever the fragment becomes
 * visible after its first resume, and after every move. Tapping a row opens TrackDetailsActivity.
 * Multi-select happens in a contextual action mode whose menu runs a MoveTracksTask: it shows a
 * blocking progress dialog, calls moveTracks in the background, then reloads the list and ends the
 * action mode.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

import java.io.File;
import java.util.List;

public class ArchivedTracksFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<File>>,
        AbsListView.MultiChoiceModeListener {

	/**
	 * Set by the first onResume, so a visibility change that arrives before the fragment has
	 * resumed does not start the loader.
	 */
	private boolean mIsLoaded = false;
    private ArchivedTracksAdapter mAdapter;

    /**
     * Requires the name to contain ".gpx", which the loader's filter ensures; for example
     * "Hike.gpx" yields "Hike".
     */
    private static String getNameFromFile(File gpxFile) {
    	String name = gpxFile.getName();
    	return name.substring(0, name.lastIndexOf(".gpx"));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new ArchivedTracksAdapter(getActivity());
        setListAdapter(mAdapter);

        setEmptyText(getString(R.string.archived_tracks_none));

        // Configure Contextual ActionBar for setting multi-select choice mode on the list view
        ListView lv = getListView();
        // Modal multiple choice makes a long press start the action mode, with this fragment
        // receiving the callbacks.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(this);

        // Start out with a progress indicator.
        setListShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start the loader for the first time, or reset to refresh data
        getLoaderManager().restartLoader(0, null, this);
        mIsLoaded = true;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// A refresh on becoming visible picks up changes made elsewhere, such as a track archived
    	// from another screen.
    	if (isVisibleToUser && mIsLoaded) {
	    	// Refresh the data after modifications
	    	getLoaderManager().restartLoader(0, null, this);
    	}
    }

    /*
	 *  LoaderCallbacks.Loader
	 */

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        return new ArchivedTracksLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
    	// Replaces the whole adapter contents with the new list, so a reload never duplicates
    	// rows.
    	mAdapter.setFiles(data);
        // Display the list now that loading is complete.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
    	// Empties the adapter so it stops holding the list from the discarded loader.
    	mAdapter.setFiles(null);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	File item = mAdapter.getItem(position);
        Intent intent;
		intent = new Intent(getActivity(), TrackDetailsActivity.class);
		// The full path identifies the archived file, and the name without ".gpx" is what the
		// details screen shows.
		intent.putExtra("archivedTrack", item.getPath());
		intent.putExtra("trackName", getNameFromFile(item));
		startActivity(intent);
    }

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.menu_selectall:
	    	selectAll();
	    	break;
	    // This item unarchives the selection, because MoveTracksTask is given true.
	    case R.id.menu_favorite:
	    	MoveTracksTask archiveTask = new MoveTracksTask(mode, this, true);
	    	archiveTask.execute();	    			
	    	break;
	    case R.id.menu_delete:
	    	MoveTracksTask deleteTask = new MoveTracksTask(mode, this, false);
	    	deleteTask.execute();	    	
	    	break;
	    default:
	    	return false;
	    }
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    MenuInflater inflater = mode.getMenuInflater();
	    inflater.inflate(R.menu.track_archive_list_multiselect, menu);
	    setSelectedTitle(mode);
	    return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is fixed once inflated, so returning false reports that nothing changed.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		setSelectedTitle(mode);
	}
	
	private void setSelectedTitle(ActionMode mode) {
	    final int checkedCount = getListView().getCheckedItemCount();
	    // With no rows checked the title is cleared; with 3 checked it is R.string.waypoint_select
	    // formatted with 3.
	    switch (checkedCount) {
	        case 0:
	            mode.setTitle(null);
	            break;
	        default:
	            mode.setTitle(String.format(getString(R.string.waypoint_select), checkedCount));
	            break;
	    }
	}
	
	private void selectAll() {
	    ListView lv = getListView();
        for (int position = 0; position < getListAdapter().getCount(); position++) {
            // Each check fires onItemCheckedStateChanged, so the title count follows along.
            lv.setItemChecked(position, true);
        }			        
	}

	/**
	 * The task runs moveTracks on a worker thread while a non-cancelable dialog blocks input. It
	 * then reloads the list through the fragment passed in and ends the action mode that started
	 * it.
	 */
	private class MoveTracksTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressBar;
		ActionMode mActionMode;
		boolean mUnarchive;
		ArchivedTracksFragment mFragment;
		
		protected MoveTracksTask(ActionMode mode, ArchivedTracksFragment fragment, boolean unarchive) {
			mActionMode = mode;
			mUnarchive = unarchive;
			mFragment = fragment;
		}
		protected void onPreExecute() {
			progressBar = new ProgressDialog(getActivity());
			// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressBar.setCancelable(false);
			if (mUnarchive) {
				progressBar.setMessage(getString(R.string.track_unarchiving));
			}
			else {
				progressBar.setMessage(getString(R.string.track_deleting));
			}
			progressBar.setIndeterminate(true);
			progressBar.show();
		}
		protected Void doInBackground(Void...voids) {
			moveTracks(mUnarchive);
			return null;
		}
		protected void onPostExecute(Void voids) {
	        // Refresh the data after the tracks were moved
	        getLoaderManager().restartLoader(0, null, mFragment);
			progressBar.dismiss();
			mActionMode.finish();
		}
	}
	
	private void moveTracks(boolean unarchive) {
		// Retrieve the list of all checked items
	    ListView lv = getListView();
	    // The array can hold positions that were checked and then unchecked with value false,
	    // which is why each value is tested below.
	    SparseBooleanArray selectedTracks = lv.getCheckedItemPositions();

	    for(int i=0; i < selectedTracks.size(); i++) {
	        if(selectedTracks.valueAt(i)) {
	            // Retrieve the selected item to move it
	            File trackResult = (File) lv.getItemAtPosition(selectedTracks.keyAt(i));
	            String trackFilename = trackResult.getName();
	            // Only the file name, not the full path, is passed when loading the archived
	            // track.
	            Track track = TrackManager.loadArchivedTrack(trackFilename);
	            // A true flag moves the track back out of the archive, and false deletes it.
	            if (unarchive) {
	                TrackManager.unarchiveTrack(track);	            	
	            }
	            else {
	                TrackManager.deleteTrack(track);	            	
	            }
	        }
	    }		
	}

    /*
     * Main adapter to use for the list of tracks
     */
    private class ArchivedTracksAdapter extends ArrayAdapter<File> {
        private final LayoutInflater mInflater;

        public ArchivedTracksAdapter(Context context) {
            super(context, R.layout.result_list_item_1);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Null, as sent by onLoaderReset, leaves the adapter empty.
         */
        public void setFiles(List<File> files) {
            clear();
            if (files != null) {
                addAll(files);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // A recycled row is reused, and only its text is reset.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.result_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            File file = getItem(position);
            String name = getNameFromFile(file);
            ((TextView) view.findViewById(android.R.id.text1)).setText(name);

            return view;
        }
    }
}
