/*
 * Robolectric tests drive the profile screens through their real list rows, dialogs, menu items
 * and switches, then check the outcome in three places: the screen's rows and labels, the
 * ProfileManager singleton with each profile's SharedPreferences file, and what Engine,
 * HostWallpaperManager and the notification manager were told. Each test starts the app through
 * Host.start, directly or via profiles. The helpers find rows by adapter text, click them, pick
 * dialog items by string resource and idle the main looper, so posted work is done before any
 * assertion. Activities started for a result are launched by hand with Host.launch, and their
 * result intent is handed back with receiveResult.
 */
package com.garmin.android.apps.outdoor.profiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.HostWallpaperManager;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.appwidgets.CompassWidgetProvider;
import com.garmin.android.apps.outdoor.settings.HeadingSettings.HeadingDisplay;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineChartMode;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tracks.TrackSettings.RecordMethod;

import garminos.Engine;

/**
 * Profiles: the profiles screen (make current, add, rename, delete, reset, dock profile, notification, quick
 * switch), the home-screen shortcut, and the upkeep on the system's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Profile names as a fresh start lists them, in alphabetical order; tests compare whole row
     * lists against it, so both order and count matter, and reset and the launcher's data-cleared
     * broadcast must restore exactly this list.
     */
    private static final List<String> DEFAULTS = Arrays.asList("Automotive", "Camera", "Classic", "Fitness",
            "Geocaching", "Marine", "Motorcycle", "Recreational");

    @Test
    public void aProfileMadeCurrentTellsTheEngineItsSettingsAndSetsItsWallpaperAndNotification() {
        Activity screen = profiles(null);
        // Recreational is current at start, as the later reset test also expects, so switching to
        // Marine is a real change.
        assertEquals(DEFAULTS, rows(screen));
        makeCurrent(screen, "Marine");
        assertEquals("Marine", text(screen, R.id.currentProfile));
        // Only the current profile's row carries the check mark.
        assertTrue(row(screen, "Marine").isChecked());
        assertFalse(row(screen, "Recreational").isChecked());
        // The Distance unit follows the profile, and the engine receives it as a string value.
        assertEquals(UnitSettings.Distance.NauticalImperial, UnitSettings.Distance.Setting.get(Host.app()));
        assertEquals("4", Engine.get().setting("Distance"));
        assertEquals(R.drawable.wallpaper_marine, HostWallpaperManager.resource());
        assertEquals("Marine", notification().extras.getString(Notification.EXTRA_TITLE));

        // The basis defaults are told first, then what the profile keeps.
        MarineChartMode.Setting.set(Host.app(), MarineChartMode.MARINE_CHART_MODE_FISHING);
        HeadingDisplay.Setting.set(Host.app(), HeadingDisplay.HEADING_DISPLAY_MILS);
        RecordMethod.Setting.set(Host.app(), RecordMethod.TRACK_RECORD_METHOD_TIME);
        makeCurrent(screen, "Recreational");
        // Recreational keeps no chart mode, so the engine falls back to "0" instead of Marine's
        // fishing mode.
        assertEquals("0", Engine.get().setting("marine_chart_mode"));
        assertEquals("0", Engine.get().setting("Distance"));
        // The mils heading set under Marine does not follow to Recreational; both the setting and
        // the engine read the default again.
        assertEquals(HeadingDisplay.HEADING_DISPLAY_DIRECTIONAL_LETTERS, HeadingDisplay.Setting.get(Host.app()));
        assertEquals("0", Engine.get().setting("heading_display"));
        // The time record method set under Marine is not what the engine holds after the switch;
        // it reads "2".
        assertEquals("2", Engine.get().setting("track_record_method"));
        // Switching back shows Marine kept its fishing chart mode and sends it to the engine once
        // more.
        makeCurrent(screen, "Marine");
        assertEquals("2", Engine.get().setting("marine_chart_mode"));
    }

    @Test
    public void anAddedProfileCopiesTheCurrentOneAndARepeatedNameIsRefused() {
        Activity screen = profiles(null);
        makeCurrent(screen, "Fitness");
        // Elevation is changed under Fitness just before adding, so the copy can be told apart
        // from a profile built from defaults.
        UnitSettings.Elevation.Setting.set(Host.app(), UnitSettings.Elevation.Meters);

        shadowOf(screen).clickMenuItem(R.id.addProfile);
        // The menu item opens the name dialog; name idles first so that dialog exists before its
        // field is filled.
        save(name("Trail Run"));
        assertTrue(rows(screen).contains("Trail Run"));
        // A newly added profile becomes current at once.
        assertEquals("Trail Run", text(screen, R.id.currentProfile));
        assertEquals(UnitSettings.Elevation.Meters, UnitSettings.Elevation.Setting.get(Host.app()));
        // Cycling route activity, and the engine's "3", come from the Fitness profile that was
        // copied, as does the wallpaper below.
        assertEquals(RouteActivity.RTE_ACTIVITY_CYCLING, RouteActivity.Setting.get(Host.app()));
        assertEquals("3", Engine.get().setting("route_activity"));
        assertEquals(R.drawable.wallpaper_fitness, HostWallpaperManager.resource());

        shadowOf(screen).clickMenuItem(R.id.addProfile);
        // Names are compared without regard to case, so "TRAIL RUN" shows the duplicate warning.
        Dialog dialog = name("TRAIL RUN");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.duplicateName).getVisibility());
        save(dialog);
        // Saving despite the warning adds no row and leaves the first copy current.
        assertEquals(DEFAULTS.size() + 1, rows(screen).size());
        assertEquals("Trail Run", ProfileManager.instance(Host.app()).getActiveProfileName());
    }

    @Test
    public void theCurrentProfileIsRenamedAndAnotherIsDeletedWithItsSettings() {
        Activity screen = profiles(null);
        tapRow(screen, "Recreational");
        // For the current profile the row dialog offers a single item, the rename.
        assertEquals(1, items().length);
        choose(R.string.edit_profile_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename dialog opens with the old name filled in.
        assertEquals("Recreational", ((EditText) dialog.findViewById(R.id.profileName)).getText().toString());
        save(name("Hiking"));
        assertTrue(rows(screen).contains("Hiking"));
        assertFalse(rows(screen).contains("Recreational"));
        assertEquals("Hiking", text(screen, R.id.currentProfile));
        // The active profile's name is also stored under "active_profile" in the default
        // preferences, so a rename must rewrite it there.
        assertEquals("Hiking", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("active_profile", null));

        // Each profile keeps its settings in a preferences file named "OutdoorSettings_" plus its
        // id; writing one value makes that file non-empty, so clearing it on delete can be
        // observed.
        long camera = ProfileManager.instance(Host.app()).getProfileByName("Camera").getId();
        SharedPreferences cameraSettings = Host.app().getSharedPreferences("OutdoorSettings_" + camera, Context.MODE_PRIVATE);
        cameraSettings.edit().putInt("Distance", 1).commit();
        tapRow(screen, "Camera");
        choose(R.string.delete_profile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete finishes on the main looper after the confirm click, so the test idles before
        // checking.
        Host.idle();
        assertFalse(rows(screen).contains("Camera"));
        assertTrue(cameraSettings.getAll().isEmpty());
    }

    @Test
    public void resetBringsBackTheDefaultProfiles() {
        Host.start();
        ProfileManager manager = ProfileManager.instance(Host.app());
        // Setup goes straight through the manager: an extra profile, a removed default, a dock
        // profile, and a mils heading stored in Geocaching, with Extra left current so reset has
        // to change the current profile too.
        manager.addProfile("Extra");
        manager.removeProfile("Camera");
        manager.setDockProfile("Marine");
        manager.setCurrentProfile("Geocaching");
        HeadingDisplay.Setting.set(Host.app(), HeadingDisplay.HEADING_DISPLAY_MILS);
        manager.setCurrentProfile("Extra");
        Activity screen = profiles(null);

        shadowOf(screen).clickMenuItem(R.id.resetProfiles);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Reset shows a dialog that is only dismissed after delayed work, so the clock is moved on
        // two seconds.
        Host.idleFor(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DEFAULTS, rows(screen));
        assertEquals("Recreational", text(screen, R.id.currentProfile));
        // With no dock profile the label shows the "no change" text.
        assertEquals(screen.getString(R.string.no_change_profile), text(screen, R.id.currentDockProfile));
        assertNull(manager.getDockProfile());
        // The device cleared what each profile kept: each reads its basis defaults, and so does the engine.
        assertEquals("0", Engine.get().setting("heading_display"));
        // Every default profile is made current in turn so its settings file can be found by id
        // and shown to be empty.
        for (String name : DEFAULTS) {
            manager.setCurrentProfile(name);
            assertTrue(name, Host.app().getSharedPreferences("OutdoorSettings_" + manager.getActiveProfileId(),
                    Context.MODE_PRIVATE).getAll().isEmpty());
        }
        // Geocaching no longer keeps the mils heading it had before reset.
        manager.setCurrentProfile("Geocaching");
        assertEquals(HeadingDisplay.HEADING_DISPLAY_DIRECTIONAL_LETTERS, HeadingDisplay.Setting.get(Host.app()));
    }

    @Test
    public void theDockProfileIsPickedFromTheProfilesOrNone() {
        Activity screen = profiles(null);
        screen.findViewById(R.id.dockedProfileLayout).performClick();
        // Robolectric only records the activity started for a result, so the picker is launched
        // from the recorded intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Host.launch(pick);
        // The picker lists every profile and then one extra "no change" row last.
        List<String> choices = new ArrayList<String>(DEFAULTS);
        choices.add(screen.getString(R.string.no_change_profile));
        assertEquals(choices, rows(picker));
        // The dock row of the screen is hidden inside the picker.
        assertEquals(View.GONE, picker.findViewById(R.id.dockedProfileLayout).getVisibility());

        tapRow(picker, "Motorcycle");
        assertTrue(picker.isFinishing());
        // The picker's result intent is passed back by hand, standing in for the system's return
        // path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Motorcycle", text(screen, R.id.currentDockProfile));
        assertEquals("Motorcycle", ProfileManager.instance(Host.app()).getDockProfile().getName());

        // Reopening with the same intent shows the chosen dock profile checked.
        picker = Host.launch(pick);
        assertTrue(row(picker, "Motorcycle").isChecked());
        tapRow(picker, picker.getString(R.string.no_change_profile));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Choosing "no change" stores the name "no_dock_profile" rather than clearing the value.
        assertEquals("no_dock_profile", ProfileManager.instance(Host.app()).getDockProfileName());
    }

    @Test
    public void theNotificationSwitchesOffAndOnAndOpensTheQuickSwitch() {
        Activity screen = profiles(null);
        Switch show = (Switch) screen.findViewById(R.id.showNotificationSwitch);
        // The notification switch is on by default.
        assertTrue(show.isChecked());
        show.performClick();
        // Switching it off cancels the notification, so the lookup finds none.
        assertNull(notification());
        show.performClick();
        Notification notification = notification();
        assertEquals("Recreational", notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's content intent opens the quick switch, which hides the current
        // profile label.
        Activity quick = Host.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(View.GONE, quick.findViewById(R.id.currentProfile).getVisibility());
        tapRow(quick, "Automotive");
        // The quick switch does not change profile at once; the change lands only after the clock
        // moves one second, and then the activity finishes.
        assertEquals("Recreational", ProfileManager.instance(Host.app()).getActiveProfileName());
        Host.idleFor(1000);
        assertEquals("Automotive", ProfileManager.instance(Host.app()).getActiveProfileName());
        assertTrue(quick.isFinishing());
        // The posted notification is refreshed with the new profile's title.
        assertEquals("Automotive", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theShortcutPickerGivesTheLauncherAShortcutThatSwitchesToTheProfile() {
        Host.start();
        // The create-shortcut request is addressed to AddProfileShortcutActivity, as a launcher
        // would do, and that activity opens the same profile picker for a result.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(Host.app(), AddProfileShortcutActivity.class.getName());
        Activity shortcuts = Host.launch(create);
        Intent pick = shadowOf(shortcuts).getNextStartedActivityForResult().intent;
        Activity picker = Host.launch(pick);
        tapRow(picker, "Geocaching");
        shadowOf(shortcuts).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(shortcuts).getResultCode());
        Intent result = shadowOf(shortcuts).getResultIntent();
        // The result asks the launcher to install a shortcut named after the chosen profile.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", result.getAction());
        assertEquals("Geocaching", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The intent inside the shortcut is launched as the launcher would launch it; like the
        // quick switch it switches after a delay and finishes.
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Activity switcher = Host.launch(shortcut);
        Host.idleFor(1000);
        assertEquals("Geocaching", ProfileManager.instance(Host.app()).getActiveProfileName());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void bootWallpaperChangesAndTheLaunchersDataClearedKeepTheProfilesUpToDate() throws Exception {
        Host.start();
        ProfileManager manager = ProfileManager.instance(Host.app());
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared first, so the boot broadcast must post the profile
        // notification again.
        nm.cancelAll();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals("Recreational", notification().extras.getString(Notification.EXTRA_TITLE));

        // A bitmap set through the system wallpaper manager, followed by its broadcast, is stored
        // with the current profile.
        android.app.WallpaperManager.getInstance(Host.app()).setBitmap(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Host.idle();
        Profile current = manager.getActiveProfile();
        assertEquals(Profile.WALLPAPER_TYPE_BITMAP, current.getWallpaperType());
        // The bitmap is saved as a file in the app's files directory, named by the profile's
        // wallpaper metadata.
        assertTrue(new File(Host.app().getFilesDir(), current.getWallpaperMetaData()).exists());
        manager.setCurrentProfile("Marine");
        manager.setCurrentProfile("Recreational");
        // After switching away and back, HostWallpaperManager.resource() reads 0 instead of a
        // profile drawable, since Recreational's wallpaper is now the saved bitmap.
        assertEquals(0, HostWallpaperManager.resource());

        manager.addProfile("Extra");
        // Robolectric gives manifest receivers their filters' actions only, so a broadcast with data is addressed.
        Intent cleared = new Intent("android.intent.action.PACKAGE_DATA_CLEARED").setClass(Host.app(),
                ProfileManagementReceiver.class);
        // Data cleared for another package leaves the profiles alone.
        Host.app().sendBroadcast(new Intent(cleared).setData(Uri.parse("package:com.example.other")));
        Host.idle();
        assertTrue(manager.exists("Extra"));
        // Data cleared for the launcher package resets the profiles to the defaults.
        Host.app().sendBroadcast(new Intent(cleared).setData(Uri.parse("package:com.android.launcher")));
        Host.idle();
        assertEquals(DEFAULTS, manager.getProfiles());
    }

    @Test
    public void theLaunchersWidgetBroadcastsKeepTheProfileWidgetList() {
        Host.start();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(Host.app(), CompassWidgetProvider.class);
        // Two widgets, ids 7 and 8, are bound to the compass provider so the added broadcasts can
        // be matched to it.
        shadowOf(AppWidgetManager.getInstance(Host.app())).addBoundWidget(7, info);
        shadowOf(AppWidgetManager.getInstance(Host.app())).addBoundWidget(8, info);
        ProfileManager manager = ProfileManager.instance(Host.app());
        String provider = CompassWidgetProvider.class.getName();

        widget("ACTION_WIDGET_ADDED", 7);
        widget("ACTION_WIDGET_ADDED", 8);
        // Each added broadcast appends its id to the profile's widget list for that provider.
        assertArrayEquals(new int[] { 7, 8 }, manager.getProfileWidgets(provider));
        // The newest broadcast sent is the app's own WIDGET_ADDED, addressed to the widget's
        // provider.
        Intent told = shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1);
        assertEquals("com.garmin.android.apps.outdoor.WIDGET_ADDED", told.getAction());
        assertEquals(info.provider, told.getComponent());
        widget("ACTION_WIDGET_REMOVED", 7);
        assertArrayEquals(new int[] { 8 }, manager.getProfileWidgets(provider));
        // The cleared broadcast empties the whole list, though the id it carries is 0, which is
        // neither bound id.
        widget("ACTION_WIDGETS_CLEARED", 0);
        assertArrayEquals(new int[0], manager.getProfileWidgets(provider));
    }

    /**
     * Sends one launcher widget broadcast: the action is the launcher prefix plus the given
     * suffix, the id travels as an extra, and the main looper is idled so the receiver has run
     * before the caller asserts.
     */
    private static void widget(String action, int id) {
        Intent intent = new Intent("com.android.launcher2." + action);
        Host.app().sendBroadcast(intent.putExtra("com.android.launcher2.APPWIDGET_ID_EXTRA", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The profiles screen as the launcher or the notification opens it, with the app started. */
    private static Activity profiles(Integer mode) {
        Host.start();
        Intent intent = new Intent(Host.app(), ProfileSettingsActivity.class);
        if (mode != null) {
            intent.putExtra(ProfileSettingsFragment.DISPLAY_MODE, mode);
        }
        return Host.launch(intent);
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /**
     * Reads the adapter's items instead of visible views, so rows off screen are counted too; each
     * item must be a String.
     */
    private static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static CheckedTextView row(Activity screen, String name) {
        ListView list = list(screen);
        // Builds the row's view from the adapter at the name's position, so the check state is
        // read even for a row not on screen.
        return (CheckedTextView) list.getAdapter().getView(rows(screen).indexOf(name), null, list);
    }

    private static void tapRow(Activity screen, String name) {
        ListView list = list(screen);
        int position = rows(screen).indexOf(name);
        // The freshly built view, with the position also used as the id, is passed to the click,
        // then the looper is idled so the row's dialog or result appears.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    private static CharSequence[] items() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    /** Picks the item of the profile's dialog that has the given text. */
    private static void choose(int item) {
        String text = Host.app().getString(item);
        CharSequence[] items = items();
        for (int i = 0; i < items.length; i++) {
            if (text.equals(items[i].toString())) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void makeCurrent(Activity screen, String name) {
        tapRow(screen, name);
        choose(R.string.make_current);
    }

    /** Types the name into the open name dialog. */
    private static Dialog name(String name) {
        // Idling first lets the dialog opened by the preceding click be created before the latest
        // one is read.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.profileName);
        field.setText(name);
        return dialog;
    }

    private static void save(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Finds the notification by its tag and id 1, and returns null when none is posted, as the
        // switch test relies on.
        return shadowOf(nm).getNotification("com.garmin.android.apps.outdoor.profile", 1);
    }
}
