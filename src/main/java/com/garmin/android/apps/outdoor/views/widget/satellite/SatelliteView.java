/*
 * Draws a sky plot over the skyview image: four cardinal letters on a ring, and one marker per
 * satellite placed by azimuth, with elevation giving its distance from the center. The heading
 * arrives through setDegrees. In north-up mode the ring stays fixed and a heading icon moves
 * around it; otherwise the letters and satellites rotate against the heading. setSatellites stores
 * the iterable and asks for a redraw. onDraw walks that iterable on every draw and passes each
 * satellite's position in the sequence as its color index.
 */
package com.garmin.android.apps.outdoor.views.widget.satellite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;
import com.garmin.android.apps.outdoor.views.model.Compass;

import java.util.Iterator;

public class SatelliteView extends ImageView implements Compass {

	// Satellite azimuth and elevation info
	private Iterable<GpsSatellite> mSatellites;

	// Heading of the rover
	private float mDegrees = 0;

	// Direction strings
	private String[] mDirectionStrings;

	// Drawables used in the view
	private Drawable mSatBkg;
	private Drawable mHeadingIcon;

	// Paint color for text
	Paint mSatellitePaint;
	Paint mDirectionPaint;
	Paint mTextStrokePaint;
	/**
	 * Light gray text used, on alternate updates, for satellites that have signal but no
	 * ephemeris.
	 */
	Paint mFlashingSatellitePaint;

	// Indicates north up
	private boolean mNorthUp;

	public SatelliteView(Context context) {
		this(context, null);
	}

	public SatelliteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SatelliteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Indices 0–3 hold N, E, S, W, and onDraw adds 0, 90, 180 and 270 degrees to them in that
		// order.
		mDirectionStrings = new String[4];

		this.setImageResource(R.drawable.skyview);
		mSatBkg = context.getResources().getDrawable(
				R.drawable.skyview_satellite);

		mHeadingIcon = context.getResources().getDrawable(
				R.drawable.skyview_heading);

		mDirectionStrings[0] = context.getString(R.string.direction_n);
		mDirectionStrings[1] = context.getString(R.string.direction_e);
		mDirectionStrings[2] = context.getString(R.string.direction_s);
		mDirectionStrings[3] = context.getString(R.string.direction_w);

		// Paint style used for drawing the view
		mSatellitePaint = new Paint();
		mSatellitePaint.setTextSize(12);
		mSatellitePaint.setColor(Color.BLACK);
		mSatellitePaint.setTextAlign(Paint.Align.CENTER);

		mDirectionPaint = new Paint();
		mDirectionPaint.setTextSize(20);
		mDirectionPaint.setColor(Color.WHITE);
		mDirectionPaint.setTextAlign(Paint.Align.CENTER);

		mFlashingSatellitePaint = new Paint();
		mFlashingSatellitePaint.setTextSize(12);
		mFlashingSatellitePaint.setColor(Color.LTGRAY);
		mFlashingSatellitePaint.setTextAlign(Paint.Align.CENTER);

		// Black bold outline drawn under each direction letter so the white fill stands out.
		mTextStrokePaint = new Paint();
		mTextStrokePaint.setARGB(255, 0, 0, 0);
		mTextStrokePaint.setTextAlign(Paint.Align.CENTER);
		mTextStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextStrokePaint.setStyle(Paint.Style.STROKE);
		mTextStrokePaint.setStrokeWidth(3);

	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int xCenter = getWidth() / 2;
		int yCenter = getHeight() / 2;
		// For a 200x300 view the center is (100,150), and the radius is 0.89 × 100, truncated to
		// 89.
		final int radius = (int) (Math.min(xCenter, yCenter) * 0.89);

		// Angles are taken on a canvas where y grows downward, so -90 degrees points up: cos = 0
		// and sin = -1 give (xCenter, yCenter - radius).
		float heading = -90;
		if (!mNorthUp) {
			// Subtracting the heading turns the ring: a heading of 90 puts N at -180, the left
			// edge, and E at -90, the top, so the direction of travel stays up.
			heading = -mDegrees - 90;

		} else {
			// In north-up mode heading stays -90, so the icon sits at -90 + mDegrees: a heading of
			// 90 puts it at angle 0, the right edge, beside E.
			int boatX = (int) ((xCenter)
					+ radius
					* Math.cos(Math.toRadians(heading + mDegrees)));
			int boatY = (int) ((yCenter)
					+ radius
					* Math.sin(Math.toRadians(heading + mDegrees)));
			// Moving back by half the icon size centers the icon on the ring point.
			boatX -= mHeadingIcon.getMinimumWidth() / 2;
			boatY -= mHeadingIcon.getMinimumHeight() / 2;

			mHeadingIcon.setBounds(boatX, boatY,
					boatX + mHeadingIcon.getMinimumWidth(), boatY
							+ mHeadingIcon.getMinimumHeight());
			mHeadingIcon.draw(canvas);
		}

