/*
 * Robolectric tests of proximity alarms driven end to end through the app: a GPX file seeds the
 * waypoint store, Host starts the engine and feeds position fixes, and activities are launched and
 * worked through their shadows. Helpers act for the user: pick answers the Where To? point select
 * request, radius types into the radius dialog, and rows reads what the alarm list shows. Each
 * test checks both the screen and the state read back from the service. Because pick takes the
 * next started activity from a queue, helpers must be called in the order the screens start them.
 */
package com.garmin.android.apps.outdoor.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToPointSelectActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import garminos.Engine;

@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    /**
     * One waypoint, Trailhead, at 38.8600, -94.8000; the alarm tests put their fixes on the same
     * latitude, so distance depends only on longitude.
     */
    private static final String WAYPOINTS_GPX = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\">\n"
            + "<wpt lat=\"38.8600\" lon=\"-94.8000\"><name>Trailhead</name><sym>Trail Head</sym></wpt>\n"
            + "</gpx>\n";

    /**
     * Builds a launcher intent aimed at the given activity class, so the activity starts as if
     * opened from the home screen, and returns the launched instance.
     */
    private static <T extends Activity> T launch(Class<T> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), type));
        return Host.launch(intent);
    }

    /**
     * Linear search of the engine's waypoints by exact name; returns the first match, or null when
     * none has that name, which lets callers assert whether a waypoint survived.
     */
    private static Waypoint stored(String name) {
        for (Waypoint waypoint : Engine.get().waypoints()) {
            if (waypoint.getName().equals(name)) {
                return waypoint;
            }
        }
        return null;
    }

    /** The rows of the alarm list: name and radius text. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // texts read come from the adapter's current data and not from a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.radius)).getText());
        }
        return rows;
    }

    /** Types a radius into the radius dialog shown last and presses Done. */
    private static void radius(Activity activity, String value) {
        // Precondition: the radius dialog is showing; otherwise the lookup returns null and the
        // next line throws.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("fragment_edit_proximity");
        EditText radius = (EditText) dialog.getDialog().findViewById(R.id.proximity_radius);
        radius.setText(value);
        // Done on the keyboard is what commits the radius; idling afterwards lets work queued by
        // the commit run before the caller asserts.
        radius.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
    }

    /** Picks a point in the Where To? point selection that the alarm screen opened. */
    private static void pick(Activity activity, Intent result) {
        // Each call consumes one pending for-result start; the checks confirm it is the point
        // select screen in pick mode before the result is delivered.
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WhereToPointSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, select.getAction());
        // RESULT_OK with the caller's intent is what the alarm screen reads as the chosen point.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, result);
        Host.idle();
    }

    @Test
    public void alarmsAreAddedListedInTheChosenUnitChangedAndDeleted() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        // Gives the app a current position near Trailhead before the alarm screen opens.
        Host.fix(38.8556, -94.7993, 300, 0, System.currentTimeMillis());
        ProximityAlarmActivity alarms = launch(ProximityAlarmActivity.class);
        ListView list = (ListView) alarms.findViewById(android.R.id.list);
        // Loading a waypoint does not by itself make an alarm, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(alarms).clickMenuItem(R.id.addAlarm);
        // Trailhead is handed back as a stored waypoint with its full details; the radius that
        // follows makes it an alarm.
        pick(alarms, new Intent().putExtra("waypoint",
                ServiceManager.getService().loadWaypointDetails(stored("Trailhead").getIdx())));
        radius(alarms, "0.25");
        // Dock is a search result, not a stored waypoint; the latitude check below shows that
        // giving it an alarm stores it as a waypoint named Dock.
        SearchResult dock = new SearchResult();
        dock.setName("Dock");
        dock.setPosition(38.8700, -94.7900);
        Intent picked = new Intent();
        dock.attachToIntent(picked);
        shadowOf(alarms).clickMenuItem(R.id.addAlarm);
        pick(alarms, picked);
        radius(alarms, "0.1");
        // Looked up again so the assertions read the list the screen shows after both additions.
        list = (ListView) alarms.findViewById(android.R.id.list);
        // Radii show in miles here, while the stored distance is in meters: 0.25 mi × 1609.344
        // m/mi = 402.336 m.
        assertEquals(Arrays.asList("Trailhead 0.25 mi", "Dock 0.1 mi"), rows(list));
        assertEquals(402.336, stored("Trailhead").getProximityDistance(), 0.01);
        assertEquals(38.87, stored("Dock").getPosition().toLocation().getLatitude(), 1e-6);

        // Tapping the radius text of row 0 (Trailhead) reopens the radius dialog for that alarm.
        list.getAdapter().getView(0, null, list).findViewById(R.id.radius).performClick();
        Host.idle();
        // A radius of 0 removes the alarm: the row goes and the stored distance becomes 0, but the
        // waypoint stays.
        radius(alarms, "0");
        list = (ListView) alarms.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Dock 0.1 mi"), rows(list));
        assertEquals(0, stored("Trailhead").getProximityDistance(), 0);

        // Checking a row starts the list's multi-select action mode; AbsListView keeps it in a
        // private field, read by reflection so its menu can be used.
        list.setItemChecked(0, true);
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(list);
        ProximityAlarmFragment fragment = (ProximityAlarmFragment) alarms.getFragmentManager()
                .findFragmentById(R.id.container);
        // Delete is sent straight to the fragment's action mode callback with the mode's own
        // delete item.
        fragment.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        Host.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ServiceManager.getService().getProximityAlarms().length);
        // Deleting the alarm leaves the Dock waypoint in the store.
        assertTrue(stored("Dock") != null);
    }

    private static Preference preference(PreferenceFragment fragment, int key) {
        // Looks up a preference by the string resource that holds its key.
        return fragment.findPreference(Host.app().getString(key));
    }

    @Test
    public void settingsAreStoredReadBackAndShownInTheList() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        // 150 m set straight through the service; the list shows it in miles: 150 / 1609.344 ≈
        // 0.093, rounded to 0.09.
        ServiceManager.getService().setWaypointProximity(stored("Trailhead").getIdx(), 150);
        ProximityAlarmActivity alarms = launch(ProximityAlarmActivity.class);
        assertEquals(Arrays.asList("Trailhead 0.09 mi"),
                rows((ListView) alarms.findViewById(android.R.id.list)));

        shadowOf(alarms).clickMenuItem(R.id.settings);
        // Settings are opened for a result, and the intent is kept so the same request can be
        // answered at the end.
        Intent open = shadowOf(alarms).getNextStartedActivityForResult().intent;
        ProximitySettingsActivity settings = Host.launch(open);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.container);
        ValueListPreference units = (ValueListPreference) preference(fragment,
                R.string.key_proximity_preference_radius_units);
        // The units list's pick, as its dialog hands it on.
        units.getOnPreferenceChangeListener().onPreferenceChange(units, "4");
        // Listener and setValue are both run, the way a pick from the dialog runs them, before the
        // stored unit is read back as meters.
        units.setValue("4");
        TwoStatePreference enable = (TwoStatePreference) preference(fragment,
                R.string.key_proximity_preference_enable_alarms);
        // Alarms start enabled, so the click below turns them off; the vibrate and tones clicks
        // toggle each once, leaving vibrate on and tones off.
        assertTrue(enable.isChecked());
        enable.performClick(fragment.getPreferenceScreen());
        preference(fragment, R.string.key_proximity_preference_vibrate).performClick(fragment.getPreferenceScreen());
        preference(fragment, R.string.key_proximity_preference_enable_tones)
                .performClick(fragment.getPreferenceScreen());
        preference(fragment, R.string.key_proximity_preference_approaching_alarm)
                .performClick(fragment.getPreferenceScreen());
        // Clicking the approaching alarm tone opens the system ringtone picker for a result;
        // answering with a URI stores that tone.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        Host.idle();

        assertEquals(ProximityAlarmSettings.RadiusUnits.METERS,
                ProximityAlarmSettings.RadiusDisplayUnitSetting.get(settings));
        // Enabling is read back from the service, not only from preferences.
        assertTrue(!ServiceManager.getService().areProximityAlarmsEnabled());
        assertTrue(ProximityAlarmSettings.VibrateSetting.get(settings));
        assertTrue(!ProximityAlarmSettings.EnableAlarmTonesSetting.get(settings));
        assertEquals(tone.toString(), ProximityAlarmSettings.ApproachingAlarmToneSetting.get(settings));

        // A fresh settings screen reads everything back; the units summary shows the chosen
        // entry's label.
        ProximitySettingsActivity again = Host.launch(new Intent(Host.app(), ProximitySettingsActivity.class));
        PreferenceFragment reread = (PreferenceFragment) again.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("Meters", preference(reread, R.string.key_proximity_preference_radius_units).getSummary());
        assertTrue(!((TwoStatePreference) preference(reread, R.string.key_proximity_preference_enable_alarms))
                .isChecked());
        assertTrue(((CheckBoxPreference) preference(reread, R.string.key_proximity_preference_vibrate)).isChecked());

        // Even a cancelled result makes the alarm list reload, now showing the same 150 m alarm in
        // meters.
        shadowOf(alarms).receiveResult(open, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(Arrays.asList("Trailhead 150 m"),
                rows((ListView) alarms.findViewById(android.R.id.list)));
    }

    private static ShadowNotificationManager notifications() {
        // Robolectric's shadow of the system notification manager, used to read posted
        // notifications by id.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void fixAt(double lat, double lon) {
        // Only latitude and longitude vary between calls; the other fix arguments stay fixed.
        Host.fix(lat, lon, 300, 1, System.currentTimeMillis());
    }

    @Test
    public void anAlarmFiresOnEnteringAndLeavingItsRadiusAndItsDialogQueuesThem() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        // A waypoint alarm's notification is posted under the waypoint's index as its id.
        int idx = stored("Trailhead").getIdx();
        // 100 m radius. At this latitude a degree of longitude is about 111,320 × cos 38.86° ≈
        // 86,700 m, so the fixes below lie about 260, 130, 69, 43 and 173 m from Trailhead.
        ServiceManager.getService().setWaypointProximity(idx, 100);
        fixAt(38.8600, -94.8030);
        fixAt(38.8600, -94.8015);
        // Both earlier fixes are outside 100 m, so nothing is posted.
        assertEquals(null, notifications().getNotification(idx));

        // About 69 m: inside the radius, so the entering notification is posted.
        fixAt(38.8600, -94.8008);
        Notification enter = notifications().getNotification(idx);
        assertEquals("Trailhead", shadowOf(enter).getContentText());
        // The full-screen intent carries the alarm intent; starting the dialog activity with it
        // reproduces what the notification opens.
        Intent alarm = shadowOf(enter.fullScreenIntent).getSavedIntent();
        ActivityController<AlarmDialogActivity> controller =
                Robolectric.buildActivity(AlarmDialogActivity.class, alarm).setup();
        AlarmDialogActivity dialog = controller.get();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("Approaching Trailhead", message.getText().toString());

        fixAt(38.8600, -94.8005);
        // At about 43 m the position is still inside, so the entering notification is still the
        // one posted (same object).
        assertTrue(enter == notifications().getNotification(idx));
        // About 173 m: leaving posts a new notification under the same id.
        fixAt(38.8600, -94.8020);
        Notification exit = notifications().getNotification(idx);
        // The leaving alarm reaches the open dialog as a new intent and queues behind the one
        // shown, so dismissing shows it instead of closing the dialog.
        controller.newIntent(shadowOf(exit.fullScreenIntent).getSavedIntent());
        dialog.findViewById(R.id.dismiss).performClick();
        assertEquals("Leaving Trailhead", message.getText().toString());
        assertTrue(!dialog.isFinishing());
        // Show on Map opens the location review for the alarm's waypoint.
        dialog.findViewById(R.id.showOnMap).performClick();
        Intent map = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LocationReviewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Trailhead", Place.getFromIntent(map).getName());
        // Advancing the clock 10 s with nothing pressed is enough for the dialog to finish by
        // itself.
        Host.idleFor(10000);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aCustomPointsAlertIsPostedAndBroadcastOnComingCloseAndEndsOnLeaving() {
        // A custom points file with one point at 38.8600, -94.8000 named School Zone with the text
        // Slow down.
        Host.putFile("MapData.txt", "GPI|38.9,-94.7|Speed Checks\n"
                + "GPIPOINT|38.8600,-94.8000|School Zone|Slow down||200|5\n");
        final List<String> alerts = new ArrayList<String>();
        // Each broadcast's PROX_TEXT is collected in order, so the list shows both the alert and
        // the empty text sent when it ends.
        ProximityAlarmManager.registerForBroadcasts(Host.app(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alerts.add(intent.getStringExtra(ProximityAlarmManager.PROX_TEXT));
            }
        });
        Host.start();
        // About 430 m and then about 87 m away; with the fourth argument at 3 the second fix still
        // raises no alert.
        Host.fix(38.8600, -94.8050, 300, 10, System.currentTimeMillis());
        Host.fix(38.8600, -94.8010, 300, 3, System.currentTimeMillis());
        assertEquals(Arrays.asList(), alerts);

        // Close enough and fast enough.
        Host.fix(38.8600, -94.8010, 300, 10, System.currentTimeMillis());
        // Same position as before with only the fourth argument raised from 3 to 10: one broadcast
        // with the point's name and a notification under PROX_ALERT_ID.
        assertEquals(Arrays.asList("School Zone"), alerts);
        assertTrue(notifications().getNotification(ProximityAlarmManager.PROX_ALERT_ID) != null);

        // About 520 m away: the alert ends with an empty PROX_TEXT broadcast and its notification
        // is cancelled.
        Host.fix(38.8600, -94.8060, 300, 10, System.currentTimeMillis());
        assertEquals(Arrays.asList("School Zone", ""), alerts);
        assertEquals(null, notifications().getNotification(ProximityAlarmManager.PROX_ALERT_ID));
    }

    @Test
    public void aCustomPointsAlertShowsItsTextAndIsSilentWithTonesOff() {
        Host.putFile("MapData.txt", "GPI|38.9,-94.7|Speed Checks\n"
                + "GPIPOINT|38.8600,-94.8000|School Zone|Slow down||200|5\n");
        // Tones are turned off before the engine starts, so the first alert is built with them
        // off.
        ProximityAlarmSettings.EnableAlarmTonesSetting.set(Host.app(), false);
        Host.start();
        Host.fix(38.8600, -94.8010, 300, 10, System.currentTimeMillis());
        Notification alert = notifications().getNotification(ProximityAlarmManager.PROX_ALERT_ID);
        assertEquals("School Zone", alert.extras.getString(Notification.EXTRA_TITLE));
        // With tones off the notification carries no sound.
        assertEquals(null, alert.sound);
    }
}
