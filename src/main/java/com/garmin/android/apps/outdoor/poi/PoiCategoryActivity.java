package com.garmin.android.apps.outdoor.poi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.gal.jni.SearchManager;

/**
 * PoiCategoryActivity is responsible for displaying one hierarchical level of
 * POI categories for a given POI hierarchy.
 */
public class PoiCategoryActivity extends AbstractFragmentActivity
		implements PoiCategoryFragment.PoiCategoryFragmentListener {
	/**
	 * Request code for the search screen in pick mode. onActivityResult does not check it.
	 */
	private static final int REQ_CODE_POI_SEARCH = 1;
	
	// The POI category for the current level in the search hierarchy.
	private SearchManager.SearchCategory mCategory;
	
	// The action for the intent used to launch this activity.
	private String mAction;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the service is unavailable, this returns before mCategory and mAction are set.
		if (!GarminOsService.ensureGarminOsAvailable(this)) {
		    return;
		}
		
		Intent intent = getIntent();
		// The "category" extra is a SearchCategory ordinal and defaults to food. An ordinal
		// outside the enum throws ArrayIndexOutOfBoundsException.
		mCategory = SearchManager.SearchCategory.values()[
		      intent.getIntExtra("category", SearchManager.SearchCategory.SRCH_CAT_FOOD.ordinal())];
		setTitle(SearchManager.getCategoryLabel(mCategory, getResources()));
		
		int icon = SearchManager.getCategoryIcon(mCategory);
		// An icon of 0 means none, so the default action bar icon is kept.
		if(icon != 0)
			getActionBar().setIcon(icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mAction = intent.getAction();
	}

	@Override
	protected Fragment createFragment() {
		PoiCategoryFragment result = new PoiCategoryFragment();
		// The fragment gets the same extras, so it reads the same category and search-near
		// options.
		result.setArguments(getIntent().getExtras());
		return result;
	}

	@Override
	public void noSubCategoriesExist(SearchManager.SearchCategory category, SearchNearHelper searchNear) {
		// This occurs when the selected category has no subcategories and should
		// therefore just search. No sub category is given to the search screen.
		Intent intent = new Intent(this, PoiSearchActivity.class);
		// Uses this activity's own category, not the callback's parameter.
		intent.putExtra("category", mCategory.ordinal());
		searchNear.attachSearchNearOptionsToIntent(intent);

		// Launch the next level of the POI activity.
		if (mAction.equals(Intent.ACTION_PICK)) {
			intent.setAction(mAction);
			startActivityForResult(intent, REQ_CODE_POI_SEARCH);
		} else {
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onSubCategorySelected(SearchManager.SearchCategory category, SearchManager.SubCategory subCategory,
			SearchNearHelper searchNear) {
		// The list item passed to the PoiSearchActivity is The subcategory that was just selected in this step.
		Intent intent = new Intent(this, PoiSearchActivity.class);
		intent.putExtra("category", category.ordinal());
		intent.putExtra("subcategory", subCategory.ordinal());
		searchNear.attachSearchNearOptionsToIntent(intent);
		// The action is always forwarded here, while noSubCategoriesExist sets it only for pick.
		intent.setAction(mAction);

		if (mAction.equals(Intent.ACTION_PICK)) {
			startActivityForResult(intent, REQ_CODE_POI_SEARCH);
		} else {
			// Outside pick mode this screen stays open, so going back returns to the subcategory
			// list.
			startActivity(intent);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// If the action is a pick, return the result if the result is ok.
		if (mAction.equals(Intent.ACTION_PICK)) {
			// A cancelled result leaves this screen open for another choice.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, result);
				finish();
			}
		}
	}
}
