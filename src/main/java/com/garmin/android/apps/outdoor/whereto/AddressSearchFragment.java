/*
 * Lists fuzzy address matches for a house number and a street within the regions given in the
 * fragment arguments. The query comes entirely from those arguments, so the search box is disabled
 * and the typed text is ignored. The arguments are read in onCreate, and auto-search is turned on
 * with no search field shown.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.SearchResult;

import java.util.Arrays;

public class AddressSearchFragment extends SearchResultFragment<SearchResult> {
	public static final String HOUSE_NUM_ARG = "houseNumArg";
	public static final String STREET_ARG = "streetArg";
	public static final String REGION_ARG = "regionArg";
	
	private String mHouseNum;
	private String mStreet;
	private CityStateCountryStrings[] mRegions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			mHouseNum = args.getString(HOUSE_NUM_ARG);
			mStreet = args.getString(STREET_ARG);
			Parcelable[] regionsRaw = args.getParcelableArray(REGION_ARG);
			// A Parcelable[] cannot be cast straight to the typed array, so copyOf builds a
			// CityStateCountryStrings[] of the same length. It throws ArrayStoreException if any
			// element is of another type.
			mRegions = Arrays.copyOf(regionsRaw, regionsRaw.length, CityStateCountryStrings[].class);
		}
		setSearchDisplayType(SearchDisplayType.NONE);
		setAutoSearch(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The search box is disabled because performSearch does not use its text.
		mSearchText.setEnabled(false);
		return v;
	}
	
	@Override
	public SearchResultAdapter<SearchResult> createAdapter() {
		return new SearchResultAdapter<SearchResult>(getActivity());
	}

	@Override
	public void performSearch(String search) {
		initialize();
		// The search string is ignored, and the query is built from the stored house number,
		// street and regions.
		mTask = SearchManager.findFuzzyAddressSearch(50, mHouseNum, mStreet, mRegions, mListener);
		mTask.execute();
	}
}
