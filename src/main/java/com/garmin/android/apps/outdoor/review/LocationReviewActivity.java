/*
 * Builds the map review screen for a place taken from the launching intent. The place comes from
 * an attached Place, a geo: URI or a google.com navigation URI. A geo link that gives only a name,
 * with coordinates of 0,0, is sent to WhereToActivity for a pick. The picked result returns to
 * onActivityResult, which sets it on the fragment and moves the map to it. The Go button starts
 * navigation to the place.
 */
package com.garmin.android.apps.outdoor.review;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.AbstractMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.util.GeoUriHelper;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.Place;

public class LocationReviewActivity extends AbstractMapActivity implements
        LocationReviewFragment.LocationDetailsFragmentListener
{
    /**
     * Request code for the where-to pick; onActivityResult compares against it to find that
     * result.
     */
    private static int REQ_CODE_DISAMBIGUATION = 0;

    @Override
    protected Fragment createFragment()
    {
        // A Place already attached to the intent wins over any data URI.
        Place place = Place.getFromIntent(getIntent());

        if (place == null)
        {
            Uri uri = getIntent().getData();

            // The scheme check ignores case, so "GEO" and "geo" both match.
            if ((uri != null) && (null != uri.getScheme())
                    && (uri.getScheme().equalsIgnoreCase("geo")))
            {
                place = GeoUriHelper.createPlaceFromGeoUri(uri);
                // For example, a geo link that parses to lat 0, lon 0 with the name "Cafe" is
                // searched by that name instead of being shown at 0,0.
                if (place != null
                        && place.getLat() == 0
                        && place.getLon() == 0
                        && !TextUtils.isEmpty(place.getName()))
                {
                    // place has no lat and lon so this place probably should be searched
                    // for
                    Intent whereToIntent = new Intent(this, WhereToActivity.class);
                    whereToIntent.setAction(Intent.ACTION_PICK);
                    whereToIntent.putExtra("search string",
                            place.getName());
                    // The place picked there comes back to onActivityResult.
                    startActivityForResult(whereToIntent, REQ_CODE_DISAMBIGUATION);
                }
                else if (!LocationHelper.hasValidLocation(place))
                {
                    // A geo place with an unusable location is reported to the user and the
                    // activity closes.
                    Toast.makeText( this, getString( R.string.dialog_title_invalid_waypoint ), Toast.LENGTH_LONG ).show();
                    finish();
                }
                else if (place == null)
                {
                    finish();
                }
            }
            else if ( uri != null
                        && uri.getHost() != null
                        && uri.getHost().contains( "google.com" ) )
            { // It looks like a Google nav uri.
                place = GeoUriHelper.createPlaceFromGoogleNavUri( uri );
            }
            else
            {
                // finish() does not return early; a fragment is still built below from the intent
                // extras as they stand.
                finish();
            }
        }

        if (place != null)
        {
            // Attaching the place to this activity's own intent puts it into the extras handed to
            // the fragment next, where Place.getFromBundle reads it.
            place.attachToIntent(getIntent());
        }

        LocationReviewFragment fragment = new LocationReviewFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_DISAMBIGUATION)
        {
            // Both a cancelled pick and a result with no place close the activity, since there is
            // nothing to show.
            Place place = (resultCode == RESULT_OK) ? Place.getFromIntent(data) : null;
            if (place == null)
            {
                finish();
                return;
            }
            // The picked place is shown in place of the name that the link gave.
            ((LocationReviewFragment) getFragmentManager().findFragmentById(R.id.container)).setPlace(place);
            getMapView().reviewPoint(place);
        }
    }

    @Override
    public void onGoClick(Place place)
    {
        NavigationLaunchActivity.startNavigation( this, place );
    }

    @Override
    protected int getMapOrientation()
    {
        return 0;
    }

    @Override
    protected int getMapPresentation()
    {
        return 1;
    }
}
