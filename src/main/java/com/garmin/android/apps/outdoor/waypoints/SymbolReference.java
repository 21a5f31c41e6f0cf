/*
 * Pairs a bitmap symbol type with a display label: toString returns the label, and
 * getImageDrawable resolves the type to a drawable resource through WaypointSymbol.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garmin.android.gal.objs.BmpSymbol;

public class SymbolReference {
    private BmpSymbol.BitmapHandleType mType;
    private String mLabel;

    public SymbolReference(BmpSymbol.BitmapHandleType type, String label) {
        mType = type;
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }

    public Drawable getImageDrawable(Context context) {
        int res = WaypointSymbol.getImageResource(mType);
        return context.getResources().getDrawable(res);
    }
}
