/*
 * Lists CSC entries by city name alone. Its title override replaces CscAdapter's title, so a
 * search-all entry no longer gets the all-cities label.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.gal.objs.CSC;

public class CityAdapter extends CscAdapter {

	public CityAdapter(final Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CSC item = (CSC)getItem(position);
		return getSimpleListItem1View(convertView, parent, item);
	}

	@Override
	public String getTitleValue(CSC object) {
		return object.getCityName();
	}
}
