package com.garmin.android.apps.outdoor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmin.android.apps.outdoor.tracks.TrackRecordingService;

/**
 * Broadcast receiver that handles device shutdown.
 * On shutdown, save the time for the current time while recording.
 *
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only an active recording saves its current track time. In any other state the shutdown
        // broadcast is ignored.
        if (TrackRecordingService.getRecordingState() == TrackRecordingService.State.RECORDING) {
            TrackRecordingService.saveCurrentTrackTime();
        }
        
    }

}
