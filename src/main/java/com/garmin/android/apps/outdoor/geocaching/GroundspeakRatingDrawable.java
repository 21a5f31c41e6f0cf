/*
 * Builds geocache rating images. getDrawableForSize maps a size value to a container icon through
 * its size type. getDrawableForRating places that icon at the bottom of a new bitmap, under a text
 * row that shows difficulty and terrain on either side of a centered slash.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.Locale;

public class GroundspeakRatingDrawable 
{
	private static final int TEXTSIZE = 16;

	public static Drawable getDrawableForSize(Context context, float size)
	{
		Drawable d;

		Resources res = context.getResources();
		// Micro and Nano share one icon; any type not listed falls through to the cross icon.
		switch (GeocacheInfoAttribute.getSizeTypeForSize(size, false))
		{
		case Large:
			d = res.getDrawable(R.drawable.groundspeak_size_4);
			break;
		case Regular:
			d = res.getDrawable(R.drawable.groundspeak_size_3);
			break;
		case Small:
			d = res.getDrawable(R.drawable.groundspeak_size_2);
			break;
		case Micro:
			d = res.getDrawable(R.drawable.groundspeak_size_1);
			break;
		case Nano:
			d = res.getDrawable(R.drawable.groundspeak_size_1);
			break;
		case Other:
			d = res.getDrawable(R.drawable.groundspeak_size_question);
			break;
		case Virtual:
			d = res.getDrawable(R.drawable.groundspeak_size_virtual);
			break;
		default:
			d = res.getDrawable(R.drawable.groundspeak_size_x);
			break;
		}

		return d;
	}
	
	public static Drawable getDrawableForRating(Context context, SearchResult geocacheResult)
	{
		// load size drawable on bottom
		BitmapDrawable sizeDrawable = (BitmapDrawable)
				GroundspeakRatingDrawable.getDrawableForSize(context, GeocacheInfoAttribute.getSize(geocacheResult));
		// d1/t/d2
		// b
		
		// paint
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		// change text size
		float density = context.getResources().getDisplayMetrics().density;
		// 16 scaled by density, for example 32 pixels at density 2.0.
		textPaint.setTextSize(TEXTSIZE * density);
		TypedValue textColor = new TypedValue();
		// The text color follows the theme's primary text color, resolved to its resource.
		context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColor, true);
		textPaint.setColor(context.getResources().getColor(textColor.resourceId));
		
		// create canvas from size drawable, w, h
		int w = sizeDrawable.getIntrinsicWidth();
		float d1 = 1 * density;
		float d2 = 2.5f * density;
		// Text row height: a 1dp gap, the font's ascent and descent, then a 2.5dp gap above the
		// icon.
		float textHeight = d1 + Math.abs(textPaint.ascent()) + textPaint.descent() + d2;
		int h = (int)(sizeDrawable.getIntrinsicHeight() + textHeight);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		// populate text onto canvas
		// draw top slash
		float wSlash = textPaint.measureText("/");
		// Space left on each side of the slash, which starts at this x so it sits centered; for
		// example, w 60 and a slash 6 wide give 27 per side, and the slash spans 27 to 33.
		float wRatingAvail = (w - wSlash) / 2;
		// Paint ascent is negative, so subtracting it puts the baseline one ascent below the 1dp
		// gap.
		c.drawText("/", wRatingAvail, d1 - textPaint.ascent(), textPaint);
		
		// draw difficulty
		String d = getRatingString(GeocacheInfoAttribute.getDifficulty(geocacheResult));
		float wText = textPaint.measureText(d);
		// Centered in the left space; with 27 available and a text 9 wide, x is 9.
		c.drawText(d, (wRatingAvail - wText) / 2, d1 - textPaint.ascent(), textPaint);
		
		// draw terrain
		d = getRatingString(GeocacheInfoAttribute.getTerrain(geocacheResult));
		wText = textPaint.measureText(d);
		// Centered in the right space, which starts after the slash at 33, so the same text lands
		// at 42.
		c.drawText(d, wRatingAvail + wSlash + (wRatingAvail-wText)/2, d1 - textPaint.ascent(), textPaint);
		
		// add image at bottom
		c.drawBitmap(sizeDrawable.getBitmap(), 0, h - sizeDrawable.getIntrinsicHeight(), textPaint);
		
		// return canvas as bitmapdrawable
		return new BitmapDrawable(context.getResources(), b);
	}

	/**
	 * Whole numbers print without decimals and others with one; for example 2.0 gives "2" and 2.5
	 * gives "2.5". The test parses English-locale strings so the parser always sees a dot, while
	 * the text shown uses the default locale.
	 */
	private static String getRatingString(float rating)
	{
		String r = String.format(Locale.getDefault(), "%.0f", rating);
		
		String r1 = String.format(Locale.getDefault(), "%.1f", rating);
		String r2 = String.format(Locale.ENGLISH, "%.0f", rating);
		String r3 = String.format(Locale.ENGLISH, "%.1f", rating);
		if (Float.parseFloat(r2) !=
			Float.parseFloat(r3))
		{
			r = r1;
		}
		
		return r;
	}
}
