/*
 * Robolectric tests that drive the app's track features the way a user and the GPS would, through
 * the Host helper, then check the screens, the recording service and the engine's stored tracks
 * and settings. start() places the device at a fixed point and time, and walk() and standing()
 * feed further fixes from there. All three advance the static latitude and time, so start() must
 * run before either of the others in each test. The list, action-mode, menu and preference helpers
 * reach into views and fragments, some by reflection, to tap what a user would tap. Several tests
 * also sleep in real time so that the service's own threads get to run.
 */
package com.garmin.android.apps.outdoor.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.location.Location;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.gpx.GpxImportActivity;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.GuidancePointHelper;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.apps.outdoor.waypoints.WaypointListFragment;
import com.garmin.android.apps.outdoor.waypoints.WaypointManagerActivity;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.service.ServiceManager;

import garminos.Engine;

/**
 * Tracks from the app's start, fed by fixes and small GPX files: the recording service, the track manager, the current
 * and saved track screens, saving, archiving, TracBack, the track settings, GPX import and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    /**
     * Every fix and GPX point uses this longitude, so distances come only from latitude changes.
     */
    private static final double LON = -122;
    /** Metres in a degree of latitude. */
    private static final double DEGREE = 111195.0;

    /**
     * The latitude of the last fix sent. start() resets it and walk() and standing() move it, so
     * each test begins from the same spot.
     */
    private static double sLatitude;
    /**
     * The time in milliseconds of the last fix. It is moved by the same amount that is passed to
     * Host.idleFor before each fix, so fix times and the scheduler's clock advance together.
     */
    private static long sTime;

    /** Starts the app, standing at 45N 122W, 100 m up. */
    static void start() {
        Host.start();
        sLatitude = 45;
        sTime = 1700000000000L;
        // The starting fix has speed 0 and an altitude of 100 m, which is the base that walk()
        // adds its climb to.
        Host.fix(sLatitude, LON, 100, 0, sTime);
    }

    /** Fixes 10 s apart, each the given metres further north and climbing the given metres. */
    static void walk(int fixes, double metres, double climb) {
        for (int i = 0; i < fixes; i++) {
            Host.idleFor(10000);
            // 100 m divided by 111195 m per degree is about 0.000899° of latitude, so each step is
            // a straight 100 m north.
            sLatitude += metres / DEGREE;
            sTime += 10000;
            // The altitude is counted from 100 m, not from the last fix. walk(3, 100, 10) gives
            // 110, 120 and 130 m, while a later walk(2, 100, 0) drops straight back to 100 m, so
            // ascent only grows when climb is positive.
            Host.fix(sLatitude, LON, 100 + climb * (i + 1), 1.5f, sTime);
        }
    }

    /** A GPX track of three points 100 m apart going north from the latitude, climbing 20 m a point. */
    static String gpxTrack(String name, double lat) {
        // The name is inserted as given, without XML escaping, so it must not contain markup
        // characters.
        StringBuilder gpx = new StringBuilder("<trk><name>" + name + "</name><trkseg>");
        for (int i = 0; i < 3; i++) {
            // i * 100 is an int divided by a double, so point i lies i*100 m north of lat. The
            // elevations are 200, 220 and 240 m, and the times are one minute apart. The track is
            // 200 m long with 40 m of ascent.
            gpx.append("<trkpt lat=\"" + (lat + i * 100 / DEGREE) + "\" lon=\"" + LON + "\"><ele>" + (200 + 20 * i)
                    + "</ele><time>2023-11-14T22:1" + i + ":00Z</time></trkpt>");
        }
        return gpx.append("</trkseg></trk>").toString();
    }

    /**
     * Wraps any mix of wpt, trk and rte fragments in a GPX 1.1 root element, in the order given.
     */
    static String gpx(String... items) {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\" "
                + "xmlns=\"http://www.topografix.com/GPX/1/1\">");
        for (String item : items) {
            gpx.append(item);
        }
        return gpx.append("</gpx>").toString();
    }

    /** The list of the given fragment type on the activity's pages. */
    static ListView list(Activity activity, Class<? extends ListFragment> type) {
        // The first fragment of the requested type wins. Tests that switch pages must call
        // Host.idle() first so that the page's fragment exists.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((ListFragment) fragment).getListView();
            }
        }
        // An AssertionError fails the test directly instead of returning null for the caller to
        // trip over.
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** The names the list shows, past its header. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Starts after the header rows. In the track manager's saved list that is the one "Current
        // Track" row, so the name at index k sits at list position k + 1.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Archived lists hold File items, shown by file name with ".gpx". Saved lists hold
            // SearchResult items. Any other item type would fail the cast.
            names.add(item instanceof File ? ((File) item).getName() : ((SearchResult) item).getName());
        }
        return names;
    }

    /** Checks the rows, then taps an item of the multi-select action mode that they started. */
    static void actionItem(ListView list, int id, int... positions) {
        // Checking a row in a modal multi-choice list opens its action mode. If no positions are
        // given, the mode must already be open from an earlier call, or mode is null and the next
        // lines throw a NullPointerException.
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        // ListView keeps the open action mode and the app's callback in private fields, so they
        // are read by reflection to tap an item without a real action bar.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(id));
        // Lets the work that the item posted finish before the caller checks the list.
        Host.idle();
    }

    /**
     * Returns null once the service has stopped, which the tests use to assert that recording is
     * fully off.
     */
    private static TrackRecordingService service() {
        return Host.service(TrackRecordingService.class);
    }

    /** The service's notification, shown as the status bar shows it. */
    private static View notification() {
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        // The RemoteViews layout is inflated into a throwaway parent so its title and buttons can
        // be found and clicked like real views.
        return notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
    }

    @Test
    public void recordingFollowsTheFixesTheNotificationAndTheBroadcasts() {
        start();
        // Collects the state from every broadcast, so the end of the test can check both the order
        // of states and the ones that passed in between.
        final List<Integer> states = new ArrayList<Integer>();
        TrackRecordingService.registerForBroadcasts(Host.app(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If a broadcast has no state extra, -1 is stored, which matches none of the
                // ordinals checked below.
                states.add(intent.getIntExtra(TrackRecordingService.EXTRA_RECORDING_STATE, -1));
            }
        });
        assertEquals(TrackRecordingService.State.RECORDING, TrackRecordingService.getRecordingState());
        assertEquals("Recording track", ((TextView) notification().findViewById(R.id.title)).getText().toString());
        walk(3, 100, 10);
        Track track = TrackManager.loadCurrentTrack();
        // Three steps of 100 m give 300 m, with a 1 m tolerance for the engine's own distance
        // maths.
        assertEquals(300, track.getDistance(), 1);
        // 110, 120 and 130 m above the 100 m start give 30 m of ascent.
        assertEquals(30, track.getTotalAscent(), 0.01);

        // The notification's pause button: fixes are left out until it resumes, which starts a new segment.
        Host.idleFor(60000);
        notification().findViewById(R.id.action).performClick();
        Host.idle();
        assertEquals(TrackRecordingService.State.PAUSED, TrackRecordingService.getRecordingState());
        assertEquals("Track recording paused", ((TextView) notification().findViewById(R.id.title)).getText().toString());
        // The 30 s walked plus the 60 s idle have passed, so the total time kept so far is at
        // least 60 s.
        assertTrue(TrackSettings.ActiveTrackTotalTime.get(Host.app()) >= 60000);
        walk(2, 100, 0);
        // Both fixes taken while paused are ignored, so the distance stays 300 m.
        assertEquals(300, TrackManager.loadCurrentTrack().getDistance(), 1);
        Host.idleFor(60000);
        notification().findViewById(R.id.action).performClick();
        Host.idle();
        // The second 60 s idle happened while paused, so it counts as pause time.
        assertTrue(TrackSettings.ActiveTrackPauseTime.get(Host.app()) >= 60000);
        walk(2, 100, 0);
        // After resuming, the first fix only opens the new segment and the second adds 100 m. That
        // makes 300 + 100 = 400 m, not 500 m.
        assertEquals(400, TrackManager.loadCurrentTrack().getDistance(), 1);

        // Recording off and on by the global broadcasts: the service stops and starts again.
        Host.app().sendBroadcast(new Intent(TrackRecordingService.ACTION_TRACK_RECORDING_OFF));
        Host.idle();
        // OFF stops the service itself, not just the recording.
        assertNull(service());
        assertEquals(TrackRecordingService.State.OFF, TrackRecordingService.getRecordingState());
        walk(1, 100, 0);
        // The one fix sent while recording was off is not recorded.
        assertEquals(400, TrackManager.loadCurrentTrack().getDistance(), 1);
        Host.app().sendBroadcast(new Intent(TrackRecordingService.ACTION_TRACK_RECORDING_ON));
        Host.idle();
        assertNotNull(service());
        walk(2, 100, 0);
        // Again the first fix after restarting opens a segment, so two fixes add only 100 m: 400 +
        // 100 = 500 m.
        assertEquals(500, TrackManager.loadCurrentTrack().getDistance(), 1);
        // The extra carries the state's ordinal, so it is compared as an int. The most recent
        // broadcast must be RECORDING.
        assertEquals(TrackRecordingService.State.RECORDING.ordinal(), (int) states.get(states.size() - 1));
        assertTrue(states.contains(TrackRecordingService.State.PAUSED.ordinal()));
        assertTrue(states.contains(TrackRecordingService.State.OFF.ordinal()));
    }

    /** Lets the recording service's auto-pause checks (once a second, on their own thread) run until the state. */
    private static void waitFor(TrackRecordingService.State state) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, which is about 10 s of real time. It stops early
        // once the state is reached.
        for (int i = 0; i < 100 && TrackRecordingService.getRecordingState() != state; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        // The service changes state on its own thread; what it posts to the main looper follows.
        Host.idle();
        assertEquals(state, TrackRecordingService.getRecordingState());
    }

    @Test
    public void speedPausesAndResumesTheRecordingWithAutoPause() throws Exception {
        start();
        // Auto-pause is switched on only after start(), so the service is already recording when
        // the speed checks begin.
        TrackSettings.AutoPauseSetting.set(Host.app(), true);
        // Running (above 5 mph) for a few checks, then standing: paused after three checks.
        standing(3);
        // Real time, not scheduler time, because the checks run on their own thread. 2.5 s lets a
        // few of them see the running speed before it drops to zero.
        Thread.sleep(2500);
        // Taking speeds as metres a second, 3 is about 6.7 mph, above the 5 mph the test comment
        // gives. 0 then stands still, which after three checks pauses recording.
        standing(0);
        waitFor(TrackRecordingService.State.PAUSED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Track recording paused automatically at 00:00:"));
        walk(1, 100, 0);
        // No distance was covered before the pause, because the standing fixes all share one spot,
        // and the fix sent while paused is dropped. The distance is still 0.
        assertEquals(0, TrackManager.loadCurrentTrack().getDistance(), 0);

        // Moving off above 3 mph: resumed after two checks.
        standing(3);
        // 3 m/s, about 6.7 mph, is above the 3 mph needed to resume.
        waitFor(TrackRecordingService.State.RECORDING);
        walk(2, 100, 0);
        // The standing fix arrived while still paused, so the segment opens at the first walked
        // fix and only the second adds 100 m.
        assertEquals(100, TrackManager.loadCurrentTrack().getDistance(), 1);
    }

    /** A fix a second after the last, at the same place, with the given speed (the GPS gives one a second). */
    private static void standing(float speed) {
        Host.idleFor(1000);
        // sTime is advanced inside the argument, so the shared time is updated before the fix is
        // built.
        Host.fix(sLatitude, LON, 100, speed, sTime += 1000);
    }

    @Test
    public void antSensorValuesReachTheEngineWhileRecording() {
        start();
        // A local broadcast is used, so the service's receiver must be registered with
        // LocalBroadcastManager, not with the global context.
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("HEARTRATE").putExtra("HEARTRATE", 132));
        Host.idle();
        // The HR sensor's ordinal selects the engine slot that is read. The exact value 132 must
        // arrive with no conversion.
        assertEquals(132, Engine.get().antPlusSensorValue(TrackManager.AntSensorType.TRK_ANT_SENSOR_HR.ordinal()), 0);
    }

    @Test
    public void trackManagerListsArchivesUnarchivesAndDeletes() {
        // The three tracks start at 45.05, 45.002 and 45.02, which is about 5.6 km, 220 m and 2.2
        // km north of the start fix.
        Host.putFile("GPX/hikes.gpx", gpx(gpxTrack("Far Ridge", 45.05), gpxTrack("Near Loop", 45.002),
                gpxTrack("Mid Trail", 45.02)));
        start();
        TrackManagerActivity manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        assertEquals("Track Manager", manager.getTitle().toString());
        ListView saved = list(manager, TrackListFragment.class);
        assertEquals("Current Track", ((TextView) saved.getAdapter().getView(0, null, saved)).getText().toString());
        // The list is ordered by distance from the current position, not by name or by order in
        // the file: nearest, then middle, then farthest.
        assertEquals(Arrays.asList("Near Loop", "Mid Trail", "Far Ridge"), names(saved));

        // Positions count the header. 1 and 3 are Near Loop and Far Ridge, the first and last
        // names after "Current Track".
        actionItem(saved, R.id.menu_archive, 1, 3);
        assertEquals(Arrays.asList("Mid Trail"), names(saved));
        File archive = new File(Environment.getExternalStorageDirectory(), "Garmin/GPX/Archive");
        // Archived tracks are written as GPX files named after the track, in the Archive folder
        // under the GPX folder on external storage.
        assertTrue(new File(archive, "Near Loop.gpx").isFile());
        ViewPager pager = (ViewPager) manager.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        Host.idle();
        ListView archived = list(manager, ArchivedTracksFragment.class);
        List<String> files = names(archived);
        Collections.sort(files);
        // The order of the archived list follows whatever order the file listing gives, so it is
        // sorted before comparing.
        assertEquals(Arrays.asList("Far Ridge.gpx", "Near Loop.gpx"), files);

        // The position is looked up by name because of that unspecified order. The favourite
        // action moves the file back to the saved tracks.
        actionItem(archived, R.id.menu_favorite, names(archived).indexOf("Near Loop.gpx"));
        assertEquals(Arrays.asList("Far Ridge.gpx"), names(archived));
        pager.setCurrentItem(0);
        Host.idle();
        // The unarchived track takes its place again by distance, ahead of Mid Trail.
        assertEquals(Arrays.asList("Near Loop", "Mid Trail"), names(saved));

        // Checking row 1 opens the action mode and select all then checks every row. The mode
        // stays open for the next call, which passes no positions.
        actionItem(saved, R.id.menu_selectall, 1);
        actionItem(saved, R.id.menu_delete);
        // Delete removes every saved track, leaving only the header.
        assertEquals(Arrays.asList(), names(saved));
        pager.setCurrentItem(1);
        Host.idle();
        // Far Ridge.gpx is the only file left, at position 0 of the archived list.
        actionItem(archived, R.id.menu_delete, 0);
        assertEquals(0, archive.list().length);
        // With the folder empty, the list shows its empty view instead of rows.
        assertEquals("No archived tracks", ((TextView) archived.getEmptyView()).getText().toString());
    }

    /** The text of a view of the activity's details page. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The current track screen, from the track manager's header. The recording service reloads the track it shows
     * every 10 s of real time on its own thread: woken, as those seconds would, it has the fixes given so far.
     */
    static TrackDetailsActivity currentTrack() throws InterruptedException {
        // The running service instance and its update thread are private, so they are read by
        // reflection. When the service has stopped, no thread is woken.
        Object service = ReflectionHelpers.getStaticField(TrackRecordingService.class, "sInstance");
        Thread thread = service != null ? ReflectionHelpers.getField(service, "mUpdateCurrentTrackThread") : null;
        // At most two wake-ups, and only while recording. A paused or stopped service keeps the
        // track it already has.
        for (int i = 0; i < 2 && thread != null
                && TrackRecordingService.getRecordingState() == TrackRecordingService.State.RECORDING; i++) {
            Object shown = TrackRecordingService.getActiveTrack();
            // The interrupt cuts the thread's 10 s wait short. The inner loop then waits up to 100
            // × 10 ms, about 1 s of real time, for the active track object to be replaced.
            thread.interrupt();
            for (int wait = 0; wait < 100 && TrackRecordingService.getActiveTrack() == shown; wait++) {
                Thread.sleep(10);
            }
        }
        TrackManagerActivity manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        ListView saved = list(manager, TrackListFragment.class);
        // Position 0 is the header row, which opens the current track rather than a saved one.
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        return (TrackDetailsActivity) Host.startedActivity();
    }

    @Test
    public void currentTrackShowsLiveStatisticsPausesColoursAndClears() throws Exception {
        start();
        walk(3, 100, 10);
        TrackDetailsActivity details = currentTrack();
        assertEquals("Current Track", details.getActionBar().getTitle().toString());
        PagerAdapter pages = ((ViewPager) details.findViewById(R.id.pager)).getAdapter();
        assertEquals("[Map, Details, Elevation Plot]",
                Arrays.asList(pages.getPageTitle(0), pages.getPageTitle(1), pages.getPageTitle(2)).toString());
        // 300 m is about 0.186 mi, shown as "0.19 mi". 30 m is about 98.4 ft, shown as "98 ft".
        assertEquals("0.19 mi", text(details, R.id.distance_value));
        assertEquals("98 ft", text(details, R.id.ascent_value));
        // The maximum is 130 m, about 426.5 ft, shown as "427 ft". The minimum is the 100 m start,
        // about 328 ft.
        assertEquals("427 ft", text(details, R.id.max_elev_value));
        assertEquals("328 ft", text(details, R.id.min_elev_value));
        // Three fixes 10 s apart after the start fix give 30 s.
        assertEquals("00:00:30", text(details, R.id.track_total_time));
        assertTrue(details.findViewById(R.id.pause).isShown());

        // Paused from the screen: the statistics follow on the next tick, the button shows resume.
        walk(2, 100, 0);
        details.findViewById(R.id.start_stop_button).performClick();
        // One second lets the screen's update tick pick up the new state and the two newer fixes.
        Host.idleFor(1000);
        assertEquals(TrackRecordingService.State.PAUSED, TrackRecordingService.getRecordingState());
        // 500 m is about 0.311 mi, and five fixes 10 s apart give 50 s.
        assertEquals("0.31 mi", text(details, R.id.distance_value));
        assertEquals("00:00:50", text(details, R.id.track_total_time));
        assertTrue(details.findViewById(R.id.resume).isShown());
        assertFalse(details.findViewById(R.id.pause).isShown());

        // Colour and show on map are the current track's settings, which the engine is told.
        TrackColorSpinner color = (TrackColorSpinner) details.findViewById(R.id.set_color);
        color.performClick();
        ListPopupWindow popup = ReflectionHelpers.getField(color, "mTrackColorPopup");
        // Popup row 9 is the entry the engine stores as RED.
        popup.performItemClick(9);
        assertEquals(Track.TrackColor.RED, TrackManager.loadCurrentTrack().getTrackColor());
        ((CheckBox) details.findViewById(R.id.show_on_map)).setChecked(false);
        // The engine setting is stored as the string "false", not as a boolean.
        assertEquals("false", Engine.get().setting("active_track_show_on_map"));
        assertFalse(TrackManager.loadCurrentTrack().isShowOnMap());

        // Clear: the track and the trip, then the screen closes.
        details.findViewById(R.id.clear_track).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(details.isFinishing());
        // Clearing resets the track to 0 m and also resets the trip computer, unlike the save
        // path, which keeps the trip.
        assertEquals(0, TrackManager.loadCurrentTrack().getDistance(), 0);
        assertEquals(0, ServiceManager.getService().getTripComputerData().getTripDistance(), 0);
    }

    /** Taps Save (or Cancel) in the save screen's action bar. */
    static void saveScreenAction(Activity save, int id) {
        // Save and Cancel live in the action bar's custom view, not in the options menu.
        save.getActionBar().getCustomView().findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void startButtonTurnsRecordingOnWhenItIsOff() throws Exception {
        start();
        // stopRecording() is called directly, with no broadcast, so the screen opens with
        // recording off.
        TrackRecordingService.stopRecording();
        Host.idle();
        TrackDetailsActivity details = currentTrack();
        assertTrue(details.findViewById(R.id.resume).isShown());
        details.findViewById(R.id.start_stop_button).performClick();
        Host.idle();
        // The start button also turns the record setting on, not just the service.
        assertTrue(TrackSettings.RecordActiveTrackSetting.get(details));
        assertEquals(TrackRecordingService.State.RECORDING, TrackRecordingService.getRecordingState());
        assertTrue(details.findViewById(R.id.pause).isShown());
        walk(2, 100, 0);
        // The first fix after starting opens the segment, so two fixes give 100 m.
        assertEquals(100, TrackManager.loadCurrentTrack().getDistance(), 1);
    }

    @Test
    public void currentTrackIsSavedUnderATypedNameAndCleared() throws Exception {
        start();
        walk(3, 100, 10);
        TrackDetailsActivity details = currentTrack();
        // The default name is the machine's time, read as the screen opens.
        String before = FormatUtils.getDefaultName(details);
        details.findViewById(R.id.save_track).performClick();
        SaveCurrentTrackActivity save = (SaveCurrentTrackActivity) Host.startedActivity();
        assertEquals("Save Track", save.getTitle().toString());
        EditText name = (EditText) save.findViewById(R.id.name);
        // The default name is read from the clock. It is accepted if it matches either the reading
        // taken before the save screen opened or the one taken after, since the clock may have
        // moved on in between.
        assertTrue(Arrays.asList(before, FormatUtils.getDefaultName(save)).contains(name.getText().toString()));
        name.setText("Morning Walk");
        ((CheckBox) save.findViewById(R.id.reset_track_data)).setChecked(true);
        // reset_track_data was checked, so saving also clears the current track.
        saveScreenAction(save, R.id.action_save);

        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // Four points: the start fix plus the three walked fixes.
        assertEquals(4, Engine.get().savedTrack("Morning Walk").size());
        assertEquals(0, TrackManager.loadCurrentTrack().getDistance(), 0);
        // The trip computer still shows the 300 m that was walked, so the reset clears the track
        // and not the trip.
        assertEquals(300, ServiceManager.getService().getTripComputerData().getTripDistance(), 1);
        TrackManagerActivity manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        assertEquals(Arrays.asList("Morning Walk"), names(list(manager, TrackListFragment.class)));
    }

    @Test
    public void savingNeedsANameAndARecordedTrack() {
        Host.start();
        // Recording is turned off before the first fix, so nothing is recorded.
        Host.app().sendBroadcast(new Intent(TrackRecordingService.ACTION_TRACK_RECORDING_OFF));
        Host.fix(45, LON, 100, 0, 1700000000000L);
        SaveCurrentTrackActivity save = Host.launch(new Intent(Host.app(), SaveCurrentTrackActivity.class));
        ((EditText) save.findViewById(R.id.name)).setText("");
        // An empty name only shows a toast, and the screen stays open for another try.
        saveScreenAction(save, R.id.action_save);
        assertEquals(save.getString(R.string.track_details_name_error), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());

        // Nothing recorded: the engine refuses, the screen says so and closes.
        ((EditText) save.findViewById(R.id.name)).setText("Empty");
        // With nothing recorded the engine refuses the save. The screen shows the error and
        // closes, and no track of that name exists.
        saveScreenAction(save, R.id.action_save);
        assertEquals(save.getString(R.string.track_save_error), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        assertNull(Engine.get().savedTrack("Empty"));
    }

    /** The options menu, as the window creates it. */
    static Menu menu(Activity activity) {
        // The options menu is built directly, the way the window would build it, so menu items can
        // be found and passed to onOptionsItemSelected.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** The saved track of the given name, opened from the track manager's list. */
    static TrackDetailsActivity savedTrack(String name) {
        TrackManagerActivity manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        ListView saved = list(manager, TrackListFragment.class);
        // indexOf gives the index past the header, so 1 is added to reach the list position. An
        // unknown name gives -1 + 1 = 0, which would open the current track instead.
        int position = names(saved).indexOf(name) + 1;
        saved.performItemClick(saved.getAdapter().getView(position, null, saved), position, 0);
        return (TrackDetailsActivity) Host.startedActivity();
    }

    /** The index the engine gave the saved track of the given name. */
    static int trackIdx(String name) {
        TrackManagerActivity manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        ListView saved = list(manager, TrackListFragment.class);
        // Same +1 header offset. The engine's index is read from the SearchResult's GDB
        // attributes.
        return GdbDataAttribute.getGdbIdx((SearchResult) saved.getItemAtPosition(names(saved).indexOf(name) + 1));
    }

    @Test
    public void savedTrackIsRenamedColouredSharedAndCopiedReversed() throws Exception {
        Host.putFile("GPX/hikes.gpx", gpx(gpxTrack("Ridge Hike", 45.01)));
        start();
        // The index is captured before any renaming, because later checks look the track up by
        // index, not by name.
        int idx = trackIdx("Ridge Hike");
        TrackDetailsActivity details = savedTrack("Ridge Hike");
        assertEquals("Ridge Hike", details.getActionBar().getTitle().toString());
        assertEquals("Ridge Hike", text(details, R.id.name));
        // 200 m is about 0.124 mi, shown as "0.12 mi". 40 m of ascent is about 131.2 ft, shown as
        // "131 ft".
        assertEquals("0.12 mi", text(details, R.id.distance_value));
        assertEquals("131 ft", text(details, R.id.ascent_value));
        assertFalse(details.findViewById(R.id.current_track).isShown());

        TrackColorSpinner color = (TrackColorSpinner) details.findViewById(R.id.set_color);
        color.performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(color, "mTrackColorPopup")).performItemClick(12);
        // Popup row 12 is stored as BLUE on the saved track itself, loaded by its index.
        assertEquals(Track.TrackColor.BLUE, TrackManager.loadTrack(idx).getTrackColor());
        ((CheckBox) details.findViewById(R.id.show_on_map)).setChecked(false);
        assertFalse(TrackManager.loadTrack(idx).isShowOnMap());

        // Share: the track is exported to Garmin/GPX and the copy in the app's files is what is sent.
        Menu menu = menu(details);
        ShareActionProvider share = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
        ShareActionProvider.OnShareTargetSelectedListener listener =
                ReflectionHelpers.getField(share, "mOnShareTargetSelectedListener");
        // The share provider's listener is called directly with the share intent, as if a target
        // had been picked.
        listener.onShareTargetSelected(share, GpxHelper.createShareIntent(details));
        String gpx = new String(Files.readAllBytes(new File(details.getFilesDir(), "exported.gpx").toPath()), "UTF-8");
        // Splitting on "<trkpt" gives 4 pieces for 3 points, so every point was exported.
        assertTrue(gpx, gpx.contains("<name>Ridge Hike</name>") && gpx.split("<trkpt").length == 4);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Garmin/GPX/exported.gpx").exists());

        // Renamed: the name is kept when the screen is left.
        ((EditText) details.findViewById(R.id.name)).setText("Ridge Loop");
        // The title follows the name field as it is typed, before anything is saved.
        assertEquals("Ridge Loop", details.getActionBar().getTitle().toString());
        // performPause is called by reflection to simulate leaving the screen, which is when the
        // new name is written to the engine.
        ReflectionHelpers.callInstanceMethod(Activity.class, details, "performPause");
        assertEquals("Ridge Loop", TrackManager.getTrackName(idx));

        // Copy reversed: a new track under the offered name, its points the other way round.
        details = savedTrack("Ridge Loop");
        shadowOf(details).clickMenuItem(R.id.menu_copy_reversed);
        // The intent is peeked before Host.startedActivity() takes the activity, because it is
        // needed to return the result to the details screen.
        Intent copyIntent = shadowOf(details).peekNextStartedActivityForResult().intent;
        SaveCurrentTrackActivity copy = (SaveCurrentTrackActivity) Host.startedActivity();
        assertEquals("Copy Reversed", copy.getTitle().toString());
        // The suggested name is the track's name prefixed with "!".
        assertEquals("!Ridge Loop", text(copy, R.id.name));
        saveScreenAction(copy, R.id.action_save);
        // The save screen's result code is delivered back by hand. On that result the details
        // screen closes.
        shadowOf(details).receiveResult(copyIntent, shadowOf(copy).getResultCode(), null);
        assertTrue(details.isFinishing());
        List<Location> reversed = Engine.get().savedTrack("!Ridge Loop");
        // The reversed copy starts where the original ends. Its first point has the original's
        // third latitude and the 240 m top elevation.
        assertEquals(Engine.get().savedTrack("Ridge Loop").get(2).getLatitude(), reversed.get(0).getLatitude(), 0);
        assertEquals(240, reversed.get(0).getAltitude(), 0);
    }

    @Test
    public void savedTrackIsTracedBackArchivedUnarchivedAndDeleted() throws Exception {
        Host.putFile("GPX/hikes.gpx", gpx(gpxTrack("Ridge Hike", 45.01), gpxTrack("Lake Loop", 45.02)));
        start();
        int idx = trackIdx("Ridge Hike");

        // TracBack, from the map page: the engine navigates the track, on the navigation map.
        TrackDetailsActivity details = savedTrack("Ridge Hike");
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(0);
        Host.idle();
        // On the map page the action button starts TracBack.
        Button go = (Button) details.findViewById(R.id.action);
        go.performClick();
        // The track to navigate is recorded at once. Navigation itself starts after the 500 ms
        // idle below.
        assertEquals(idx, TrackNavigationManager.getCurrentNavTrackIndex());
        Host.idleFor(500);
        assertTrue(NavigationManager.isNavigating());
        assertTrue(GuidancePointHelper.getActiveGuidancePoints(Host.app(), true).size() > 0);
        assertEquals(NavigationMapActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());

        // Archive: a GPX file in Garmin/GPX/Archive, opened from the archived list and unarchived from there.
        details = savedTrack("Ridge Hike");
        // Archiving closes the details screen and leaves exactly one GPX file in the archive.
        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_archive));
        Host.idle();
        assertTrue(details.isFinishing());
        File archive = new File(Environment.getExternalStorageDirectory(), "Garmin/GPX/Archive");
        assertEquals(Arrays.asList("Ridge Hike.gpx"), Arrays.asList(archive.list()));
        TrackManagerActivity manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        assertEquals(Arrays.asList("Lake Loop"), names(list(manager, TrackListFragment.class)));
        ((ViewPager) manager.findViewById(R.id.pager)).setCurrentItem(1);
        Host.idle();
        ListView archived = list(manager, ArchivedTracksFragment.class);
        // Position 0 of the archived list opens that file's track in the details screen.
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        details = (TrackDetailsActivity) Host.startedActivity();
        assertEquals("Ridge Hike", details.getActionBar().getTitle().toString());
        assertEquals("0.12 mi", text(details, R.id.distance_value));
        // The track options are hidden for an archived track.
        assertFalse(details.findViewById(R.id.track_options).isShown());
        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_unarchive));
        Host.idle();
        assertEquals(0, archive.list().length);
        // After unarchiving, the track gets an index again, looked up by name, and keeps its 200 m
        // length.
        assertEquals(200, TrackManager.loadTrack(trackIdx("Ridge Hike")).getDistance(), 1);

        // Delete, once confirmed.
        details = savedTrack("Lake Loop");
        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_delete));
        Host.idle();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the track. Nothing is deleted until the positive button is
        // tapped.
        assertEquals("Delete Lake Loop?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(details.isFinishing());
        manager = Host.launch(new Intent(Host.app(), TrackManagerActivity.class));
        assertEquals(Arrays.asList("Ridge Hike"), names(list(manager, TrackListFragment.class)));
    }

    /** The row of the preference with the given key, as the screen shows it now. */
    static int row(PreferenceFragment fragment, int key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Keys are compared with the resource string, not with a literal.
            if (screen.getPreference(i).getKey().equals(fragment.getString(key))) {
                return i;
            }
        }
        // -1 means the preference is not on the screen now, which is how hidden rows are checked.
        return -1;
    }

    /** Taps the preference with the given key. */
    static void click(PreferenceFragment fragment, int key) {
        // The row index is passed as the clicked position with no parent or view. If the key is
        // missing, the position is -1.
        fragment.getPreferenceScreen().onItemClick(null, null, row(fragment, key), 0);
        Host.idle();
    }

    /** Taps the list preference with the given key and picks an entry in its dialog. */
    static void choose(PreferenceFragment fragment, int key, int entry) {
        click(fragment, key);
        // Picks the entry by its index in the dialog's list.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        Host.idle();
    }

    @Test
    public void trackSettingsAreToldToTheEngine() {
        start();
        TrackSettingsActivity settings = Host.launch(new Intent(Host.app(), TrackSettingsActivity.class));
        PreferenceFragment fragment = (PreferenceFragment) settings.getCurrentFragment();
        assertEquals("Auto", fragment.findPreference("track_record_method").getSummary().toString());
        // Under the default "Auto" method the auto interval row is shown.
        assertTrue(row(fragment, R.string.key_track_auto_interval) >= 0);

        // Recording by time, every minute: fixes 10 s apart are kept one in six.
        choose(fragment, R.string.key_track_record_method, 1);
        // Entry 1 is stored as "1", and the auto interval row then leaves the screen.
        assertEquals("1", Engine.get().setting("track_record_method"));
        assertEquals(-1, row(fragment, R.string.key_track_auto_interval));
        // The time interval defaults to 30 s, shown as minutes:seconds.
        assertEquals("00:30", fragment.findPreference("track_time_interval").getSummary().toString());
        click(fragment, R.string.key_track_time_interval);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.minutes)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.seconds)).setValue(0);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("01:00", fragment.findPreference("track_time_interval").getSummary().toString());
        // One minute and zero seconds is stored as the number of seconds, "60.0".
        assertEquals("60.0", Engine.get().setting("track_time_interval"));
        // 12 fixes 10 s apart cover 120 s, walking 10 m each time.
        walk(12, 10, 0);
        TrackManager.saveCurrentTrack("Timed");
        // With a 60 s interval, the points at 0 s, 60 s and 120 s are kept, which makes three.
        assertEquals(3, Engine.get().savedTrack("Timed").size());

        choose(fragment, R.string.key_track_auto_archive, 1);
        // Entry 1 of the auto archive list is stored as "1".
        assertEquals("1", Engine.get().setting("track_archive_mode"));
        click(fragment, R.string.key_track_color);
        ListPopupWindow popup = ReflectionHelpers.getField(
                settings.findViewById(R.id.set_color), "mTrackColorPopup");
        popup.performItemClick(9);
        // The settings screen's colour control uses the same popup, and row 9 is stored as "9".
        assertEquals("9", Engine.get().setting("active_track_color"));
        click(fragment, R.string.key_track_autopause);
        assertEquals("true", Engine.get().setting("track_auto_pause"));

        // Recording off: the service stops, and auto start and pause can't be changed.
        click(fragment, R.string.key_track_record);
        assertEquals("false", Engine.get().setting("active_track_record"));
        assertNull(service());
        // Auto start depends on recording, so it is disabled once recording is off.
        assertFalse(fragment.findPreference("track_auto_start").isEnabled());
    }

    /** The rows the GPX import screen lists. */
    static List<String> rows(GpxImportActivity screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's view is built from the adapter, because the list is never laid out.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @Test
    public void viewedGpxFileIsImportedAndItsTracksListed() throws Exception {
        Host.putFile("GPX/old.gpx", gpx(gpxTrack("Old Track", 45.03)));
        start();
        // The file is placed outside the app's GPX folder, like a download.
        File download = new File(Environment.getExternalStorageDirectory(), "Download/trip.gpx");
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), gpx("<wpt lat=\"45.01\" lon=\"-122\"><name>Camp</name></wpt>",
                "<wpt lat=\"45.02\" lon=\"-122\"><name>Spring</name></wpt>",
                "<wpt lat=\"45.03\" lon=\"-122\"><name>GC12345</name><type>Geocache|Traditional Cache</type></wpt>",
                gpxTrack("Day One", 45.01), gpxTrack("Day Two", 45.04),
                "<rte><name>Way Out</name><rtept lat=\"45.01\" lon=\"-122\"/><rtept lat=\"45.02\" lon=\"-122\"/></rte>")
                .getBytes("UTF-8"));

        // A file manager views the file: the app's filter takes it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(download), "application/gpx+xml");
        // The app's manifest intent filter must resolve the VIEW intent with the GPX MIME type to
        // the import screen.
        ResolveInfo handler = Host.app().getPackageManager().resolveActivity(view, 0);
        assertEquals(GpxImportActivity.class.getName(), handler.activityInfo.name);
        GpxImportActivity screen = Host.launch(view.setClassName(Host.app(), handler.activityInfo.name));
        assertEquals("Import GPX", screen.getTitle().toString());
        // Of the three waypoints, the one typed as a geocache is counted apart, which leaves two
        // plain waypoints. There are two tracks and one route.
        assertEquals(Arrays.asList("Waypoints (2)", "Geocaches (1)", "Tracks (2)", "Routes (1)"), rows(screen));
        // The sync ends: the import's notification (the app's 3000) completes, then goes.
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // While the import is being synced, notification 3000 shows "Start complete". After 3 s of
        // idle time it is gone.
        assertEquals("Start complete",
                shadowOf(notifications).getNotification(3000).extras.getString(Notification.EXTRA_TEXT));
        Host.idleFor(3000);
        assertNull(shadowOf(notifications).getNotification(3000));
        // Two GPX files: old.gpx and the imported file copied into the GPX folder.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "Garmin/GPX").list(
                (dir, name) -> name.endsWith(".gpx")).length);

        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Row 2 is Tracks, which opens a track list fragment tagged "fragment" and retitles the
        // screen.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Host.idle();
        TrackListFragment tracks = (TrackListFragment) screen.getFragmentManager().findFragmentByTag("fragment");
        assertEquals(Arrays.asList("Day One", "Day Two"), names(tracks.getListView()));
        assertEquals("Tracks", screen.getTitle().toString());

        // A file that can't be read imports nothing, whatever came before it.
        Files.write(download.toPath(), "<gpx><wpt lat=".getBytes("UTF-8"));
        // A truncated file yields no rows at all, even though its opening tag is well formed.
        assertEquals(Arrays.asList(), rows(Host.launch(view)));
    }

    @Test
    public void aGpxFileWhoseNumbersDontReadImportsNothingAndTheStartCompletes() {
        Host.putFile("GPX/good.gpx", gpx("<wpt lat=\"47.25\" lon=\"11.40\"><name>Hut Corner</name></wpt>",
                "<wpt lat=\"47.26\" lon=\"11.41\"><name>Lake View</name></wpt>"));
        // The comma in the first latitude makes the whole file be dropped, including its
        // well-formed "Fine Ridge" waypoint.
        Host.putFile("GPX/typo.gpx", gpx("<wpt lat=\"47,2700\" lon=\"11.4200\"/>",
                "<wpt lat=\"47.28\" lon=\"11.43\"><name>Fine Ridge</name></wpt>"));
        // A waypoint with no latitude also makes its file import nothing.
        Host.putFile("GPX/nolat.gpx", gpx("<wpt lon=\"11.44\"><name>No Lat</name></wpt>"));
        // An elevation with a unit suffix does not read as a number, so "Peak" is not imported.
        Host.putFile("GPX/ele.gpx", gpx("<wpt lat=\"47.29\" lon=\"11.45\"><ele>2050m</ele><name>Peak</name></wpt>"));
        start();
        WaypointManagerActivity manager = Host.launch(new Intent(Host.app(), WaypointManagerActivity.class));
        List<String> listed = names(list(manager, WaypointListFragment.class));
        Collections.sort(listed);
        // Only the two waypoints from good.gpx are listed, sorted because the list order is not
        // asserted.
        assertEquals(Arrays.asList("Hut Corner", "Lake View"), listed);
        // The import's notification still clears after the failed files, so the start finishes.
        Host.idleFor(3000);
        Object notifications = Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf((NotificationManager) notifications).getNotification(3000));
    }

    @Test
    public void gpxFromNfcWithOneKindOpensItsList() {
        start();
        // The GPX text is carried as a MIME record in an NDEF message, as an NFC tag or beam would
        // deliver it.
        NdefRecord record = NdefRecord.createMime("application/gpx", gpx(gpxTrack("Beamed", 45.01)).getBytes());
        Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/gpx")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
        // The NDEF_DISCOVERED intent must resolve through the manifest to a handler, which is then
        // launched explicitly.
        ResolveInfo handler = Host.app().getPackageManager().resolveActivity(nfc, 0);
        GpxImportActivity screen = Host.launch(nfc.setClassName(Host.app(), handler.activityInfo.name));
        TrackListFragment tracks = (TrackListFragment) screen.getFragmentManager().findFragmentByTag("fragment");
        // With only tracks in the message, the screen goes straight to the track list instead of
        // the summary rows.
        assertEquals(Arrays.asList("Beamed"), names(tracks.getListView()));
    }

    @Test
    public void gpxImportRefusesAFileOfTheAppsOwnData() throws Exception {
        start();
        // A file inside the app's private files directory.
        File own = new File(Host.app().getFilesDir(), "mine.gpx");
        Files.write(own.toPath(), gpx(gpxTrack("Mine", 45.01)).getBytes("UTF-8"));
        GpxImportActivity screen = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(own))
                .setClass(Host.app(), GpxImportActivity.class));
        // A file from the app's own files directory is refused, so no rows are shown and no track
        // is saved.
        assertEquals(Arrays.asList(), rows(screen));
        assertNull(Engine.get().savedTrack("Mine"));
    }
}
