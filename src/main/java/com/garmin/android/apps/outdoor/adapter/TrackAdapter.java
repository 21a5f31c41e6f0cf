/*
 * Shows SearchResult items as single-line rows that carry only the item's name. Recycled rows are
 * reused through a view holder in which only the title field is bound; image, detail and distance
 * are not used.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.SearchResult;

import java.util.List;

public class TrackAdapter extends SearchResultAdapter<SearchResult> {

    public TrackAdapter(Context ctx) {
        super(ctx);
    }

    public TrackAdapter(Context ctx, List<SearchResult> items) {
        super(ctx, items);
    }

    /**
     * Overridden method from BaseAdapter.
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResult item = (SearchResult)getItem(position);
        SearchListItemHolder holder;
        if( convertView == null ) {
            LayoutInflater inflater =
                    (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates the single-line layout instead of the search-result layout, so only text1
            // is looked up and the holder's other fields stay null.
            convertView = inflater.inflate(R.layout.result_list_item_1, parent, false);

            holder = new SearchListItemHolder();

            holder.mTitle = (TextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }
        else {
            // Relies on every recycled row having been built by this method, since the tag is cast
            // to SearchListItemHolder.
            holder = (SearchListItemHolder)convertView.getTag();
        }

        // Populate the text.
        holder.mTitle.setText(getTitleValue(item));
        return convertView;
    }

    @Override
    public String getTitleValue( SearchResult object ) {
        return object.getName();
    }

    /**
     * Returns an empty detail, so callers of getDetailValue get no address or geocache code.
     */
    @Override
    public String getDetailValue( SearchResult object ) {
        return "";
    }
}
