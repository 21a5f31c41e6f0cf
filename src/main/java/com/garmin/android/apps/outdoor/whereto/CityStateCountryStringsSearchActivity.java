/*
 * Searches city, state and country entries using the typed text. Picking an entry returns it under
 * the "region" extra with RESULT_OK and closes the activity.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.SearchResultActivity;
import com.garmin.android.apps.outdoor.adapter.CityStateCountryStringsAdapter;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CityStateCountryStrings;

public class CityStateCountryStringsSearchActivity extends SearchResultActivity<CityStateCountryStrings> {
	public void onCreate(Bundle savedInstanceState) {
		// The returned intent is not used.
		getIntent();
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.search_in));
		// Auto-focus is switched on after super.onCreate.
		mAutoFocus = true;
	}
	

	/**
	 * These lifecycle overrides only pass through to super.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public SearchResultAdapter<CityStateCountryStrings> createAdapter() {
		return new CityStateCountryStringsAdapter(this);
	}

	@Override
	public void performSearch(String search) {
		initialize();
		// Unlike the address search, this one uses the typed text directly.
		mTask = SearchManager.findCityStateCountry(search, mListener);
		mTask.execute();
	}
	
	@Override
	public String getHintText() {
		return getString(R.string.csc_hint);
	}

	@Override
	public void itemClicked(CityStateCountryStrings item) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		// Callers read the chosen entry back from the result under the "region" key.
		b.putParcelable("region", item);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}
}
