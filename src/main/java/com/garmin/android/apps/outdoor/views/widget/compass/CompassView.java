/*
 * Draws a filled arrow pointer that turns with a compass heading, inside a view it keeps square.
 * The nested Drawing owns the paint, path, size and degrees. The view forwards headings and color
 * to Drawing and redraws, and it rebuilds the path when its size changes. Drawing works on any
 * canvas it is given, centering itself on that canvas.
 */
package com.garmin.android.apps.outdoor.views.widget.compass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.views.model.Compass;

public class CompassView extends View implements Compass {
	private static final String TAG = CompassView.class.getSimpleName();
	/**
	 * Opaque white, used when no pointer color attribute is given.
	 */
	private static final int DEF_POINTER_COLOR = 0xFFFFFFFF;
	
	private int mPointerColor;
	private Drawing mDrawing;
	
	public CompassView(Context context) {
		super(context);
		
		mPointerColor = DEF_POINTER_COLOR;
		initDrawing();
	}
	
	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.CompassView);
		// Index 2 of the CompassView styleable holds the pointer color.
		mPointerColor = atts.getColor(2, DEF_POINTER_COLOR);
		atts.recycle();
		
		initDrawing();
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.CompassView);
		mPointerColor = atts.getColor(2, DEF_POINTER_COLOR);
		atts.recycle();
		
		initDrawing();
	}
	
	@Override
	public float getDegrees() {
		return mDrawing.getDegrees();
	}

	@Override
	public void setDegrees(float degrees) {
		mDrawing.setDegrees(degrees);
		
		invalidate();
	}
	
	public void setPointerColor(int color) {
		mPointerColor = color;
		// Changes the live paint directly; Drawing's stored color is left as it was.
		mDrawing.mPaint.setColor(color);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mDrawing.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.v(TAG, "Width spec: " + MeasureSpec.toString(widthMeasureSpec));
		Log.v(TAG, "Height spec: " + MeasureSpec.toString(heightMeasureSpec));
	
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);        
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Determine how big we should be
		int chosenWidth = chooseDimension(widthMode, widthSize);
		// With width EXACTLY 300 and height UNSPECIFIED, the choices are 300 and 100, so the view
		// measures 100 by 100.
		int chosenHeight = chooseDimension(heightMode, heightSize);
		
		// Let's be a square
		int chosenDimension = Math.min(chosenWidth, chosenHeight);
		
		setMeasuredDimension(chosenDimension, chosenDimension);
	}
	
	private int chooseDimension(int mode, int size) {
		// AT_MOST is treated like EXACTLY, taking the full allowed size.
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPreferredSize();
		} 
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		Log.v(TAG, "onSizeChanged()");
		// Rebuilds the pointer path for the new size; postInvalidate queues the redraw.
		mDrawing.setSize(w, h).generatePath();
		postInvalidate();
	}

	// in case there is no size specified
	private int getPreferredSize() {
		return 100;
	}
	
    private void initDrawing() {
        mDrawing = new Drawing(mPointerColor);
        // A 100 by 100 path is set up before the paint so the pointer can be drawn before the
        // first size change.
        mDrawing.setSize(100, 100).init();
    }
	
	public static class Drawing {
		private final int mPointerColor;
		
		private float mDegrees;
		private Paint mPaint;
		
		private int mWidth;
		private int mHeight;
		
		/**
		 * Built in coordinates around the origin, so onDraw can translate to the center and rotate
		 * it in place.
		 */
		private Path mPointerPath;
		
		public Drawing(int pointerColor) {
			mPointerColor = pointerColor;
		}
		
		public float getDegrees() {
			return mDegrees;
		}
		
		public Drawing setDegrees(float degrees) {
			mDegrees = degrees;
			
			return this;
		}
		
		public Drawing setSize(int w, int h) {
			mWidth = w;
			mHeight = h;
			
			// setSize can run before init, since path building does not use the paint.
			generatePath();

			return this;
		}
		
		public Drawing init() {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(mPointerColor);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(4f);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			
			generatePath();
			
			return this;
		}
		
		public Drawing generatePath() {
			mPointerPath = new Path();
			
			final int w = mWidth;
			final int h = mHeight;
			
			// For 200 by 200 the tip is at (0, -50), the side corners at (±16, 37) and the notch
			// at (0, 24), giving an arrow pointing up with a notched tail.
			mPointerPath.moveTo(0, -(h * .25f));
			mPointerPath.lineTo(-(w * .08f), h * .185f);
			mPointerPath.lineTo(0, w * .12f);
			mPointerPath.lineTo(w * .08f, h * .185f);
			mPointerPath.close();
			
			return this;
		}
		
		public void onDraw(Canvas canvas) {
            // The center comes from the canvas, not from the stored size, so the pointer stays
            // centered even if the two differ.
            final int w = canvas.getWidth();
            final int h = canvas.getHeight();

            final int cx = w / 2;
            final int cy = h / 2;
            
			canvas.translate(cx, cy);
			// A heading of 90 turns the pointer 90 degrees counter-clockwise from straight up.
			canvas.rotate(-mDegrees);
			
			canvas.drawPath(mPointerPath, mPaint);
		}
	}
}
