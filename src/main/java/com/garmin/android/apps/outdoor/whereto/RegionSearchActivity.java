/*
 * Lets the user drill down from a region through states to a city and returns the city to the
 * caller. Each selection arrives in onRegionSelected: outside the city step it pushes a new
 * RegionSearchFragment for the states or cities of the chosen region onto the back stack, and in
 * the city step it finishes with RESULT_OK and the city, state and country strings under the
 * "region" extra.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.objs.CSC;

/**
 * Generic activity to allow searching for regions.
 * 
 *
 */
public class RegionSearchActivity extends AbstractFragmentActivity implements RegionSearchFragment.RegionSearchSelectionListener {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTitle(getString(R.string.search_in));
   }

   @Override
   protected Fragment createFragment() {
      RegionSearchFragment f = new RegionSearchFragment();
      Bundle b = new Bundle();
      b.putInt(RegionSearchFragment.SEARCH_TYPE_ARG, RegionSearchFragment.SEARCH_REGION);
      f.setArguments(b);
      f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
      f.setHideKeyboardOnItemSelect(false);
      return f;
   }

   @Override
   public void onRegionSelected(CSC csc, RegionSearchFragment fragment) {
      // The step is decided by the fragment that made the selection, not by the selected region.
      if (fragment.getSearchType() != RegionSearchFragment.SEARCH_CITY) { 
         FragmentManager fm = getFragmentManager();
         FragmentTransaction ft = fm.beginTransaction();
         
         // we need to either deliver the string back, or perform another 
         // search.
   
         RegionSearchFragment f = new RegionSearchFragment();
         Bundle b = new Bundle();
         b.putParcelable(RegionSearchFragment.REGION_ARG, csc);
         // A region of type 1 leads to a state search and any other type goes straight to cities,
         // so a state chosen in the state step leads to cities unless its type is also 1.
         if (csc.getRegionType() == 1) {
            b.putInt(RegionSearchFragment.SEARCH_TYPE_ARG, 
                     RegionSearchFragment.SEARCH_STATE);
         } else {
            b.putInt(RegionSearchFragment.SEARCH_TYPE_ARG, 
                     RegionSearchFragment.SEARCH_CITY);
            // auto expand the city search
            f.setAutoExpandSearch(true);
         }
         f.setArguments(b);
         f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
         f.setHideKeyboardOnItemSelect(false);
         ft.replace(R.id.container, f, "main");
         // Each step is its own back-stack entry, so Back returns to the previous list.
         ft.addToBackStack("state");
         ft.commit();
      } else {
         Intent i = new Intent();
         Bundle b = new Bundle();
         // The caller receives the Parcelable from toCityStateCountryStrings under "region", not
         // the CSC itself.
         b.putParcelable("region", csc.toCityStateCountryStrings());
         i.putExtras(b);
         setResult(RESULT_OK, i);
         finish();
      }
   }

   

}
