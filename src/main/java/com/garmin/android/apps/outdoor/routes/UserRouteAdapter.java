/*
 * Adapts a list of UserRoute objects to rows of user_route_item, showing each route's name in
 * place of the adapter's default toString text.
 */
package com.garmin.android.apps.outdoor.routes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.UserRoute;

import java.util.List;

/**
 * Lists user routes by name; the rows show the checked state of the multi-select mode.
 */
public class UserRouteAdapter extends ArrayAdapter<UserRoute> {

    public UserRouteAdapter(final Context context, final List<UserRoute> routes) {
        super(context, R.layout.user_route_item, routes);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The base class inflates or reuses the row; with only a layout resource given,
        // ArrayAdapter needs the row's root to be a TextView, which this cast also relies on.
        final TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
