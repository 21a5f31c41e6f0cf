/*
 * Lists archived track files in the background. It builds the Garmin/GPX/Archive folder under
 * external storage and passes FileUtils.listFiles a filter that accepts only names ending in .gpx.
 * The resulting list is the loader's data for ArchivedTracksFragment.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;
import android.os.Environment;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.apps.outdoor.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ArchivedTracksLoader extends AsyncLoader<List<File>> {
    public ArchivedTracksLoader(Context context) {
        super(context);
    }
    
    @Override
    public List<File> loadInBackground() {
        FilenameFilter gpxFilter;
        File filePath;
        
        filePath = new File(Environment.getExternalStorageDirectory() + "/Garmin/GPX/Archive");
        gpxFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The match is case sensitive, so a name ending in ".GPX" is not accepted.
                return name.endsWith(".gpx");
            }
        };
        
        List<File> files = FileUtils.listFiles(filePath, gpxFilter, true);
        
        return files;
    }
}
