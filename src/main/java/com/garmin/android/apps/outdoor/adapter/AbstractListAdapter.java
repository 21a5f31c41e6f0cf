package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter that keeps its own list of items. Subclasses build the row holder and fill
 * each row.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {
	
	/**
	 * Elements are copied into this list, so later changes to the caller's collection show only
	 * after set is called again.
	 */
	private final ArrayList<T> mItems = new ArrayList<T>();
	
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected int mLayoutResId;
	
	public AbstractListAdapter(final Context context, final int layoutResId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mLayoutResId = layoutResId;
	}
	
	/**
	 * Sets the items for this adapter to use. This will completely replace any previous items.
	 * @param items The items to set.
	 * @return This instance of the adapter so that calls can be chained.
	 */
	public AbstractListAdapter<T> set(final Iterable<T> items) {
		mItems.clear();
		
		// A null argument just empties the adapter.
		if (items != null) {
			for (final T item : items) {
				mItems.add(item);
			}
		}
		
		notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Sets the items for this adapter to use. This will completely replace any previous items.
	 * @param items The items to set.
	 * @return This instance of the adapter so that calls can be chained.
	 */
	public AbstractListAdapter<T> set(final List<T> items) {		
		mItems.clear();
		// Needs a non-null list; addAll throws NullPointerException on null.
		mItems.addAll(items);
		
		notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Sets the items for this adapter to use. This will completely replace any previous items.
	 * @param items The items to set.
	 * @return This instance of the adapter so that calls can be chained.
	 */
	public AbstractListAdapter<T> set(final T[] items) {
		mItems.clear();
		
		if (items != null) {
			for (final T item : items) {
				mItems.add(item);
			}
		}
		
		notifyDataSetChanged();
		return this;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public T getItem(final int pos) {
		return mItems.get(pos);
	}
	
	@Override
	public long getItemId(final int pos) {
		// The position is used as the id, so ids do not stay with an item across set calls.
		return pos;
	}
	
	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		ViewHolderBase holder;
		
		// The holder is created once per inflated row and kept in its tag. Recycled rows reuse it,
		// so populate must accept the type that createViewHolder returns.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutResId, parent, false);
			holder = createViewHolder(convertView, pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderBase)convertView.getTag();
		}
		
		final T item = getItem(pos);
		
		populate(holder, pos, item);
		
		return convertView;
	}

	protected abstract ViewHolderBase createViewHolder(View convertView, int pos);
	
	protected abstract void populate(ViewHolderBase holder, int pos, T item);
	
	public static class ViewHolderBase {
		protected ViewHolderBase() {
			
		}
	}
}
