package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that stops scrolling while a child locks it on, so that a child being dragged (a
 * range slider's knob) keeps the whole gesture.
 */
public class ChildLockOnScrollView extends ScrollView {

    private boolean mLockedOn = false;

    public ChildLockOnScrollView(Context context) {
        super(context);
    }

    public ChildLockOnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockedOn(boolean lockedOn) {
        mLockedOn = lockedOn;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked on, the touches go to the child that holds the lock.
        return !mLockedOn && super.onInterceptTouchEvent(ev);
    }
}
