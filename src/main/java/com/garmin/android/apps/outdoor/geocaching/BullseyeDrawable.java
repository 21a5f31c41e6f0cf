package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garmin.android.apps.outdoor.R;

/**
 * Draws four ring counts into a circular bullseye split into a left, top, right and bottom chunk,
 * and returns it as a standard Drawable object for use in views & adapters.
 * 
 * Each of those chunks can contain up to {@link BullseyeDrawable.Config#maxRings} rings.
 * 
 *This is not a fast library / class / method.
 *Use sparingly.
 */
public class BullseyeDrawable {
	
	/**
	 * Create the bullseye drawable
	 * @param leftRings - number of rings for the left chunk of the bullseye
	 * @param topRings - number of rings for the top chunk of the bullseye
	 * @param rightRings - number of rings for the right chunk of the bullseye
	 * @param bottomRings - number of rings for the bottom chunk of the bullseye
	 * @param config - parameters for describing the rings & chunks of the bullseye
	 * @return a new Drawable object, containing a bullseye whose rings have been colored & formed.
	 */
	static public Drawable getDrawable(int leftRings, int topRings, int rightRings, int bottomRings, Config config) {

		// The bitmap is a square of side 2 * bitmapRadius, so (bitmapRadius, bitmapRadius) is the
		// center of every circle below.
		Bitmap drawBitmap = 
			Bitmap.createBitmap(config.bitmapRadius * 2, config.bitmapRadius * 2, Bitmap.Config.ARGB_8888);

		Canvas drawCanvas = new Canvas(drawBitmap);

		Paint drawPaint = new Paint();
		drawPaint.setStyle(Paint.Style.FILL);

		// Create the shape for the chunk. The shape will be rotated 3 more times after drawing for the other chunks.
		float outerRadiusPerRing = config.outerCircleRadius - config.innerCircleRadius;
		// Triangle from the top-left corner to the bottom-left corner and in to the center: the
		// left quarter. Rotating it 90 degrees about the center gives the top, then the right,
		// then the bottom quarter.
		Path clipPath = new Path();
		clipPath.moveTo(0, 0);
		clipPath.lineTo(0, config.bitmapRadius * 2);
		clipPath.lineTo(config.bitmapRadius, config.bitmapRadius);
		clipPath.close();

		// Draw every left ring.
		drawCanvas.save();
		drawCanvas.clipPath(clipPath);
		drawPaint.setColor(config.leftColor);
		// Radius grows linearly from innerCircleRadius at 0 rings to outerCircleRadius at
		// maxRings. With a bitmap radius of 100, 3 rings gives 79 * 3 / 5 + 14 = 61.4.
		drawCanvas.drawCircle(
				config.bitmapRadius, 
				config.bitmapRadius, 
				outerRadiusPerRing * ((float) leftRings / config.maxRings) + (float) config.innerCircleRadius, 
				drawPaint);

		// rotate the shape, so we can do all the top rings
		Matrix transform = new Matrix();
		// The same matrix is applied again before each later chunk, so the rotations add up to 180
		// and then 270 degrees.
		transform.postRotate(90, config.bitmapRadius, config.bitmapRadius);
		clipPath.transform(transform);
		// clipPath intersects with the current clip, so the restore keeps the next quarter from
		// being cut down to its overlap with this one.
		drawCanvas.restore();

		// Top rings
		drawCanvas.save();
		drawCanvas.clipPath(clipPath);
		drawPaint.setColor(config.topColor);
		drawCanvas.drawCircle(
				config.bitmapRadius, 
				config.bitmapRadius, 
				outerRadiusPerRing * ((float) topRings / config.maxRings) + (float) config.innerCircleRadius, 
				drawPaint);

		// rotate the shape again, so we can do all the right rings
		clipPath.transform(transform);
		drawCanvas.restore();

		// Right rings
		drawCanvas.save();
		drawCanvas.clipPath(clipPath);
		drawPaint.setColor(config.rightColor);
		drawCanvas.drawCircle(
				config.bitmapRadius, 
				config.bitmapRadius, 
				outerRadiusPerRing * ((float) rightRings / config.maxRings) + (float) config.innerCircleRadius, 
				drawPaint);

		// rotate the shape again, so we can do all the bottom rings
		clipPath.transform(transform);
		drawCanvas.restore();

		// Bottom rings
		drawCanvas.save();
		drawCanvas.clipPath(clipPath);
		drawPaint.setColor(config.bottomColor);
		drawCanvas.drawCircle(
				config.bitmapRadius, 
				config.bitmapRadius, 
				outerRadiusPerRing * ((float) bottomRings / config.maxRings) + (float) config.innerCircleRadius,
				drawPaint);
		drawCanvas.restore();

		//mask out the inner (center) part of the bullseye
		drawPaint.setAntiAlias(true);
		// CLEAR sets pixels to transparent, punching the center hole through all four chunks.
		drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		drawCanvas.drawCircle(
				config.bitmapRadius, 
				config.bitmapRadius, 
				config.innerCircleRadius, 
				drawPaint);


		//draw a thinner outline around each ring
		drawPaint.setStyle(Paint.Style.STROKE);
		// The paint still carries the CLEAR mode, so these strokes erase rather than draw, leaving
		// transparent lines at the ring boundaries.
		drawPaint.setStrokeWidth(config.strokeWidth);

		// The loop is inclusive: a largest count of 3 erases 4 circles, and ring 0 lies on the
		// edge of the hole.
		int numRings = Math.max(Math.max(leftRings, topRings), Math.max(rightRings, bottomRings));
		for (int ring = 0; ring <= numRings; ring++) {
			drawCanvas.drawCircle(
					config.bitmapRadius, 
					config.bitmapRadius, 
					outerRadiusPerRing * ((float) ring / config.maxRings) + (float) config.innerCircleRadius, 
					drawPaint);
		}


		//see if we need to actually draw a background (translucent gray circle) for the bullseye.
		//this is optional, can be set in the config
		BitmapDrawable drawBackground;
		if (config.backgroundCircleRadius > 0) {
			Bitmap mergeBitmap = 
				Bitmap.createBitmap(config.bitmapRadius * 2, config.bitmapRadius * 2, Bitmap.Config.ARGB_8888);

			drawPaint = new Paint();
			drawPaint.setColor(config.backgroundCircleColor);
			drawPaint.setStyle(Paint.Style.FILL);
			drawPaint.setAntiAlias(true);

			Canvas mergeCanvas = new Canvas(mergeBitmap);
			mergeCanvas.drawCircle(
					config.bitmapRadius, 
					config.bitmapRadius, 
					config.backgroundCircleRadius, 
					drawPaint);

			// The paint still holds the background color's low alpha, and drawBitmap applies the
			// paint alpha, so without this reset the rings would be faded.
			drawPaint.setAlpha(255);
			mergeCanvas.drawBitmap(drawBitmap, 0, 0, drawPaint);
			// The ring pixels now live in mergeBitmap, which is the bitmap returned.
			drawBitmap.recycle();

			drawBackground = new BitmapDrawable(config.context.getResources(), mergeBitmap);
		} else {
			drawBackground = new BitmapDrawable(config.context.getResources(), drawBitmap);
		}
		return drawBackground;
	}
	
