/*
 * Starts navigation along a track through the remote service and records which track is being
 * navigated in static state, which getCurrentNavTrackIndex reads back.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.service.ServiceManager;

public class TrackNavigationManager {

    /**
     * Holds -1 for the current track or the track's gdb id, and 0 before any call.
     */
    private static int mNavTrackIndex;

    public static void navigateTrack(Track track) {
        try {
           ServiceManager.getService().navigateTrack(track.getUdbId());

           // -1 marks the current track
           if (track.isCurrentTrack()) {
               mNavTrackIndex = -1;
           } else {
               mNavTrackIndex = track.getGdbId();
           }
        } catch (RemoteException | GarminServiceException e) {
        }
    }

    public static int getCurrentNavTrackIndex() {
        return mNavTrackIndex;
    }
}
