/*
 * Map screen that reviews a named trail through a NamedTrailReviewFragment built from the
 * launching intent's extras. A map listener, added in onCreate and removed in onDestroy, forwards
 * each surface size change to the fragment along with isBrowseMap. Fragments pushed without back
 * stack are added under a fixed tag so onCreate can find them by tag. On Go, the trail id of the
 * launching place is copied onto the target before navigation starts.
 */
package com.garmin.android.apps.outdoor.namedtrail;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.AlertDialog;
import com.garmin.android.apps.outdoor.map.AbstractMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewFragment;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.NamedTrailAttribute;
import com.garmin.android.gal.widget.MapView;

public class NamedTrailReviewActivity extends AbstractMapActivity
    implements LocationReviewFragment.LocationDetailsFragmentListener {


    private NamedTrailReviewFragment mFragment;
    private String NAMEDTRAIL_FRAGMENT_TAG = "namedtrail_fragment_tag";
    private MapView.MapViewListener mMapListener = new MapView.MapViewListener() {

        @Override
        public boolean sizeChanged() {
            if (mFragment != null) {
                mFragment.surfaceSizeChanged(isBrowseMap());
            }
            // Always reports the size change as handled, whether or not a fragment exists.
            return true;
        }

    };

    @Override
    protected int getMapOrientation() {
        return 0;
    }

    @Override
    protected int getMapPresentation() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMapView.addListener(mMapListener);

        // A null mFragment is looked up by tag, as after the activity is recreated; if
        // createFragment has already assigned it, the named-trail alert dialog is shown instead.
        if (mFragment == null) {
            mFragment = (NamedTrailReviewFragment) getFragmentManager().findFragmentByTag(NAMEDTRAIL_FRAGMENT_TAG);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.string_named_trail_dialog));
            builder.setPositiveButton(android.R.string.ok);
            builder.show("named_trail_alert");
        }
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the listener cannot reach a destroyed fragment.
        mMapView.removeListener(mMapListener);
        super.onDestroy();
    }

    @Override
    protected Fragment createFragment() {
        mFragment = new NamedTrailReviewFragment();
        mFragment.setArguments(getIntent().getExtras());
        return mFragment;
    }

    @Override
    protected void pushFragment(Fragment f, boolean addToBackStack) {
        if (addToBackStack) {
            super.pushFragment(f, addToBackStack);
        } else {
            // The tag here is the one findFragmentByTag uses in onCreate.
            getFragmentManager().beginTransaction().add(R.id.container, f, NAMEDTRAIL_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onGoClick(Place target) {
        // The target from the review fragment may lack the trail id, so it is read from the
        // intent's original place and copied over; without one, the target is navigated to
        // unchanged.
        Place place = Place.getFromBundle(getIntent().getExtras());
        if (NamedTrailAttribute.hasTrailId(place)) {
            int trailId = NamedTrailAttribute.getTrailId(place);
            NamedTrailAttribute.setTrailId(target, trailId);
        }

        NavigationLaunchActivity.startNavigation(this, target);
    }
}
