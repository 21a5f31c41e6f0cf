/*
 * Fills each row of the platform's icon-and-text list item with one widget option. getView reuses
 * a recycled row or inflates a new one, then sets the option's icon resource and title string
 * resource on the row's icon and text1 views.
 */
package com.garmin.android.apps.outdoor.views.widget.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.appwidgets.SettingsWidgetProvider;

import java.util.ArrayList;

/**
 * Lists the settings widget options with their icon and title. A row's position is its index in
 * SettingsWidgetProvider.WIDGET_OPTIONS.
 */
public class SettingsWidgetConfigAdapter extends ArrayAdapter<SettingsWidgetProvider.WidgetOption> {

    public SettingsWidgetConfigAdapter(Context context, ArrayList<SettingsWidgetProvider.WidgetOption> options) {
        super(context, android.R.layout.activity_list_item, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means there is no recycled row to reuse; the new row is inflated
        // without attaching it, because the list attaches the returned view itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.activity_list_item, parent, false);
        }

        SettingsWidgetProvider.WidgetOption option = getItem(position);
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(option.mIcon);
        ((TextView) view.findViewById(android.R.id.text1)).setText(option.mTitleId);

        return view;
    }
}
