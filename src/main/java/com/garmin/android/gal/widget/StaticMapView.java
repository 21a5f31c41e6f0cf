package com.garmin.android.gal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A MapView that shows a fixed preview (a point or a turn): it takes no touch gestures.
 */
public class StaticMapView extends MapView {

	public StaticMapView(Context context) {
		super(context);
	}

	public StaticMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
