/*
 * Callout view that inflates its layout into itself and shows a place's name, a thumbnail when the
 * place is a media store image, and the distance and bearing to it. The owner switches location
 * tracking for the distance-bearing view on and off through enableLocationUpdates and
 * disableLocationUpdates. setLocationPropagator and setReferenceLocation supply its position.
 */
package com.garmin.android.apps.outdoor.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.views.widget.DistanceBearingView;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.location.attributes.MediaStoreImageAttribute;

/**
 * Represents the map callout bubble that displays information about map locations.
 */
public class MapBubble extends RelativeLayout {

    private TextView mName;

    private ImageView mImage;

    private DistanceBearingView mDistanceBearing;

    private Place mPlace;
    
    public MapBubble(Context context) {
        // Every constructor chains to the three-argument one, so init runs exactly once for each
        // instance.
        this(context, null);
    }

    public MapBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
    * Inflates the bubble UI.
    */
    private void init() {
        // Attaching with true adds the layout's children to this view, so the findViewById calls
        // below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.map_bubble,
                this,
                true);
      mName = (TextView) findViewById(R.id.name);
      mImage = (ImageView) findViewById(R.id.image);
      mDistanceBearing = (DistanceBearingView) findViewById(R.id.distanceBearing);
    }

    /**
     * Sets the bubble to a specific place.
     */
    public void setPlace(Place place) {
        // The place must not be null, since its name is read right away.
        mPlace = place;
        mName.setText(place.getName());

        // Without an image the view is set to GONE rather than INVISIBLE, so it takes no space in
        // the layout.
        if (MediaStoreImageAttribute.isMediaStoreImage(place)) {
            mImage.setImageBitmap(MediaStoreImageAttribute
                    .getMediaStoreImageThumbnail(getContext(), place));
            mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
        }
        // The distance and bearing are measured to this place.
        mDistanceBearing.setDestinationLocation(place);
    }

    /**
     * tell the distance-bearing view to start tracking location
     */
    public void enableLocationUpdates(){
        mDistanceBearing.enableLocationUpdates();
    }

    /**
     * tell the distance-bearing view to stop tracking location updates
     */
    public void disableLocationUpdates(){
        mDistanceBearing.disableLocationUpdates();
    }

    public void setLocationPropagator(LocationPropagator propagator) {
        mDistanceBearing.setLocationPropagator(propagator);
    }
    
    public void setReferenceLocation(Location loc) {
        mDistanceBearing.setCurrentLocation(loc);
    }

}
