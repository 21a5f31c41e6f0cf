/*
 * Shows one geocache on a dashboard with its name, ratings, size, type icon, distance and a
 * compass pointing toward it. While navigation runs, the geocache comes from the stored active
 * geocache; otherwise it is the closest unattempted one. It is picked again on resume and on every
 * GPS fix. Compass sensor updates redraw an off-screen compass view that is never attached, into a
 * bitmap buffer shown in an ImageView. onResume registers location updates, builds the buffer and
 * starts the sensor driver, onPause stops the updates and the driver, and tapping the info area
 * opens the details or the list screen.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.geocaching.GeocacheDetailsActivity;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListActivity;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.util.PlaceDrawableUtil;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.UnitValueView;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.gal.jni.GeocacheManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.Locale;

/**
 * Acts as its own listener both for GPS fixes and for the sensor driver's compass updates, and
 * both callbacks check isAdded before using the activity.
 */
public class GeocacheDashboard extends AbstractDashboard implements LocationListener, SensorCompassDriver.OnCompassUpdateListener {
    private LocationManager mLocationManager = null;
    private SensorCompassDriver mDriver = null;
    private RotatingCompassView mCompassView = null;

    private ImageView mImageView = null;
    private Bitmap mBufferImage = null;
    private Paint mDrawingPaint = null;

    SearchResult mSearchResult;
    GeocacheDetails mGeocacheDetails;
    /**
     * Seeded from the last known location in onCreateDashboardView so distance and bearing can be
     * shown before the first GPS fix; a null fix never overwrites it.
     */
    Location mCurrentLocation;

    private TextView mName;
    private TextView mDifficulty;
    private TextView mTerrain;
    private TextView mAwesomeness;
    private TextView mSize;
    private UnitValueView mDistance;
    private ImageView mType;
    private View mGeocacheInfo;

    /**
     * Ratings below 1 show as a dash, and others get one decimal in the default locale, so 0.5
     * gives "-" and 2.5 gives "2.5" in an English locale.
     */
    private static String getRatingString(float rating) {
        return (rating < 1) ? "-" : String.format(Locale.getDefault(), "%.1f", rating);
    }

