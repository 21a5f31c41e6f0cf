/*
 * Finds the default search regions near a position taken from the launch extras, then shows the
 * subclass's first wizard screen. The search runs only when no regions were restored from saved
 * state. When it completes, the listener stores the regions in mRegions and adds the fragment from
 * loadFragment to the container. The regions are saved with the instance state so that a recreated
 * activity can skip the search. A search still running is cancelled in onDestroy.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.SemiCirclePosition;

import java.util.ArrayList;

/**
 * This abstract class is an activity for a group of wizard-like activity screens that
 * embed {@link com.garmin.android.apps.outdoor.fragment.SearchResultFragment}s.
 */
public abstract class AbstractSearchWizardActivity extends AbstractFragmentActivity {
	/**
	 * The default regions that subclasses read. The field stays null until the search completes,
	 * and it is reset to null if the search is cancelled or fails.
	 */
	protected CSC[] mRegions = null;
	private SearchNearHelper mSearchNearHelper;
	private GalIteratorAsyncTask<CSC> mRegionTask;
	
	/** Saved instance state key */
	private static final String REGION_STATE = "region";

	/**
	 * Results arrive one at a time and are buffered in the list. They are published to mRegions
	 * only when the whole search has completed.
	 */
	ISearchResultListener<CSC> mRegionListener = new ISearchResultListener<CSC>() {
		private ArrayList<CSC> results = new ArrayList<CSC>();

		@Override
		public void newResult(CSC result) {
			results.add(result);
		}

		@Override
		public void searchCancelled() {
			mRegions = null;
		}

		@Override
		public void searchCancelRequested() {
		}

		@Override
		public void searchComplete() {
			mRegions = results.toArray(new CSC[0]);

			// commitAllowingStateLoss lets the first screen be added even when completion arrives
			// after the activity has saved its state.
			getFragmentManager().beginTransaction().add(R.id.container, loadFragment(), "main")
					.commitAllowingStateLoss();
			// The buffer is emptied so that a later run through this listener starts with no old
			// entries.
			results.clear();
		}

		@Override
		public void searchError() {
			mRegions = null;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		mSearchNearHelper = new SearchNearHelper(data.getExtras());
		
		if ((savedInstanceState != null) && savedInstanceState.containsKey(REGION_STATE)) {
			// getParcelableArray returns a Parcelable[], so each element is cast into a new CSC
			// array.
			Parcelable[] regionsRaw = savedInstanceState.getParcelableArray(REGION_STATE);
			mRegions = new CSC[regionsRaw.length];
			for (int i = 0; i < regionsRaw.length; i++) {
				mRegions[i] = (CSC) regionsRaw[i];
			}
		}

		// A restored region list skips the search entirely.
		if (mRegions == null) {

			SemiCirclePosition position = mSearchNearHelper
					.getPositionBasedOnSearchNearOption(this);

			mRegionTask = SearchManager.findDefaultRegionsTask(position, mRegionListener);
			mRegionTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a search that is still running when the activity goes away.
		if (mRegionTask != null) {
			mRegionTask.cancelSearch();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Nothing is stored while the regions are null, so a recreated activity searches again.
		if (mRegions != null) {
			savedInstanceState.putParcelableArray(REGION_STATE, mRegions);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Creates the initial fragment of the wizard. It is added once the default
	 * region search has completed.
	 */
	protected abstract Fragment loadFragment();

	/**
	 * Returns null, because the wizard's first screen comes from loadFragment once the region
	 * search completes.
	 */
	@Override
	protected Fragment createFragment() {
		return null;
	}

}
