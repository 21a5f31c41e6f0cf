/*
 * Drives a dashboard that shows elevation, trip distance and a countdown to the next sunrise or
 * sunset over a composited sun graphic. The view is built once in onCreateDashboardView, and
 * initBitmaps draws the sun image for the current orientation. Between onResume and onPause, a
 * Handler loop refreshes the data cells every 2.5 s, and each pass also recomputes the sun
 * countdown. GPS fixes, requested no more often than every 30 s, recompute the countdown as well.
 * onPause cancels both sources, so nothing refreshes while the dashboard is paused.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.List;

public class RecreationalDashboard extends AbstractDashboard implements LocationListener {
    private final static String TAG = "RecreationalDashboard";
    /**
     * The sunrise/sunset searches compare the service result against this value and skip that day
     * when they match, leaving the running time unchanged.
     */
    private static final long  INV_SCNDS = 0x7FFFFFFF;
    /**
     * Period of the refresh loop, counted from the end of one update to the start of the next,
     * because UpdateRunnable reposts after updating.
     */
    private static final int UPDATE_DELAY_DASHBOARD = 2500;    //  (msec)    data cell update delay
    /**
     * 86,400,000 ms, the step the sunrise/sunset search adds to "now" for each successive day.
     */
    private static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;

    private ImageView mSun = null;
    private TextView mSunInfoLabel = null;
    private TextView mSunInfoHours = null;
    private TextView mSunInfoHoursUnits = null;
    private TextView mSunInfoMinutes = null;
    private TextView mSunInfoMinutesUnits = null;
    private TextView mElevation = null;
    private TextView mElevationUnits = null;
    private TextView mOdometer = null;
    private TextView mOdometerUnits = null;

    /**
     * Bound to the looper of the thread that constructs this dashboard; UpdateRunnable reposts
     * itself through it.
     */
    private Handler mHandler = new Handler();
    private UpdateRunnable mRunnable = new UpdateRunnable();

    @Override
    public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_recreational, container, false);

        mSun = (ImageView)view.findViewById(R.id.sun);
        mSunInfoLabel = (TextView)view.findViewById(R.id.sun_info_label);
        mSunInfoHours = (TextView)view.findViewById(R.id.sun_info_hours);
        mSunInfoHoursUnits = (TextView)view.findViewById(R.id.sun_info_hours_units);
        mSunInfoMinutes = (TextView)view.findViewById(R.id.sun_info_minutes);
        mSunInfoMinutesUnits = (TextView)view.findViewById(R.id.sun_info_minutes_units);
        mElevation = (TextView)view.findViewById(R.id.elevation);
        mElevationUnits = (TextView)view.findViewById(R.id.elevation_units);
        mOdometer = (TextView)view.findViewById(R.id.odometer);
        mOdometerUnits = (TextView)view.findViewById(R.id.odometer_units);

        // Must run after mSun is looked up, since initBitmaps finishes by setting the composed
        // bitmap on it.
        initBitmaps(getActivity());

        if (mMapActivity != null) {
            RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.dashboard_background);
            // 0x99 alpha is 153/255, about 60% opaque black, so the map behind stays partly
            // visible when mMapActivity is set.
            layout.setBackgroundColor(0x99000000);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the refresh loop at once; each run schedules the next, so a single post is
        // enough.
        mHandler.post(mRunnable);

        LocationManager lm = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // (int)30e3 is a 30,000 ms minimum interval with no minimum distance; every fix calls
        // onLocationChanged, which recomputes the countdown.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, (int)30e3, 0, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Breaks the self-reposting chain; without it UpdateRunnable would keep touching views
        // after the pause.
        mHandler.removeCallbacks(mRunnable);

        LocationManager lm = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
    }

    /**
     * Composes the sun graphic off-screen in four steps: the sun goes at top centre of a
     * transparent buffer, a mask is erased out of it at bottom centre, and a curve is drawn over
     * the erased area. Portrait also adds a divider. Every scale integer is treated as quarters
     * and multiplied before dividing. With a scale of 8, a 40 px width becomes 40*8/4 = 80 px, and
     * integer division truncates any remainder.
     */
    private void initBitmaps(Context context) {
        Resources res = context.getResources();

        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float xScaleSun = res.getInteger(R.integer.outdoor_widget_buffer_image_width_scale);
            float maskWidthScale = res.getInteger(R.integer.outdoor_widget_mask_width_scale);
            float maskHeightScale = res.getInteger(R.integer.outdoor_widget_mask_height_scale);

            Bitmap sunBmp = BitmapFactory.decodeResource(res, R.drawable.dashboard_rec_sun);
            // Width is scaled by xScaleSun/4 and height is doubled. For a 40x40 sun with xScaleSun
            // 12, the buffer is 120x80, and the sun scaled 2x below fills its full height.
            Bitmap bufferBmp = Bitmap.createBitmap(sunBmp.getWidth() * (int)xScaleSun / 4, sunBmp.getHeight() * 2, Bitmap.Config.ARGB_8888);

            Paint p = new Paint();
            Paint p1 = new Paint();
            // DST_OUT keeps destination pixels only where the source is transparent, so drawing
            // the mask with p1 erases the sun wherever the mask is opaque.
            p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Drawable maskDrawable = res.getDrawable(R.drawable.dashboard_curve_mask);
            Drawable curveDrawable = res.getDrawable(R.drawable.dashboard_curve);

            Bitmap maskBmp = ((BitmapDrawable)maskDrawable).getBitmap();
            Bitmap curveBmp = ((BitmapDrawable)curveDrawable).getBitmap();

            maskBmp = Bitmap.createScaledBitmap(maskBmp, maskBmp.getWidth() * (int)maskWidthScale / 4, maskBmp.getHeight() * (int)maskHeightScale / 4, false);
            curveBmp = Bitmap.createScaledBitmap(curveBmp, curveBmp.getWidth() * (int)maskWidthScale / 4, curveBmp.getHeight() * (int)maskHeightScale / 4, false);
            sunBmp = Bitmap.createScaledBitmap(sunBmp, sunBmp.getWidth() * 2, sunBmp.getHeight() * 2, false);

            Canvas canvas = new Canvas(bufferBmp);
            // Clears the new buffer to fully transparent so only the drawn layers show.
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            int xCenter = canvas.getWidth() / 2;
            int yBottom = canvas.getHeight();
            canvas.drawBitmap(sunBmp, (bufferBmp.getWidth() / 2f) - (sunBmp.getWidth() / 2f), 0, p);
            float xOff = maskBmp.getWidth() / 2f;
            float yOff = maskBmp.getHeight();
            // The mask is placed bottom-centre, at left = xCenter - maskWidth/2 and top = bottom -
            // maskHeight. It must be drawn after the sun and before the curve, or the curve would
            // be erased too.
            canvas.drawBitmap(maskBmp, xCenter - xOff, yBottom - yOff, p1);
            // The curve reuses the mask's offsets, so it sits exactly over the area just erased.
            canvas.drawBitmap(curveBmp, xCenter - xOff, yBottom - yOff, p);

            mSun.setImageBitmap(bufferBmp);
        } else {    //  Portrait
            float xScaleSun = res.getInteger(R.integer.outdoor_widget_buffer_image_width_scale);
            float yScaleSun = res.getInteger(R.integer.outdoor_widget_buffer_image_height_scale);
            float maskWidthScale = res.getInteger(R.integer.outdoor_widget_mask_width_scale);
            float maskHeightScale = res.getInteger(R.integer.outdoor_widget_mask_height_scale);

            Bitmap sunBmp = BitmapFactory.decodeResource(res, R.drawable.dashboard_rec_sun);
            // Portrait scales the buffer height by yScaleSun/4 instead of doubling it.
            Bitmap bufferBmp = Bitmap.createBitmap(sunBmp.getWidth() * (int)xScaleSun / 4, sunBmp.getHeight() * (int)yScaleSun /4, Bitmap.Config.ARGB_8888);

            Paint p = new Paint();
            Paint p1 = new Paint();
            p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Drawable maskDrawable = res.getDrawable(R.drawable.dashboard_curve_mask);
            Drawable curveDrawable = res.getDrawable(R.drawable.dashboard_curve);
            Drawable horzDrawable = res.getDrawable(R.drawable.dashboard_divider);

            Bitmap maskBmp = ((BitmapDrawable)maskDrawable).getBitmap();
            Bitmap curveBmp = ((BitmapDrawable)curveDrawable).getBitmap();
            Bitmap horzBmp = ((BitmapDrawable)horzDrawable).getBitmap();

            maskBmp = Bitmap.createScaledBitmap(maskBmp, maskBmp.getWidth() * (int)maskWidthScale / 4, maskBmp.getHeight() * (int)maskHeightScale / 4, false);
            curveBmp = Bitmap.createScaledBitmap(curveBmp, curveBmp.getWidth() * (int)maskWidthScale / 4, curveBmp.getHeight() * (int)maskHeightScale / 4, false);
            horzBmp = Bitmap.createScaledBitmap(horzBmp, horzBmp.getWidth() * (int)maskWidthScale / 4, horzBmp.getHeight() * (int)maskHeightScale / 4, false);
            // The sun is enlarged by 5/4, e.g. 40 px becomes 50 px, rather than 2x as in
            // landscape.
            sunBmp = Bitmap.createScaledBitmap(sunBmp, sunBmp.getWidth() * 5 / 4, sunBmp.getHeight() * 5 / 4, false);

            Canvas canvas = new Canvas(bufferBmp);
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            int xCenter = canvas.getWidth() / 2;
            int yBottom = canvas.getHeight();
            canvas.drawBitmap(sunBmp, (canvas.getWidth() / 2f) - (sunBmp.getWidth() / 2f), 0, p);
            float xOff = maskBmp.getWidth() / 2f;
            float yOff = maskBmp.getHeight();
            canvas.drawBitmap(maskBmp, xCenter - xOff, yBottom - yOff, p1);
            canvas.drawBitmap(curveBmp, xCenter - xOff, yBottom - yOff, p);
            // The divider is centred horizontally, and its top sits halfway down the curve:
            // yBottom - maskHeight + curveHeight/2.
            canvas.drawBitmap(horzBmp, xCenter - horzBmp.getWidth() / 2f, yBottom - yOff + curveBmp.getHeight() / 2f, p);

            mSun.setImageBitmap(bufferBmp);
        }
    }

    /**
     * Looks for the next sunrise and the next sunset after now and shows whichever comes first as
     * hours and minutes. It returns early when GarminOS is unavailable or the fragment is
     * detached, because getActivity and getResources need an attached fragment.
     */
    private void updateSunRiseOrSet() {
        if (!OutdoorApplication.isGarminOsAvailable()) {
            Log.d(TAG, "GarminOS not yet available.");
            return;
        }

        if ( isAdded() ) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            //  No GPS location?  Try the other enabled providers instead.
            if ( loc == null ) {
                // Providers are tried in the order getProviders returns them, and the first
                // non-null last-known fix wins; if none has one, loc stays null and "no data" is
                // shown.
                List<String> providers = lm.getProviders(true);
                for ( String provider : providers ) {
                    loc = lm.getLastKnownLocation(provider);

                    if ( loc != null) {
                        break;
                    }
                }
            }

            // Zero means "not found". Because 0 - now is negative, the search loops below always
            // start.
            long sunriseTime = 0;
            long sunsetTime = 0;
            long now = System.currentTimeMillis();
            if ( loc != null ) {
                // Coordinates are converted to semicircles before being passed to the
                // sunrise/sunset service.
                int latitude = SemicircleMath.decmalToSemicircle(loc.getLatitude());
                int longitude = SemicircleMath.decmalToSemicircle(loc.getLongitude());

                try {
                    //  Need to search for the next sunrise or sunset.
                    //  In case we are in polar regions and the sun has not risen or set, we will limit the search duration to a year.
                    int i = 0;
                    // Tries day offsets 0..365 until a sunrise later than now is found. At 20:00,
                    // today's 06:00 sunrise is past, so i=1 yields tomorrow 06:00, ten hours
                    // ahead, and the loop stops. A day whose result is INV_SCNDS is skipped.
                    while ( (sunriseTime - now) < 0 && i < 366 ) {
                        long time = Time.convertTimeToGarminTime(now + (ONE_DAY_IN_MS * i));
                        long garminTime = ServiceManager.getService().getSunrise(latitude, longitude, time);

                        if ( garminTime != INV_SCNDS ) {
                            // The service returns seconds, so they are multiplied by 1000 before
                            // being combined with that day's date.
                            sunriseTime = Time.timeFromBeginningOfDay(now + (ONE_DAY_IN_MS * i), garminTime * 1000L, latitude, longitude);
                        }

                        i++;
                    }

                    //  Need to search for the next sunrise or sunset.
                    //  In case we are in polar regions and the sun has not risen or set, we will limit the search duration to a year.
                    i = 0;
                    while ( (sunsetTime - now) < 0 && i < 366 ) {
                        long time = Time.convertTimeToGarminTime(now + (ONE_DAY_IN_MS * i));
                        long garminTime = ServiceManager.getService().getSunset(latitude, longitude, time);

                        if ( garminTime != INV_SCNDS ) {
                            sunsetTime = Time.timeFromBeginningOfDay(now + (ONE_DAY_IN_MS * i), garminTime * 1000L, latitude, longitude);
                        }

                        i++;
                    }
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Defaults shown when no location or no event was found: the no-data label and 0
            // minutes.
            String label = getResources().getString(R.string.no_data);
            int hours = 0;
            int minutes = 0;
            String hoursUnits = OutdoorApplication.getAppContext().getString(R.string.unit_label_hours);
            String minutesUnits = OutdoorApplication.getAppContext().getString(R.string.unit_label_minutes);;

            // Daytime example: at 12:00, sunset today at 18:00 precedes sunrise tomorrow at 06:00,
            // so "sunset in 6 h" is shown. When only a sunrise is found, neither branch applies
            // and the no-data label stays.
            if ( (sunriseTime < sunsetTime) && (sunriseTime != 0) ) {
                label = getResources().getString(R.string.recreational_sunrise_in);
                // For a 5,430,000 ms gap, hours = 5,430,000/3,600,000 = 1 and minutes =
                // (5,430,000/60,000) % 60 = 90 % 60 = 30.
                hours = (int) ((sunriseTime - now) / (1000 * 60 * 60));   //  Compute hours.
                minutes = (int) (((sunriseTime - now) / (1000 * 60)) % 60); //  Compute minutes.
            } else if ( sunsetTime != 0) {
                label = getResources().getString(R.string.recreational_sunset_in);
                hours = (int) ((sunsetTime - now) / (1000 * 60 * 60));  //  Compute hours.
                minutes = (int) (((sunsetTime - now) / (1000 * 60)) % 60);   //  Compute minutes.
            }

            mSunInfoLabel.setText(label);

            // When under an hour remains, the hour value and its unit are blanked and only minutes
            // are shown.
            if ( hours > 0 ) {
                mSunInfoHours.setText(String.format("%d", hours));
                mSunInfoHoursUnits.setText(hoursUnits);
            } else {
                mSunInfoHours.setText("");
                mSunInfoHoursUnits.setText("");
            }
            mSunInfoMinutes.setText((String.format("%d", minutes)));
            mSunInfoMinutesUnits.setText(minutesUnits);
        }
    }
    /**
     * Reads elevation and trip distance, formats them in the user's units, then recomputes the sun
     * countdown, so the countdown also updates on every 2.5 s tick.
     */
    private void updateDataCells() {
        if (!OutdoorApplication.isGarminOsAvailable()) {
            Log.d(TAG, "GarminOS not yet available.");
            return;
        }

        // 9.9e24f means "not read". If a call throws, its value keeps this and dashes are shown.
        // Elevation is assigned first, so an odometer failure still leaves a read elevation.
        float elevation = 9.9e24f;
        float odometer = 9.9e24f;

        try {
            elevation = TripComputerManager.getElevationDataFieldValue();
            odometer = TripComputerManager.getTripComputerData().getTripDistance();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        String elevationString = "----";
        String elevationUnits = UnitSettings.getElevationUnitStringAbbrev(getActivity());
        String odometerString = "--";
        // Distance units for a zero value give a unit label to show beside the "--" placeholder.
        String odometerUnits = UnitSettings.getDistanceStrings(getActivity(), 0, UnitSettings.UnitStyle.AutoUnits).units;

        if ( elevation != 9.9e24f ) {
            // "%4.0f" rounds to whole units and pads to four characters, e.g. 123.6 becomes "
            // 124".
            elevationString = String.format("%4.0f", UnitSettings.toElevation(getActivity(), elevation));
        }


        if ( odometer != 9.9e24f ) {
            UnitSettings.UnitValueStrings odometerStrings = UnitSettings.getDistanceStrings(getActivity(), odometer, UnitSettings.UnitStyle.AutoUnits);
            odometerString = odometerStrings.value;
            odometerUnits = odometerStrings.units;
        }

        mElevation.setText(elevationString);
        mElevationUnits.setText(elevationUnits);
        mOdometer.setText(odometerString);
        mOdometerUnits.setText(odometerUnits);

        updateSunRiseOrSet();
    }

    /******************************************************************************
     * Define the location manager listener.
     *******************************************************************************/
    @Override
    public void onLocationChanged(Location location) {
        // Recomputes from the last known location, not from the location passed in.
        updateSunRiseOrSet();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Refreshes the cells and then reposts itself. A slow sun search, up to 732 service calls,
     * therefore delays the next tick rather than overlapping it.
     */
    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            updateDataCells();

            mHandler.postDelayed(mRunnable, UPDATE_DELAY_DASHBOARD);
        }
    }
}
