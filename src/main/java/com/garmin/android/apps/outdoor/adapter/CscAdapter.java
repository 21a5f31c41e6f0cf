/*
 * Shows CSC entries as rows built by the inherited simple list item view, with a title and an
 * empty detail.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.CSC;

import java.util.List;

public class CscAdapter extends SearchResultAdapter<CSC> {

	public CscAdapter(final Context ctx) {
		super(ctx);
	}

	public CscAdapter(Context ctx, List<CSC> items) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CSC item = (CSC)getItem(position);
		return getSimpleListItem1View(convertView, parent, item);
	}

	@Override
	public String getTitleValue(CSC object) {
		// A search-all entry gets the localized all_cities text, and every other entry gets its
		// display name.
		return object.isSearchAll() ? 
				mContext.getString(R.string.all_cities) : object.getDisplayName();
	}

	@Override
	public String getDetailValue(CSC object) {
		return "";
	}
}
