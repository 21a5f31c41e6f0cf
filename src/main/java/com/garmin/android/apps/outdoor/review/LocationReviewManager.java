/*
 * Static entry points that open a screen for a place. showPlace opens a map review: the named
 * trail screen for a place with a trail ID, otherwise LocationReviewActivity after adding the
 * place to recents. showDetails records the place as recent and picks a details screen from its
 * attributes: geocache, user waypoint, adventure, or a general details screen. A null context or
 * place opens nothing.
 */
package com.garmin.android.apps.outdoor.review;

import android.content.Context;
import android.content.Intent;

import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.adventures.AdventureDetailsActivity;
import com.garmin.android.apps.outdoor.geocaching.GeocacheDetailsActivity;
import com.garmin.android.apps.outdoor.namedtrail.NamedTrailReviewActivity;
import com.garmin.android.apps.outdoor.waypoints.WaypointEditActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.RecentsManager;
import com.garmin.android.gal.objs.AdventureInfoAttribute;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.NamedTrailAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UdbDataAttribute;

public class LocationReviewManager
{
    public static void showPlace( Context context, Place place )
    {
        if (context != null)
        {
            if (place != null)
            {
                Intent intent;
                // Trail places open the trail review and are not added to recents; all other
                // places are.
                if (NamedTrailAttribute.hasTrailId(place))
                {
                    intent = new Intent( context, NamedTrailReviewActivity.class );
                }
                else
                {
                    // The place must be a SearchResult here, or the cast throws
                    // ClassCastException.
                    RecentsManager.addRecent((SearchResult) place);
                    intent = new Intent(context, LocationReviewActivity.class);
                }

                place.attachToIntent( intent );
                context.startActivity( intent );
            }
        }
    }

    public static void showPlace(Context context, Place place, Intent reviewDetails)
    {
        if (context != null)
        {
            if (place != null)
            {
                Intent intent;
                if (NamedTrailAttribute.hasTrailId(place))
                {
                    intent = new Intent( context, NamedTrailReviewActivity.class );
                }
                else
                {
                    RecentsManager.addRecent((SearchResult) place);
                    intent = new Intent(context, LocationReviewActivity.class);
                }

                place.attachToIntent( intent );
                // The caller's intent rides along as a nested extra under "reviewDetails" for the
                // review screen to use.
                intent.putExtra("reviewDetails", reviewDetails);
                context.startActivity( intent );
            }
        }
    }

    public static void showDetails(Context context, Place place, Place searchNearPlace)
    {
        // Opens the details screen with select mode off.
        showDetails(context, place, searchNearPlace, false);
    }

    public static void showDetails(Context context, Place place, Place searchNearPlace,
          boolean selectMode)
    {
        if (context != null)
        {
            if (place != null)
            {

                // Recorded for every kind of details screen, before the screen is chosen.
                RecentsManager.addRecent((SearchResult) place);

                Intent intent;

                // The first matching attribute wins; a place with both a geocache rating and a
                // waypoint index opens the geocache screen.
                if ( GeocacheInfoAttribute.hasGeocacheRating( place ) )
                {
                    intent = new Intent(context, GeocacheDetailsActivity.class);
                    intent.putExtra("selectMode", selectMode);
                    place.attachToIntent( intent );
                    SearchNearHelper.attachSearchNearPlaceToIntent(searchNearPlace, intent);
                }
                else if ( UdbDataAttribute.hasValidUdbWptIdx( place ) )
                {
                    // The waypoint screen gets only the waypoint index, with no attached place,
                    // search-near place or selectMode.
                    intent = new Intent( context, WaypointEditActivity.class );
                    intent.putExtra( "WAYPOINT_ID", UdbDataAttribute.getUdbWptIdx( place ) );
                }
                else if (AdventureInfoAttribute.hasAdventureDifficulty(place))
                {
                    intent = new Intent(context, AdventureDetailsActivity.class);
                    intent.putExtra("selectMode", selectMode);
                    place.attachToIntent(intent);
                    SearchNearHelper.attachSearchNearPlaceToIntent(searchNearPlace, intent);
                }
                else
                {
                    // Fallback for places with none of the checked attributes;
                    // LocationDetailsActivity hands these extras to its fragments.
                    intent = new Intent( context, LocationDetailsActivity.class );
                    intent.putExtra("selectMode", selectMode);
                    place.attachToIntent( intent );
                    SearchNearHelper.attachSearchNearPlaceToIntent( searchNearPlace, intent );
                }

                context.startActivity( intent );
            }
        }
    }
}
