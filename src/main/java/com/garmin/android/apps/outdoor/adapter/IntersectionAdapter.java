/*
 * Shows street intersections as rows drawn by the inherited search list item view. Each row's
 * title is "street1 & street2", its detail is null, and its location comes from the intersection
 * itself.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.gal.objs.Intersection;

import java.util.List;

public class IntersectionAdapter extends SearchResultAdapter<Intersection> {

	public IntersectionAdapter(final Context ctx) {
		super(ctx);
	}

	public IntersectionAdapter(Context ctx, List<Intersection> items) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Intersection item = (Intersection)getItem(position);
		return getSearchListItemView(convertView, parent, item);
	}

	@Override
	public String getTitleValue(Intersection object) {
		// Both street names are joined as they are, so a null name would show as the text null.
		return object.getStreet1() + " & " + object.getStreet2();
	}

	@Override
	public String getDetailValue(Intersection object) {
		return null;
	}

	@Override
	public Location getLocation(Intersection object) {
		// The location comes from the intersection's own toLocation conversion.
		return object.toLocation();
	}
}
