/*
 * Shows a rotating compass, the heading as degrees and letters, elevation and barometric pressure
 * in a dashboard fragment. The compass view is never attached to the layout; it is measured and
 * laid out offscreen at the compass face bitmap's size. A sensor compass driver rotates it, and
 * each compass callback copies its drawing cache into a buffer bitmap, stamps mask, curve and
 * divider bitmaps over it, and shows the result in an ImageView. onResume reads the heading and
 * unit settings, builds the buffer and overlays, starts a Handler loop that refreshes the
 * elevation and pressure text, registers for GPS updates and starts the driver last; onPause stops
 * the loop, the GPS updates, the drawing cache and the driver.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.content.Context;
import android.content.res.Configuration;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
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

public class OutdoorDashboard extends AbstractDashboard implements SensorCompassDriver.OnCompassUpdateListener, LocationListener
{
    /**
     * Feeds sensor readings to mCompassView and calls onCompassUpdate on this fragment, which
     * redraws the composited image.
     */
    private SensorCompassDriver mDriver = null;
    private RotatingCompassView mCompassView  = null;
    private ImageView mImageView = null;
 
    private TextView mHeadingDegreesView = null;
    private TextView mHeadingLettersView = null;
    private TextView mElevation = null;
    private TextView mElevationUnits = null;
    private TextView mBarometer = null;
    private TextView mBarometerUnits = null;
    
    /**
     * Rebuilt on every onResume; updateCompassView clears it and draws each frame into it, so it
     * must exist before the driver starts.
     */
    private Bitmap mBufferImage = null;
    private Paint mDrawingPaint = null;
    /**
     * Uses DST_OUT, so drawing the mask with it erases buffer pixels wherever the mask is opaque.
     */
    private Paint mBitmaskPaint = null;
    
    private Bitmap mMaskBitmap = null;
    private Bitmap mCurveBitmap = null;
    private Bitmap mDividerBitmap = null;

	/**
	 * Created when the fragment is constructed, so it binds to that thread's looper; the update
	 * runnable runs there.
	 */
	private Handler mHandler = new Handler();
	private UpdateRunnable mRunnable = new UpdateRunnable();
	
	/**
	 * Interval in milliseconds between text refreshes.
	 */
	private static final int UPDATE_DELAY_DASHBOARD = 2500;	// 2.5 seconds

    /**
     * Rounds pressure to 4 significant digits, half up; for example 29.9213 becomes 29.92.
     */
    private MathContext mMathContext = new MathContext(4, RoundingMode.HALF_UP);
 
    @Override
    public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.dashboard_outdoor, container, false);
 
        mImageView = (ImageView)view.findViewById(R.id.compass);
        mHeadingDegreesView = (TextView)view.findViewById(R.id.heading_degrees);
        mHeadingLettersView = (TextView)view.findViewById(R.id.heading_letters);
        mElevation = (TextView)view.findViewById(R.id.elevation);
        mElevationUnits = (TextView)view.findViewById(R.id.elevation_units);
        mBarometer = (TextView)view.findViewById(R.id.barometer);
        mBarometerUnits = (TextView)view.findViewById(R.id.barometer_units);
        
        final Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);
        
        mCompassView = new RotatingCompassView(getActivity());
                
        // AT_MOST caps the view at the compass face size, so it can measure itself without a
        // parent.
        mCompassView.measure(
                View.MeasureSpec.makeMeasureSpec(source.getWidth(), View.MeasureSpec.AT_MOST), 
                View.MeasureSpec.makeMeasureSpec(source.getHeight(), View.MeasureSpec.AT_MOST));
             
        // Gives the detached view real bounds at the origin so its drawing cache has a size.
        mCompassView.layout(0, 0, mCompassView.getMeasuredWidth(), mCompassView.getMeasuredHeight());

        mDriver = new SensorCompassDriver();
        mDriver.add(mCompassView);
        mDriver.addOnCompassUpdateListener(this);
       
        // mMapActivity comes from the base class; when it is set, the dashboard background becomes
        // semi-transparent black.
        if ( mMapActivity != null )
        {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dashboard_background);
            layout.setBackgroundColor(0x99000000);
        }
        
        return view;
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
    	
        // Get the user's settings
        HeadingSettings.HeadingDisplay headingDisplayStyle = HeadingSettings.HeadingDisplay.Setting.get(getActivity());
        HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(getActivity());
        HeadingSettings.HeadingGoToLine goToLineStyle = HeadingSettings.HeadingGoToLine.Setting.get(getActivity());
        UnitSettings.Distance units = UnitSettings.Distance.Setting.get(getActivity());
        int zoom = HeadingSettings.HeadingCompassZoomSetting.get(getActivity());

        // Set up the compass view
        mCompassView.setHeadingDisplayStyle(headingDisplayStyle);
        mCompassView.setNorthReference(northRef);
        mCompassView.setGoToLineStyle(goToLineStyle);
        mCompassView.setZoomUnits(units);
        mCompassView.setZoomLevel(zoom);
        
        // Needed so getDrawingCache in updateCompassView returns a bitmap; onPause turns it off
        // again.
        mCompassView.setDrawingCacheEnabled(true);
        
        // These integers act as quarters: a dimension is source size times value / 4, so a value
        // of 6 on a 200 px face gives 300 px.
        final int bufferedImageWidth = getResources().getInteger(R.integer.outdoor_widget_buffer_image_width_scale);
        final int bufferedImageHeight = getResources().getInteger(R.integer.outdoor_widget_buffer_image_height_scale);
        final int maskWidth = getResources().getInteger(R.integer.outdoor_widget_mask_width_scale);
        final int maskHeight = getResources().getInteger(R.integer.outdoor_widget_mask_height_scale);
        
        final Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);        
        // In landscape the height is fixed at 7/4 of the face, matching the 1.75 scale used to
        // draw the compass in updateCompassView.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
        	mBufferImage =  Bitmap.createBitmap(
                    source.getWidth() * bufferedImageWidth / 4, 
                    source.getHeight() * 7/4, 
                    Bitmap.Config.ARGB_8888);	
    	}
        else
        {
        	mBufferImage =  Bitmap.createBitmap(
                    source.getWidth() * bufferedImageWidth / 4, 
                    source.getHeight() * bufferedImageHeight / 4, 
                    Bitmap.Config.ARGB_8888);
        }
        
        mDrawingPaint = new Paint();
        mBitmaskPaint = new Paint();
        mBitmaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
        // The local names are crossed: mCurveBitmap ends up built from dashboard_curve and
        // mDividerBitmap from dashboard_divider.
        final Drawable maskDrawable = getResources().getDrawable(R.drawable.dashboard_curve_mask);
        final Drawable dividerDrawable = getResources().getDrawable(R.drawable.dashboard_curve);
        final Drawable curveDrawable = getResources().getDrawable(R.drawable.dashboard_divider);
        
        final Bitmap maskBitmap = ((BitmapDrawable)maskDrawable).getBitmap();
        final Bitmap curveMaskBitmap = ((BitmapDrawable)dividerDrawable).getBitmap();
        final Bitmap dividerBitmap = ((BitmapDrawable)curveDrawable).getBitmap();
		
        // All three overlays use the same mask quarter scales; passing false turns off filtering
        // during scaling.
        mMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, 
        		(maskBitmap.getWidth() * maskWidth / 4),
        		(maskBitmap.getHeight() * maskHeight / 4),
        		false);
        
        mCurveBitmap = Bitmap.createScaledBitmap(curveMaskBitmap, 
        		(curveMaskBitmap.getWidth() * maskWidth / 4),
        		(curveMaskBitmap.getHeight() * maskHeight / 4),
        		false);
        
        mDividerBitmap = Bitmap.createScaledBitmap(dividerBitmap, 
        		(dividerBitmap.getWidth() * maskWidth / 4),
        		(dividerBitmap.getHeight() * maskHeight / 4),
        		false);
        
        // Both updates use getActivity and resources, which exist only while the fragment is
        // attached.
        if ( isAdded() )
        {
        	// Initialize the static elements onscreen
            updateTextViews(getActivity());
            // Draws a first frame before the driver starts sending callbacks.
            updateCompassView(getActivity());
        }

        // Kick off the background updates
        mHandler.post(mRunnable);

		LocationManager locationMgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at most every 30 s with no minimum distance; the listener callbacks
		// below ignore the fixes.
		locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 0, this);
        
        // Started last, so the buffer and overlays already exist when the first onCompassUpdate
        // arrives.
        mDriver.start();
    }
    
    @Override
    public void onPause() 
    {
        // Removes the pending runnable so the refresh loop ends.
        mHandler.removeCallbacks(mRunnable);

		LocationManager locationMgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationMgr.removeUpdates(this);
		
		mCompassView.setDrawingCacheEnabled(false);
		
        mDriver.stop();
        super.onPause();
    }
    
    private class UpdateRunnable implements Runnable
    {
		@Override
		public void run() 
		{
            updateTextViews(getActivity());
            // Reposts itself, so after the immediate post in onResume the text refreshes every 2.5
            // s until onPause.
            mHandler.postDelayed(mRunnable, UPDATE_DELAY_DASHBOARD);
		}
    }
    
	/**
	 * Method to re-sample the system state and update the text views to match.
	 */
    private void updateTextViews(final Context context)
    {
        // Without Garmin OS nothing is read and the text views keep whatever they already show.
        if ( OutdoorApplication.isGarminOsAvailable() )
        {
	    	// 9.9E24F marks an invalid sensor value
	    	float elevation = 9.9E24F;
	    	float barometer = 9.9E24F;
        	    	
	        // If the barometer read throws after the elevation read succeeds, elevation keeps its
	        // value and only the barometer stays at the sentinel.
	        try
	        {
	        	elevation = TripComputerManager.getElevationDataFieldValue();
	        	barometer = TripComputerManager.getNormalizedPressureDataFieldValue();
	        }
	        catch (GarminServiceException e)
	        {
	            e.printStackTrace();
	        }

	    	String elevationStr = "----";
	        String elevationUnitsStr = UnitSettings.getElevationUnitStringAbbrev(context);
	        String barometerStr = "----";
	        String barometerUnitsStr = UnitSettings.getPressureUnitStringAbbrev(context);
	        
	    	// An exact float comparison works here because the sentinel is assigned from the same
	    	// literal.
	    	if (elevation != 9.9E24F)
	    	{
	    		// Converts to the user's unit, then pads to width 4 with no decimals, so 123.6
	    		// becomes " 124".
	    		elevationStr = String.format(getResources().getConfiguration().locale, "%4.0f", UnitSettings.toElevation(context, elevation));
	    	}
	    	if (barometer != 9.9E24F)
	    	{
	    		// Building the BigDecimal with the context rounds to 4 significant digits;
	    		// toPlainString avoids exponent notation, so 1013.25 shows as "1013".
	    		final BigDecimal big = new BigDecimal(UnitSettings.toPressure(barometer, context), mMathContext);
	    		barometerStr = big.toPlainString();
	    	}
	        
	        // Now, update the views            
	        mElevation.setText(elevationStr);
	        mElevationUnits.setText(elevationUnitsStr);
	        
	        mBarometer.setText(barometerStr);
	        mBarometerUnits.setText(barometerUnitsStr);
        }
    }
    
    private void updateCompassView(final Context context)
    {
    	// Stays 0 if the compass view is missing, which then shows as a real heading of "0°".
    	float magneticHeading = 0;
    	
    	if (mCompassView != null)
        {
        	magneticHeading = mCompassView.getDegrees();
        }
    	
    	String degreeStr = getResources().getString(R.string.no_data);
    	String letterStr = getResources().getString(R.string.no_data);

        // 9.9E24F marks an invalid heading
        if ( magneticHeading != 9.9E24F)
        {
        	// A value in [359.5, 360) would format as "360°"; subtracting 359.5 makes 359.7 into
        	// 0.2, which prints as "0°". A value of 360.2 becomes 0.7 and prints as "1°".
        	if (magneticHeading >= 359.5)
        		magneticHeading -= 359.5;
        	degreeStr = String.format("%.0f\u00B0", magneticHeading);
        	
    		// The letters use the adjusted value, so they agree with the degree text.
    		letterStr = CompassHeading.toString(magneticHeading);
		}
        
        // Now, update the views            
    	mHeadingDegreesView.setText(degreeStr);
    	mHeadingLettersView.setText(letterStr);
        
    	final Canvas canvas = new Canvas(mBufferImage);
    	
    	// Wipes the previous frame to full transparency before anything is drawn again.
    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    	final int centerX = canvas.getWidth() / 2;
    	final int bottom = canvas.getHeight();
    	
    	// Marks the view dirty so the next getDrawingCache call rebuilds the cache with the
    	// current rotation.
    	mCompassView.invalidate();
    	final Bitmap drawingCache = mCompassView.getDrawingCache();
    	
    	// If no cache is available the frame is skipped and the ImageView keeps its previous
    	// image.
    	if (drawingCache != null){
	    	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	    		canvas.save();
	        	
	    		// The compass is scaled by 1.75 from the top-left corner and is not centred
	    		// horizontally.
	    		canvas.scale(1.75f, 1.75f);
	    	
	    		canvas.drawBitmap(drawingCache, 0, 0, mDrawingPaint);
	    		
	    		canvas.restore();
	        	
	        	final float staticX = mMaskBitmap.getWidth() / 2f;
	        	final float staticY = mMaskBitmap.getHeight();
	        	
	        	// The mask is anchored at the bottom centre of the buffer; DST_OUT cuts that shape
	        	// out of the compass, then the curve is drawn in the same place.
	        	canvas.drawBitmap(mMaskBitmap, centerX - staticX, bottom - staticY, mBitmaskPaint);
	            
				canvas.drawBitmap(mCurveBitmap, centerX - staticX, bottom - staticY, mDrawingPaint);
	    	}
	    	else 
	    	{
	    		// In portrait the compass keeps its natural size and is centred horizontally at
	    		// the top.
	    		canvas.drawBitmap(drawingCache, canvas.getWidth() / 2f - drawingCache.getWidth() / 2f, 0, mDrawingPaint);
	    		
	        	final float staticX = mMaskBitmap.getWidth() / 2f;
	        	final float staticY = mMaskBitmap.getHeight();
	        	
	        	canvas.drawBitmap(mMaskBitmap, centerX - staticX, bottom - staticY, mBitmaskPaint);
	            
				canvas.drawBitmap(mCurveBitmap, centerX - staticX, bottom - staticY, mDrawingPaint);
				
				final float dividerCenter = (mDividerBitmap.getWidth() / 2f);
				
				// The divider is centred horizontally, with its top half the curve's height below
				// the curve's top.
				canvas.drawBitmap(mDividerBitmap, centerX - dividerCenter, bottom - staticY + mCurveBitmap.getHeight() / 2f, mDrawingPaint);
	    	}
    	
            // Sets the same buffer object each frame; the call is what makes the ImageView show
            // the new contents.
            mImageView.setImageBitmap(mBufferImage);
    	}
    }

	@Override
	public void onCompassUpdate() 
	{
        // Compass callbacks can still arrive after the fragment detaches, and getActivity would
        // then be null.
        if (isAdded())
        {
        	updateCompassView(getActivity());
        }
	}
    
    /**
     * GPS fixes are requested in onResume but not used here.
     */
    @Override
    public void onLocationChanged(Location location) 
    {
    }
    
    @Override
    public void onProviderDisabled(String providerName) 
    { 
    }

    @Override
    public void onProviderEnabled(String providerName) 
    {
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    }
}
