package com.garmin.android.apps.outdoor.appwidgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.List;

/*******************************************************************************************
 * The service responsible for updating the Recreational widget.
 ******************************************************************************************/
public class RecreationalWidgetService extends Service implements LocationListener {
    
    /**
     * A sunrise or sunset result equal to this value means the service found no event for that
     * day, so the search moves on to the next day.
     */
    private static final long INV_SCNDS = Integer.MAX_VALUE;
    /**
     * The L suffixes keep the day arithmetic in long. At 365 days the offset is 365 * 86,400,000 =
     * 31,536,000,000 ms, which would overflow an int.
     */
    private static final long ONE_DAY_IN_MS = 24L * 60L * 60L * 1000L;
    private static final int UPDATE_DELAY_WIDGET = 1000; // 1 sec
    
    private Handler mHandler = new Handler();
    private UpdateRunnable mRunnable = new UpdateRunnable();
    
    @Override
    public IBinder onBind( Intent intent ) {
        // no binding 
        return null;
    }
    
    @Override
    public void onCreate() {
        // generate the bitmaps needed for the widget then schedule updates of the data fields
        initBitmaps( this );
        // UpdateRunnable re-posts itself, so this single post starts the once-per-second refresh
        // cycle.
        mHandler.post( mRunnable );
        
        // get location updates to calculate sunrise and sunset
        final LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // This requests GPS updates at most every 30 s with no minimum distance. Each fix
        // recomputes sunrise and sunset through onLocationChanged.
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 30000, 0, this );
    }
    
    @Override
    public void onDestroy() {
        // clean up
        mHandler.removeCallbacks( mRunnable );
        // Both the pending runnable and the location listener refer to this service, so both are
        // removed when it is destroyed.
        final LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        locationManager.removeUpdates( this );
    }
    
    /***************************************************************************************
     * Initializes the bitmaps used for the widget. Draws the sun, sky, and terrain
     * on a bitmap then places this bitmap in the sun placeholder ImageView.
     * @param context the context used to get the scale values and other resources.
     **************************************************************************************/
    private void initBitmaps( Context context ) {
        final Resources res = context.getResources();
        // The scale resources are in quarters: 4 keeps the original size and 6 gives 1.5x. Each
        // size multiplies before dividing by 4, so a 50 px image at scale 3 gives 150/4 = 37 px.
        // Dividing first would give 0.
        final int bufferImageWidth = res.getInteger( R.integer.outdoor_widget_buffer_image_width_scale );
        final int bufferImageHeight = res.getInteger( R.integer.outdoor_widget_buffer_image_height_scale );
        final int imgWidthScale = res.getInteger( R.integer.outdoor_widget_mask_width_scale );
        final int imgHeightScale = res.getInteger( R.integer.outdoor_widget_mask_height_scale );
        
        final Bitmap sun = BitmapFactory.decodeResource( res, R.drawable.dashboard_rec_sun );
        
        // create an empty bitmap to draw on for the sun widget background
        final Bitmap bufferBm = Bitmap.createBitmap( 
                sun.getWidth() * bufferImageWidth/4, 
                sun.getHeight() * bufferImageHeight/4, 
                Bitmap.Config.ARGB_8888 );
        
        // set up the paint brushes
        final Paint bmpPaint = new Paint();
        final Paint maskPaint = new Paint();
        // DST_OUT erases the pixels already on the canvas wherever the mask is opaque. So the sun
        // must be drawn before the mask and the topography after it. In any other order the curve
        // would be erased or the sun left whole.
        maskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.DST_OUT ) );
        
        // get the drawables that we will be drawing, then get the bitmap contained in each
        final Drawable maskDr = res.getDrawable( R.drawable.dashboard_curve_mask);
        final Drawable topographyDr = res.getDrawable( R.drawable.dashboard_curve );
        final Drawable lineDr = res.getDrawable( R.drawable.dashboard_divider );
        // These casts require each resource to be a BitmapDrawable. Any other drawable type throws
        // ClassCastException.
        final Bitmap maskBm = ( (BitmapDrawable) maskDr ).getBitmap();
        final Bitmap topography = ( (BitmapDrawable) topographyDr ).getBitmap();
        final Bitmap lineBitmap = ( (BitmapDrawable) lineDr ).getBitmap();
        
        // scale the mask and curves bitmaps
        final Bitmap scaledMaskBm = Bitmap.createScaledBitmap( maskBm, maskBm.getWidth() * imgWidthScale/4,
                                                               maskBm.getHeight() * imgHeightScale/4, false );
        final Bitmap scaledTopography = Bitmap.createScaledBitmap( topography, topography.getWidth() * imgWidthScale/4,
                                                                   topography.getHeight() * imgHeightScale/4, false );
        final Bitmap scaledLine = Bitmap.createScaledBitmap( lineBitmap, lineBitmap.getWidth() * imgWidthScale/4,
                                                             lineBitmap.getHeight() * imgHeightScale/4, false );
        
        // draw the background, curve mask, divider line and sun
        final Canvas bufferCv = new Canvas( bufferBm );
        // Clearing makes the whole buffer transparent, so only the drawn images show on the
        // widget.
        bufferCv.drawColor( 0x00000000, PorterDuff.Mode.CLEAR );
        final int centerX = bufferCv.getWidth()/2;
        // centerY is the bottom edge of the buffer, so the mask, curve and divider sit flush
        // against the bottom.
        final int centerY = bufferCv.getHeight();
        bufferCv.drawBitmap( sun, bufferCv.getWidth()/2.0f - sun.getWidth()/2.0f, 0, bmpPaint );
        // the curve is drawn at the same position as the mask
        bufferCv.drawBitmap( scaledMaskBm, centerX - scaledMaskBm.getWidth()/2.0f,
                             centerY - scaledMaskBm.getHeight(), maskPaint );
        // The curve is placed using the mask's dimensions so it lands exactly over the area the
        // mask erased.
        bufferCv.drawBitmap( scaledTopography, centerX - scaledMaskBm.getWidth()/2.0f,
                             centerY - scaledMaskBm.getHeight(), bmpPaint );
        // The divider is centered horizontally and placed at half the topography's height below
        // the mask's top edge.
        bufferCv.drawBitmap( scaledLine, centerX - scaledLine.getWidth()/2.0f, 
                             centerY - scaledMaskBm.getHeight() + scaledTopography.getHeight()/2.0f, bmpPaint );
        
        // apply the changes to sun image in the recreational widget
        final RemoteViews recWidget = new RemoteViews( context.getPackageName(), R.layout.recreational_widget );
        recWidget.setImageViewBitmap( R.id.sun, bufferBm );
        
        // get this widget's information so that we can update all of its instances
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
        final ComponentName thisWidget = new ComponentName( context, RecreationalWidgetProvider.class );
        final int[] widgetIds = appWidgetManager.getAppWidgetIds( thisWidget );
        appWidgetManager.updateAppWidget( widgetIds, recWidget );
    }
    
    /***************************************************************************************
     * Gets the location and updates the sunset or sunrise depending on which will happen
     * next. That is, if the sunrise will happen sooner, the sunrise time until field is
     * updated. If the sunset time is sooner, the sunset time until field is updated.
     * @param context the context used to update the sunset/sunrise fields.
     **************************************************************************************/
    private void updateSunRiseOrSet( Context context ) {
        if( !OutdoorApplication.isGarminOsAvailable() ) {
            // we won't be able to calculate the sunrise or sunset without the GalService.
            return;
        }
        
        // get this widget's information
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
        final ComponentName thisWidget = new ComponentName( context, RecreationalWidgetProvider.class );
        final int[] widgetIds = appWidgetManager.getAppWidgetIds( thisWidget );
        
        // With no widget instances there is nothing to update, so the location lookup and the sun
        // calculation are skipped.
        if ( widgetIds.length > 0 ) {
            // we want to try getting the last known GPS location...if that fails then we try
            // getting the last known location from each of the enabled providers
            final LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            Location location = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
            // If there is no GPS fix, the first enabled provider with a last known location is
            // used. If none has one, location stays null and the widget shows "no data".
            if ( location == null ) {
                // try the other enabled providers
                final List<String> providers = locationManager.getProviders( true );
                for ( final String providerName : providers ) {
                    location = locationManager.getLastKnownLocation( providerName );
                    if ( location != null ) {
                        break;
                    }
                }
                
            }
            
            // find the next sunrise
            long nextSunrise = 0;
            long nextSunset = 0;
            final long currentMs = System.currentTimeMillis();
            if ( location != null ) {
                // The service expects latitude and longitude as integer semicircles.
                final int latitude = SemicircleMath.decmalToSemicircle( location.getLatitude() );
                final int longitude = SemicircleMath.decmalToSemicircle( location.getLongitude() );
                
                try {
                    // the next sunrise can be from today, tomorrow, etc...we will search for up to
                    // 366 days before failing
                    for ( int daysFromNow = 0; nextSunrise - currentMs < 0 && daysFromNow < 366; daysFromNow++ ) {
                        // get the time in ms since epoch and convert to garmin sec since 0 UTC
                        final long msSinceEpoch = ( daysFromNow * ONE_DAY_IN_MS ) + currentMs;
                        final long garminSec = Time.convertTimeToGarminTime( msSinceEpoch );
                        
                        // from the garmin sec get the next sunrise time
                        final long nextSunriseGarminTime = ServiceManager.getService().getSunrise( latitude, longitude, garminSec );
                        
                        if ( nextSunriseGarminTime != INV_SCNDS ) {
                            // convert Garmin time since 0 UTC to ms since 1970 UTC and to time local to
                            // lat/lon
                            nextSunrise = Time.timeFromBeginningOfDay( ( daysFromNow * ONE_DAY_IN_MS ) + currentMs,
                                                                       nextSunriseGarminTime * 1000L, latitude, longitude );
                        }
                    }
                    
                    // the next sunset can be from today, tomorrow, etc...we will search for up to
                    // 366 days before failing
                    for ( int daysFromNow = 0; nextSunset - currentMs < 0 && daysFromNow < 366; daysFromNow++ ) {
                        // get the time in ms since epoch and convert to garmin sec since 0 UTC
                        final long msSinceEpoch = ( daysFromNow * ONE_DAY_IN_MS ) + currentMs;
                        final long garminSec = Time.convertTimeToGarminTime( msSinceEpoch );
                        
                        // from the garmin sec get the next sunset time
                        final long nextSunsetGarminTime = ServiceManager.getService().getSunset( latitude, longitude, garminSec );
                        
                        if ( nextSunsetGarminTime != INV_SCNDS ) {
                            // convert Garmin time since 0 UTC to ms since 1970 UTC and to time local to
                            // lat/lon
                            nextSunset = Time.timeFromBeginningOfDay( ( daysFromNow * ONE_DAY_IN_MS ) + currentMs,
                                                                      nextSunsetGarminTime * 1000L, latitude, longitude );
                        }
                    }
                    
                } catch ( GarminServiceException e ) {
                    e.printStackTrace();
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
            }
            // update the sunrise in time widget
            int hours = 0;
            int minutes = 0;
            String label = context.getResources().getString( R.string.no_data );
            final String strHours = OutdoorApplication.getAppContext().getString( R.string.unit_label_hours );
            final String strMinutes = OutdoorApplication.getAppContext().getString( R.string.unit_label_minutes );
            // Sunrise is shown only when it comes before sunset and was found. Otherwise sunset is
            // shown if it was found. If neither was found, the label reads "no data" with 0
            // minutes.
            if ( ( nextSunrise < nextSunset ) && ( nextSunrise != 0 ) ) {
                // sunrise is next and we found a sunrise, set the text fields accordingly
                label = context.getResources().getString( R.string.recreational_sunrise_in );
                // Example: 9,000,000 ms remaining is 9,000 s, which is 150 min. That gives 2 hours
                // and 150 % 60 = 30 minutes.
                hours = (int) ( ( nextSunrise - currentMs ) / 1000 / 60 / 60 ); // ms -> secs -> mins -> hours
                minutes = (int) ( ( nextSunrise - currentMs ) / 1000 / 60 % 60 ); // ms -> secs -> mins -> remainder
                                                                                  // mins
            } else if ( nextSunset != 0 ) {
                // else sunset is next and we found a sunset, set the text fields accordingly
                label = context.getResources().getString( R.string.recreational_sunset_in );
                hours = (int) ( ( nextSunset - currentMs ) / 1000 / 60 / 60 ); // ms -> s -> m -> hrs
                minutes = (int) ( ( nextSunset - currentMs ) / 1000 / 60 % 60 ); // ms -> s -> mins - > rem mins
            }
            
            final RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.recreational_widget );
            views.setTextViewText( R.id.sun_info_label, label );
            // Under one hour, the hours number and its unit are blanked, so only the minutes show.
            if (hours > 0) {
                views.setTextViewText( R.id.sun_info_hours, String.format( "%d", hours ) );
                views.setTextViewText( R.id.sun_info_hours_units, strHours );
            } else {
                views.setTextViewText( R.id.sun_info_hours, "" );
                views.setTextViewText( R.id.sun_info_hours_units, "" );
            }
            views.setTextViewText( R.id.sun_info_minutes, String.format( "%d", minutes ) );
            views.setTextViewText( R.id.sun_info_minutes_units, strMinutes );
            // These are all instances of the widget, not only the profile's ids used in
            // updateDataCells.
            appWidgetManager.updateAppWidget( widgetIds, views );
        }
        
    }
    
    /***************************************************************************************
     * Updates the elevation field and odometer reset field.
     *
     * @param context the context used to retrieve the value of the trip computer
     **************************************************************************************/
    private void updateDataCells( Context context ) {
        if( !OutdoorApplication.isGarminOsAvailable() ) {
            // we won't be able to do any TripComputer queries, so return.
            return;
        }
        // only update information if this widget is part of the current profile
        final ProfileManager profileManager = ProfileManager.instance( this );
        final int[] widgetWithinProfile = profileManager.getProfileWidgets( RecreationalWidgetProvider.class.getName() );
        // With no profile widgets there is nothing to update, so the service stops itself.
        if ( widgetWithinProfile.length > 0 ) {
            // 9.9E24 marks an invalid value
            float elevation = 9.9E24F;
            float tripDist  = 9.9E24F;

            try {
                elevation = TripComputerManager.getElevationDataFieldValue();
                tripDist  = TripComputerManager.getTripComputerData().getTripDistance();
            } catch ( GarminServiceException e ) {
                e.printStackTrace();
            }

            String strElevation = "----";
            String strElevationUnits = UnitSettings.getElevationUnitStringAbbrev(context);
            String strTripDist = "--";
            // Distance 0 is formatted here only to get the unit label for the current settings, so
            // the placeholder still shows units.
            String strTripDistUnits = UnitSettings.getDistanceStrings(context, 0, UnitSettings.UnitStyle.AutoUnits).units;

            if ( elevation != 9.9E24F ) {
                // The format uses the device locale and rounds to whole units, padded to width 4.
                // For example, 1234.6 becomes "1235" and 12 becomes "  12".
                strElevation = String.format( context.getResources().getConfiguration().locale, "%4.0f",
                        UnitSettings.toElevation( context, elevation ) );
            }

            if ( tripDist != 9.9E24F ) {
                final UnitSettings.UnitValueStrings unitValue =  UnitSettings.getDistanceStrings(
                        context, tripDist, UnitSettings.UnitStyle.AutoUnits);
                strTripDist = unitValue.value;
                strTripDistUnits = unitValue.units;
            }

            final RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.recreational_widget );
            views.setTextViewText( R.id.elevation, strElevation );
            views.setTextViewText( R.id.elevation_units, strElevationUnits );
            views.setTextViewText( R.id.odometer, strTripDist );
            views.setTextViewText( R.id.odometer_units, strTripDistUnits );

            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
            appWidgetManager.updateAppWidget( widgetWithinProfile, views );
            // The sunrise and sunset fields are refreshed on every tick as well as on location
            // changes.
            updateSunRiseOrSet( context );
        } else {
            // stop this service as it is not needed
            stopSelf();
        }
    }

    /***************************************************************************************
     * Updates the sunset and sunrise times upon location changes.
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     **************************************************************************************/
    @Override
    public void onLocationChanged( Location location ) {
        // The passed location is ignored. The last known location is read again inside the update.
        updateSunRiseOrSet( this );
    }
    
    /***************************************************************************************
     * Implementation of the Runnable interface used handle updates of the
     * elevation, odometer reset, and time until sunrise/sunset.
     **************************************************************************************/
    private class UpdateRunnable implements Runnable {
        
        @Override 
        public void run() {
            updateDataCells( RecreationalWidgetService.this );
            // The next run is posted after the update, so it still happens if the update called
            // stopSelf. onDestroy then removes the pending post.
            mHandler.postDelayed( mRunnable, UPDATE_DELAY_WIDGET );
        }
        
    };
    
    // unused fulfillments of the LocationListener Interface
    @Override 
    public void onProviderDisabled( String provider ) {
    }
    
    @Override
    public void onProviderEnabled( String provider ) {
    }
    
    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {
    }
}
