package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.SearchResult;

/**
 * This is the activity where a by address search is performed.
 */
public class AddressSearchActivity extends AbstractFragmentActivity
		implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {
	
	/**
	 * This is the key used for adding the region(s) to search in (this needs to be passed as intent
	 * extra)
	 */
	public static final String REGION_FIELD = "region";
	
	/**
	 * This is the key used for adding the house number to search for (this needs to be passed as
	 * intent extra)
	 */
	public static final String HOUSENUM_FIELD = "house";
	
	/**
	 * This is the key used for adding the street address to search for (this needs to be passed as
	 * intent extra)
	 */
	public static final String STREET_FIELD = "street";
	
	private String mHouseNum;
	private String mStreet;
	private CityStateCountryStrings[] mRegions;

	private static final int REQ_CODE_POINT_PICK = 1;

	private String mAction;

	private AddressSearchFragment mFragment;

	/**
	 * The extras are read before super.onCreate so they are already set if createFragment runs
	 * during it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Intent data = getIntent();

		// The region extra is required: if it is missing the array is null and reading its length
		// throws. Every element must be a CSC.
		Parcelable[] regionsRaw = data.getParcelableArrayExtra(REGION_FIELD);
		mRegions = new CityStateCountryStrings[regionsRaw.length];
		for (int i = 0; i < regionsRaw.length; i++) {
			CSC csc = (CSC) regionsRaw[i];
			mRegions[i] = csc.toCityStateCountryStrings();
		}
		mHouseNum = data.getStringExtra(HOUSENUM_FIELD);
		mStreet = data.getStringExtra(STREET_FIELD);

		super.onCreate(savedInstanceState);
		updateTitle();
		mAction = data.getAction();
	}

	private void updateTitle() {
		// Region abbreviations are joined with "+". For example, regions KS and MO give "KS+MO" in
		// the title.
		String regions = "";
		for (int i = 0; i < mRegions.length; i++) {
			if (i > 0) {
				regions += "+";
			}
			regions += mRegions[i].getAbbv();
		}
		setTitle(getString(R.string.address_title, mHouseNum, mStreet, regions));
	}

	@Override
	protected Fragment createFragment() {
		AddressSearchFragment f = new AddressSearchFragment();
		Bundle b = new Bundle();
		b.putString(AddressSearchFragment.HOUSE_NUM_ARG, mHouseNum);
		b.putString(AddressSearchFragment.STREET_ARG, mStreet);
		b.putParcelableArray(AddressSearchFragment.REGION_ARG, mRegions);
		// The initial search text is the house number and street joined by a space, for example
		// "12" and "Main St" give "12 Main St".
		b.putString("initSearch", mHouseNum + " " + mStreet);
		f.setArguments(b);
		f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.NONE);
		f.setAutoSearch(true);
		mFragment = f;
		return f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is passed back to the caller only when this activity was started to pick a
		// location.
		if (resultCode == RESULT_OK && mAction.equals(Intent.ACTION_PICK)) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void itemClicked(SearchResult item) {
		// In a pick flow the location goes to the point picker, and its result comes back in
		// onActivityResult. Otherwise the place is shown.
		if (mAction.equals(Intent.ACTION_PICK)) {
			MapActivitiesHelper.pickLocation(this, REQ_CODE_POINT_PICK, item);
		} else {
			LocationReviewManager.showPlace(this, item);
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the running address search before going back. mFragment is set only if
		// createFragment ran in this instance.
		if (mFragment != null) {
			mFragment.cancelSearch();
		}
		super.onBackPressed();
	}
}
