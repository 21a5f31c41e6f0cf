/*
 * Exercises the altimeter settings screen against the engine: barometer readings and GPS fixes go
 * in through Host, and the results are read back from stored settings, engine values, scheduled
 * alarms and calibration dialogs. settings() launches the screen and returns its preference
 * fragment; click and choose tap rows by the index constants below and let queued work run. The
 * calibration tests walk the dialog chain with answer and enter, and each step reads the latest
 * dialog shown. Pressure trending is followed from saving the setting, through the alarm and the
 * service it wakes, back to the rearmed alarm; setAutoSchedule makes those alarms fire as the
 * clock moves.
 */
package com.garmin.android.apps.outdoor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.pressuretrend.PressureTrendService;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationDataLoader;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView.PlotViewMode;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.PlotPoint;

import garminos.Engine;

/**
 * The altimeter's settings screen, its calibration and the pressure trend service its alarm wakes, on the
 * barometer's readings and the GPS fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class AltimeterTest {

    /**
     * Row positions on the altimeter settings screen, in the order the tests expect.
     */
    private static final int AUTO_CALIBRATION = 0;
    private static final int BAROMETER_MODE = 1;
    private static final int PRESSURE_TRENDING = 2;
    private static final int PLOT_TYPE = 3;
    private static final int CALIBRATE = 4;
    /**
     * The pressure trend interval, 900000 ms.
     */
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000;

    private static PreferenceFragment settings() {
        Host.start();
        AbstractFragmentActivity screen = Host.launch(new Intent(Host.app(), AltimeterSettingsActivity.class));
        return (PreferenceFragment) screen.getCurrentFragment();
    }

    private static void click(PreferenceFragment settings, int row) {
        // Taps the row straight through the preference screen's item-click handler, with no view
        // or list behind it; Host.idle then runs what the tap posted.
        settings.getPreferenceScreen().onItemClick(null, null, row, 0);
        Host.idle();
    }

    /** Taps the list at the row and picks the entry in its dialog. */
    private static void choose(PreferenceFragment settings, int row, int entry) {
        click(settings, row);
        // Picks the entry in the single-choice dialog the tap opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        Host.idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The barometer's pressure, in hPa. */
    private static void reading(float pressure) {
        Host.sensor(Sensor.TYPE_PRESSURE, pressure);
    }

    /** The barometric pressure the engine gives, in hPa. */
    private static float barometric() throws Exception {
        // The engine's field value is multiplied by ten to give hPa.
        return TripComputerManager.getNormalizedPressureDataFieldValue() * 10;
    }

    /** The sea-level pressure of an ambient pressure (hPa) at an elevation (m). */
    private static double seaLevel(double pressure, double elevation) {
        // Inverts the standard-atmosphere relation p = p0 · (1 − h/44330)^5.255. For example, 1000
        // hPa at 304.8 m gives about 1036.9 hPa.
        return pressure / Math.pow(1 - elevation / 44330.0, 5.255);
    }

    /** The calibration dialog shown now: its message. */
    private static String message() {
        // Every calibration step replaces the dialog, so the latest dialog is always the current
        // step.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }

    /** Types the value into the dialog's field and presses OK. */
    private static void enter(String value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its window's view tree.
        field(dialog.getWindow().getDecorView()).setText(value);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = field(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    @Test
    public void savingTheTrendAlwaysArmsItsAlarmAndPowerOnOnlyDisarmsIt() {
        PreferenceFragment settings = settings();
        // The first barometer reading makes the engine record a trend entry, so a record time
        // exists.
        reading(1000);
        long recorded = AltimeterManager.getLastTrendRecordTime();
        assertTrue(recorded > 0);

        // Entry 1 is Save Always, which arms a repeating wakeup alarm for the trend service.
        choose(settings, PRESSURE_TRENDING, 1);
        assertEquals(AltimeterSettings.PressureTrending.SAVE_ALWAYS,
                AltimeterSettings.PressureTrending.Setting.get(Host.app()));
        assertEquals("Save Always", settings.findPreference("altimeter_pressure_trending").getSummary());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The first alarm fires one interval after the last record, not one interval after now.
        assertEquals(recorded + FIFTEEN_MINUTES, alarm.getTriggerAtMs());
        assertEquals(FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(PressureTrendService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Entry 0 is Save When Power On, which cancels the alarm and leaves nothing scheduled.
        choose(settings, PRESSURE_TRENDING, 0);
        assertEquals(AltimeterSettings.PressureTrending.SAVE_WHEN_POWER_ON,
                AltimeterSettings.PressureTrending.Setting.get(Host.app()));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void theAlarmWakesTheTrendServiceWhichRecordsAReadingAndRearms() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true); // the device's alarms go off when their time comes
        PreferenceFragment settings = settings();
        reading(1000);
        choose(settings, PRESSURE_TRENDING, 1);
        // Fifteen minutes after the last record, on the device's clock, which the engine's records read.
        Host.idleFor(FIFTEEN_MINUTES - 1000);
        assertNull(Host.service(PressureTrendService.class));
        Host.idleFor(1000);
        assertNotNull(Host.service(PressureTrendService.class));
        // The service holds a wake lock while it waits for a reading.
        PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(awake.isHeld());

        // The barometer is read while the device is kept awake.
        reading(1005);
        long recorded = AltimeterManager.getLastTrendRecordTime();
        // The service finishes on its own after it takes a reading; this polls for up to 150 × 100
        // ms = 15 s while running queued work.
        for (int i = 0; i < 150 && Host.service(PressureTrendService.class) != null; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        assertNull(Host.service(PressureTrendService.class));
        assertFalse(awake.isHeld());
        // The last alarm scheduled is the rearmed one, one interval after the reading just
        // recorded.
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms().getScheduledAlarms()
                .get(alarms().getScheduledAlarms().size() - 1);
        assertEquals(recorded + FIFTEEN_MINUTES, rearmed.getTriggerAtMs());
    }

    @Test
    public void theBarometerModeAndAutoCalibrationDecideTheBarometricPressure() throws Exception {
        PreferenceFragment settings = settings();
        // Auto calibration is on by default, so this tap turns it off, both in storage and in the
        // engine.
        click(settings, AUTO_CALIBRATION);
        assertFalse(AltimeterSettings.AutoCalibration.get(Host.app()));
        assertEquals("false", Engine.get().setting("auto_calibration"));
        choose(settings, BAROMETER_MODE, 1);
        assertEquals(AltimeterSettings.BarometerMode.FIXED_ELEVATION,
                AltimeterSettings.BarometerMode.Setting.get(Host.app()));
        choose(settings, PLOT_TYPE, 2);
        assertEquals(AltimeterSettings.PlotType.BAROMETRIC_PRESSURE, AltimeterSettings.PlotType.Setting.get(Host.app()));

        // Without auto calibration a GPS altitude leaves the reference at standard pressure: at a fixed elevation
        // a fall of the ambient pressure is the weather's.
        Host.fix(45, -122, 500, 0, 1700000000000L);
        reading(1000);
        reading(990);
        // At a fixed elevation the standard reference follows the fall in ambient pressure:
        // 1013.25 × 990 / 1000 ≈ 1003.1 hPa.
        assertEquals(1003.1, barometric(), 0.1);
        // The plot keeps one point for each reading, in Pa: 101325 for the first and about 100312
        // for the second.
        PlotPoint[] plot = ElevationDataLoader.getPlotPoints(Host.app(), PlotViewMode.PRESSURE_BAROMETRIC, -1);
        assertEquals(2, plot.length);
        assertEquals(101325, plot[0].getPressure(), 1);
        assertEquals(100312, plot[1].getPressure(), 1);

        // Entry 0 is variable elevation, which puts the reference back at standard pressure and
        // rewrites the last plot point to 101325 Pa.
        choose(settings, BAROMETER_MODE, 0);
        assertEquals(1013.25, barometric(), 0.01);
        assertEquals(101325, ElevationDataLoader.getPlotPoints(Host.app(), PlotViewMode.PRESSURE_BAROMETRIC, -1)[1]
                .getPressure(), 1);

        // With auto calibration each reading takes the reference from the GPS altitude.
        click(settings, AUTO_CALIBRATION);
        // With auto calibration back on, 950 hPa at the 500 m GPS altitude gives seaLevel(950,
        // 500).
        reading(950);
        assertEquals(seaLevel(950, 500), barometric(), 0.1);
    }

    @Test
    public void calibratingAtAKnownElevationSetsTheReference() throws Exception {
        PreferenceFragment settings = settings();
        reading(1000);
        // Before any calibration the reference is standard sea-level pressure.
        assertEquals(1013.25, barometric(), 0.01);

        click(settings, CALIBRATE);
        assertEquals("Do you know the correct elevation?", message());
        // Yes to knowing the elevation leads to the elevation prompt, which uses the profile's
        // units, here feet.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the current elevation in Feet", message());
        enter("1000");
        assertEquals("The altimeter has been calibrated.", message());
        // 1000 ft is 304.8 m, so the reference is the 1000 hPa reading carried down to sea level
        // from that height.
        assertEquals(seaLevel(1000, 304.8), barometric(), 0.1);
    }

    @Test
    public void calibrationByPressureOrGpsAndItsRefusalWithoutGps() throws Exception {
        PreferenceFragment settings = settings();
        reading(1000);

        click(settings, CALIBRATE);
        // No to elevation and then no to pressure, with no GPS fix, ends in refusal.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Do you know the correct pressure?", message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("The altimeter could not be calibrated.", message());

        click(settings, CALIBRATE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the current pressure in millibars", message());
        // An empty entry is rejected and the same prompt comes back.
        enter("");
        assertEquals("Enter the current pressure in millibars", message());
        enter("1020");
        assertEquals("The altimeter has been calibrated.", message());
        // An entered pressure becomes the reference exactly.
        assertEquals(1020, barometric(), 0.01);

        Host.fix(45, -122, 250, 0, 1700000000000L);
        click(settings, CALIBRATE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // With a 250 m fix the prompt offers the GPS elevation, and 250 / 0.3048 ≈ 820 ft.
        assertEquals("Use the GPS elevation? (820 ft)", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(seaLevel(1000, 250), barometric(), 0.1);
    }
}
