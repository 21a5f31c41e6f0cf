/*
 * loadInBackground returns the Boolean result of TrackManager.unarchiveTrack for the track given
 * to the constructor. AsyncLoader decides when that call runs and where the result goes.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

public class UnarchiveTrack extends AsyncLoader<Boolean> {
    private Track mTrack;
    
    public UnarchiveTrack(Context context, Track track) {
        super(context);
        mTrack = track;
    }
    
    @Override
    public Boolean loadInBackground() {
        return TrackManager.unarchiveTrack(mTrack);
    }
}
