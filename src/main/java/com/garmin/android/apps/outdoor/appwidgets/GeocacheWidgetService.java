/*
 * Keeps the geocache home-screen widget current by picking a geocache, filling its text fields and
 * drawing a live compass image, all pushed through RemoteViews. onCreate registers for GPS fixes,
 * builds an off-screen RotatingCompassView driven by a SensorCompassDriver, and starts a Handler
 * loop that calls updateTextViews once a second. Each compass callback calls updateCompassView,
 * which redraws only the compass bitmap. The two paths share mCurrentLocation, written by location
 * callbacks, and mSearchResult, chosen in updateGeocacheData during the text pass and read by the
 * compass pass for the bearing. Either path calls stopSelf when it finds no widget ids, and
 * onDestroy undoes what onCreate registered.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.geocaching.GeocacheDetailsActivity;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListActivity;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.util.PlaceDrawableUtil;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.gal.jni.GeocacheManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.Locale;

/*------------------------------------------------------------------------------
 * GeocacheWidgetService
 *----------------------------------------------------------------------------*/
/**
 * Geocache widget service.
 * 
 */
public class GeocacheWidgetService extends Service implements
        LocationListener, SensorCompassDriver.OnCompassUpdateListener
{
    /**
     * Set as the action of the intent the widget's tap launches, so the started activity receives
     * this action rather than a default one.
     */
    public static final String ACTION_WIDGET_CLICK = "com.garmin.android.apps.outdoor.action.WIDGET_CLICK";

    /*-------------------------------------------------
     * Private data
     *-------------------------------------------------*/
    private static final int UPDATE_DELAY_WIDGET = 1000;

    /**
     * Non-null only while this service is registered for GPS updates; onCreate checks it to avoid
     * a second registration, and onDestroy clears it after removing updates.
     */
    private LocationManager mLocationManager = null;

    /**
     * Created with the service, so it posts to the thread that constructed the service;
     * UpdateRunnable reposts itself here to form the one-second text loop.
     */
    private Handler mHandler = new Handler();
    private UpdateRunnable mRunnable = new UpdateRunnable();

    /**
     * Off-screen view never attached to a window; it is measured and laid out by hand in onCreate
     * and read back through its drawing cache.
     */
    private RotatingCompassView mCompassView = null;
    private SensorCompassDriver mDriver = null;

    /**
     * Allocated once and reused by every compass redraw; it is cleared and redrawn on each pass,
     * then handed to RemoteViews as the compass image.
     */
    private Bitmap mBufferImage = null;
    private Paint mDrawingPaint = null;

    /**
     * Latest GPS fix, seeded from the last known location; it can stay null until a first fix
     * arrives, and distance and bearing are skipped while it is null.
     */
    Location mCurrentLocation;

    /**
     * Night mode in effect when the compass view was last built; a different mode seen in onCreate
     * forces the view and driver to be rebuilt.
     */
    private int mPrevNightMode = UiModeManager.MODE_NIGHT_NO;

    /**
     * Geocache chosen by updateGeocacheData, or null when none was found; mGeocacheDetails holds
     * the details lookup for it.
     */
    SearchResult mSearchResult;
    GeocacheDetails mGeocacheDetails;

    /*-------------------------------------------------
     * Public methods
     *-------------------------------------------------*/
    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Registration happens only while mLocationManager is null, so a repeated onCreate on the
        // same instance does not add the listener twice.
        if (null == mLocationManager)
        {
            // Acquire a reference to the system Location Manager
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Register the listener with the Location Manager to receive
            // location updates
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, // The minimum time interval for notifications
                    0, // minimum change in distance between notifications
                    this);
        }

        // Seeding from the last known fix lets distance and bearing show before the first GPS
        // update; it may still be null.
        mCurrentLocation = LocationHelper.getLastKnownLocation(getApplicationContext());

        if (null == mBufferImage)
        {
            Bitmap deviceImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.compass_face);
            // The buffer is twice the face width and the same height; for a 100x120 face it is
            // 200x120 ARGB, giving room for the 0 or 10 pixel horizontal offset used in
            // updateCompassView.
            mBufferImage = Bitmap.createBitmap(2 * deviceImage.getWidth(),
                    deviceImage.getHeight(), Bitmap.Config.ARGB_8888);
            mDrawingPaint = new Paint();
        }

        UiModeManager mgr = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        final int currentNightMode = mgr.getNightMode();

        // Rebuilds the view on first creation or when night mode changed since the last build, so
        // the compass is recreated under the current mode.
        if ((null == mCompassView) || (currentNightMode != mPrevNightMode))
        {
            // Measure the compass face image to find its dimension
            Bitmap deviceImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.compass_face);

            mCompassView = new RotatingCompassView(this);
            // A detached view gets no size on its own; measuring with AT_MOST the face size and
            // laying it out at the origin gives it the bounds its drawing cache needs.
            mCompassView.measure(View.MeasureSpec.makeMeasureSpec(
                    deviceImage.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(deviceImage.getHeight(),
                            View.MeasureSpec.AT_MOST));
            mCompassView.layout(0, 0, mCompassView.getMeasuredWidth(),
                    mCompassView.getMeasuredHeight());

            mPrevNightMode = currentNightMode;

            // A fresh driver is paired with each rebuilt view; when no rebuild happens, the
            // existing driver and view are reused.
            mDriver = new SensorCompassDriver(true);
        }

        // Settings are read on every onCreate, not only when the view is rebuilt, so the current
        // heading, north reference, go-to line and unit choices are always applied.
        final HeadingSettings.HeadingDisplay display = HeadingSettings.HeadingDisplay.Setting.get(this);
        final HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(this);
        final HeadingSettings.HeadingGoToLine waypointLine = HeadingSettings.HeadingGoToLine.Setting.get(this);
        final UnitSettings.Distance units = UnitSettings.Distance.Setting.get(this);

        mCompassView.setHeadingDisplayStyle(display);
        mCompassView.setNorthReference(northRef);
        mCompassView.setGoToLineStyle(waypointLine);
        mCompassView.setZoomUnits(units);
        // Needed so updateCompassView can read the rendered compass through getDrawingCache.
        mCompassView.setDrawingCacheEnabled(true);
        mCompassView.setAlignCdiScaleToLeft(true);

        // The view and this listener are attached before start, so the driver's first update both
        // rotates the view and triggers onCompassUpdate.
        mDriver.add(mCompassView);
        mDriver.addOnCompassUpdateListener(this);
        mDriver.start();

        // The first text update runs from the handler queue after onCreate returns, and then
        // repeats every UPDATE_DELAY_WIDGET milliseconds.
        mHandler.post(mRunnable);

        // Draws the compass once right away, so the widget does not wait for a sensor update to
        // show an image.
        updateCompassView(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // Removes the GPS listener registered in onCreate and clears the reference, so a later
        // onCreate can register again.
        if (null != mLocationManager)
        {
            // Remove the listener you previously added
            mLocationManager.removeUpdates(this);

            mLocationManager = null;
        }

        // Relies on onCreate having set mDriver; it is stopped first, then detached from the view
        // and from this listener.
        mDriver.stop();
        mDriver.remove(mCompassView);
        mDriver.removeOnCompassUpdateListener(this);

        // Without this, the runnable keeps reposting itself and updating widgets after the service
        // is destroyed.
        mHandler.removeCallbacks(mRunnable); // stop updates

        if (null != mCompassView)
        {
            // Turns off the drawing cache that onCreate enabled, so the cached bitmap is no longer
            // kept.
            mCompassView.setDrawingCacheEnabled(false);
        }

        super.onDestroy();
    }

    /**
     * Values below 1 show as "-", others with one decimal in the default locale; for example 0
     * gives "-", 2.5 gives "2.5", and locales with a comma decimal give "2,5".
     */
    private static String getRatingString(float value)
    {
        String out;
        if (value < 1)
        {
            out = "-";
        }
        else
        {
            out = String.format(Locale.getDefault(), "%.1f", value);
        }
        return out;
    }

    /*-------------------------------------------------
     * Private methods
     *-------------------------------------------------*/
    /***************************************************
     * updateTextViews
     *
     * Update the text view on the home screen.
     * @param context - context where this is called from.
     **************************************************/
    private void updateTextViews(Context context)
    {
        // When the Garmin OS is unavailable nothing is updated, but the handler loop still reposts
        // and checks again a second later.
        if (OutdoorApplication.isGarminOsAvailable())
        {
            ProfileManager pm = ProfileManager.instance(this);
            // Text updates take widget ids from the profile manager, while compass updates ask
            // AppWidgetManager; the two lists can differ.
            int[] appWidgetIds = pm
                    .getProfileWidgets(GeocacheWidgetProvider.class.getName());

            // With no widgets in the profile the service stops itself; onDestroy then removes the
            // pending loop callback.
            if (appWidgetIds.length <= 0)
            {
                stopSelf();
            }
            else
            {
                RemoteViews views = null;

                views = new RemoteViews(context.getPackageName(),
                        R.layout.geocache_widget);

                // Refreshes mSearchResult and mGeocacheDetails before the views are built; the
                // compass pass also reads mSearchResult for its bearing.
                updateGeocacheData();

                // By default a tap opens the geocache list; SINGLE_TOP reuses that activity if it
                // is already on top.
                Intent intent = new Intent(this, GeocacheListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(ACTION_WIDGET_CLICK);

                try
                {
                    // A tap opens the details screen only while navigating, with a result present
                    // and an active geocache set (MAX_VALUE means none); if isNavigating throws,
                    // the list intent is kept.
                    if (NavigationManager.isNavigating()
                            && mSearchResult != null
                            && GeocacheSettings.ActiveGeocache.get(getApplicationContext()).intValue() != Integer.MAX_VALUE)
                    {
                        // if navigating to the active geocache, open its details screen instead
                        intent.setClass(this, GeocacheDetailsActivity.class);
                        mSearchResult.attachToIntent(intent);
                    }
                }
                catch (GarminServiceException e)
                {
                }

                // Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent made on
                // an earlier pass gets this pass's extras instead of keeping stale ones.
                PendingIntent watchPendingIntent = PendingIntent
                        .getActivity(
                                this,
                                0,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.geocache_info,
                        watchPendingIntent);

            	// Fills the fields from the chosen geocache; without one, every text field is
            	// blanked and the type icon hidden.
            	if (null != mSearchResult)
            	{
            	    // update the name if there are details
                    if (null != mGeocacheDetails)
                    {
                        views.setTextViewText(R.id.name,
                                mGeocacheDetails.getName());
                    }
                    else
                    {
                        // Reached when a result exists but its details lookup failed or returned
                        // null, so the name falls back to the no-geocaches string.
                        views.setTextViewText(R.id.name, getResources()
                                .getString(R.string.no_geocaches));
                    }


            		views.setImageViewResource(R.id.type, PlaceDrawableUtil.getGeocacheTypeResourceIdForPlace(this, mSearchResult));
                    views.setViewVisibility(R.id.type, View.VISIBLE);

                    // Difficulty and terrain go through getRatingString, so a rating below 1 shows
                    // as "-" after its label.
                    float difficulty = GeocacheInfoAttribute.getDifficulty(mSearchResult);
                    views.setTextViewText(R.id.difficulty, context.getString(R.string.geocache_difficulty_abreviated) + " " + getRatingString(difficulty));
                    float terrain = GeocacheInfoAttribute.getTerrain(mSearchResult);
                    views.setTextViewText(R.id.terrain, context.getString(R.string.geocache_terrain_abreviated) + " " + getRatingString(terrain));

                    // update the distance
                    if (mCurrentLocation != null)
                    {
                        // Distance is set only when a fix is known; the destination comes from the
                        // search result's own position.
                        final Location destLocation = mSearchResult.toLocation();

                        // compute the distance from current location to the geocache
                        float distance = mCurrentLocation.distanceTo(destLocation);
                        // AutoUnits lets the unit settings pick the scale for the distance in
                        // meters, and the number and unit label go to separate views.
                        final UnitSettings.UnitValueStrings strings = UnitSettings.getDistanceStrings(context, distance, UnitSettings.UnitStyle.AutoUnits);
                        views.setTextViewText(R.id.distance, strings.value);
                        views.setTextViewText(R.id.distance_units, strings.units);
                    }

                    // If this is an OX geocache, show the awesomeness
                    if (GeocacheInfoAttribute.getVendor(mSearchResult) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                        // For this vendor, awesomeness and size are shown as numeric ratings, each
                        // field gets its own color, and the awesomeness field is made visible.
                        float awesomeness = GeocacheInfoAttribute.getAwesomeness(mSearchResult);
                        views.setTextViewText(R.id.awesomeness, context.getString(R.string.geocache_awesomeness_abreviated) + " " + getRatingString(awesomeness));
                        float size = GeocacheInfoAttribute.getSize(mSearchResult);
                        views.setTextViewText(R.id.size, context.getString(R.string.geocache_size_abreviated) + " " + getRatingString(size));

                        views.setInt(R.id.difficulty, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_blue));
                        views.setInt(R.id.terrain, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_yellow));
                        views.setInt(R.id.awesomeness, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_orange));
                        views.setInt(R.id.size, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_green));
                        views.setViewVisibility(R.id.awesomeness, View.VISIBLE);
                    }
                    else
                    {
                        // For other vendors the numeric size is mapped to a size type and shown as
                        // its name; the backgrounds turn black and awesomeness is hidden.
                        views.setTextViewText(R.id.size, context.getString(R.string.geocache_size_abreviated) + " "
                                + GeocacheInfoAttribute.getStringForSize(GeocacheInfoAttribute.getSizeTypeForSize(GeocacheInfoAttribute.getSize(mSearchResult), false)));

                        views.setInt(R.id.difficulty, "setBackgroundColor", Color.BLACK);
                        views.setInt(R.id.terrain, "setBackgroundColor", Color.BLACK);
                        views.setInt(R.id.size, "setBackgroundColor", Color.BLACK);
                        views.setViewVisibility(R.id.awesomeness, View.GONE);
                    }
            	}
            	else
            	{
                    // Reset the text
                    views.setTextViewText(R.id.name, getResources()
                            .getString(R.string.no_geocaches));
                    // Empty strings clear the distance and rating fields, and the colored
                    // backgrounds are restored for when a geocache is found again.
                    views.setTextViewText(R.id.distance, "");
                    views.setTextViewText(R.id.distance_units, "");

                    views.setTextViewText(R.id.difficulty, "");
                    views.setTextViewText(R.id.terrain, "");
                    views.setTextViewText(R.id.awesomeness, "");
                    views.setTextViewText(R.id.size, "");

                    views.setInt(R.id.difficulty, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_blue));
                    views.setInt(R.id.terrain, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_yellow));
                    views.setInt(R.id.awesomeness, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_orange));
                    views.setInt(R.id.size, "setBackgroundColor", context.getResources().getColor(R.color.bullseye_green));

                    views.setViewVisibility(R.id.type, View.GONE);
            	}

                // Sends the same views to every profile widget id in one call.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            }
        }

    }

    /***************************************************
     * updateCompassView
     *
     * Update the compass view on the home screen.
     * @param context - context where this is called from.
     **************************************************/
    private void updateCompassView(Context context)
    {
        // Get all ids
        ComponentName thisWidget = null;
        RemoteViews views = null;
        // Uses AppWidgetManager's ids for the provider component instead of the profile list used
        // by the text pass.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        thisWidget = new ComponentName(context, GeocacheWidgetProvider.class);

        final int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

        if (appWidgetIds.length <= 0)
        {
            // With no placed widgets there is nothing to draw, so the service stops itself.
            stopSelf();
        }
        else
        {
        	// update the waypoint heading
        	if ( mSearchResult != null && mCurrentLocation != null )
        	{
        	    // Location.bearingTo gives degrees east of true north toward the geocache; when
        	    // either end is unknown the view keeps its previous waypoint heading.
        	    final Location destLocation = mSearchResult.toLocation();
                float bearing = mCurrentLocation.bearingTo(destLocation);

                mCompassView.setWaypointDestHeading(bearing);
        	}

            // The canvas wraps the shared buffer, so each pass draws over the same bitmap after
            // clearing it to transparent.
            Canvas canvas = new Canvas(mBufferImage);

            // Clear the offscreen bitmap before drawing anything on it
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // Invalidating marks the detached view's cache dirty, so the getDrawingCache call
            // below renders it again with the latest heading.
            mCompassView.invalidate();

            Bitmap drawingCache = mCompassView.getDrawingCache();

            // When no cache is available the widget is left untouched for this pass.
            if (drawingCache != null)
            {
                // Offset the compass image inside the buffer; the horizontal
                // offset depends on the orientation
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // The compass is placed 45 pixels down; landscape uses x 0 and portrait x 10,
                    // so a 100x120 face in portrait is drawn at (10, 45) in the buffer.
                    canvas.drawBitmap(drawingCache, 0, 45, mDrawingPaint);
                }
                else
                {
                    canvas.drawBitmap(drawingCache, 10, 45, mDrawingPaint);
                }

                // A fresh RemoteViews carries only the compass image, so this pass does not
                // rewrite the text fields set by updateTextViews.
                views = new RemoteViews(context.getPackageName(), R.layout.geocache_widget);
                views.setImageViewBitmap(R.id.compass, mBufferImage);

                manager.updateAppWidget(appWidgetIds, views);
            }
        }
    }

    /*
     * (non-Javadoc)
     * This will be called by the location manager when a location update occurs
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location location)
    {
    	// Null updates are ignored, so the last good fix stays in use.
    	if ( null != location )
    	{
	        mCurrentLocation = location;
    	}
    }

    /* (non-Javadoc)
     * This will be called when the GPS's status has changed
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    /*
     * (non-Javadoc)
     * This will be called by the location manager when a location provider is enabled
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) { }

    /*
     * (non-Javadoc)
     * This will be called by the location manager when a location provider is disabled
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) { }

    /*
     * Callback for when the compass updates, updates the preview image with new rotation data
     */
    @Override
    public void onCompassUpdate()
    {
        // This view has changed, invalidate the preview image to redraw it
        updateCompassView(this);
    }

    /**
     * Picks the geocache to show: the active one while navigating, otherwise the closest
     * unattempted one, then looks up its details.
     */
    private void updateGeocacheData()
    {
        // Integer.MAX_VALUE stands for no active geocache and forces the closest-unattempted
        // search below.
        final int closestGeocache = GeocacheSettings.ActiveGeocache.get(getApplicationContext()).intValue();
        boolean isNavigating = false;

        try
        {
            // If the query throws, the stack trace is printed and the code treats it as not
            // navigating.
            isNavigating =  NavigationManager.isNavigating();
        }
        catch (GarminServiceException e)
        {
            e.printStackTrace();
        }

        if ( isNavigating && closestGeocache != Integer.MAX_VALUE )
        {
            // The active geocache's stored index is turned into a search result; it is replaced on
            // every call.
            mSearchResult = GeocacheManager.getSearchResultFromGdbIdx(closestGeocache);
        }
        else
        {
            // Either branch may give null, which makes updateTextViews show the empty state.
            mSearchResult = GeocacheManager.findClosestUnattemptedGeocache();
        }

        if ( null != mSearchResult )
        {
            try
            {
                // mGeocacheDetails is replaced when a result exists, and cleared when the lookup
                // fails. Without a result it keeps its previous value.
                mGeocacheDetails = GeocacheManager.getGeocacheDetails(GdbDataAttribute.getGdbIdx(mSearchResult));
            }
            catch (GarminServiceException e)
            {
                // A failed lookup clears the details, so the name falls back to the no-geocaches
                // string.
                mGeocacheDetails = null;
                e.printStackTrace();
            }
        }
    }

    /*-----------------------------------------------------------------------------
     * UpdateRunnable
     *----------------------------------------------------------------------------*/
    private class UpdateRunnable implements Runnable
    {

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            // The next run is posted only after this update finishes, so runs are spaced by the
            // update time plus one second.
            updateTextViews(GeocacheWidgetService.this);
            mHandler.postDelayed(mRunnable, UPDATE_DELAY_WIDGET);
        }
    }

}
