package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.garmin.android.gal.widget.MapView;

/**
 * ViewPager of the details screens, whose first page is a map: a horizontal drag that starts on a
 * map pans the map instead of turning the page.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A map can always scroll, so the pager leaves the drag to it.
        if (v instanceof MapView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
