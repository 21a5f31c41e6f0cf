/*
 * Adapts a list of symbol types for a selector with a dropdown, placing an extra "all symbols" row
 * ahead of the list. Every position is shifted by one: position 0 maps to no symbol and shows the
 * all-symbols text, and position n shows the image for list entry n-1. getPosition does the
 * reverse lookup. The closed view and the dropdown use separate row layouts but fill them the same
 * way.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.BmpSymbol;

import java.util.List;

public class SymbolsAdapter extends BaseAdapter {
    private List<BmpSymbol.BitmapHandleType> mSymbols;
    private LayoutInflater mInflater;
    private String mAllString;

    public SymbolsAdapter(Context context, List<BmpSymbol.BitmapHandleType> symbols) {
        mSymbols = symbols;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAllString = context.getString(R.string.all_symbols);
    }

    @Override
    public int getCount() {
        // One extra row for the leading all-symbols entry; an empty list still yields a count of
        // 1.
        return mSymbols.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns null for the all-symbols row; for example position 3 returns the list
        // entry at index 2.
        return position == 0 ? null : mSymbols.get(position - 1);
    }

    /**
     * Maps a symbol type to its adapter position by scanning the list under its lock: a match at
     * list index 2 returns 3, and a type not in the list returns 0, the all-symbols row.
     */
    public int getPosition(BmpSymbol.BitmapHandleType forType) {
    	synchronized(mSymbols) {
	        for (int index = 0; index < mSymbols.size(); ++index) {
	            BmpSymbol.BitmapHandleType type = mSymbols.get(index);
	            if (type == forType) {
	                return index + 1;
	            }
	        }
    	}
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The all-symbols row gets id -1 and list entry k gets id k.
        return position - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.waypoint_symbol, parent, false);
        }

        ImageView iv = (ImageView) convertView.findViewById(R.id.symbol_image);
        TextView tv = (TextView) convertView.findViewById(R.id.symbol_text);

        if (position == 0) {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(mAllString);
        } else {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            BmpSymbol.BitmapHandleType type = (BmpSymbol.BitmapHandleType) getItem(position);
            iv.setImageResource(WaypointSymbol.getImageResource(type));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.waypoint_symbol_item, parent, false);
        }

        ImageView iv = (ImageView) convertView.findViewById(R.id.symbol_image);
        TextView tv = (TextView) convertView.findViewById(R.id.symbol_text);

        if (position == 0) {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(mAllString);
        } else {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            BmpSymbol.BitmapHandleType type = (BmpSymbol.BitmapHandleType) getItem(position);
            iv.setImageResource(WaypointSymbol.getImageResource(type));
        }

        return convertView;
    }
}
