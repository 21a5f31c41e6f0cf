package com.garmin.android.apps.outdoor.appwidgets;

import android.app.Service;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.View;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.CompassHeading;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/** Outdoor widget that displays a compass, elevation and barometer */
public class OutdoorWidgetService extends Service implements SensorCompassDriver.OnCompassUpdateListener, LocationListener 
{
	/** handler posts update events */
	private Handler mHandler = new Handler();
    
    /** the runnable class that updates the widget info */ 
    private UpdateRunnable mRunnable = new UpdateRunnable();

    /** update widget every second */
    private static final int UPDATE_DELAY_WIDGET = 1000;
    
    /** the compass view we use to render the compass */
    private RotatingCompassView	 mCompassView = null;

    /** The driver that tells the compass to update it's self */
    private SensorCompassDriver	mDriver = null;
    
    /** the buffer image we render our compass into */
    private Bitmap mBufferImage = null;
    
    /** the main Paint object to doing drawing */
    private Paint mDrawingPaint = null;
    
    /** special Paint object for doing the bitmask */
    private Paint mBitmaskPaint = null;
    
    /** the bitmaps to do the clipping */
    private Bitmap mMaskBitmap = null;
    private Bitmap mCurveBitmap = null;
    private Bitmap mDividerBitmap = null;
    
    /** values we track so we know when the buffered image needs to change */
    int mBufferedImageWidth = 0;
    int mBufferedImageHeight = 0;
    int mMaskWidth = 0;
    int mMaskHeight = 0;
    
    /** the previous mode we're in */
    private int mPrevNightMode = UiModeManager.MODE_NIGHT_NO;
    
    
    /** math context for formatting pressure */
    private MathContext mMathContext = new MathContext(4, RoundingMode.HALF_UP);
    
    /**
     * Returning null means clients cannot bind; the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
    	// NO IPC
    	return null; 
    }

    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	
    	UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        int mode = modeManager.getNightMode();
    	
    	// mPrevNightMode starts at MODE_NIGHT_NO.
    	if(mCompassView == null || mode != mPrevNightMode)
    	{
            Bitmap compassFace = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);
            
            // create a Compass View
            mCompassView = new RotatingCompassView(OutdoorWidgetService.this);
            
            // update view sizes in case image changes
            mCompassView.measure(View.MeasureSpec.makeMeasureSpec(compassFace.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(compassFace.getHeight(), View.MeasureSpec.AT_MOST));
            // The view is never attached to a window, so it has to be measured and laid out here,
            // or its drawing cache has no size.
            mCompassView.layout(0,0, mCompassView.getMeasuredWidth(), mCompassView.getMeasuredHeight());
            
            // set prev mode
            mPrevNightMode = mode;
            
            // create the driver
            mDriver = new SensorCompassDriver(true);
    	}  	
    	
        // set compass view's display style
        HeadingSettings.HeadingDisplay displayStyle = HeadingSettings.HeadingDisplay.Setting.get(this);
        HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(this);
        HeadingSettings.HeadingGoToLine lineStyle = HeadingSettings.HeadingGoToLine.Setting.get(this);
        UnitSettings.Distance units = UnitSettings.Distance.Setting.get(this);
        
        // display style might change based on settings
        mCompassView.setHeadingDisplayStyle(displayStyle);
        mCompassView.setNorthReference(northRef);
        mCompassView.setGoToLineStyle(lineStyle);
        mCompassView.setZoomUnits(units);
        
        // enable the drawing cache
        mCompassView.setDrawingCacheEnabled(true);
        
        // align the CDI scale to the left
        mCompassView.setAlignCdiScaleToLeft(true);

        // hook up to the driver
        mDriver.add(mCompassView); 
        
        // add ourself so we get our next update
        mDriver.addOnCompassUpdateListener(this);
        
        // start running the driver
        mDriver.start();
		
		// start updating
		mHandler.post(mRunnable);		
		
        // force in the updates from GPS provider
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        // listen every 30 seconds - just want altitude and barometer
        mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, this);
    }
    
    /** stop the process */
    @Override
    public void onDestroy()
    {
    	
    	// stop running the driver
    	mDriver.stop();
    	
    	// remove the compass view
        mDriver.remove(mCompassView); 
        
        // take ourself off of the driver
        mDriver.removeOnCompassUpdateListener(this);
        
		// do not allows to run
		mHandler.removeCallbacks(mRunnable);
		
        // Releases the GPS request made in onCreate.
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mgr.removeUpdates(this);
        
        if(mCompassView != null)
        {
        	mCompassView.setDrawingCacheEnabled(false);
        }
        
        // clean up the bitmap stuff
        cleanUpBitmaps();
    	
    	super.onDestroy();
    }
    

