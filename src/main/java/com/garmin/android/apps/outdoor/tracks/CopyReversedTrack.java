/*
 * Background loader that asks TrackManager for a reversed copy of the given track, saved under the
 * given name, and delivers the Boolean result; SaveCurrentTrackActivity uses it in copy-reverse
 * mode.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

public class CopyReversedTrack extends AsyncLoader<Boolean> {

	private String mName;
	private Track mTrack;
	
	public CopyReversedTrack(Context context, Track track, String name) {
		super(context);
		mTrack = track;
		mName = name;
	}

	@Override
	public Boolean loadInBackground() {
		return TrackManager.copyReversedTrack(mTrack, mName);
	}
}
