/*
 * Shows the intersections of two streets within a region, taking the region and both streets from
 * the launching intent's extras. createFragment passes them to an IntersectionSearchFragment set
 * to search automatically. itemClicked sends a chosen intersection either to a map point pick,
 * when the intent action is ACTION_PICK, or to the place review screen. In pick mode an OK result
 * from the pick is returned to the caller and this activity finishes.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.Intersection;
import com.garmin.android.gal.objs.Street;

public class IntersectionSearchActivity extends AbstractFragmentActivity 
      implements SearchResultFragment.OnSearchResultSelectedListener<Intersection> {
   
   private String mAction;
   private static final int REQ_CODE_POINT_PICK = 1;
   private static final int REQ_CODE_REGION_PICK = 2;
   public static final String STREET1_FIELD = "street1";
   public static final String STREET2_FIELD = "street2";
   public static final String REGION_FIELD = "region";
   private CSC mRegion;
   private Street mStreet1;
   private Street mStreet2;
   private IntersectionSearchFragment mFragment;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      Intent data = getIntent();
      // Extras are read before super.onCreate; createFragment and updateTitle dereference all
      // three, so the intent must carry each of them.
      mRegion = (CSC)data.getParcelableExtra(REGION_FIELD);
      mStreet1 = (Street)data.getParcelableExtra(STREET1_FIELD);
      mStreet2 = (Street)data.getParcelableExtra(STREET2_FIELD);
      
      super.onCreate(savedInstanceState);
      
      updateTitle();
      // The intent must set an action, because itemClicked and onActivityResult call equals on it.
      mAction = data.getAction();
   }
   
   private void updateTitle() {
      setTitle(getString(R.string.intersection_in, mStreet1.getName(),
               mStreet2.getName(), mRegion.getDisplayName()));
   }
   
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState); 
   }

   @Override
   protected Fragment createFragment() {
      IntersectionSearchFragment f = new IntersectionSearchFragment();
      Bundle b = new Bundle();
      b.putParcelable(IntersectionSearchFragment.REGION_ARG, mRegion);
      b.putParcelable(IntersectionSearchFragment.STREET1_ARG, mStreet1);
      b.putParcelable(IntersectionSearchFragment.STREET2_ARG, mStreet2);
      // Fixed search text built from the street names, e.g. "Main St" and "Oak Ave" give "Main St,
      // Oak Ave".
      b.putString("initSearch", 
               mStreet1.getName() + ", " + mStreet2.getName());
      f.setArguments(b);
      f.setSearchDisplayType(SearchResultFragment.SearchDisplayType.NONE);
      f.setAutoSearch(true);
      mFragment = f;
      return f;
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // requestCode is not checked, so any OK result while picking is forwarded with its data;
      // other results leave the activity open.
      if (mAction.equals(Intent.ACTION_PICK) && 
               resultCode == RESULT_OK) {
         setResult(RESULT_OK, data);
         finish();
      }
   }
   
   @Override
   public void itemClicked(Intersection item) {
      if (mAction.equals(Intent.ACTION_PICK)) {
         MapActivitiesHelper.pickLocation(this, REQ_CODE_POINT_PICK, item);
      } else {
         LocationReviewManager.showPlace(this, item);
      }
   }
   
   @Override
   public void onBackPressed() {
      if (mFragment != null) {
         // Stops the running intersection search before the activity goes back.
         mFragment.cancelSearch();
      }
      super.onBackPressed();
   }
}
