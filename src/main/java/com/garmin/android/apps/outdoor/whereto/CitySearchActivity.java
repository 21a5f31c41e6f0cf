/*
 * Hosts a city search fragment that is built from the launch extras. The search key reruns that
 * fragment's search. A picked city is either returned to the caller for ACTION_PICK or shown as a
 * place.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.gal.objs.SearchResult;

public class CitySearchActivity extends AbstractFragmentActivity 
implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {
	private String mAction;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mAction = getIntent().getAction();
	}

	@Override
	protected Fragment createFragment() {
		CitySearchFragment fragment = new CitySearchFragment();
		// The extras carry the search-near options that the fragment's helper reads.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	public boolean onSearchRequested() {
		boolean result = true;
		Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
		if (currentFragment instanceof CitySearchFragment) {
			((CitySearchFragment)currentFragment).startSearch();
			// Returns false when the city fragment handled the search, and true otherwise.
			result = false;
		}
		return result;
	}

	@Override
	public void itemClicked(SearchResult item) {
		// Comparing from the constant side avoids a NullPointerException when the intent has no
		// action.
		if (Intent.ACTION_PICK.equals(mAction)) {
			Intent data = new Intent();
			item.attachToIntent(data);
			setResult(RESULT_OK, data);
			finish();
		} else {
			LocationReviewManager.showPlace(this, item);
		}
	}

}
