/*
 * Shows each CSC item as a one-line row whose title is the item's own name, through the inherited
 * single-line row helper.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.gal.objs.CSC;

public class StateAdapter extends CscAdapter {

    public StateAdapter(Context ctx){
        super(ctx);
    }

    /**
     * Overridden method from BaseAdapter.
     * {@inheritDoc}
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CSC state = (CSC)getItem(position);
        
        return getSimpleListItem1View(convertView, parent, state);
    }
    
    /**
     * Overrides the title lookup used by the single-line row, so the row shows getName() as it is.
     */
    @Override
    public String getTitleValue( CSC object ) {
        return object.getName();
    }
}
