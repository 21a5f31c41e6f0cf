/*
 * Walks the user through region, optional state, first street and second street, each step a
 * fragment swapped into R.id.container under the tag "main" and pushed onto the back stack, so
 * Back returns to the previous step. Region fragments call onRegionSelected and street fragments
 * call onStreetSelected, and the STREET_NUM argument tells which street a selection is for. Once
 * both streets are chosen, IntersectionSearchActivity is started with the region, both streets and
 * this activity's intent action, and its result is passed on in onActivityResult. The chosen
 * region, streets and their typed search text are kept in fields and saved across recreation.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.Street;

/**
 * An activity to walk the user through finding an intersection.
 *
 */
public class IntersectionSearchWizardActivity extends AbstractSearchWizardActivity 
                                              implements StreetSearchFragment.StreetSearchSelectionListener,
                                              RegionSearchFragment.RegionSearchSelectionListener {

   public static final String REGION_FIELD = "region";
   
   private CSC mRegion;
   private Street mStreet1;
   private Street mStreet2;
   private String mStreet1Search;
   private String mStreet2Search;
   
   private static final String REGION = "selectedRegion";
   private static final String STREET1 = "street1";
   private static final String STREET2 = "street2";
   private static final String STREET_NUM = "streetNum";
   private static final String STREET1SEARCH = "street1search";
   private static final String STREET2SEARCH = "street2search";
   /**
    * Re-read from the intent on each create rather than saved; forwarded to
    * IntersectionSearchActivity and checked in onActivityResult.
    */
   private String mAction;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      Intent data = getIntent();
      // Only the region, the streets and their typed search text survive recreation.
      if (savedInstanceState != null) {
         mRegion = savedInstanceState.getParcelable(REGION);
         mStreet1 = savedInstanceState.getParcelable(STREET1);
         mStreet2 = savedInstanceState.getParcelable(STREET2);
         mStreet1Search = savedInstanceState.getString(STREET1SEARCH);
         mStreet2Search = savedInstanceState.getString(STREET2SEARCH);
      }
      mAction = data.getAction();
      super.onCreate(savedInstanceState);
   }
   
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      savedInstanceState.putParcelable(REGION, mRegion);
      savedInstanceState.putParcelable(STREET1, mStreet1);
      savedInstanceState.putParcelable(STREET2, mStreet2);
      savedInstanceState.putString(STREET1SEARCH, mStreet1Search);
      savedInstanceState.putString(STREET2SEARCH, mStreet2Search);
      super.onSaveInstanceState(savedInstanceState);
   }
   
   @Override
   protected Fragment loadFragment() {
      // set up the region selector
      RegionSearchFragment f = new RegionSearchFragment();
      Bundle b = new Bundle();
      // mRegions comes from the base class; the region fragment lists these when its search box is
      // empty.
      b.putParcelableArray(RegionSearchFragment.DEFAULT_REGIONS_ARG, mRegions);
      b.putInt(RegionSearchFragment.SEARCH_TYPE_ARG, RegionSearchFragment.SEARCH_REGION);
      f.setArguments(b);
      f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
      f.setHideKeyboardOnItemSelect(false);
      return f;
   }
   
   @Override
   public void onRegionSelected(CSC csc, RegionSearchFragment fragment) {
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      
      // A region whose type is 1 and whose isState() is true gets a state-search step, and the
      // state picked there comes back through this same method.
      if (csc.getRegionType() == 1 && csc.isState()) {
         // regions with states go through a state search first
         RegionSearchFragment f = new RegionSearchFragment();
         Bundle b = new Bundle();
         b.putParcelable(RegionSearchFragment.REGION_ARG, csc);
         b.putInt(RegionSearchFragment.SEARCH_TYPE_ARG, 
                  RegionSearchFragment.SEARCH_STATE);
         f.setArguments(b);
         f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
         f.setHideKeyboardOnItemSelect(false);
         ft.replace(R.id.container, f, "main");
         ft.addToBackStack("state");
         ft.commit();
      } else {
         // mRegion is set only when a region leads to the street step, so a region that first
         // needs a state search is never stored itself.
         mRegion = csc;
         
         StreetSearchFragment f = new StreetSearchFragment();
         Bundle b = new Bundle();
         b.putParcelable("region", mRegion);
         b.putBoolean("fullLabel", false);
         // Marks this fragment as the first-street step for onStreetSelected.
         b.putInt(STREET_NUM, 1);
         // Prefills the text typed for the first street on an earlier pass, e.g. after going back
         // from the second-street step.
         if (mStreet1Search != null) {
            b.putString("initSearch", mStreet1Search);
         }
         f.setArguments(b);
         f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
         f.setAltHintText(this.getString(R.string.first_street_name_hint));
         f.setHideKeyboardOnItemSelect(false);
         f.setAutoExpandSearch(true);
         ft.replace(R.id.container, f, "main");
         
         ft.addToBackStack("street1");
         ft.commit();
      }
   }
   
   @Override
   public void onStreetSelected(Street street, StreetSearchFragment fragment) {
      Bundle args = fragment.getArguments();
      if (args != null) {
         FragmentManager fm = getFragmentManager();
         // The step on screen is found by the "main" tag every transaction here uses, so its
         // current search text can be kept.
         StreetSearchFragment current = (StreetSearchFragment)fm.findFragmentByTag("main");
         // getInt yields 0 when STREET_NUM is missing, which falls into the second-street branch.
         int streetNum = args.getInt(STREET_NUM);
         if (streetNum == 1) {
            mStreet1 = street;
            mStreet1Search = current.getSearchString();
            FragmentTransaction ft = fm.beginTransaction();
            StreetSearchFragment f = new StreetSearchFragment();
            Bundle b = new Bundle();
            b.putParcelable("region", mRegion);
            b.putBoolean("fullLabel", false);
            b.putInt(STREET_NUM, 2);
            if (mStreet2Search != null) {
               b.putString("initSearch", mStreet2Search);
            }
            f.setArguments(b);
            f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.ACTION_BAR);
            f.setAltHintText(getString(R.string.second_street_name_hint));
            f.setAutoExpandSearch(true);
            ft.replace(R.id.container, f, "main");
            ft.addToBackStack("street2");
            ft.commit();
         } else {
            // grab any search text
            mStreet2 = street;
            mStreet2Search = current.getSearchString();
            // The intersection search runs in its own activity; request code 1 is matched in
            // onActivityResult.
            Intent intent = new Intent(this, IntersectionSearchActivity.class);
            intent.putExtra(IntersectionSearchActivity.REGION_FIELD, mRegion);
            intent.putExtra(IntersectionSearchActivity.STREET1_FIELD, mStreet1);
            intent.putExtra(IntersectionSearchActivity.STREET2_FIELD, mStreet2);
            intent.setAction(mAction);
            startActivityForResult(intent, 1);
         }
      }
   }

   @Override
   public void onStreetSpelled(String street) {
      // streets are always selected from a list of choices.
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A result code of 1 from the child is passed up unchanged and closes the wizard whatever
      // the action or request code.
      if (resultCode == 1) {
         setResult(1);
         finish();
      } else if (requestCode == 1 && 
               resultCode == RESULT_OK && 
               mAction.equals(Intent.ACTION_PICK)) {
         // In pick mode the picked location's data is forwarded to this wizard's caller.
         setResult(RESULT_OK, data);
         finish();
      }
   }
}