		drawText(mDirectionStrings[0], radius, xCenter, yCenter, heading,
				canvas, mDirectionPaint);
		drawText(mDirectionStrings[1], radius, xCenter, yCenter,
				heading + 90, canvas, mDirectionPaint);
		drawText(mDirectionStrings[2], radius, xCenter, yCenter,
				heading + 180, canvas, mDirectionPaint);
		drawText(mDirectionStrings[3], radius, xCenter, yCenter,
				heading + 270, canvas, mDirectionPaint);

		if (mSatellites != null) {
			Iterator<GpsSatellite> satIt = mSatellites.iterator();
			int i = 0;

			while (satIt.hasNext()) {
				GpsSatellite satBar = satIt.next();

				// Elevation 90 maps to the center, 0 to the ring, and 45 to half the radius;
				// getElevation is a float, so nothing truncates before the final cast.
				int satDist = (int) (((90 - satBar.getElevation()) / 90) * radius);

				// i is the satellite's overall position, the same index SignalStrengthView passes
				// to its bars, so a satellite gets the same color in both when they are fed the
				// same sequence.
				drawSat(satBar, satDist, xCenter, yCenter,
						satBar.getAzimuth() + heading, canvas, mSatellitePaint,
						i);

				i++;
			}
		}

	}

	public void setSatellites(Iterable<GpsSatellite> satellites) {
		mSatellites = satellites;
		invalidate();
	}

	public void setNorthUp(boolean northUp) {
		// Takes effect on the next draw; no redraw is requested here.
		mNorthUp = northUp;
	}

	@Override
	public float getDegrees() {
		return mDegrees;
	}

	@Override
	public void setDegrees(float d) {

		mDegrees = d;
		// postInvalidate may be called from a thread other than the UI thread, unlike the
		// invalidate in setSatellites.
		postInvalidate();
	}

	private void drawSat(GpsSatellite satellite, float radius, float originX,
			float originY, float degrees, Canvas canvas, Paint paint, int satNum) {

		double sinx = Math.sin(Math.toRadians(degrees));
		double cosx = Math.cos(Math.toRadians(degrees));
		int x = (int) (originX + radius * cosx);
		int y = (int) (originY + radius * sinx);
		int rectX = x - mSatBkg.getMinimumWidth() / 2;
		int rectY = y - mSatBkg.getMinimumHeight() / 2;

		int color = Color.BLUE;
		if (SatelliteSettings.SatelliteMultiColorSetting
				.get(getContext()) == true) {
			color = SatelliteSettings.SatelliteColor[satNum];
		}

		// Mutating before tinting keeps the color filter from changing other drawables made from
		// the same resource.
		mSatBkg.mutate().setAlpha(255);
		mSatBkg.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		mSatBkg.setBounds(rectX, rectY, rectX + mSatBkg.getMinimumWidth(), rectY
				+ mSatBkg.getMinimumHeight());

		mSatBkg.draw(canvas);
		// Moving the baseline down by half the text size puts the number roughly at the center of
		// the marker.
		y += paint.getTextSize() / 2;
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		int prn = correctSatPrn(satellite.getPrn());

		// Heard satellites without ephemeris switch between gray and the passed paint as
		// SatelliteConnecting toggles, so they flash; all others always use the passed paint.
		if (satellite.hasEphemeris() == false && satellite.getSnr() > 0) {
			if (!SatelliteSettings.SatelliteConnecting) {
				canvas.drawText(Integer.toString(prn), x, y,
						mFlashingSatellitePaint);
			} else {
				canvas.drawText(Integer.toString(prn), x, y, paint);
			}
		} else {
			canvas.drawText(Integer.toString(prn), x, y, paint);
		}

	}

	private void drawText(String str, float radius, float originX,
			float originY, float degrees, Canvas canvas, Paint paint) {

		double sinx = Math.sin(Math.toRadians(degrees));
		double cosx = Math.cos(Math.toRadians(degrees));
		int x = (int) (originX + radius * cosx);
		int y = (int) (originY + radius * sinx);
		y += paint.getTextSize() / 2;
		// This also sets the bold typeface on the caller's paint, and it stays set for later draws
		// with that paint.
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		mTextStrokePaint.setTextSize(paint.getTextSize());
		// The outline is drawn first and the fill on top, so the outline shows around the letters.
		canvas.drawText(str, x, y, mTextStrokePaint);
		canvas.drawText(str, x, y, paint);
	}

	// Corrects the satellite prn value
	private int correctSatPrn(int inPrn) {
		// Same mapping as the bar view: 125 becomes 38, 70 becomes 69, and other values pass
		// through.
		if (inPrn >= 120 && inPrn <= 138) {
			inPrn -= 87;
		} else if (inPrn >= 65 && inPrn <= 96) {
			inPrn -= 1;
		}

		return inPrn;
	}

}
