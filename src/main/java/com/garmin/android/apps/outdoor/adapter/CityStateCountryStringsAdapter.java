/*
 * Shows city, state and country string results as rows built by the inherited simple list item
 * view, titled by getName.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.gal.objs.CityStateCountryStrings;

public class CityStateCountryStringsAdapter extends SearchResultAdapter<CityStateCountryStrings> {

	public CityStateCountryStringsAdapter(final Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CityStateCountryStrings item = (CityStateCountryStrings)getItem(position);
		return getSimpleListItem1View(convertView, parent, item);
	}

	@Override
	public String getTitleValue(CityStateCountryStrings object) {
		return object.getName();
	}

	@Override
	public String getDetailValue(CityStateCountryStrings object) {
		// The detail is always an empty string rather than null for these results.
		return "";
	}
}
