/*
 * Archives a single track off the UI thread: the loader keeps the Track given at construction and
 * delivers the Boolean result of TrackManager.archiveTrack as its loaded data.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

public class ArchiveTrack extends AsyncLoader<Boolean> {

	private Track mTrack;

	public ArchiveTrack(Context context, Track track) {
		super(context);
		mTrack = track;
	}

	@Override
	public Boolean loadInBackground() {
		return TrackManager.archiveTrack(mTrack);
	}
}