    @Override
    public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_geocache, container, false);
        mImageView = (ImageView) view.findViewById(R.id.compass);
        mName = (TextView) view.findViewById(R.id.name);
        mDifficulty = (TextView) view.findViewById(R.id.difficulty);
        mTerrain = (TextView) view.findViewById(R.id.terrain);
        mAwesomeness = (TextView) view.findViewById(R.id.awesomeness);
        mSize = (TextView) view.findViewById(R.id.size);
        mDistance = (UnitValueView) view.findViewById(R.id.distance);
        mType = (ImageView) view.findViewById(R.id.type);
        Bitmap compass = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);

        // The compass view is never added to the layout, so it is measured to at most the compass
        // face size and laid out at the origin by hand, giving it the size its drawing cache is
        // rendered at.
        mCompassView = new RotatingCompassView(getActivity());
        mCompassView.measure(View.MeasureSpec.makeMeasureSpec(compass.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(compass.getHeight(), View.MeasureSpec.AT_MOST));
        mCompassView.layout(0, 0, mCompassView.getMeasuredWidth(), mCompassView.getMeasuredHeight());

        // The driver feeds sensor headings to the compass view and notifies this dashboard through
        // onCompassUpdate, which redraws the buffer.
        mDriver = new SensorCompassDriver();
        mDriver.add(mCompassView);
        mDriver.addOnCompassUpdateListener(this);

        mCurrentLocation = LocationHelper.getLastKnownLocation(getActivity());

        mGeocacheInfo = view.findViewById(R.id.geocache_info);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mGeocacheInfo.setOnClickListener(this);

        // Settings and navigation state are read fresh on each resume, so the geocache and compass
        // settings are reapplied here.
        updateActiveGeocache();

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS fixes, at most about once per second and with no minimum distance, drive
        // onLocationChanged.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

        // Off-screen buffer the compass is drawn into, sized from the compass face and the orientation
        Bitmap compass = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);
        // For a 200x200 face, landscape gives a 250x250 buffer and portrait gives 400x200; the
        // math is integer, so a face 201 wide gives 251 in landscape.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBufferImage = Bitmap.createBitmap((compass.getWidth() * 5 / 4), (compass.getHeight() * 5 / 4), Bitmap.Config.ARGB_8888);
        } else {
            mBufferImage = Bitmap.createBitmap((compass.getWidth() * 2), compass.getHeight(), Bitmap.Config.ARGB_8888);
        }
        mDrawingPaint = new Paint();

        if (isAdded()) {
            updateTextViews(getActivity());
            updateCompassView(getActivity());
        }

        // The driver starts last, after mBufferImage and mDrawingPaint exist, because each compass
        // update draws into that buffer with that paint.
        mDriver.start();
    }

    /**
     * Picks which geocache to show and fills the info views from it, then pushes the current
     * heading display, north reference, go-to line, distance unit and zoom settings into the
     * compass view.
     */
    private void updateActiveGeocache() {
        int activeGeocache = GeocacheSettings.ActiveGeocache.get(getActivity());

        boolean isNavigating = false;
        // A service failure here is only logged and counts as not navigating, so the closest
        // unattempted geocache is used instead.
        try {
            isNavigating = NavigationManager.isNavigating();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        // The stored index is used only while navigating and when it differs from
        // Integer.MAX_VALUE; in every other case the closest unattempted geocache is searched, and
        // that result may also be null.
        if (isNavigating && (activeGeocache != Integer.MAX_VALUE)) {
            mSearchResult = GeocacheManager.getSearchResultFromGdbIdx(activeGeocache);
        } else {
            mSearchResult = GeocacheManager.findClosestUnattemptedGeocache();
        }

        if (mSearchResult != null) {
            try {
                // If the details cannot be loaded the name is blank, but the ratings, size and
                // type still come from the search result itself.
                mGeocacheDetails = GeocacheManager.getGeocacheDetails(GdbDataAttribute.getGdbIdx(mSearchResult));
            } catch (GarminServiceException e) {
                e.printStackTrace();
                mGeocacheDetails = null;
            }
            mName.setText((mGeocacheDetails != null) ? mGeocacheDetails.getName() : "");
            mDifficulty.setText(getActivity().getString(R.string.geocache_difficulty_abreviated) + " " + getRatingString(GeocacheInfoAttribute.getDifficulty(mSearchResult)));
            mTerrain.setText(getActivity().getString(R.string.geocache_terrain_abreviated) + " " + getRatingString(GeocacheInfoAttribute.getTerrain(mSearchResult)));

            GeocacheInfoAttribute.GeocacheVendor vendor = GeocacheInfoAttribute.getVendor(mSearchResult);
            // VendorOX caches show all four ratings as numbers on coloured backgrounds, while
            // other vendors hide awesomeness and use black backgrounds.
            if (vendor == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                mAwesomeness.setText(getActivity().getString(R.string.geocache_awesomeness_abreviated) + " " + getRatingString(GeocacheInfoAttribute.getAwesomeness(mSearchResult)));
                mAwesomeness.setVisibility(View.VISIBLE);

                mSize.setText(getActivity().getString(R.string.geocache_size_abreviated) + " " + getRatingString(GeocacheInfoAttribute.getSize(mSearchResult)));

                mDifficulty.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_blue));
                mTerrain.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_yellow));
                mAwesomeness.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_orange));
                mSize.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_green));
            } else {
                mAwesomeness.setVisibility(View.GONE);

                mDifficulty.setBackgroundColor(Color.BLACK);
                mTerrain.setBackgroundColor(Color.BLACK);
                mSize.setBackgroundColor(Color.BLACK);

                // Show the size type name rather than the numeric size
                GeocacheInfoAttribute.GeocacheSize sizeType = GeocacheInfoAttribute.getSizeTypeForSize(GeocacheInfoAttribute.getSize(mSearchResult), false);
                mSize.setText(getActivity().getString(R.string.geocache_size_abreviated) + " " + GeocacheInfoAttribute.getStringForSize(sizeType));
            }

            int resId = PlaceDrawableUtil.getGeocacheTypeResourceIdForPlace(getActivity(), mSearchResult);
            mType.setImageResource(resId);
            mType.setVisibility(View.VISIBLE);
        } else {
            // With nothing to show, the name line carries the no-geocaches message, the type icon
            // is hidden and the coloured backgrounds are restored.
            mName.setText(getActivity().getString(R.string.no_geocaches));
            mType.setVisibility(View.GONE);
            mDifficulty.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_blue));
            mTerrain.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_yellow));
            mAwesomeness.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_orange));
            mSize.setBackgroundColor(getActivity().getResources().getColor(R.color.bullseye_green));
        }

        HeadingSettings.HeadingDisplay headingDisplay = HeadingSettings.HeadingDisplay.Setting.get(getActivity());
        HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(getActivity());
        HeadingSettings.HeadingGoToLine vectorStyle = HeadingSettings.HeadingGoToLine.Setting.get(getActivity());
        UnitSettings.Distance distanceUnits = UnitSettings.Distance.Setting.get(getActivity());
        int compassZoom = HeadingSettings.HeadingCompassZoomSetting.get(getActivity());

        mCompassView.setHeadingDisplayStyle(headingDisplay);
        mCompassView.setNorthReference(northRef);

        mCompassView.setGoToLineStyle(vectorStyle);
        mCompassView.setZoomUnits(distanceUnits);
        mCompassView.setZoomLevel(compassZoom);

        // Lets updateCompassView read the compass rendering through getDrawingCache; onPause turns
        // it off again.
        mCompassView.setDrawingCacheEnabled(true);
    }

    @Override
    public void onPause() {
        // Stops GPS callbacks and the sensor driver so neither reaches this dashboard while
        // paused; mLocationManager is fetched again on the next resume.
        mLocationManager.removeUpdates(this);
        mLocationManager = null;

        mCompassView.setDrawingCacheEnabled(false);

        mDriver.stop();
        super.onPause();
    }

    /**
     * The distance is in metres from Location.distanceTo and is updated only when Garmin OS is
     * available and both a geocache and a location are known; otherwise the view keeps its last
     * value.
     */
    private void updateTextViews(Context context) {
        if ((OutdoorApplication.isGarminOsAvailable() && (mSearchResult != null) && (mCurrentLocation != null))) {
            float distance = mCurrentLocation.distanceTo(mSearchResult.toLocation());
            mDistance.setDistance(distance);
        }
    }

    /**
     * Points the go-to line at the geocache using the bearing from the current location, then
     * clears the buffer and copies the compass view's drawing cache into it.
     */
    private void updateCompassView(Context context) {
        if ((mSearchResult != null) && (mCurrentLocation != null)) {
            mCompassView.setWaypointDestHeading(mCurrentLocation.bearingTo(mSearchResult.toLocation()));
        }
        Canvas canvas = new Canvas(mBufferImage);
        // CLEAR mode wipes the previous frame to fully transparent so old needle positions do not
        // show through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mCompassView.invalidate();
        Bitmap compassBitmap = mCompassView.getDrawingCache();

        // If no cache bitmap is available, the ImageView keeps its previous frame.
        if (compassBitmap != null) {
            if ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                // Landscape centres the compass horizontally at a fixed 60 down; a 250-wide buffer
                // and a 200-wide compass give x 25. Portrait places it at a fixed 10, 45.
                canvas.drawBitmap(compassBitmap, ((canvas.getWidth() / 2f) - (compassBitmap.getWidth() / 2f)), 60, mDrawingPaint);
            } else {
                canvas.drawBitmap(compassBitmap, 10, 45, mDrawingPaint);
            }

            mImageView.setImageBitmap(mBufferImage);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Ignores fixes after the fragment is detached, since getActivity would then return null.
        if (isAdded()) {
            if (location != null) {
                mCurrentLocation = location;
            }

            // The geocache is picked again on every fix, so the closest unattempted one follows
            // the user as they move.
            updateActiveGeocache();
            updateTextViews(getActivity());
        }
    }

    /**
     * Provider status changes are not used; only fixes matter here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Runs for each sensor update while attached and redraws only the compass, not the text.
     */
    @Override
    public void onCompassUpdate() {
        if (isAdded()) {
            updateCompassView(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the rest reacts only to taps on the geocache
        // info area.
        super.onClick(v);

        try {
            // Details open only under the same conditions that chose the stored active geocache in
            // updateActiveGeocache; any other tap on the info area opens the geocache list.
            if ((v == mGeocacheInfo) && NavigationManager.isNavigating() && (mSearchResult != null) && (GeocacheSettings.ActiveGeocache.get(getActivity()) != Integer.MAX_VALUE)) {
                Context context = getActivity();
                Intent intent = new Intent(context, GeocacheDetailsActivity.class);
                mSearchResult.attachToIntent(intent);
                context.startActivity(intent);
            } else if (v == mGeocacheInfo) {
                Context context = getActivity();
                Intent intent = new Intent(context, GeocacheListActivity.class);
                context.startActivity(intent);
            }
        } catch (GarminServiceException e) {
            // If the navigation check throws, the failure is logged and no screen opens.
            Log.e(GeocacheDashboard.class.getSimpleName(), e.getMessage());
        }
    }
}