    /** start the process */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{    	
		// scale factors (in quarters) from the resources
		int width_scale  = getResources().getInteger(R.integer.outdoor_widget_buffer_image_width_scale);
		int height_scale = getResources().getInteger(R.integer.outdoor_widget_buffer_image_height_scale);
		
		int mask_width_scale  = getResources().getInteger(R.integer.outdoor_widget_mask_width_scale);
		int mask_height_scale = getResources().getInteger(R.integer.outdoor_widget_mask_height_scale);
		
		// check to see if things have changed
		if(mBufferedImageWidth != width_scale ||
		   mBufferedImageHeight != height_scale ||
		   mMaskWidth != mask_width_scale ||
		   mMaskHeight != mask_height_scale)
		{
			// save state of our scaling
			mBufferedImageWidth = width_scale;
			mBufferedImageHeight = height_scale;
			mMaskWidth = mask_width_scale;
			mMaskHeight = mask_height_scale;
			
			// clean-up
			cleanUpBitmaps();
	
			/** Load the compass bitmap - don't want to do this everytime that we update the widgets */
			Bitmap compassFace = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);		
			
			// create the image that we render into
			mBufferImage = Bitmap.createBitmap(compassFace.getWidth() * width_scale / 4, 
					                            compassFace.getHeight() * height_scale / 4, 
					                            Bitmap.Config.ARGB_8888);
	
			// make the paint objects
			mDrawingPaint = new Paint();
			mBitmaskPaint = new Paint();
			mBitmaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	
			// load the mask
			Drawable mask = getResources().getDrawable(R.drawable.dashboard_curve_mask);
			
			// load the curve - this is how we get the curved colors
			Drawable curve = getResources().getDrawable(R.drawable.dashboard_curve);
			
			Drawable divider = getResources().getDrawable(R.drawable.dashboard_divider);
			
			// These casts require all three drawables to be plain bitmaps; any other drawable type
			// throws ClassCastException.
			Bitmap mask_bm = ((BitmapDrawable) mask).getBitmap();
			Bitmap curve_bm = ((BitmapDrawable) curve).getBitmap();
			Bitmap divider_bm = ((BitmapDrawable) divider).getBitmap();
			
			// fix our clipping image to be able to handle X and Y resolutions
			mMaskBitmap = Bitmap.createScaledBitmap(mask_bm, 
					                                mask_bm.getWidth() * mask_width_scale / 4, 
					                                mask_bm.getHeight() * mask_height_scale / 4, 
					                                false);
	
			mCurveBitmap = Bitmap.createScaledBitmap(curve_bm, 
					                                 curve_bm.getWidth() * mask_width_scale / 4, 
					                                 curve_bm.getHeight() * mask_height_scale / 4, 
					                                 false);
			
			mDividerBitmap = Bitmap.createScaledBitmap(divider_bm, 
	                 divider_bm.getWidth() * mask_width_scale / 4, 
	                 divider_bm.getHeight() * mask_height_scale / 4, 
	                 false);
			
			// Draws the compass once right after the buffers exist, without waiting for the next
			// compass update.
			updateCompassView(OutdoorWidgetService.this);
		}
  
