package com.garmin.android.apps.outdoor.poi;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * Lists the subcategories of one POI category. The host activity must implement
 * PoiCategoryFragmentListener.
 */
public class PoiCategoryFragment extends ListFragment {
    private PoiCategoryFragmentListener mListener;
    
    private ArrayAdapter<SubCategoryTitle> mAdapter;
    
    private SearchManager.SubCategory[] mSubCategories;
    private SearchManager.SearchCategory mCategory;
    private MdbTypeFilter mSupportedFilter;
    private SearchNearHelper mSearchNearHelper;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // A host that does not implement the listener fails here with ClassCastException.
        mListener = (PoiCategoryFragmentListener)activity;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getArguments();
        setHasOptionsMenu(true);
        
    	// Same ordinal convention as the activity, with food as the default.
    	mCategory = SearchManager.SearchCategory.values()[
    	    	       extras.getInt("category", SearchManager.SearchCategory.SRCH_CAT_FOOD.ordinal())];
    	mSupportedFilter = extras.getParcelable("supportedFilter");
    	mSearchNearHelper = new SearchNearHelper(extras);
        
        // Subcategories are looked up only when a "supportedFilter" extra was passed. Without one,
        // mSubCategories stays null and, unless the fragment is being restored, the listener is told there are none.
        if (mSupportedFilter != null) {
        	SemiCirclePosition position = 
    	        mSearchNearHelper.getPositionBasedOnSearchNearOption(getActivity());
        	mSubCategories =
        	    SearchManager.getSubCategories(mSupportedFilter, mCategory, position);
        }
        
        // Only null counts as "no subcategories"; an empty array yields an empty list.
        if (mSubCategories != null) {
        	populateAdapter();
        } else if (savedInstanceState == null) {
        	// Called during onCreate, so the host may start the search screen before this fragment
        	// has a view.
        	mListener.noSubCategoriesExist(mCategory, mSearchNearHelper);
        }
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
        // Positions match mSubCategories order, because populateAdapter adds items in that order.
        SubCategoryTitle sct = mAdapter.getItem(position);
        mListener.onSubCategorySelected(mCategory, sct.mSubCategory, mSearchNearHelper);
	}
	
	private void populateAdapter() {
		mAdapter = new ArrayAdapter<SubCategoryTitle>(getActivity(),
		                                    R.layout.text_list_item,
		                                    R.id.label);
		for(SearchManager.SubCategory subCat : mSubCategories) {
			mAdapter.add(new SubCategoryTitle(subCat));
		}
		
		setListAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	/**
	 * Interface definition for callback that is invoked when the user selects
	 * a POI category.
	 */
    public interface PoiCategoryFragmentListener {
    	/**
    	 *
    	 * Called when the POI category selected does not have any subcategories.
    	 * 
    	 * @param category The selected category.
    	 * @param searchNear The search near option set by the user.
    	 */
    	public void noSubCategoriesExist(SearchManager.SearchCategory category, SearchNearHelper searchNear);
        
        /**
         * Called when the user selects a POI subCategory.
         * 
         * @param category The POI category that was selected.
         * @param subCategory The POI sub category that was selected.
         * @param searchNear The search near option set by the user.
         */
        public void onSubCategorySelected(SearchManager.SearchCategory category, SearchManager.SubCategory subCategory,
        		SearchNearHelper searchNear);
    }
	
	/**
	 * List item whose toString supplies the label ArrayAdapter puts in R.id.label. It keeps the
	 * enum for the click callback, and it is an inner class because it needs the fragment's
	 * getResources.
	 */
	private class SubCategoryTitle {
        public String mTitle;
        public SearchManager.SubCategory mSubCategory;
        
        public SubCategoryTitle(SearchManager.SubCategory subcategory) {
            mTitle = SearchManager.getSubCategoryLabel(subcategory, getResources());
            mSubCategory = subcategory;
        }
        
        @Override
        public String toString() {
            return mTitle;
        }
	}
}
