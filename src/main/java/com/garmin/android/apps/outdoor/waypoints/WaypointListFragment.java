/*
 * Shows the user's waypoints as a searchable list ordered around a reference position. The list
 * supports multi-select deletion and filtering by symbol. What a click does depends on the
 * launching intent's action. SearchNearHelper supplies the position in onCreate and again whenever
 * the search-near choice changes. Each call to performSearch cancels any running
 * WaypointManager.findWaypoints task before starting a new one. The symbol filter lives in the
 * adapter, is saved as the enum ordinal, and the spinner is rebuilt after each search. Deletion
 * collects the checked rows on the UI thread, deletes them on a background thread, then searches
 * again.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.adapter.UserWaypointAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UdbDataAttribute;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class WaypointListFragment extends SearchResultFragment<SearchResult> implements 
		AbsListView.MultiChoiceModeListener, SearchResultFragment.OnSearchResultSelectedListener<SearchResult>,
		SearchResultFragment.OnSearchCompleteListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Argument key for an index that is passed to findWaypoints. A value of 0 or more also changes
	 * the title; when the key is missing the index stays at -1.
	 */
	public static final String ARG_FLOG_IDX = "flog_idx";

	private static final String SYMBOL_FILTER = "filter";
	private static final int INVALID_WPT_IDX = -1;

	private static final int REQ_CODE_EDIT = 1000;
	private static final int REQ_CODE_WAYPOINT_PICK = 1001;
	
	/**
	 * Passed as the third argument of findWaypoints on every search.
	 */
	private int mFlogIdx = -1;
	
	/**
	 * The hosting activity's intent action, read in onActivityCreated. PICK and VIEW drop the
	 * waypoint menus and change what a click does; any other action opens the editor.
	 */
	private String mAction;
	private SearchView mSearchView;
	private MenuItem mSearchMenuItem;
	private MenuItem mSymbolMenuItem;
	private Spinner mSymbolSpinner;
		
	private UserWaypointAdapter mWaypointAdapter;

	/**
	 * When this is null, performSearch shows a waiting message instead of searching.
	 */
	private SemiCirclePosition mPosition;
	private SearchNearHelper mSearchNearHelper;
	
	private SymbolsAdapter mSymbolAdapter;
	/**
	 * Restored from saved state before the adapter is built. Null means every symbol is shown.
	 */
	private BmpSymbol.BitmapHandleType mSymbolFilter = null;
	
	/**
	 * The adapter count taken in onViewCreated, in onPause and as each search starts; onResume
	 * compares the current count against it.
	 */
	private int mWaypointCount;
	
	/**
	 * Set only when a row is clicked under ACTION_PICK. onActivityResult compares the picked place
	 * against it.
	 */
	private SearchResult mActiveItem;
	
	/** Checked waypoints, taken on the UI thread in DeleteWaypointsTask.onPreExecute. */
	private final List<SearchResult> mWaypointsToDelete = new ArrayList<SearchResult>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setHasOptionsMenu(true);
	    setRetainInstance(true);
	    
		// Both the helper and the position are read later by createAdapter, performSearch and the
		// search-near menu handling.
		mSearchNearHelper = new SearchNearHelper(getArguments());
	    mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
	    
	    setHasOptionsMenu(true);
	    setRetainInstance(true);
	    
	    super.onCreate(savedInstanceState);
	    
	    setOnSearchCompleteListener(this);
	    
	    if (null != savedInstanceState) {
	    	if (savedInstanceState.containsKey(SYMBOL_FILTER)) {
	    		try {
		    		// The saved ordinal is mapped back to the enum constant. An ordinal past the
		    		// end of values() throws, and the filter is left null.
		    		mSymbolFilter = BmpSymbol.BitmapHandleType.values()[savedInstanceState.getInt(SYMBOL_FILTER)];
	    		} catch (IndexOutOfBoundsException ignore) {
	    			mSymbolFilter = null;
	    		}
	    	}
	    }

	    final Bundle arguments = getArguments();
        if (null != arguments) {
            mFlogIdx = arguments.getInt(ARG_FLOG_IDX, INVALID_WPT_IDX);
        }
	    
        // Only a real index of 0 or more switches the title to the search title.
        if (mFlogIdx >= 0)
        {
            getActivity().setTitle(getActivity().getString(R.string.waypoints_search_title));
        }
	    
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lv.setMultiChoiceModeListener(this);
		
		// First snapshot of the row count, compared in onResume.
		mWaypointCount = getListAdapter().getCount();
		
		setOnSelectedListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// If the count changed between pause and resume, the activity is relaunched with its own
		// intent so the list is rebuilt. For example, 12 rows at pause and 11 at resume causes a
		// relaunch.
		if (mWaypointCount != getListAdapter().getCount()) {
			final Intent intent = getActivity().getIntent();
			getActivity().finish();
			startActivity(intent);
		}
		
		// Registered here and unregistered in onPause, so the receiver is only active while the
		// fragment is resumed.
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// A fresh snapshot for the next onResume comparison.
		mWaypointCount = getListAdapter().getCount();
		
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 

		final ListView lv = getListView(); 
		lv.setTextFilterEnabled(true); 
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lv.setMultiChoiceModeListener(this);
		

		// Read here, before the options menu is built. onCreateOptionsMenu, itemClicked and
		// updateSymbolSpinner all branch on it.
		mAction = getActivity().getIntent().getAction();
		
		if (Intent.ACTION_PICK.equals(mAction) ||
			Intent.ACTION_VIEW.equals(mAction)) {
			getActivity().setTitle(getString(R.string.waypoint_select_waypoint));
		}
    }
	
	@Override
	public SearchResultAdapter<SearchResult> createAdapter() {
		final SearchResultAdapter<SearchResult> adapter = new UserWaypointAdapter(getActivity());
		// With a reference location set, distances are measured from mPosition. Otherwise this
		// fragment is handed to the adapter as its location propagator.
		if (mSearchNearHelper.isReferenceLocationSet()) {
			adapter.setReferenceLocation(mPosition.toLocation());
		} else {
			adapter.setLocationPropagator(this);
		}
		
		mWaypointAdapter = (UserWaypointAdapter)adapter;
		// Puts the restored filter onto each newly built adapter.
		mWaypointAdapter.setSymbolFilter(mSymbolFilter);
		return adapter;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		// Only a non-null filter is saved. When the key is absent on restore, the filter stays
		// null.
		if (null != mWaypointAdapter) {
			if (null != mWaypointAdapter.getSymbolFilter()) {
				outstate.putInt(SYMBOL_FILTER, mWaypointAdapter.getSymbolFilter().ordinal());
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The waypoint menus are inflated only for a non-null action that is neither PICK nor
		// VIEW. Otherwise mSymbolSpinner stays null and the findItem calls below may return null,
		// which updateSymbolSpinner checks for.
		if (!mHideOptionsMenu) {
			if (null != mAction && !Intent.ACTION_PICK.equals(mAction) && !Intent.ACTION_VIEW.equals(mAction)) {
				inflater.inflate(R.menu.waypoint_options, menu);
				inflater.inflate(R.menu.search_near, menu);
				mSymbolSpinner = (Spinner)menu.findItem(R.id.menu_filtersymbol).getActionView();
				mSymbolSpinner.setOnItemSelectedListener(this);
			}
		}
		
		mSearchMenuItem = menu.findItem(R.id.menu_search);
		
		mSymbolMenuItem = menu.findItem(R.id.menu_filtersymbol);
		
		updateSymbolSpinner();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		
		// The helper handles search-near items first. Only a switch to the current location
		// recomputes the position and searches straight away; other handled choices finish in
		// onActivityResult.
		if (mSearchNearHelper.onOptionsItemSelected(this, item)) {
			if (mSearchNearHelper.getSearchNearType() == SearchNearHelper.SearchNear.CURRENT_LOCATION) {
				mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
				performSearch();
				updateSearchNearDisplay();
			}
			result = true;
		} else {
			
			switch (item.getItemId()) {
			default:
				result =  super.onOptionsItemSelected(item);
			}
		}
		
		return result;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		final boolean result;
		switch (item.getItemId()) {
		case R.id.menu_delete:
			// Deletion runs off the UI thread; see DeleteWaypointsTask.
			DeleteWaypointsTask task = new DeleteWaypointsTask(mode);
			task.execute();				
			result = true;
			break;
		case R.id.menu_selectall:
			selectAllWaypoints();
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		final MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.waypoint_manager_multiselect, menu);
		setSelectedTitle(mode);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the action-mode menu was not changed.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// Keeps the action-mode title in step with the checked count on every check or uncheck.
		setSelectedTitle(mode);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the result first. If it claims it, the position is recomputed and the
		// list searched again.
		if (mSearchNearHelper.onActivityResult(requestCode, resultCode, data)) {
			updateSearchNearDisplay();
			mPosition = mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
			performSearch();
		} else {
			switch (requestCode) {
			case REQ_CODE_EDIT:
				// Searches again after the editor returns, whatever its result code, so edits show
				// in the list.
				performSearch();
				break;
				
			case REQ_CODE_WAYPOINT_PICK:
				// Only RESULT_OK is passed back. A cancelled pick leaves this activity open.
				if (resultCode == Activity.RESULT_OK) {
					
					final Place picked = Place.getFromIntent(data);
					
					// If the picked place has exactly the clicked waypoint's coordinates, the full
					// waypoint is attached under "waypoint". A service error leaves that extra out
					// but still returns the result.
					if (mActiveItem.getLat() == picked.getLat() && 
						mActiveItem.getLon() == picked.getLon()) {
					
						final int wptidx = UdbDataAttribute.getUdbWptIdx(mActiveItem);
						
						try {
							final Waypoint waypoint = ServiceManager.getService().loadWaypointDetails(wptidx);
							
							// Add the waypoint details into the Intent
							data.putExtra("waypoint", waypoint);
							
						} catch (RemoteException ignore) {
						} catch (GarminServiceException ignore) {
						}
						
					}
					
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				break;
			}
		}
			
	}

	public void startSearch() {
		// Called from WaypointManagerActivity.onSearchRequested. Focus is requested only when
		// mSearchView is non-null.
		mSearchMenuItem.expandActionView();
		if (null != mSearchView) {
			mSearchView.requestFocusFromTouch();
		}
	}

	private void performSearch() {
		performSearch(getSearchString());
	}
	
	/**
	 * Collects the checked rows, deletes them through the service while a blocking dialog shows,
	 * then ends multi-select and searches again.
	 */
	private class DeleteWaypointsTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressBar;
		ActionMode mActionMode;

        protected DeleteWaypointsTask(ActionMode mode) {
            mActionMode = mode;
        }

		@Override
		protected void onPreExecute() { 
			// Runs on the UI thread, so the ListView is read here rather than in doInBackground.
			collectCheckedWaypoints();
			progressBar = new ProgressDialog(getActivity());
			// The dialog cannot be dismissed, so the list can't be used until deletion ends.
			progressBar.setCancelable(false);
			progressBar.setMessage(getString(R.string.waypoint_removing_waypoints));
			progressBar.setIndeterminate(true);
			progressBar.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			deleteWaypoints();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.dismiss();
			mActionMode.finish();
			performSearch();
		}
	}
	
	private void setSelectedTitle(ActionMode mode) {
		final ListView lv = getListView();
		final int itemCount = lv.getCheckedItemCount();
		// Zero checked rows clears the title. Otherwise the count is formatted into the title, for
		// example 3 for three rows.
		switch (itemCount) {
		case 0:
			mode.setTitle(null);
			break;
			
		default:
			mode.setTitle(String.format(getString(R.string.waypoint_select), itemCount));
			break;
		}
	}
	
	private void collectCheckedWaypoints() {
		mWaypointsToDelete.clear();
		final ListView lv = getListView();
		
		final SparseBooleanArray checkedItemPositions = lv.getCheckedItemPositions();
		
		// The array can hold positions whose value is false, such as a row checked and then
		// unchecked, so only true entries are taken.
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.valueAt(i)) {
				mWaypointsToDelete.add((SearchResult)lv.getItemAtPosition(checkedItemPositions.keyAt(i)));
			}
		}
	}
	
	private void deleteWaypoints() {
		// Each waypoint's photo images are removed only when deleteWaypoint returns true. A
		// service error skips that waypoint and the loop moves on to the next.
		for (SearchResult item : mWaypointsToDelete) {
			final int wptidx = UdbDataAttribute.getUdbWptIdx(item);
			try {
				if (ServiceManager.getService().deleteWaypoint(wptidx)) {
					String filename = ServiceManager.getService().getWaypointPhotoReference(wptidx);
					ImageManager.removeImages(filename);
				}
			} catch (RemoteException ignore) {
			} catch (GarminServiceException ignore) {
			}
		}
		
	}
	
	private void selectAllWaypoints() {
		final ListView lv = getListView();
		
		// Checks every position from 0 to count-1.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			lv.setItemChecked(i, true);
		}
		
	}
	
	private void updateSearchNearDisplay() {
		final Activity activity = getActivity();
		final String nearText = mSearchNearHelper.getNearText(activity);
		ActionBar actionBar = activity.getActionBar();
		// Shows the helper's description of the current search-near choice as the action bar
		// subtitle.
		actionBar.setSubtitle(nearText);
	}

	@Override
	public void performSearch(String search) {
		initialize();
		// Snapshot taken after initialize so onResume compares against the count at the start of
		// this search.
		mWaypointCount = getListAdapter().getCount();
		if (null == mPosition) {
			mEmpty.setText(R.string.waiting_for_location);
		} else {
			if (null != mTask) {
				// Cancels the earlier search so its results cannot land after the new one's.
				mTask.cancel(true);
			}
			mTask = WaypointManager.findWaypoints(search, mPosition, mFlogIdx, mListener);
			mTask.execute();
		}
	}

	@Override
	public void itemClicked(SearchResult item) {
		// PICK sends the item to a location picker, VIEW shows it in review, and any other action
		// opens the editor.
		if (Intent.ACTION_PICK.equals(mAction)) {
			// Remember the item so the pick result can be matched against it
			mActiveItem = item;
			MapActivitiesHelper.pickLocation(this, REQ_CODE_WAYPOINT_PICK, item);
		} else if (Intent.ACTION_VIEW.equals(mAction)) {
			LocationReviewManager.showPlace(getActivity(), item);
		} else {
			final Intent intent = new Intent(getActivity(), WaypointEditActivity.class);
			intent.putExtra("SEARCH_RESULT", item);
			// The editor gets the item and its waypoint index. Its return comes back under
			// REQ_CODE_EDIT.
			intent.putExtra("WAYPOINT_ID", UdbDataAttribute.getUdbWptIdx(item));
			startActivityForResult(intent, REQ_CODE_EDIT);
		}
	}

	@Override
	public void searchComplete() {
		// The symbol list comes from the search results, so the spinner is rebuilt on success and
		// on error alike.
		updateSymbolSpinner();
		
	}

	@Override
	public void searchError() {
		updateSymbolSpinner();
		
	}
	
	private void updateSymbolSpinner() {
		
		if (null != mWaypointAdapter) {
			
			// mSymbolSpinner exists only when the waypoint menu was inflated.
			if (null != mSymbolSpinner && !Intent.ACTION_PICK.equals(mAction) && !Intent.ACTION_VIEW.equals(mAction)) {
				
				final List<BmpSymbol.BitmapHandleType> symlist = mWaypointAdapter.getSymbolList();
				
				// A new adapter is built each time from the symbols now in the results.
				mSymbolAdapter = new SymbolsAdapter(getActivity().getActionBar().getThemedContext(), symlist);
				
				mSymbolSpinner.setAdapter(mSymbolAdapter);

				final BmpSymbol.BitmapHandleType type = mWaypointAdapter.getSymbolFilter();

				// A null filter selects position 0, which onItemSelected reads back as no filter.
				if (null == type) {
					mSymbolSpinner.setSelection(0);
				} else {
					mSymbolSpinner.setSelection(mSymbolAdapter.getPosition(type));
				}

			}
			
			if (null != mSymbolMenuItem) {
				// The symbol menu shows only with three or more spinner entries. With two entries
				// it stays hidden.
				if (null != mSymbolAdapter && mSymbolAdapter.getCount() >= 3) {
					mSymbolMenuItem.setVisible(true);
				} else {
					mSymbolMenuItem.setVisible(false);
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Position 0 clears the filter; any other position filters by the symbol at that spinner
		// position.
		if (position == 0) {
			mWaypointAdapter.setSymbolFilter(null);
		} else {
			final BmpSymbol.BitmapHandleType type = (BmpSymbol.BitmapHandleType)mSymbolAdapter.getItem(position);
			mWaypointAdapter.setSymbolFilter(type);
		}

	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On an active-profile broadcast, the adapter is told its data changed so the rows
			// redraw.
			if (null != getListAdapter()) {
				((UserWaypointAdapter)getListAdapter()).notifyDataSetChanged();
			}
		}

    };
}
