/*
 * Searches regions, states within a region or cities within a region, as chosen by the
 * SEARCH_TYPE_ARG argument, and reports the clicked CSC to the hosting activity. performSearch
 * either lists the default regions for an empty query or starts the matching SearchManager task,
 * which feeds results to the base class's mListener. The fragment is its own selection listener:
 * itemClicked cancels the search, optionally hides the keyboard and calls onRegionSelected on the
 * activity, which is bound in onResume. While resumed, the parent region from REGION_ARG has
 * search-all switched on and its bold attribute cleared; onPause reverses both.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.CscAdapter;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CSC;

/**
 * A fragment for finding regions.
 * 
 *
 */
public class RegionSearchFragment extends SearchResultFragment<CSC> 
         implements SearchResultFragment.OnSearchResultSelectedListener<CSC> {

   public interface RegionSearchSelectionListener {
      public void onRegionSelected(CSC csc, RegionSearchFragment fragment);
   }

   public static final String SEARCH_TYPE_ARG = "searchType";
   public static final String REGION_ARG = "region";
   public static final String DEFAULT_REGIONS_ARG = "default_regions";
   /**
    * Values of SEARCH_TYPE_ARG; they pick the SearchManager task in performSearch and the hint in
    * getHintText.
    */
   public static final int SEARCH_REGION = 1;
   public static final int SEARCH_STATE = 2;
   public static final int SEARCH_CITY = 3;

   private RegionSearchSelectionListener mRegionListener;

   private CSC mRegion;
   private int mSearchType;
   private CSC[] mDefaultRegions;
   private boolean mHideKeyboardOnItemSelect = true;
   private String mAltHintText;
   /**
    * Set when onResume clears the parent's bold flag, so onPause can put it back.
    */
   private boolean mParentWasBold = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Arguments are read before super.onCreate; with no bundle at all none of these fields are
      // set.
      Bundle args = this.getArguments();
      if (args != null) {
         if (args.containsKey(REGION_ARG)) {
            mRegion = args.getParcelable(REGION_ARG);
         }

         if (args.containsKey(SEARCH_TYPE_ARG)) {
            mSearchType = args.getInt(SEARCH_TYPE_ARG);
         } else {
            // A bundle without a type defaults to a region search.
            mSearchType = SEARCH_REGION;
         }

         if (args.containsKey(DEFAULT_REGIONS_ARG)) {
            Parcelable[] regionsRaw = args.getParcelableArray(DEFAULT_REGIONS_ARG);
            // Elements are cast one by one because getParcelableArray returns Parcelable[], which
            // cannot be cast to CSC[] as a whole.
            mDefaultRegions = new CSC[regionsRaw.length];
            for (int i = 0; i < regionsRaw.length; i++) {
               mDefaultRegions[i] = (CSC)regionsRaw[i];
            }
         } else {
            mDefaultRegions = new CSC[0];
         }
      }
      super.onCreate(savedInstanceState);
      // Clicks on results come back to this fragment's itemClicked.
      setOnSelectedListener(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (mRegion != null) { 
         // Search-all stays on only while the fragment is resumed; onPause turns it off.
         mRegion.setSearchAll(true);
         Bundle attrs = mRegion.getAttributes();
         if (attrs != null && attrs.getBoolean("bold", false)) {
            attrs.remove("bold");
            mParentWasBold = true;
         }
      }
      if (getActivity() instanceof RegionSearchSelectionListener) {
         // Bound on each resume, so a click before the first resume reaches no activity.
         mRegionListener = (RegionSearchSelectionListener)getActivity();
      }
   }
   
   @Override
   public void onPause() {
      super.onPause();
      if (mRegion != null) { 
         mRegion.setSearchAll(false);
         Bundle attrs = mRegion.getAttributes();
         if (attrs != null && mParentWasBold) {
            attrs.putBoolean("bold", true);
         }
      }
   }

   @Override
   public SearchResultAdapter<CSC> createAdapter() {
      return new CscAdapter(getActivity());
   }

   @Override
   public void performSearch(String search) {
      // With an empty query and, e.g., three default regions, three results are posted and the
      // search completes at once without starting a task.
      if (search.length() == 0 && mDefaultRegions.length > 0) {
         for (int i = 0; i < mDefaultRegions.length; i++) {
            mListener.newResult(mDefaultRegions[i]);
         }
         mListener.searchComplete();
      } else {
         // start a search for regions.
         switch(mSearchType) {
         case SEARCH_REGION:
            performRegionSearch(search);
            break;
         case SEARCH_STATE:
            performStateSearch(search);
            break;
         case SEARCH_CITY:
            performCitySearch(search);
            break;
         default:
            // An unknown search type starts nothing.
            break;
         }
      }
   }

   private void performRegionSearch(String search) {
      if (WhereToSettingsManager.getLastRegion() != null 
               && search.length() == 0) {
         initialize(WhereToSettingsManager.getLastRegion());
      } else {
         initialize();
      }
      // kick off the search
      mTask = SearchManager.findRegions(search, mListener);
      mTask.execute();
   }

   private void performStateSearch(String search) {
      initialize();
      // kick off the search
      mTask = SearchManager.findStatesTask(search, mRegion, mListener);
      mTask.execute();
   }

   private void performCitySearch(String search) {
      initialize();
      if (search == null || search.length() == 0) {
         // searchAll is the same object as mRegion, not a copy, so this sets search-all on the
         // parent region itself.
         CSC searchAll = mRegion;
         searchAll.setSearchAll(true);
         // With an empty query the parent region is listed ahead of the city matches.
         mListener.newResult(searchAll);
      }
      mTask = SearchManager.findFuzzyCityTask(search, mRegion, mListener);
      mTask.execute();
   }

   @Override
   public void itemClicked(CSC item) {
      // The search is cancelled even when no activity listener is bound.
      cancelSearch();

      if (mRegionListener != null) {
         // hide the keyboard
         if (mHideKeyboardOnItemSelect) {
            InputMethodManager imm = (InputMethodManager)getActivity().
                     getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.mSearchText.getWindowToken(), 0);
         }
         mRegionListener.onRegionSelected(item, this);
      }
   }

   /**
    * Should the keyboard be hidden when the user selects an item from 
    * the list?  If there is another textfield behind this activity, the
    * user will not know to enter some text.
    */
   public void setHideKeyboardOnItemSelect(boolean hide) {
      mHideKeyboardOnItemSelect = hide;
   }

   public void setAltHintText(String hint) {
      mAltHintText = hint;
   }

   public int getSearchType() {
      return mSearchType;
   }

   @Override
   public String getHintText() {
      String hint;

      // A non-empty alternate hint overrides the per-type hint; null or empty falls back to it.
      if (mAltHintText != null && !mAltHintText.isEmpty()) {
         hint = mAltHintText;
      } else {
         switch(mSearchType) {
         case SEARCH_REGION:
            hint = getString(R.string.region_hint);
            break;
         case SEARCH_STATE:
            hint = getString(R.string.state_search_hint);
            break;
         case SEARCH_CITY:
            hint = getString(R.string.city_search_hint);
            break;
         default:
            // An unknown search type gets an empty hint.
            hint = "";
            break;
         }
      }
      
      return hint;
   }
}
