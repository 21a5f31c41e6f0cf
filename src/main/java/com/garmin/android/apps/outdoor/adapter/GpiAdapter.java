/*
 * Wraps search results with an optional extra first row and an optional extra last row. Each extra
 * row is a fresh SearchResult that holds only a name. getCount adds one for each extra row that is
 * set, and getItem shifts positions so the wrapped results sit between the two extra rows.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;

import com.garmin.android.gal.objs.SearchResult;

import java.util.List;

public class GpiAdapter extends SearchResultAdapter<SearchResult> {

	//utilize these when using a unique first or last item
	private SearchResult mTopItem;
	private SearchResult mBottomItem;

	public GpiAdapter(final Context context) {
		super(context);
	}

	public GpiAdapter(final Context context, List<SearchResult> items) {
		super(context, items);
	}

	/**
	 * Calling this again replaces any earlier top item with a new object.
	 */
	public void setTopItem(final String titleText) {
		mTopItem = new SearchResult();
		mTopItem.setName(titleText);
	}

	public void setBottomItem(final String titleText) {
		mBottomItem = new SearchResult();
		mBottomItem.setName(titleText);
	}

	public boolean hasTopItem() {
		return mTopItem != null;
	}

	public SearchResult getTopItem() {
		return mTopItem;
	}

	public boolean hasBottomItem() {
		return mBottomItem != null;
	}

	public SearchResult getBottomItem() {
		return mBottomItem;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if (mTopItem != null) {
			count++;
		}
		if (mBottomItem != null) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// With a top item, a bottom item and 3 results, getCount is 5. Position 0 gives the top
		// item, 4 gives the bottom item, and positions 1 to 3 map to results 0 to 2. The top check
		// comes first, so with no results it takes position 0.
		return mTopItem != null && position == 0 ? mTopItem : (mBottomItem != null && position == getCount() - 1) ? mBottomItem :
			(mTopItem != null) ? super.getItem(position - 1) : super.getItem(position);
	}
}