	/**
	 * Configuration holder for defining the properties of the bullseye drawable
	 */
	public static class Config {
		public int bitmapRadius;
		public int outerCircleRadius;
		public int backgroundCircleRadius;
		public int innerCircleRadius;
		public int maxRings;
		public float strokeWidth;
		public int backgroundCircleColor;
		public int leftColor;
		public int topColor;
		public int rightColor;
		public int bottomColor;
		public Context context;
		
		public Config(Context aContext, int aBitmapRadius) {
			this.context = aContext;
			// The radii below read maxRings, and getDrawable divides by it, so it is set first and
			// must stay above zero.
			this.maxRings = 5;
			
			//make the stroke "uniform" in all bitmap sizes. Larger bitmaps get a larger stroke, smaller bitmaps get smaller ones up to the limit.
			this.strokeWidth = Math.max(Math.min(aBitmapRadius, 160), 40) / 40f;
			
			this.bitmapRadius = aBitmapRadius;
			// Outer ring and background stop short of the edge to leave room for strokes centered
			// on their radius. For radius 100: stroke 2.5, outer 100 - 7 = 93, background 100 - 5
			// = 95, inner (2 + 100) / 7 = 14 by integer division.
			this.outerCircleRadius = aBitmapRadius - (int)(this.strokeWidth * 3);
			this.backgroundCircleRadius = aBitmapRadius - (int)(this.strokeWidth * 2); 
			int innerOffset = this.maxRings / 2;
			this.innerCircleRadius = (innerOffset + aBitmapRadius) / (this.maxRings + 2);
			this.backgroundCircleColor = Color.parseColor("#18888888");
			//all rings are 1/maxRings width

			this.leftColor = context.getResources().getColor(R.color.bullseye_blue);
			this.topColor = context.getResources().getColor(R.color.bullseye_orange);
			this.rightColor = context.getResources().getColor(R.color.bullseye_yellow);
			this.bottomColor = context.getResources().getColor(R.color.bullseye_green);
		}
		
	}
}
