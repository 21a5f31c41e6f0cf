package com.garmin.android.apps.outdoor.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.Track;

/**
 * Tracks: the recording service from the app's start, fed by fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    private static final double LON = -122;
    /** Metres in a degree of latitude. */
    private static final double DEGREE = 111195.0;

    private static double sLatitude;
    private static long sTime;

    /** Starts the app, standing at 45N 122W, 100 m up. */
    static void start() {
        Host.start();
        sLatitude = 45;
        sTime = 1700000000000L;
        Host.fix(sLatitude, LON, 100, 0, sTime);
    }

    /** Fixes 10 s apart, each the given metres further north and climbing the given metres. */
    static void walk(int fixes, double metres, double climb) {
        for (int i = 0; i < fixes; i++) {
            sLatitude += metres / DEGREE;
            sTime += 10000;
            Host.fix(sLatitude, LON, 100 + climb * (i + 1), 1.5f, sTime);
        }
    }

    private static TrackRecordingService service() {
        return Host.service(TrackRecordingService.class);
    }

    /** The service's notification, shown as the status bar shows it. */
    private static View notification() {
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        return notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
    }

    @Test
    public void recordingFollowsTheFixesTheNotificationAndTheBroadcasts() {
        start();
        final List<Integer> states = new ArrayList<Integer>();
        TrackRecordingService.registerForBroadcasts(Host.app(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra(TrackRecordingService.EXTRA_RECORDING_STATE, -1));
            }
        });
        assertEquals(TrackRecordingService.State.RECORDING, TrackRecordingService.getRecordingState());
        assertEquals("Recording track", ((TextView) notification().findViewById(R.id.title)).getText().toString());
        walk(3, 100, 10);
        Track track = TrackManager.loadCurrentTrack();
        assertEquals(300, track.getDistance(), 1);
        assertEquals(30, track.getTotalAscent(), 0.01);

        // The notification's pause button: fixes are left out until it resumes, which starts a new segment.
        Host.idleFor(60000);
        notification().findViewById(R.id.action).performClick();
        Host.idle();
        assertEquals(TrackRecordingService.State.PAUSED, TrackRecordingService.getRecordingState());
        assertEquals("Track recording paused", ((TextView) notification().findViewById(R.id.title)).getText().toString());
        assertTrue(TrackSettings.ActiveTrackTotalTime.get(Host.app()) >= 60000);
        walk(2, 100, 0);
        assertEquals(300, TrackManager.loadCurrentTrack().getDistance(), 1);
        Host.idleFor(60000);
        notification().findViewById(R.id.action).performClick();
        Host.idle();
        assertTrue(TrackSettings.ActiveTrackPauseTime.get(Host.app()) >= 60000);
        walk(2, 100, 0);
        assertEquals(400, TrackManager.loadCurrentTrack().getDistance(), 1);

        // Recording off and on by the global broadcasts: the service stops and starts again.
        Host.app().sendBroadcast(new Intent(TrackRecordingService.ACTION_TRACK_RECORDING_OFF));
        Host.idle();
        assertNull(service());
        assertEquals(TrackRecordingService.State.OFF, TrackRecordingService.getRecordingState());
        walk(1, 100, 0);
        assertEquals(400, TrackManager.loadCurrentTrack().getDistance(), 1);
        Host.app().sendBroadcast(new Intent(TrackRecordingService.ACTION_TRACK_RECORDING_ON));
        Host.idle();
        assertNotNull(service());
        walk(2, 100, 0);
        assertEquals(500, TrackManager.loadCurrentTrack().getDistance(), 1);
        assertEquals(TrackRecordingService.State.RECORDING.ordinal(), (int) states.get(states.size() - 1));
        assertTrue(states.contains(TrackRecordingService.State.PAUSED.ordinal()));
        assertTrue(states.contains(TrackRecordingService.State.OFF.ordinal()));
    }
}
