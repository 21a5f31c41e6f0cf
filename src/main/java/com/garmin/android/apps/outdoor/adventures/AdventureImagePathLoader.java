/*
 * Background loader that lists the JPEG files in one subfolder of FilePath.JPEG_DIR and returns
 * their full paths. Call setAdventurePhotoDir before the load runs, because loadInBackground
 * builds the folder path from it.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.content.Context;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.apps.outdoor.util.FilePath;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class AdventureImagePathLoader extends AsyncLoader<String[]> {

    private String mAdventureDir;
    public AdventureImagePathLoader(Context context) {
        super(context);
    }

    public void setAdventurePhotoDir(String dir) {
        mAdventureDir = dir;
    }
    @Override
    public String[] loadInBackground() {
        // For example, a folder name of "abc" gives JPEG_DIR + "/abc".
        String imageFolderPath = FilePath.JPEG_DIR + "/" +mAdventureDir;
        File imageFolder = new File(imageFolderPath);
        String[] paths = null;    //linear array of image paths
        // If the folder does not exist, the result is null rather than an empty array.
        if (imageFolder.exists()) {
            JpegFilenameFilter filter = new JpegFilenameFilter();
            paths = imageFolder.list(filter);

            for (int i = 0; i < paths.length; i++) {
                // Replaces each bare name with its full path in place; for example, "a.jpg"
                // becomes ".../abc/a.jpg".
                paths[i] = imageFolderPath + "/" + paths[i];
            }
        }

        return paths;
    }

    private static class JpegFilenameFilter implements FilenameFilter {
        private Pattern mPattern;
        public JpegFilenameFilter() {
            // matches() must match the whole name, so only names ending in .jpg, .jpeg, .jpe,
            // .jif, .jfif or .jfi are accepted, in any letter case.
            mPattern = Pattern.compile(".*\\.j(pg|peg|pe|if|fif|fi)", Pattern.CASE_INSENSITIVE);
        }
        @Override
        public boolean accept(File dir, String filename) {
            return mPattern.matcher(filename).matches();
        }
    }
}
