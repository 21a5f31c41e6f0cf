package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

/**
 * A helper class for the details bar images of a Groundspeak geocache.
 */
public class GeocacheGroundspeakRatingDetailsHelper
{
    public static final int LAYOUT = R.layout.geocache_groundspeak_rating_details;
    public static final int RESOURCE_ID = R.id.rating_details_layout;
    
    /**
     * Maps a size to its display string. Any value not listed falls back to the not-chosen string.
     */
    public static String getStringForSizeType(final Context context, final GeocacheInfoAttribute.GeocacheSize sizeType)
    {
        final Resources resources = context.getResources();
        String sizeStr = null;
        
        switch (sizeType)
        {
            case Large: sizeStr = resources.getString(R.string.geocache_large); break;
            case Regular: sizeStr = resources.getString(R.string.geocache_regular); break;
            case Small: sizeStr = resources.getString(R.string.geocache_small); break;
            case Micro: sizeStr = resources.getString(R.string.geocache_micro); break;
            case Nano: sizeStr = resources.getString(R.string.geocache_nano); break;
            case Other: sizeStr = resources.getString(R.string.geocache_other); break;
            case Virtual:  sizeStr = resources.getString(R.string.virtual_cache); break;
            default: sizeStr = resources.getString(R.string.geocache_not_chosen); break;
        }
        
        return sizeStr;
    }
    
    /**
     * Populates all the views in the layout with data for the search result.
     * @param context the context to use to populate the layout
     * @param layout the layout to fill
     * @param searchResult the search result to obtain the data from
     * @param details a GeocacheDetails object for the geocache
     */
    public static void populateLayout(final Context context,
                                      final ViewGroup layout,
                                      final SearchResult searchResult,
                                      final GeocacheDetails details)
    {
        final RatingBar difficulty = (RatingBar)layout.findViewById(R.id.difficulty);
        final RatingBar terrain = (RatingBar)layout.findViewById(R.id.terrain);
        final ImageView sizeImage = (ImageView)layout.findViewById(R.id.size);
        final TextView sizeLabel = (TextView)layout.findViewById(R.id.size_label);
        
        // Both bars take their values straight from the search result, with no scaling here.
        difficulty.setRating(GeocacheInfoAttribute.getDifficulty(searchResult));
        terrain.setRating(GeocacheInfoAttribute.getTerrain(searchResult));
        // The image uses getSize, while the label below uses getSizeType. The two come from
        // separate getters on the same search result.
        sizeImage.setImageDrawable(GroundspeakRatingDrawable.getDrawableForSize(context, GeocacheInfoAttribute.getSize(searchResult)));
        
        sizeLabel.setText(getStringForSizeType(context, GeocacheInfoAttribute.getSizeType(searchResult, false)));
    }
}
