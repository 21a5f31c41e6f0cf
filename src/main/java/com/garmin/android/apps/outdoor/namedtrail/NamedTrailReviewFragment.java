/*
 * Review fragment for a named trail whose Place carries a trail id and bounding box.
 * setPlaceInternal moves the place to the box centre; showNamedTrail draws the trail once, guarded
 * by mNamedTrailAdded, and centres the map on the box unless the list is showing. The flag also
 * makes onResume recentre and onDestroy clear the trail only after it was drawn.
 */
package com.garmin.android.apps.outdoor.namedtrail;

import com.garmin.android.apps.outdoor.review.LocationReviewFragment;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NamedTrailAttribute;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class NamedTrailReviewFragment extends LocationReviewFragment {

    /**
     * Shared by show, clear, resume and destroy.
     */
    private boolean mNamedTrailAdded = false;

    @Override
    public void onResume() {
        super.onResume();

        if (mNamedTrailAdded) {
            centerMapByTrail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNamedTrailAdded) {
            clearNamedTrail();
        }
    }

    @Override
    protected void setPlaceInternal(Place place) {
        super.setPlaceInternal(place);
        // Runs after the base class stores the place, so mPlace is the new place.
        setNamedTrailPlace();
    }

    public void surfaceSizeChanged(boolean showList) {
        showNamedTrail(showList);
    }

    public void setNamedTrailPlace() {
        if (NamedTrailAttribute.hasTrailId(mPlace)) {
            // Each corner is halved before adding; for example SW 100 and NE 300 give 50 + 150 =
            // 200, the midpoint.
            mPlace.setLatitude(NamedTrailAttribute.getTrailBboxSwcLat(mPlace) / 2
                             + NamedTrailAttribute.getTrailBboxNecLat(mPlace) / 2);

            mPlace.setLongitude(NamedTrailAttribute.getTrailBboxSwcLon(mPlace) / 2
                              + NamedTrailAttribute.getTrailBboxNecLon(mPlace) / 2);
        }

    }

    public void showNamedTrail(boolean showList) {
        // Size changes can arrive repeatedly, so the flag keeps the trail from being drawn more
        // than once until clearNamedTrail resets it.
        if (!mNamedTrailAdded && NamedTrailAttribute.hasTrailId(mPlace)) {
            int trailId = NamedTrailAttribute.getTrailId(mPlace);

            mMapActivity.getMapView().showNamedTrail(trailId);

            // While the list is shown the map view is left where it is.
            if (!showList) {
                centerMapByTrail();
            }

            mNamedTrailAdded = true;
        }
    }

    public void clearNamedTrail() {

        mMapActivity.getMapView().clearNamedTrail();

        mNamedTrailAdded = false;

    }

    public void centerMapByTrail() {
        if (NamedTrailAttribute.hasTrailId(mPlace)) {

            // The NE corner becomes the upper right and the SW corner the lower left of the box to
            // fit.
            SemiCirclePosition ur = new SemiCirclePosition(NamedTrailAttribute.getTrailBboxNecLat(mPlace),
                    NamedTrailAttribute.getTrailBboxNecLon(mPlace));

            SemiCirclePosition ll = new SemiCirclePosition(NamedTrailAttribute.getTrailBboxSwcLat(mPlace),
                    NamedTrailAttribute.getTrailBboxSwcLon(mPlace));

            MapPoint point1 = new MapPoint();
            point1.setPosn(ur);

            MapPoint point2 = new MapPoint();
            point2.setPosn(ll);

            mMapActivity.getMapView().centerOnBox(point1, point2);

        }
    }


}
