/*
 * Walks the user through an address search in one container. The user first picks a region, which
 * may be narrowed from a state or region down to a city. Next come the house number and street, in
 * an order set by the region's isStreetNameFirst. Finally AddressSearchActivity is launched with
 * what was collected. Each step replaces the container and goes on the back stack, so back returns
 * to the previous step. Text typed at each step is saved and restored, and a picked result is
 * handed back to the caller when the action is ACTION_PICK.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.Street;

/**
 * This is the first activity in launching a by address search.
 */
public class AddressSearchWizardActivity extends AbstractSearchWizardActivity 
	implements HouseNumberFragment.HouseNumberEntryListener, StreetSearchFragment.StreetSearchSelectionListener,
	RegionSearchFragment.RegionSearchSelectionListener {
	public static final String REGION_FIELD = "region";
	
	/**
	 * The final region chosen. While it is null, the address search covers all default regions.
	 */
	private CSC mRegion;
	private String mHouseNum;
	private String mStreet;
	private String mRegionString;
	private String mAction;
	private StreetSearchFragment mStreetFragment;
	private RegionSearchFragment mRegionFragment;
	private HouseNumberFragment mHouseFragment;

	/** Saved instance state keys */
	private static final String HOUSENUM_STATE = "house";
	private static final String STREET_STATE = "street";
	/**
	 * This key differs from the base class's "region" key, so the chosen region and the default
	 * list can share one bundle.
	 */
	private static final String REGION_STATE = "regionState";
	private static final String REGION_STRING_STATE = "regionString";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		
		// Restores the typed text of each step. The region is restored only if one was saved.
		if (savedInstanceState != null) {
			mHouseNum = savedInstanceState.getString(HOUSENUM_STATE);
			mStreet = savedInstanceState.getString(STREET_STATE);
			mRegionString = savedInstanceState.getString(REGION_STRING_STATE, null);
			if (savedInstanceState.containsKey(REGION_STATE)) {
				mRegion = savedInstanceState.getParcelable(REGION_STATE);
			}
		}
		mAction = data.getAction();
		
		// Force the device to bring up the soft keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
			    Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The live text in a step's fragment wins over the last submitted value, so text that was
		// typed but not submitted survives recreation.
		if (mHouseFragment != null) {
			savedInstanceState.putString(HOUSENUM_STATE, mHouseFragment.getSearchString());
		} else if (mHouseNum != null) {
			savedInstanceState.putString(HOUSENUM_STATE, mHouseNum);
		}
		if (mStreetFragment != null) {
			savedInstanceState.putString(STREET_STATE, mStreetFragment.getSearchString());
		} else if (mStreet != null) {
			savedInstanceState.putString(STREET_STATE, mStreet);
		}
		// For the region, the typed search text and the chosen region are each saved when present.
		if (mRegionFragment != null) {
			savedInstanceState.putString(REGION_STRING_STATE, mRegionFragment.getSearchString());
		}
		if (mRegion != null) {
			savedInstanceState.putParcelable(REGION_STATE, mRegion);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected Fragment loadFragment() {
		// The fragment is built once and reused, with the restored search text as its initial
		// search.
		if (mRegionFragment == null) {
			mRegionFragment = new RegionSearchFragment();
			Bundle args = new Bundle();
			args.putInt("searchType", 1);
			if (mRegionString != null) {
				args.putString("initSearch", mRegionString);
			}
			mRegionFragment.setArguments(args);
			mRegionFragment.setAutoExpandSearch(true);
			mRegionFragment.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
			mRegionFragment.setHideKeyboardOnItemSelect(false);
		}
		return mRegionFragment;
	}

	@Override
	public void onRegionSelected(CSC csc, RegionSearchFragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// Only a region that is not search-all and is a state of region type 1 opens a second
		// region list, with searchType 2 and the "state" tag. A non-state of type 1, or any type 3
		// region, is stored as the last region and opens a city list with searchType 3. A
		// search-all entry, or any other type, ends the region choice.
		if (!csc.isSearchAll() && (csc.getRegionType() == 1)
				&& csc.isState()) {
			RegionSearchFragment f = new RegionSearchFragment();
			Bundle b = new Bundle();
			b.putParcelable("region", csc);
			b.putInt("searchType", 2);
			f.setArguments(b);
			f.setAutoExpandSearch(true);
			f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
			f.setHideKeyboardOnItemSelect(false);
			ft.replace(R.id.container, f, "state");
			ft.addToBackStack("state");
			ft.commit();
		} else if (!csc.isSearchAll() && (csc.getRegionType() == 1
				|| csc.getRegionType() == 3)) {
			// remember the selected region in the settings
			WhereToSettingsManager.setLastRegion(csc);

			RegionSearchFragment f = new RegionSearchFragment();
			Bundle b = new Bundle();
			b.putParcelable("region", csc);
			b.putInt("searchType", 3);
			f.setArguments(b);
			f.setAutoExpandSearch(true);
			f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
			f.setHideKeyboardOnItemSelect(false);
			ft.replace(R.id.container, f, "city");
			ft.addToBackStack("city");
			ft.commit();
		} else {
			mRegion = csc;
			// The final region decides which of the two entry steps comes first.
			if (mRegion.isStreetNameFirst()) {
				startStreetNameEntry();
			} else {
				startHouseNumberEntry();
			}
		}
	}

	public void startHouseNumberEntry() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (mHouseFragment == null) {
			mHouseFragment = new HouseNumberFragment();
		}
		// Arguments are set only when a house number is known. Otherwise a reused fragment keeps
		// its earlier arguments.
		if (mHouseNum != null) {
			Bundle args = new Bundle();
			args.putString("house", mHouseNum);
			mHouseFragment.setArguments(args);
		}
		ft.replace(R.id.container, mHouseFragment, "housenum");
		ft.addToBackStack("housenum");
		ft.commit();
	}
	
	
    public void startStreetNameEntry() {
		if (mStreetFragment == null) {
			mStreetFragment = new StreetSearchFragment();
		}
		Bundle b = new Bundle();
		// With no chosen region the street search falls back to the first default region. If the
		// default list is empty, no region is passed.
		if (mRegion != null) {
			b.putParcelable("region", mRegion);
		} else if (mRegions.length > 0) {
			// no region was selected, fall back to the first default region
			b.putParcelable("region", mRegions[0]);
		}
		b.putBoolean("fullLabel", false);
		b.putInt("searchType", 3);
		if (mStreet != null) {
			b.putString("initSearch", mStreet);
		}
		mStreetFragment.setArguments(b);
		mStreetFragment.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
		mStreetFragment.setAutoExpandSearch(true);
		mStreetFragment.setHideKeyboardOnItemSelect(false);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, mStreetFragment, "StreetName");
		ft.addToBackStack("StreetName");
		ft.commit();
    }
    
	@Override
	public void onHouseNumberEntryComplete(String houseNum) {
		mHouseNum = houseNum;
		// For a street-name-first region the order is street, then house number, then search. For
		// any other region, or none, it is house number, then street, then search.
		if ((mRegion != null) && mRegion.isStreetNameFirst()) {
			startAddressSearch();
		} else {
			startStreetNameEntry();
		}
	}

	@Override
	public void onStreetSelected(Street street, StreetSearchFragment fragment) {
		mStreet = street.getName();
		if ((mRegion != null) && mRegion.isStreetNameFirst()) {
			startHouseNumberEntry();
		} else {
			startAddressSearch();
		}
	}
	
	@Override
	public void onStreetSpelled(String street) {
		mStreet = street;
		if ((mRegion != null) && mRegion.isStreetNameFirst()) {
			startHouseNumberEntry();
		} else {
			startAddressSearch();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from a launched screen is passed up and ends this wizard too. A picked
		// result from the address search, which uses request code 1, is forwarded only for
		// ACTION_PICK.
		if (resultCode == 1) {
			setResult(1);
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK &&
				mAction.equals(Intent.ACTION_PICK)) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void startAddressSearch() {
		Intent intent = new Intent(this, AddressSearchActivity.class);
		if (mRegion != null) {
			// A chosen region is wrapped in a one-element array, because the extra always carries
			// an array.
			intent.putExtra(AddressSearchActivity.REGION_FIELD, new CSC[] {mRegion});
		} else {
			intent.putExtra(AddressSearchActivity.REGION_FIELD, mRegions);
		}
		intent.putExtra(AddressSearchActivity.HOUSENUM_FIELD, mHouseNum);
		intent.putExtra(AddressSearchActivity.STREET_FIELD, mStreet);
		intent.setAction(mAction);
		startActivityForResult(intent, 1);
	}
}
