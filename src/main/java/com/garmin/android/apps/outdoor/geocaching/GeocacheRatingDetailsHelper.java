/*
 * Fills the rating details layout for a geocache. Four text views get difficulty, awesomeness,
 * terrain and size as one-decimal text, and an image view gets a bullseye drawable with one stripe
 * count per rating. A rating under 1 is treated as unset everywhere: it shows as "-", counts as 0
 * and draws no stripes.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.Locale;

public class GeocacheRatingDetailsHelper 
{
	
	/**
	 * Layout and root view id that callers use to inflate or find this block.
	 */
	public static final int LAYOUT = R.layout.geocache_rating_details;
	public static final int RESOURCE_ID = R.id.rating_details_layout;

	private static TextView getTextView(ViewGroup paramsView, int id)
	{
		return (TextView)paramsView.findViewById(id);
	}
	
	// specifically for locale so code properly sets-up display text
	public static String getRatingTextForRating(float rating)
	{
		String ratingText;
		// returns "-" if rating < 1.0
		if (rating < 1) {
			ratingText = "-";
		}
		else {
			// Uses the default locale, so 2.5 shows as "2,5" where a comma is the decimal mark.
			ratingText = String.format(Locale.getDefault(), "%.1f", rating);
		}
		
		return ratingText;
	}
	
	/**
	 * Clamps unset ratings to 0 and leaves other values unchanged; for example 0.5 becomes 0 and
	 * 3.5 stays 3.5.
	 */
	public static float getFloatValueForRating(float rating)
	{
		float ratingValue = rating;
		// returns 0 if rating < 1.0
		if (rating < 1) {
			ratingValue = 0;
		}
		return ratingValue;
	}
	
	public static void populateLayout(
			Context context,
			ViewGroup ratingDetails,
			SearchResult geocacheResult,
			GeocacheDetails details)
	{
		TextView difficulty = getTextView(ratingDetails, R.id.difficulty);
		TextView awesomeness = getTextView(ratingDetails, R.id.awesomeness);
		TextView terrain = getTextView(ratingDetails, R.id.terrain);
		TextView size = getTextView(ratingDetails, R.id.size);
		
		ImageView bullseye = (ImageView)ratingDetails.findViewById(R.id.bullseye);
		
		

		// Each text is derived from the search result, not from details.
		difficulty.setText(getRatingTextForRating(GeocacheInfoAttribute.getDifficulty(geocacheResult)));
		awesomeness.setText(getRatingTextForRating(GeocacheInfoAttribute.getAwesomeness(geocacheResult)));
		terrain.setText(getRatingTextForRating(GeocacheInfoAttribute.getTerrain(geocacheResult)));
		size.setText(getRatingTextForRating(GeocacheInfoAttribute.getSize(geocacheResult)));
		
		
		Resources resource = context.getResources();
		float density = resource.getDisplayMetrics().density;
		// The bullseye is 120dp wide; at density 2.0 that is 240 pixels, which gives a radius of
		// 120.
		int width = (int)(120 * density);// 120dp
		int radiusPixels = width / 2;
		BullseyeDrawable.Config config = new BullseyeDrawable.Config(context, radiusPixels);
		config.backgroundCircleColor = Color.TRANSPARENT;
		int difficultyStripes = numBullseyeStripesForRating(GeocacheInfoAttribute.getDifficulty(geocacheResult));
		int awesomenessStripes = numBullseyeStripesForRating(GeocacheInfoAttribute.getAwesomeness(geocacheResult));
		int terrainStripes = numBullseyeStripesForRating(GeocacheInfoAttribute.getTerrain(geocacheResult));
		int sizeStripes = numBullseyeStripesForRating(GeocacheInfoAttribute.getSize(geocacheResult));
		Drawable bullseyeDrawable = BullseyeDrawable.getDrawable(
				difficultyStripes, awesomenessStripes,
				terrainStripes, sizeStripes, 
				config);
		bullseye.setImageDrawable(bullseyeDrawable);
	}
	
	/**
	 * Rounds half up, so 2.5 gives 3 stripes and 2.4 gives 2; any rating under 1 gives 0.
	 */
	private static int numBullseyeStripesForRating(float rating)
	{
		int numStripes = 0;
		// returns 0 if rating < 1.0
		if (rating < 1) {
			numStripes = 0;
		}
		else {
			float f = getFloatValueForRating(rating);
			numStripes = (int)(f + 0.5f);
		}
		return numStripes;
	}
	
}
