/*
 * Keeps a home-screen satellite widget current by drawing two offscreen views and sending them as
 * bitmaps through RemoteViews. GPS location fixes only refresh cached text (elevation, accuracy,
 * coordinates). GPS satellite-status events reload the satellite list into both views, and
 * orientation-sensor readings supply a heading; both of these paths end in updateWidget.
 * updateWidget picks the sky view or the signal-strength chart according to a setting, captures it
 * through the drawing cache and pushes it to every registered widget id. Listeners and the compass
 * driver are registered in onCreate and released in onDestroy, and the service stops itself once
 * no widget ids remain.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import static com.garmin.android.apps.outdoor.settings.UnitSettings.getDistanceInStatuteUnits;
import static com.garmin.android.apps.outdoor.settings.UnitSettings.toDistanceStringWithUnitStyle;
import static com.garmin.android.apps.outdoor.settings.UnitSettings.toElevationString;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.FormattedCoordinates;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings.Distance;
import com.garmin.android.apps.outdoor.settings.UnitSettings.UnitStyle;
import com.garmin.android.apps.outdoor.settings.UnitSettings.UnitValuePair;
import com.garmin.android.apps.outdoor.settings.UnitSettings.Units;
import com.garmin.android.apps.outdoor.views.driver.CompassDriver;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.satellite.SatelliteView;
import com.garmin.android.apps.outdoor.views.widget.satellite.SignalStrengthView;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.Date;

public class SatelliteWidgetUpdateService extends Service implements SensorEventListener {
    
    /**
     * Action put on the broadcast intent fired when the widget's base view is tapped.
     */
    public final static String ACTION_WIDGET_CLICK = "com.garmin.android.apps.outdoor.action.WIDGET_CLICK";
    
    /** Dimensions of the sky view and signal strength view. */
    private static final int SKYVIEW_DIAMETER = 140;
    private static final int SIGNAL_WIDTH = 260;
    private static final int SIGNAL_HEIGHT = 140;

    /**
     * Compass driver to which the sky view is attached; it is started at the end of onCreate and
     * stopped in onDestroy.
     */
    private CompassDriver mDriver;
    private LocationManager mLocMan;
    private SatelliteView mSatelliteView = null;
    private SignalStrengthView mSignalStrengthView = null;
    /**
     * This field and the three below are written by onLocationChanged and read by updateWidget;
     * they stay null until the first fix arrives.
     */
    private String mAccuracy;
    private String mElevation;
    private String mPositionLat;
    private String mPositionLon;
    private SensorManager mSensorManager;
    /**
     * True while this service is registered as the orientation listener, so onDestroy unregisters
     * only what onCreate registered.
     */
    private boolean mServiceRunning = false;
    private String mAccuracyTitle = null;
    /**
     * Wall-clock milliseconds of the last sensor event that passed the 100 ms throttle.
     */
    private long mLastUpdate = 0;
    /**
     * Last heading that caused a redraw. Starting at -1 makes the first reading differ in whole
     * degrees, e.g. 0.4 truncates to 0, not -1.
     */
    private float mDegrees = -1;
    
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        if (mLocMan == null) {
            mLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Fixes are requested from the GPS provider at a 1000 ms interval with no minimum
            // distance, so a stationary device still gets updates.
            mLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, mLocationListener);
            mLocMan.addGpsStatusListener(mGpsListener);
        }
        
        mSatelliteView = new SatelliteView(this);
        mSignalStrengthView = new SignalStrengthView(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        
        // The north-up setting is read once here, so a later change takes effect only when the
        // service is created again.
        mSatelliteView.setNorthUp(SatelliteSettings.SatelliteNorthUpSetting.get(this));
        
        mDriver = new SensorCompassDriver(true);
        mDriver.add(mSatelliteView);

         // Register with the sensor manager for the service's lifetime
        if (!mServiceRunning) {
            // TYPE_ORIENTATION reports azimuth in values[0], which onSensorChanged uses as the
            // heading.
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            mServiceRunning = true;
            
            // Initialize the skyview for the lifetime of this GPS service.
            final int widthSpec = MeasureSpec.makeMeasureSpec(SKYVIEW_DIAMETER, MeasureSpec.AT_MOST);
            final int heightSpec = MeasureSpec.makeMeasureSpec(SKYVIEW_DIAMETER, MeasureSpec.AT_MOST);
            // The sky view is never attached to a window, so it needs an explicit measure and
            // layout before its drawing cache can hold a bitmap. AT_MOST lets it choose any size
            // up to 140 px square.
            mSatelliteView.measure(widthSpec, heightSpec);
            mSatelliteView.layout(0, 0, mSatelliteView.getMeasuredWidth(), mSatelliteView.getMeasuredHeight());
            
            // The signal chart is forced to exactly 260 by 140 px; updateSatellites reapplies the
            // same spec after each satellite update.
            final int signalWidthSpec = MeasureSpec.makeMeasureSpec(SIGNAL_WIDTH, MeasureSpec.EXACTLY);
            final int signalHeightSpec = MeasureSpec.makeMeasureSpec(SIGNAL_HEIGHT, MeasureSpec.EXACTLY);
            mSignalStrengthView.measure(signalWidthSpec, signalHeightSpec);
            mSignalStrengthView.layout(0, 0, mSignalStrengthView.getMeasuredWidth(), mSignalStrengthView.getMeasuredHeight());
        }
        
        mDriver.start();
    }

    @Override
    public void onDestroy() {
        if (mServiceRunning) {
            mSensorManager.unregisterListener(this);
            mServiceRunning = false;
        }
        mDriver.stop();
        mLocMan.removeUpdates(mLocationListener);
        mLocMan.removeGpsStatusListener(mGpsListener);
        
        super.onDestroy();
    }

    // Read compass degrees and update the widget when the whole-degree value changes
    @Override
    public void onSensorChanged(SensorEvent event) {
        final Date date = new Date();
        final long curTime = date.getTime();
        // Events closer than 100 ms to the last accepted one are dropped. With mLastUpdate at 0,
        // events at 1000, 1050 and 1120 ms give 1000 (accepted), 50 (dropped) and 120 (accepted).
        if ((curTime - mLastUpdate) >= 100) {
            mLastUpdate = curTime;
            
            final float degrees = event.values[0];

            // The timestamp above advances even when this check skips the redraw. For example,
            // 45.1 to 45.9 is skipped, while 45.9 to 46.2 redraws.
            if ((int)degrees != (int)mDegrees) {
                mDegrees = degrees;
                updateWidget();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Unused
    }
    
    protected GpsStatus.Listener mGpsListener = new GpsStatus.Listener() {            
        @Override
        public void onGpsStatusChanged(int event) {
            // Only satellite-status events lead to a redraw; every other GPS status event is
            // ignored.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                updateSatellites();
                updateWidget();
            }
        }
    };
  
    protected LocationListener mLocationListener = new LocationListener() {            
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        
        @Override
        public void onProviderEnabled(String provider) { }
        
        @Override
        public void onProviderDisabled(String provider) { }
        
        @Override
        public void onLocationChanged(Location loc) {
            // Elevation comes from the altimeter's current GPS altitude, not from the Location
            // object.
            mElevation = toElevationString(OutdoorApplication.getAppContext(), AltimeterManager.getCurrentGpsAltitude());        
            mAccuracy = toDistanceStringWithUnitStyle(OutdoorApplication.getAppContext(), loc.getAccuracy(), UnitStyle.UnderUnits);        

            final FormattedCoordinates coordinates = CoordinateSettings.formatCoordinates(OutdoorApplication.getAppContext(), loc);
            // Each coordinate line is the hemisphere prefix joined directly to the formatted
            // characters, with no separator.
            mPositionLat = coordinates.topHemisphere + coordinates.topCharacters;
            mPositionLon = coordinates.bottomHemisphere + coordinates.bottomCharacters;

            mAccuracyTitle = "GPS";

            // With the yards distance setting, accuracy is converted to statute units and rounded
            // to a whole number. A value of 4.6 in the returned unit becomes "5", then a space,
            // then that unit's label. Every other setting uses the standard under-units formatter.
            if (Distance.Setting.get(OutdoorApplication.getAppContext()) == UnitSettings.Distance.Yards) {
                final UnitValuePair pair = getDistanceInStatuteUnits(
                        OutdoorApplication.getAppContext(), loc.getAccuracy(),
                        UnitStyle.UnderUnits);
                Float.toString(pair.value);
                mAccuracy = String.format("%.0f", pair.value)
                        + " "
                        + OutdoorApplication.getAppContext().getString(
                                Units.getResourceId(OutdoorApplication.getAppContext(), pair.units));
            } else {
                mAccuracy = toDistanceStringWithUnitStyle(OutdoorApplication.getAppContext(), loc.getAccuracy(), UnitStyle.UnderUnits);
            }            
        }
    };
    
    private void updateSatellites() {
        // Passing null makes the location manager return a newly allocated GpsStatus on each call.
        final GpsStatus gpsStatus = mLocMan.getGpsStatus(null);
        final Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
        mSatelliteView.setSatellites(satellites);
        // Both views take their satellites from the same status snapshot.
        mSignalStrengthView.setSatellites(satellites);
        
        final int widthSpec = MeasureSpec.makeMeasureSpec(SIGNAL_WIDTH, MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(SIGNAL_HEIGHT, MeasureSpec.EXACTLY);
        // The chart is measured and laid out again after new satellites are set, so its next
        // drawing-cache capture shows them. The sky view keeps the layout it was given in
        // onCreate.
        mSignalStrengthView.measure(widthSpec, heightSpec);
        mSignalStrengthView.layout(0, 0, mSignalStrengthView.getMeasuredWidth(), mSignalStrengthView.getMeasuredHeight());
    }
    
    private void updateWidget() {
        final ProfileManager profileManager = ProfileManager.instance(this);
        // Widgets are found through the profile manager by provider class name; an empty array
        // means no satellite widget remains.
        final int[] ids = profileManager.getProfileWidgets(SatelliteWidgetProvider.class.getName());
        final Context context = SatelliteWidgetUpdateService.this; 
        if (ids.length <= 0) {
            // With no widgets left the service stops itself, which leads to onDestroy releasing
            // the listeners and the driver.
            stopSelf();        
        } else {
            // Caches are enabled just before capture so that getDrawingCache renders each view's
            // current state. setWillNotDraw(false) lets the chart's drawing run into its cache.
            mSignalStrengthView.setDrawingCacheEnabled(true);
            mSignalStrengthView.setWillNotDraw(false);
            mSatelliteView.setDrawingCacheEnabled(true);

            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.satellite_widget);
            views.setTextViewText(R.id.gpsElevation, mElevation);
            views.setTextViewText(R.id.gpsAccuracyTitle, mAccuracyTitle);
            views.setTextViewText(R.id.gpsAccuracy, mAccuracy);
            views.setTextViewText(R.id.gpsLocationLat, mPositionLat);
            views.setTextViewText(R.id.gpsLocationLon, mPositionLon);
            // In demo mode the simulated label is shown. If the service query throws, the label
            // keeps whatever visibility the layout gives it.
            try {
                if (ServiceManager.getService().isInDemoMode()) {
                    views.setViewVisibility(R.id.simulated_text, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.simulated_text, View.GONE);
                }
            } catch (RemoteException e) {
            } catch (GarminServiceException e) {
            }
            // The setting picks one of two layouts. One is the sky view with the text fields and
            // the left bar; the other is the signal chart with the right bar. Only the bitmap of
            // the visible view is captured and sent.
            if (SatelliteSettings.SatelliteWidgetShowSkyView.get(context)) {
                views.setViewVisibility(R.id.satelliteView, View.VISIBLE);
                views.setViewVisibility(R.id.gpsElevation, View.VISIBLE);
                views.setViewVisibility(R.id.gpsAccuracyTitle, View.VISIBLE);
                views.setViewVisibility(R.id.gpsAccuracy, View.VISIBLE);
                views.setViewVisibility(R.id.gpsLocationLat, View.VISIBLE);
                views.setViewVisibility(R.id.gpsLocationLon, View.VISIBLE);
                views.setViewVisibility(R.id.lowerBarLeft, View.VISIBLE);
                views.setViewVisibility(R.id.lowerBarRight, View.INVISIBLE);
                views.setViewVisibility(R.id.signalStrengthView, View.GONE);
                views.setBitmap(R.id.satelliteView, "setImageBitmap", mSatelliteView.getDrawingCache());
            } else {
                views.setViewVisibility(R.id.satelliteView, View.GONE);
                views.setViewVisibility(R.id.gpsElevation, View.GONE);
                views.setViewVisibility(R.id.gpsAccuracyTitle, View.GONE);
                views.setViewVisibility(R.id.gpsAccuracy, View.GONE);
                views.setViewVisibility(R.id.gpsLocationLat, View.GONE);
                views.setViewVisibility(R.id.gpsLocationLon, View.GONE);                
                views.setViewVisibility(R.id.lowerBarLeft, View.INVISIBLE);
                views.setViewVisibility(R.id.lowerBarRight, View.VISIBLE);
                views.setViewVisibility(R.id.signalStrengthView, View.VISIBLE);
                views.setBitmap(R.id.signalStrengthView, "setImageBitmap", mSignalStrengthView.getDrawingCache());
            }

            // clicks on the widget are broadcast to the widget provider
            final Intent defineIntent = new Intent(context, SatelliteWidgetProvider.class);
            defineIntent.setAction(ACTION_WIDGET_CLICK);
            // Request code 0 and flags 0 with this same intent make each refresh reuse a matching
            // PendingIntent when one already exists.
            final PendingIntent pendingDefindIntent = PendingIntent.getBroadcast(context, 0,
                    defineIntent, 0);
            views.setOnClickPendingIntent(R.id.satelliteBase, pendingDefindIntent);

            // update the widget views
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // One RemoteViews is applied to all widget ids in a single call.
            manager.updateAppWidget(ids, views);
            // Caches are disabled only after updateAppWidget has taken the bitmaps. The next
            // update enables them again for a fresh capture.
            mSignalStrengthView.setDrawingCacheEnabled(false);  
            mSatelliteView.setDrawingCacheEnabled(false);  
        }        
    }
}
