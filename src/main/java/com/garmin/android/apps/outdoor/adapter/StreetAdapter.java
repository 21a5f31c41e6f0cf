package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.gal.objs.Street;

import java.util.List;

/**
 * Adapter for populating the Street list objects.
 * Enables optional setting of using getLabel() instead of getName() in the title.
 */
public class StreetAdapter extends SearchResultAdapter<Street> {

    /**
     * When true the title uses getLabel(); otherwise it uses getName().
     */
    private boolean mUseLabel;

    /**
     * Constructor.
     * @param ctx Contex to look up preferences and resources with.
     * @param useLabel Whether to use the getLabel() string instead of getName().
     */
    public StreetAdapter(Context ctx, boolean useLabel) {
        super(ctx);
        // Set after the super constructor has already filtered, which is fine because filtering
        // does not read it.
        mUseLabel = useLabel;
    }

    /**
     * Constructor.
     * @param ctx Contex to look up preferences and resources with.
     * @param items List of items to initialize the adapter with.
     * @param useLabel Whether to use the getLabel() string instead of getName().
     */
    public StreetAdapter(Context ctx, List<Street> items, boolean useLabel) {
        super(ctx, items);
        mUseLabel = useLabel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Street s = (Street)getItem(position);

        // Single-line row; getDetailValue is not shown in this view.
        return getSimpleListItem1View(convertView, parent, s);
    }

    /**
     * Get the title string to display for the given object.
     * @param object street object to return string from
     * @return title string
     */
    @Override
    public String getTitleValue( Street object ) {
        return mUseLabel ? object.getLabel() : object.getName();
    }

    /**
     * Get the detail string to display for the given object.
     * Always returns an empty string, because the street object does not have enough understanding
     *     about its location being propagated to the list to provide any useful information without
     *     checking every street.
     * @param object street object to return string from
     * @return detail string
     */
    @Override
    public String getDetailValue( Street object ) {
        return "";
    }

}
