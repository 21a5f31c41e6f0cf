/*
 * Lists the intersections of two streets in a region; the streets and region come from fragment
 * arguments and the typed text plays no part. onCreate reads the arguments, onCreateView disables
 * the search field, and performSearch starts a SearchManager intersection task that reports to the
 * base class's mListener.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.Intersection;
import com.garmin.android.gal.objs.Street;

/**
 * Fragment used to search intersection by two streets in a given region.
 */
public class IntersectionSearchFragment extends SearchResultFragment<Intersection> {

   public static final String STREET1_ARG = "street1Arg";
   public static final String STREET2_ARG = "street2Arg";
   public static final String REGION_ARG = "regionArg";
   private Street mStreet1;
   private Street mStreet2;
   private CSC mRegion;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      Bundle args = this.getArguments();
      if (args != null) {
         mStreet1 = (Street)args.getParcelable(STREET1_ARG);
         mStreet2 = (Street)args.getParcelable(STREET2_ARG);
         mRegion = (CSC)args.getParcelable(REGION_ARG);
      }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
      View v = super.onCreateView(inflater, container, savedInstanceState);
      // The field only shows the fixed text supplied by the activity, so the user cannot edit it.
      mSearchText.setEnabled(false);
      return v;
   }
   
   @Override
   public SearchResultAdapter<Intersection> createAdapter() {
      return new SearchResultAdapter<Intersection>(getActivity());
   }
   
   @Override
   public void performSearch(String search) {
      // The search parameter is ignored; each call builds a new task from the stored streets and
      // region and replaces mTask.
      initialize();
      // kick off the search
      mTask = SearchManager.findIntersectionSearch(50, mStreet1, mStreet2, mRegion, mListener);
      mTask.execute();
   }
}
