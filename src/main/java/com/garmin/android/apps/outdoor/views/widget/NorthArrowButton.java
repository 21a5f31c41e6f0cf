/*
 * Shows a north indicator as an image button: the localized north letter is drawn centered over
 * the image, and the whole view is rotated and tilted to follow either a compass heading or the
 * map's rotation. At construction the button registers itself with a sensor-backed compass driver,
 * which feeds headings into setDegrees. setDegrees adds the user north-reference offset when that
 * setting is chosen. updateState runs on attach and whenever orientation, browse mode, map degrees
 * or auto-update change. It picks rotation and tilt from the orientation code and browse mode, and
 * it starts or stops the driver, but only while the view is attached.
 */
package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.views.driver.CompassDriver;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.model.Compass;

public class NorthArrowButton extends ImageButton implements Compass {
	/**
	 * Orientation code: 0 keeps the arrow upright, 1 rotates it flat, and 2 rotates it and tilts
	 * it 45 degrees; other values leave the current rotation untouched.
	 */
	private int mOrientation;
	private boolean mBrowseMode;
	
	private String mNorthText;
	
	private boolean mAutoUpdate;	
	private float mDegrees;
	private float mMapDegrees;

	/**
	 * Gates updateState, so the driver is only started once the view is in a window, and setters
	 * called before attach just store their values.
	 */
	private boolean mIsAttached;
	private CompassDriver mDriver;
	private Paint mDrawingPaint;

	public NorthArrowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mOrientation = 0;
		mBrowseMode = false;
		mAutoUpdate = true;
		mIsAttached = false;
		
		// In the layout editor no paint, text or driver is created, so every later use of them
		// sits behind the same check.
		if (!isInEditMode()) {
			mDrawingPaint = new Paint();
			mNorthText = getResources().getString(R.string.direction_n);
			
			mDriver = new SensorCompassDriver();
			mDriver.add(this);
		}
	}

	public NorthArrowButton(Context context) {
		this(context, null);
	}
	
	public NorthArrowButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.northArrowButtonStyle);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		mIsAttached = true;
		
		if (!isInEditMode()) {
			updateState();
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		mIsAttached = false;
		
		if (!isInEditMode()) {
			mDriver.stop();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!isInEditMode()) {
			// The text is centered horizontally, and its baseline is pushed down a third of the
			// text size to look vertically centered; for a 60px canvas and 18px text the baseline
			// is 30 + 6 = 36.
			float x = (canvas.getWidth() / 2) - (mDrawingPaint.measureText(mNorthText) / 2);
			float y = (canvas.getHeight() / 2) + (mDrawingPaint.getTextSize() / 3);
			canvas.drawText(mNorthText, x, y, mDrawingPaint);
		}
	}
	
	public int getMapOrientation() {
		return mOrientation;
	}
	
	public void setMapOrientation(int orientation, boolean browseMap) {
		mOrientation = orientation;
		mBrowseMode = browseMap;
		updateState();
	}
	
	public void setBrowseMap(boolean browse) {
		mBrowseMode = browse;
		updateState();
	}
	
	private void updateState() {
		// updateState is called on attach, so values set before attach take effect then.
		if (mIsAttached) {
			if (mBrowseMode) {
				// In browse map mode we always rotate with the map so that "north up"
				// is maintained.
				setRotation(-mMapDegrees);
				
				switch (mOrientation) {
				case 0:
					setRotationX(0);
					break;
					
				case 1:
					setRotationX(0);
					break;
					
				case 2:
					setRotationX(45);
					break;
					
				default:
					break;
				}
			} else {
				// Otherwise the arrow follows the heading, except for orientation 0.
				switch (mOrientation) {
				case 0:
					setRotation(0);
					setRotationX(0);
					break;
					
				case 1:
					setRotationX(0);
					setRotation(-mDegrees);
					break;
					
				case 2:
					setRotationX(45);
					setRotation(-mDegrees);
					break;
					
				default:
					break;
				}
			}
			
			// Every state change re-applies this, so auto-update can switch the driver on or off
			// at any time while attached.
			if (mAutoUpdate) {
				mDriver.start();
			} else {
				mDriver.stop();
			}
		}
	}
	
	public void setAutoUpdate(boolean autoUpdate) {
		mAutoUpdate = autoUpdate;
		updateState();
	}
	
	@Override
	public float getDegrees() {
		return mDegrees; 
	}
	
	@Override
	public void setDegrees(float degrees) {
		// With the user north reference the offset is added without wrapping; a heading of 350
		// with an offset of 15 gives 365, which setRotation treats the same as 5.
		if (HeadingSettings.HeadingNorthRef.Setting.get(getContext()) == HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_USER) {
			degrees += (float) HeadingSettings.HeadingNorthRefUserOffsetSetting.get(getContext()).intValue();
		}
		
		mDegrees = degrees;
		
		// The heading is applied at once only for orientations 1 and 2 outside browse mode;
		// otherwise it is stored for the next updateState.
		if (!mBrowseMode) {
			switch (mOrientation) {
			case 1:
				setRotation(-degrees);
				break;
				
			case 2:
				setRotation(-degrees);
				break;
				
			default:
				break;			
			} 
		}
	}
	
	/** @return The degrees that the map is rotated from north. */

	public float getMapDegrees() {
		return mMapDegrees;
	}
	
	/** Sets the degrees that the map is rotated from north.
	 * <p>This only has an effect when in BROWSE mode. */
	public void setMapDegrees(float degrees) {
		// Calls updateState, so the new value shows at once in browse mode and is kept for later
		// otherwise.
		mMapDegrees = degrees;
		updateState();
	}
}
