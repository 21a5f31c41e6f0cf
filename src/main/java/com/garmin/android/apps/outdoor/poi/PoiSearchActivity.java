/*
 * Shows nearest-POI search results for a category and optional subcategory passed as ordinal
 * extras, titling the action bar to match, and hosts a PoiSearchFragment built from the same
 * extras. A tapped result either opens the place, or, when the activity was launched with
 * ACTION_PICK, starts a location pick whose OK result is handed back to this activity's caller
 * before finishing.
 */
package com.garmin.android.apps.outdoor.poi;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.SearchResult;

/**
 * Activity respondsible for displaying the search hierarchy for all points of 
 * interest.
 */
public class PoiSearchActivity extends AbstractFragmentActivity 
                               implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {
	/**
	 * Request code for the location pick started in itemClicked.
	 */
	private static final int REQ_CODE_POINT_PICK = 1;
	
	private String mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the Garmin OS service, setup stops here.
        if (!GarminOsService.ensureGarminOsAvailable(this)) {
		    return;
		}
        
        Intent intent = getIntent();

        ActionBar acbar = getActionBar();
        // -1 marks a missing extra; any other value indexes the enum values, e.g. 0 selects the
        // first category.
        int categoryOrdinal = intent.getIntExtra("category", -1);
        SearchManager.SearchCategory category = (categoryOrdinal != -1) ?
            SearchManager.SearchCategory.values()[categoryOrdinal] : null;
        
        
        if (category != null) {
        	int subCategoryOrdinal = intent.getIntExtra("subcategory", -1);
            SearchManager.SubCategory subCategory = (subCategoryOrdinal != -1) ? 
              SearchManager.SubCategory.values()[subCategoryOrdinal] : null;

            // The title and subtitle are changed to match the selected
        	// category and subcategory.
            acbar.setTitle(SearchManager.getCategoryLabel(category, getResources()));
            int icon = SearchManager.getCategoryIcon(category);
            if(icon != 0)
                acbar.setIcon(icon);
            
        	if (subCategory != null) {
                acbar.setSubtitle(SearchManager.getSubCategoryLabel(subCategory, getResources()));
            }
        } else {
        	// Without a category, all POIs are searched.
        	acbar.setTitle(R.string.all_pois);
        	acbar.setIcon(R.drawable.icon_all_poi);
        }
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// mAction decides, in itemClicked and onActivityResult, whether results flow back to the
		// caller.
		mAction = intent.getAction();
    }
    
    @Override
    protected Fragment createFragment() {
    	PoiSearchFragment searchList = new PoiSearchFragment();
    	// The fragment receives all intent extras, so it reads category, subcategory, filter and
    	// search-near options itself.
    	searchList.setArguments(getIntent().getExtras());
        return searchList;
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // If the action is a pick, return the result if the result is ok.
        if (mAction.equals(Intent.ACTION_PICK)) {
            // Any result other than OK leaves this screen open for another choice.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

	@Override
	public void itemClicked(SearchResult item) {
		// Putting the constant first means an intent without an action takes the showPlace branch.
		if(Intent.ACTION_PICK.equals(mAction)) {
			MapActivitiesHelper.pickLocation(this, REQ_CODE_POINT_PICK, item);
		} else {
			LocationReviewManager.showPlace(this, item);
		}
	}
}
