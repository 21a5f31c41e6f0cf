/*
 * Merges several list adapters into one list and puts a header row before each section's rows.
 * Sections keep the order they were added in, because the map is a LinkedHashMap, and the header
 * at index n of mHeaders belongs to the n-th section. getItem, getItemViewType and getView all
 * resolve a flat position the same way: they walk the sections, treat local position 0 as the
 * header, and otherwise step past the header and that section's rows.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

	/**
	 * View type of every header row; section row types are shifted to start at 1 so they never
	 * collide with it.
	 */
	static public final int TYPE_SECTION_HEADER = 0;
	
	public final Map<String,ListAdapter> mSections;
    public final ArrayAdapter<String> mHeaders;


    public SeparatedListAdapter(Context context, int headerId) {
        mHeaders = new ArrayAdapter<String>(context,headerId);
        mSections = new LinkedHashMap<String,ListAdapter>();
    }

	/**
	 * Adds the header text and the adapter together, so header indices stay aligned with the map's
	 * order.
	 */
	public void addSection(String section, ListAdapter adapter) {
        mHeaders.add(section);
        mSections.put(section, adapter);
    }
	
	public Object getItem(int position) {
        int sectionNum = 0;

        for(Object section : this.mSections.keySet()) {
            ListAdapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if(position == 0) return mHeaders.getItem(sectionNum);
            // Example: sections of 2 and 3 rows have sizes 3 and 4; flat position 4 fails 4 < 3,
            // becomes 1 in the second section, and returns that section's item 0.
            if(position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
            sectionNum++;
        }
        // Reached when the position is at or beyond getCount().
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for(ListAdapter adapter : this.mSections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for(ListAdapter adapter : this.mSections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    public int getItemViewType(int position) {
        // Offsets start at 1 and grow by each section's type count, so if the first section has 2
        // types, the second section's types begin at 3.
        int type = 1;
        for(Object section : this.mSections.keySet()) {
            ListAdapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if(position == 0) return TYPE_SECTION_HEADER;
            if(position < size) return type + adapter.getItemViewType(position - 1);
            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Header rows are not selectable; rows past the end get -1 and so count as enabled.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	int sectionNum = 0;

        for(Object section : this.mSections.keySet()) {
            ListAdapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section 
            if(position == 0) return mHeaders.getView(sectionNum, convertView, parent);
            if(position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionNum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
