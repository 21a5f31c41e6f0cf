package com.garmin.android.apps.outdoor.whereto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.SearchManager.SearchCategory;

import java.util.ArrayList;

/**
 * Lists the Where To items with their icon and title, and shows a drag handle on each row while
 * reorder mode is on.
 */
public class WhereToAdapter extends BaseAdapter {

    /**
     * One Where To row. id is a WhereToSettingsManager.WhereToActions ordinal; category is null
     * for items that the maps never hide.
     */
    public static class WhereToItem {
        public int id;
        public int icon;
        public String title;
        public SearchCategory category;
    }

    private ArrayList<WhereToItem> mItems;
    private LayoutInflater mInflater;
    private boolean mReorderMode = false;

    /**
     * The list is kept by reference, so the settings manager's moves show in the rows.
     */
    public WhereToAdapter(Context context, ArrayList<WhereToItem> items) {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Takes the given list by reference; it may be the list already held.
     */
    public void setItems(ArrayList<WhereToItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.icon_text_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.dragimage = (ImageView) view.findViewById(R.id.dragimage);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        WhereToItem item = mItems.get(position);
        holder.label.setText(item.title);
        holder.icon.setImageResource(item.icon);
        holder.dragimage.setVisibility(mReorderMode ? View.VISIBLE : View.GONE);

        return view;
    }

    public boolean getReorderMode() {
        return mReorderMode;
    }

    /**
     * Callers notify the list themselves afterwards.
     */
    public void setReorderMode(boolean inMode) {
        mReorderMode = inMode;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
        ImageView dragimage;
    }
}