		// The system restarts the service after killing it; the intent is not read, so a null
		// intent on restart does no harm.
		return START_STICKY; // keep us running
	}
	
	/** cleans up the bitmaps */
	private void cleanUpBitmaps()
	{
		// Each bitmap is recycled and then set to null, so a second call finds nothing left to
		// release.
		if(mBufferImage != null)
		{
			mBufferImage.recycle();
			mBufferImage = null;
		}
		
		if(mMaskBitmap != null)
		{
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
		
		if(mCurveBitmap != null)
		{
			mCurveBitmap.recycle();
			mCurveBitmap = null;
		}
		
		if(mDividerBitmap != null)
		{
			mDividerBitmap.recycle();
			mDividerBitmap = null;
		}
	}
    
	/** update the text views */
	private void updateTextViews(Context ctx)
	{
		// don't update if OS is not available
		if(OutdoorApplication.isGarminOsAvailable())
		{
			// setup the widget to display stuff
			AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
			ComponentName widget = new ComponentName(ctx, OutdoorWidgetProvider.class);
			int[] ids = manager.getAppWidgetIds(widget);

			// Once no widget of this provider is placed, the service stops itself instead of
			// polling.
			if (ids.length <= 0)
			{
				stopSelf();
			}
			else
			{
				// 9.9E24 marks an invalid value
				float elevation = 9.9E24F;
				float pressure = 9.9E24F;

				// get the trip computer manager values
				try 
				{
					elevation = TripComputerManager.getElevationDataFieldValue();
					pressure = TripComputerManager.getNormalizedPressureDataFieldValue();
				} 
				catch (GarminServiceException e) 
				{
					e.printStackTrace();
				}

				// default text
				String elevationStr = "----";
				String elevationUnits = UnitSettings.getElevationUnitStringAbbrev(ctx);

				String pressureStr = "----";
				String pressureUnits = UnitSettings.getPressureUnitStringAbbrev(ctx);

				// 9.9E24 is still set only when the trip computer gave no reading or threw, so the
				// text stays "----".
				if(elevation != 9.9E24F)
				{
					// "%4.0f" pads to four characters with no decimals, so 52 prints as "  52".
					elevationStr = String.format(getResources().getConfiguration().locale, "%4.0f", UnitSettings.toElevation(ctx, elevation));
				}

				if(pressure != 9.9E24F)
				{
					// Rounds to 4 significant digits, half up: 1013.25 becomes 1013. toPlainString
					// keeps larger values out of exponent form, so 101325 prints as 101300, not
					// 1.013E+5.
					BigDecimal pressureVal = new BigDecimal(UnitSettings.toPressure(pressure, ctx), mMathContext);
					pressureStr = pressureVal.toPlainString();
				}

				RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.outdoor_widget);

				views.setTextViewText(R.id.elevation, elevationStr);
				views.setTextViewText(R.id.elevation_units, elevationUnits);
				views.setTextViewText(R.id.barometer, pressureStr);
				views.setTextViewText(R.id.barometer_units, pressureUnits);

				// tell the manager to push an update
				manager.updateAppWidget(ids, views);
			}
		}
	}
	
	/** updates the compass view */
	private void updateCompassView(Context ctx)
	{
		// get the degrees
		float degrees = 0;
		
		if(mCompassView != null)
		{
			degrees = mCompassView.getDegrees(); 
		}

        // get the widget ids
        ProfileManager manager = ProfileManager.instance(this);
        int[] widgetIds = manager.getProfileWidgets(OutdoorWidgetProvider.class.getName());
        
        // Widget ids here come from the profile manager, not from AppWidgetManager as in
        // updateTextViews.
        if(widgetIds.length <= 0)
        {
        	stopSelf();
        }
        else
        {   
            // set the heading text
        	String headingText = getResources().getString(R.string.no_data);
        	String headingLabel = getResources().getString(R.string.no_data);

        	// Uses the same 9.9E24 invalid marker as the elevation and pressure fields; without a
        	// compass view, degrees stays 0.
        	if(degrees != 9.9E24F)
        	{
        		// there is a rounding issue that comes about when 359.6 is rounded to 360.  The widget would
        		// show 360 as the heading - which is confusing, because the line will point north.
        		if(degrees >= 359.5)
        		{
        			// Headings from 359.5 up wrap to just above zero so "%.0f" never prints 360;
        			// 359.6 becomes 0.1 and shows as 0°, matching a line that points north.
        			degrees = (float) (degrees - 359.5);
        		}
        		
        		headingText = String.format(getResources().getConfiguration().locale, "%.0f\u00B0", degrees);
        		headingLabel = CompassHeading.toString(degrees);
        	}
        	
    		// clear the buffer image
    		Canvas canvas = new Canvas(mBufferImage);
    		// The buffer is reused on every update, so it is cleared to transparent before the
    		// compass is drawn again.
    		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    		// center X and max Y
    		int centerX = canvas.getWidth() / 2;
    		int maxY = canvas.getHeight();

    		// invalidate the view
    		mCompassView.invalidate();
    		
    		// update the compass view
    		Bitmap viewCache = mCompassView.getDrawingCache();
    		
    		// A null cache means nothing is pushed on this update; the previous image stays on
    		// screen.
    		if(viewCache != null)
    		{
    			// position the compass image in the middle, and exactly at the top
    			canvas.drawBitmap(viewCache, (canvas.getWidth() / 2.0f) - (viewCache.getWidth() / 2.0f), 0, mDrawingPaint);

    			// get the middle and max height of the mask bitmap so we can align it with the image
    			float maskCenter = mMaskBitmap.getWidth() / 2.0f;
    			float maskMaxY = mMaskBitmap.getHeight();      		

    			// position the mask so center is centered and full height is on the max height, and that is the same for the
    			// colors - then divider is centered on x
    			canvas.drawBitmap(mMaskBitmap, centerX - maskCenter, maxY - maskMaxY, mBitmaskPaint);
    			canvas.drawBitmap(mCurveBitmap, centerX - maskCenter, maxY - maskMaxY, mDrawingPaint);
    			// The divider is centered on X, and its top sits half the curve height below the
    			// top of the mask.
    			canvas.drawBitmap(mDividerBitmap, centerX - mDividerBitmap.getWidth() / 2.0f, 
    			                                  maxY - maskMaxY + (mCurveBitmap.getHeight() / 2.0f), 
    			                                  mDrawingPaint);
    			
    			RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.outdoor_widget);

    			// update the views we want to change
    			views.setImageViewBitmap(R.id.compass, mBufferImage);
               	views.setTextViewText(R.id.heading_degrees, headingText);
				views.setTextViewText(R.id.heading_letters, headingLabel);
               	
        		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
               	
        		// tell the manager to push an update
               	appWidgetManager.updateAppWidget(widgetIds, views);
    		}
        }
	}

	@Override
	public void onCompassUpdate()
	{
		updateCompassView(OutdoorWidgetService.this);		
	}
	
	/** private runnable class that pushes the updates to the view */
	private class UpdateRunnable implements Runnable
	{
		/**
		 * The runnable posts itself again after each run, giving a one-second loop until onDestroy
		 * removes it.
		 */
		@Override
		public void run()
		{
			// update the text views
			updateTextViews(OutdoorWidgetService.this);
		
			// post an update in 1 second
			mHandler.postDelayed(mRunnable, UPDATE_DELAY_WIDGET);
		}
	}

	/**
	 * The fixes are not read here; these callbacks only satisfy the listener.
	 */
	@Override
	public void onLocationChanged(Location location) { }

	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
}
