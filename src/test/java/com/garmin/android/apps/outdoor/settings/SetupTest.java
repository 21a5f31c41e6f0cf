/*
 * Drives the miscellaneous setup screen, the marine settings screen and the licence dialog through
 * their preference fragments, and checks which screens open, what is stored and what the engine is
 * told. The helpers find each screen's fragment by AbstractFragmentActivity.FRAGMENT_TAG, tap rows
 * through the preference screen's item-click handler, and fill distance dialogs by typing and then
 * sending the keyboard's Done action. Distances go in using the current profile's units and reach
 * the engine in metres, as engine setting strings or as marineAlarms entries.
 */
package com.garmin.android.apps.outdoor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.map.MapInfoActivity;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineChartMode;
import com.garmin.android.apps.outdoor.settings.MarineSettings.MarineSafetyShading;
import com.garmin.android.apps.outdoor.tracks.TrackSettingsActivity;

import garminos.Engine;

/** Setup: the miscellaneous settings and the screens they open, the marine settings with their distance dialogs, and the licence text. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Row positions on the marine settings screen.
     */
    private static final int CHART_MODE = 0;
    private static final int SPOT_SOUNDINGS = 1;
    private static final int SAFETY_SHADING = 4;
    private static final int ANCHOR_DRAG = 5;
    private static final int OFF_COURSE = 6;

    @Test
    public void setupOpensTrackSettingsAndMapInformationButMarineOnlyWithAMarineChart() {
        Host.start();
        PreferenceFragment setup = setup();
        // With no marine chart loaded, the setup screen lists only two entries.
        assertEquals(Arrays.asList("Tracks", "Map Information"), titles(setup));
        // Row 0 starts the track settings; the started intent is then launched to check its first
        // preference.
        click(setup, 0);
        assertEquals("Record Track", fragment(Host.launch(started(TrackSettingsActivity.class)))
                .getPreferenceScreen().getPreference(0).getTitle());
        click(setup, 1);
        assertEquals("Map Information", Host.launch(started(MapInfoActivity.class)).getTitle());
    }

    @Test
    public void aMarineChartAddsTheMarineEntry() {
        // A map data file with a chart line makes a marine chart available before start, and that
        // puts Marine first in the list.
        Host.putFile("MapData.txt", "CHART|37.7,-122.6|37.9,-122.3|San Francisco Bay|Notes\n");
        Host.start();
        PreferenceFragment setup = setup();
        assertEquals(Arrays.asList("Marine", "Tracks", "Map Information"), titles(setup));
        click(setup, 0);
        started(MarineSettingsActivity.class);
    }

    @Test
    public void theMarineSettingsAreStoredAndToldToTheEngine() {
        Host.start();
        PreferenceFragment marine = marine();
        // Entry 2 is fishing mode; the engine receives its index as the string "2", and the
        // summary shows the entry's label.
        choose(marine, CHART_MODE, 2);
        assertEquals(MarineChartMode.MARINE_CHART_MODE_FISHING, MarineChartMode.Setting.get(Host.app()));
        assertEquals("2", Engine.get().setting("marine_chart_mode"));
        assertEquals("Fishing", marine.findPreference("marine_chart_mode").getSummary());
        // Spot soundings start on, so one tap turns them off.
        click(marine, SPOT_SOUNDINGS);
        assertEquals("false", Engine.get().setting("marine_spot_soundings"));

        // Choosing manual shading opens a depth dialog that starts at 15.1 in feet.
        choose(marine, SAFETY_SHADING, 1);
        Dialog depth = ShadowDialog.getLatestDialog();
        assertEquals("15.1", field(depth).getText().toString());
        assertEquals("Feet", ((TextView) depth.findViewById(R.id.units)).getText().toString());
        enter(depth, "20");
        assertEquals(MarineSafetyShading.MANUAL, MarineSafetyShading.Setting.get(Host.app()));
        assertEquals("1", Engine.get().setting("marine_safety_shading"));
        // 20 ft × 0.3048 = 6.096 m, which is what the engine receives.
        assertEquals(6.096, Float.parseFloat(Engine.get().setting("marine_safety_shading_depth")), 0.001);

        click(marine, ANCHOR_DRAG);
        // 30 ft = 9.144 m becomes the anchor drag alarm, marineAlarms()[0], and the check box
        // turns on with the entered value as its summary.
        enter(ShadowDialog.getLatestDialog(), "30");
        assertEquals(9.144, Engine.get().marineAlarms()[0], 0.001);
        CheckBoxPreference anchorDrag = (CheckBoxPreference) marine.findPreference("marine_anchor_drag_alarm");
        assertTrue(anchorDrag.isChecked());
        assertEquals("30 Feet", anchorDrag.getSummaryOn());
        // A second tap clears the alarm, sets the engine's distance to 0 and unchecks the stored
        // setting.
        click(marine, ANCHOR_DRAG);
        assertEquals(0, Engine.get().marineAlarms()[0], 0);
        assertFalse(MarineSettings.MarineAnchorDragAlarmSetting.get(Host.app()));
    }

    @Test
    public void theDistancesAreInTheCurrentProfilesUnitsAndAnEmptyOneTurnsTheAlarmOff() {
        Host.start();
        // Switching to the Marine profile changes the units to nautical; idle lets the switch
        // finish before the screen opens.
        ProfileManager.instance(Host.app()).setCurrentProfile("Marine");
        Host.idle();
        PreferenceFragment marine = marine();
        assertEquals("Nautical", marine.findPreference("marine_chart_mode").getSummary());

        click(marine, OFF_COURSE);
        Dialog distance = ShadowDialog.getLatestDialog();
        // The off-course dialog opens at 0.27 nautical miles.
        assertEquals("0.27", field(distance).getText().toString());
        assertEquals("Nautical Miles", ((TextView) distance.findViewById(R.id.units)).getText().toString());
        enter(distance, "1");
        // 1 nautical mile is 1852 m, which goes to marineAlarms()[1].
        assertEquals(1852, Engine.get().marineAlarms()[1], 0.5);
        assertEquals("1 Nautical Miles", ((CheckBoxPreference) marine.findPreference("marine_off_course_alarm")).getSummaryOn());

        click(marine, ANCHOR_DRAG);
        // Entering nothing turns the alarm off rather than setting it to zero, so the check box,
        // the stored setting and the engine all read off.
        enter(ShadowDialog.getLatestDialog(), "");
        assertFalse(((CheckBoxPreference) marine.findPreference("marine_anchor_drag_alarm")).isChecked());
        assertFalse(MarineSettings.MarineAnchorDragAlarmSetting.get(Host.app()));
        assertEquals(0, Engine.get().marineAlarms()[0], 0);
    }

    @Test
    public void theLicenceDialogShowsTheTextOfItsTitle() {
        Host.start();
        Activity setup = Host.launch(new Intent(Host.app(), MiscellaneousSettingsActivity.class));
        // The dialog looks up the licence text by the title it is given.
        LicenseDialogFragment.newInstance("ViewPagerIndicator").show(setup.getFragmentManager(), "licence");
        Host.idle();
        AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ViewPagerIndicator", shadowOf(licence).getTitle().toString());
        assertTrue(shadowOf(licence).getMessage().toString().contains("Copyright (C) 2011 Jake Wharton"));

        LicenseDialogFragment.newInstance("No Such Library").show(setup.getFragmentManager(), "none");
        Host.idle();
        // An unknown title still shows the dialog, but with an empty message.
        assertEquals("", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    private static PreferenceFragment setup() {
        return fragment(Host.launch(new Intent(Host.app(), MiscellaneousSettingsActivity.class)));
    }

    private static List<String> titles(PreferenceFragment fragment) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            // Preference titles in screen order, which shows both which entries are present and
            // their positions.
            titles.add(fragment.getPreferenceScreen().getPreference(i).getTitle().toString());
        }
        return titles;
    }

    /** The screen the app started last, which must be the given one. */
    private static Intent started(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call checks one
        // launch, in order.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The marine settings, as the setup's marine entry opens them. */
    private static PreferenceFragment marine() {
        return fragment(Host.launch(new Intent(Host.app(), MarineSettingsActivity.class)));
    }

    private static PreferenceFragment fragment(Activity activity) {
        // Activities built on AbstractFragmentActivity add their fragment under FRAGMENT_TAG.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(AbstractFragmentActivity.FRAGMENT_TAG);
    }

    private static void click(PreferenceFragment fragment, int row) {
        // The tap goes through the screen's item-click handler with no list view; Host.idle then
        // runs the work the tap posted.
        fragment.getPreferenceScreen().onItemClick(null, null, row, 0);
        Host.idle();
    }

    /** Taps the list at the given row and picks an entry in its dialog. */
    private static void choose(PreferenceFragment fragment, int row, int entry) {
        click(fragment, row);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        Host.idle();
    }

    private static EditText field(Dialog dialog) {
        // Every distance dialog, for depth as well as alarms, keeps its number in the
        // distance_value field.
        return (EditText) dialog.findViewById(R.id.distance_value);
    }

    /** Types the value into the distance dialog and presses the keyboard's Done. */
    private static void enter(Dialog dialog, String value) {
        field(dialog).setText(value);
        // These dialogs commit on the keyboard's Done action, not on a button, and the same action
        // also takes an empty entry.
        field(dialog).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
    }
}
