/*
 * Decodes an image file on a background thread into a bitmap reduced by a power-of-two sample size
 * to roughly the desired size, which defaults to 200 by 200 dp. setFilename must be called before
 * loading, and a null or empty name yields null. The file is decoded twice: first for its bounds
 * only, then for real with the chosen sample size.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garmin.android.apps.outdoor.util.AsyncLoader;

public class SubsampleImageLoader extends AsyncLoader<Bitmap>
{
    private String mFilename;
    private int mDesiredHeight;
    private int mDesiredWidth;
    
    public SubsampleImageLoader( Context context )
    {
        super( context );
        setDesiredSize( 200 , 200 );
    }
    
    public void setFilename( String fn )
    {
        mFilename = fn;
    }
    
    public void setDesiredSize( int width, int height )
    {
        // Sizes are stored in pixels; at density 2.0, 200 dp becomes 400 px.
        mDesiredWidth = (int)( width * getContext().getResources().getDisplayMetrics().density );
        mDesiredHeight = (int)( height * getContext().getResources().getDisplayMetrics().density );
    }
    
    @Override
    public Bitmap loadInBackground()
    {
        if( mFilename != null && !mFilename.isEmpty() )
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass fills only outWidth and outHeight; no bitmap is kept.
            BitmapFactory.decodeFile( mFilename, options );
        
            // Adjust Options for optimal decoding
            options.inJustDecodeBounds = false;
            options.inPreferQualityOverSpeed = true;
            options.inDither = true;
        
            // Only Power of 2 allowed so bump down limit
            options.inSampleSize = 1;
            // While we are still too big double the sample and check against desired sizes
            while( ( ( options.outHeight / ( mDesiredHeight * ( options.inSampleSize * 2 ) ) ) > 0 ) ||
                   ( ( options.outWidth / ( mDesiredWidth * ( options.inSampleSize * 2 ) ) ) > 0 ) )
            {
                // For a 1600 by 1200 image with a 400 px target: 1200 / 800 > 0 gives 2, then 1600
                // / 1600 > 0 gives 4, then both quotients over 3200 are 0, so the image is decoded
                // at 400 by 300.
                options.inSampleSize *= 2;
            }
        
            return BitmapFactory.decodeFile( mFilename, options );
        }
        else
        {
            return null;
        }
    }
    
    @Override
    protected void onReset()
    {
        super.onReset();
    }
}
