package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;

import com.garmin.android.gal.objs.BmpSymbol.BitmapHandleType;
import com.garmin.android.gal.objs.IconsAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserWaypointAdapter extends SearchResultAdapter<SearchResult> {

    /**
     * null means every item passes the filter.
     */
    private BitmapHandleType mSymbolFilter = null;

    public UserWaypointAdapter(Context ctx){
        super(ctx);
    }
    
    public UserWaypointAdapter(Context ctx, List<SearchResult> items) {
    	super(ctx, items);
    }

    public void setSymbolFilter( BitmapHandleType symbol ) {
        // Re-filter and redraw only when the filter actually changes.
        if( mSymbolFilter != symbol ) {
            mSymbolFilter = symbol;
            filterResults();
            notifyDataSetChanged();
        }
    }

    public BitmapHandleType getSymbolFilter() {
        return mSymbolFilter;
    }

    public List<BitmapHandleType> getSymbolList() {
        // Iterate through the list to find unique symbol bitmap types used and return those.
        ArrayList<BitmapHandleType> symlist;
        HashSet<BitmapHandleType> set = new HashSet<BitmapHandleType>();
        BitmapHandleType[] types = BitmapHandleType.values();

        // Scans the unfiltered items, so symbols hidden by the current filter are still listed.
        int numPoints = mItems.size();
        for( int i=0; i<numPoints; i++ ) {
            int symidx = getSymbolIndex(mItems.get(i));
            try {
                // Icon indexes are treated as BitmapHandleType ordinals. A negative or too-large
                // index throws ArrayIndexOutOfBoundsException, a subclass of the caught exception.
                BitmapHandleType type = types[symidx];
                set.add(type);
            }
            catch( IndexOutOfBoundsException exc ) {
                // It's not a valid type or possibly just no icon; in any case, don't try to add it.
            }
        }
        // Each type appears once, in HashSet order rather than list order.
        symlist = new ArrayList<BitmapHandleType>(set);
        return symlist;
    }

    @Override
    public boolean allowedByFilter(SearchResult object) {
        // Compares the icon index with the enum ordinal, so it depends on the enum's declaration
        // order.
        return mSymbolFilter == null || getSymbolIndex(object) == mSymbolFilter.ordinal();
    }

    public int getSymbolIndex( int position ) {
        // Get the given SearchResult to look up its symbol.
        SearchResult sr = (SearchResult)getItem(position);
        return getSymbolIndex(sr);
    }

    public int getSymbolIndex( SearchResult sr ) {
        // This only would apply for SearchResults that were wrapping Points with icons, so just
        // return the current symbol.
        return IconsAttribute.getTypeIcon(sr);
    }
}
