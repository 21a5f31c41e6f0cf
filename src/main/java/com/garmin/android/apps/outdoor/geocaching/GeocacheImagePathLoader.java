/*
 * Finds a geocache's stored JPEG images off the main thread. It returns their full paths as a
 * pair: regular images first, spoiler images second. The caller must call setGeocacheCode before
 * the load runs, because loadInBackground builds the folder path from the code's last two
 * characters. A slot in the pair is null when its folder does not exist.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.util.Pair;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.apps.outdoor.util.FilePath;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class GeocacheImagePathLoader extends AsyncLoader<Pair<String[], String[]>>
{
    public static final String SPOILER_DIR = "Spoilers"; 
    /**
     * Geocache code used to build the image folder path. It is read only in loadInBackground.
     */
    private String mCode;
    
    public GeocacheImagePathLoader(Context context)
    {
        super(context);
    }
    
    public void setGeocacheCode(final String code)
    {
        mCode = code;
    }
    
    @Override
    public Pair<String[], String[]> loadInBackground()
    {
        // A code needs at least three characters for the folder scheme, so shorter codes give a
        // pair with both slots null.
        if (mCode.length() < 3)
        {
            return new Pair<String[], String[]>(null, null);
        }
        
        String imagesPath = FilePath.GEOCACHE_IMAGES_DIR;
        
        // Standard structure:
        // <last code character> / <2nd to last code character (or 0 if the code is only 3 characters)> / <whole code>
        // Example for GC1J1N8
        // 8 / N / GC1J1N8
        imagesPath += "/" + mCode.substring(mCode.length() - 1, mCode.length());
        
        // A three-character code uses "0" as the second folder. For example, "ABC" maps to
        // C/0/ABC.
        if (mCode.length() == 3)
        {
            imagesPath += "/0";
        }
        else
        {
            imagesPath += "/" + mCode.substring(mCode.length() - 2, mCode.length() - 1);
        }
        
        imagesPath += "/" + mCode;
        
        String[] imagePaths = null;
        String[] spoilerImagePaths = null;
        
        final File imagesDir = new File(imagesPath);
        // The spoiler folder is looked up only when the main folder exists, so both slots stay
        // null otherwise.
        if (imagesDir.exists())
        {
            JpegFilenameFilter jpegFilenameFilter = new JpegFilenameFilter();
            
            // list returns bare file names in no guaranteed order. The loop then prefixes each
            // name with the folder path.
            imagePaths = imagesDir.list(jpegFilenameFilter);
            for (int ii = 0; ii < imagePaths.length; ++ii)
            {
                imagePaths[ii] = imagesPath + "/" + imagePaths[ii];
            }
            
            // imagesPath is reused for the Spoilers subfolder, so the spoiler loop below prefixes
            // names with that subfolder path.
            imagesPath = imagesPath + "/" + SPOILER_DIR;
            final File spoilerImagesDir = new File(imagesPath);
            if (spoilerImagesDir.exists())
            {
                spoilerImagePaths = spoilerImagesDir.list(jpegFilenameFilter);
                for (int ii = 0; ii < spoilerImagePaths.length; ++ii)
                {
                    spoilerImagePaths[ii] = imagesPath + "/" + spoilerImagePaths[ii];
                }
            }
        }
        
        // Either array can be null, or empty when its folder has no matching files.
        return new Pair<String[], String[]>(imagePaths, spoilerImagePaths);
    }
    
    private static class JpegFilenameFilter implements FilenameFilter
    {
        /**
         * matches() must cover the whole name, so the extension has to end the file name.
         * CASE_INSENSITIVE accepts names such as "A.JPG" or "b.Jpeg".
         */
        private Pattern mPattern = Pattern.compile(".*\\.j(pg|peg|pe|if|fif|fi)", Pattern.CASE_INSENSITIVE);
        
        @Override
        public boolean accept(File dir, String filename)
        {
            return mPattern.matcher(filename).matches();
        }
    }
}
