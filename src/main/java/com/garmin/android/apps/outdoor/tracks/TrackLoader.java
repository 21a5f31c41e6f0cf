/*
 * Loads a Track in the background and picks its source from whichever setter was called. A track
 * id wins; failing that, a filename under the GPX archive directory is used; with neither, the
 * current track is loaded. onReset hands any loaded track back to TrackManager before the base
 * reset, and the setters must be called before loading starts.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;
import android.text.TextUtils;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

public class TrackLoader extends AsyncLoader<Track> {

    private static final String GPX_ARCHIVE_DIRECTORY = "/GPX/Archive/";

    private int mTrackId;
    private String mFilename;

    public TrackLoader(Context context) {
        super(context);

        // -1 means no id was set, so loading falls through to the filename or the current track.
        mTrackId = -1;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    @Override
    public Track loadInBackground() {
        Track track = null;

        if (mTrackId != -1) {
            track = TrackManager.loadTrack(mTrackId);
        } else if (!TextUtils.isEmpty(mFilename)) {
            // Archived tracks are loaded by their path relative to the archive directory
            String[] filename = mFilename.split(GPX_ARCHIVE_DIRECTORY, 2);

            // With limit 2, "/sdcard/GPX/Archive/a/b.gpx" gives ["/sdcard", "a/b.gpx"]; a path
            // without the directory gives one element, and null is returned.
            if (filename.length == 2) {
                track = TrackManager.loadArchivedTrack(filename[1]);
            }
        } else {
            track = TrackManager.loadCurrentTrack();
        }

        return track;
    }

    @Override
    protected void onReset() {
        Track track = getData();

        if (track != null) {
            // The track is released first so that the base reset never drops a track that is still
            // held.
            TrackManager.releaseTrack(track);
        }

        super.onReset();
    }
}
