package com.garmin.android.apps.outdoor.antplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt.Kind;
import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.CadenceService;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.service.HeartRateService;
import com.garmin.android.apps.outdoor.service.TempeService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;
import com.garmin.android.apps.outdoor.tracks.TrackRecordingService;
import com.garmin.android.apps.outdoor.weather.WeatherActivity;
import com.garmin.android.gal.jni.TrackManager.AntSensorType;

import garminos.Engine;

/**
 * The ANT+ sensors from their launcher entry, with simulated sensors in range: the list and each sensor's settings,
 * the sensing services and what reads their broadcasts, the start at boot.
 */
@RunWith(RobolectricTestRunner.class)
public class AntSensorsTest {

    private static final int HRM = 1, TEMPE = 2, CADENCE = 3;

    /** Starts the app and the sensor list as the launcher does. */
    static AntSensorsActivity sensorList() {
        Host.start();
        return Host.launch(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), AntSensorsActivity.class));
    }

    /** The list's row at the position, laid out as the screen shows it. */
    static View row(AntSensorsActivity list, int position) {
        ListView view = list.getListView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view.getChildAt(position);
    }

    static String summary(AntSensorsActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.prefItemSummary)).getText().toString();
    }

    static Switch rowSwitch(AntSensorsActivity list, int position) {
        return (Switch) row(list, position).findViewById(R.id.prefItemSwitch);
    }

    static void flip(AntSensorsActivity list, int position) {
        rowSwitch(list, position).performClick();
        Host.idle();
    }

    /** The switch in the screen's action bar. */
    static Switch actionBarSwitch(Activity activity) {
        return findSwitch(activity.getWindow().getDecorView());
    }

    private static Switch findSwitch(View view) {
        if (view instanceof Switch) {
            return (Switch) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Switch found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last value each of the local broadcasts carried (under its action, as the panels read it). */
    static Map<String, Object> listen(String... actions) {
        final Map<String, Object> values = new HashMap<String, Object>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                values.put(intent.getAction(), intent.getExtras().get(intent.getAction()));
            }
        };
        for (String action : actions) {
            LocalBroadcastManager.getInstance(Host.app()).registerReceiver(receiver, new IntentFilter(action));
        }
        return values;
    }

    private static float engineValue(AntSensorType type) {
        return Engine.get().antPlusSensorValue(type.ordinal());
    }

    /**
     * A row's switch starts its sensor, whose state and reading the row shows; the label opens the settings, where the
     * preferred sensor is cleared and the action-bar switch stops it.
     */
    @Test
    public void aSwitchStartsTheSensorAndTheLabelOpensItsSettings() {
        SimulatedAnt.add(Kind.HEART_RATE, 4321, "HRM").setHeartRate(72);
        AntSensorsActivity list = sensorList();
        flip(list, HRM);
        assertEquals("Searching", summary(list, HRM));
        assertTrue(AntSensorSettings.HRMSearchSetting.get(list));
        Host.idleFor(3000);
        assertEquals("72 bpm", summary(list, HRM));

        row(list, HRM).findViewById(R.id.prefItemLabel).performClick();
        AntSensorsSettingsActivity settings = (AntSensorsSettingsActivity) Host.startedActivity();
        assertEquals("Heart rate monitor", settings.getTitle());
        TextView preferred = (TextView) settings.findViewById(R.id.ant_preferred_dev_id);
        assertEquals("4321", preferred.getText().toString());
        Switch running = actionBarSwitch(settings);
        assertTrue(running.isChecked());

        settings.findViewById(R.id.ant_clear_preferred_dev).performClick();
        assertEquals("", preferred.getText().toString());
        assertEquals(0, (int) AntSensorSettings.HRMDeviceIdSetting.get(settings));
        running.performClick();
        Host.idle();
        assertFalse(HeartRateService.isRunning());
        assertFalse(AntSensorSettings.HRMSearchSetting.get(settings));
    }

    /** Heart rate, cadence and temperature (24-hour low and high too) reach the list, recording and weather screen. */
    @Test
    public void readingsReachTheListTrackRecordingAndTheWeatherScreen() {
        SimulatedAnt.add(Kind.HEART_RATE, 11, "HRM").setHeartRate(72);
        SimulatedAnt.add(Kind.BIKE_CADENCE, 22, "Cadence").setCadence(new BigDecimal("87.9"));
        SimulatedAnt.Sensor thermometer = SimulatedAnt.add(Kind.ENVIRONMENT, 33, "Tempe");
        thermometer.setTemperature(new BigDecimal("14.5"));
        thermometer.setTemperature(new BigDecimal("21.5"));
        AntSensorsActivity list = sensorList();
        // The recording listens to the sensors once it is resumed (as the track screen does), not from its start.
        TrackRecordingService.resumeRecording();
        Map<String, Object> broadcasts = listen("LOW_TEMP", "HIGH_TEMP");
        flip(list, HRM);
        flip(list, CADENCE);
        flip(list, TEMPE);
        Host.idleFor(3000);

        assertEquals("72 bpm", summary(list, HRM));
        assertEquals("87 rpm", summary(list, CADENCE));
        assertEquals("71 \u00b0F", summary(list, TEMPE));
        assertEquals(72f, engineValue(AntSensorType.TRK_ANT_SENSOR_HR), 0);
        assertEquals(87f, engineValue(AntSensorType.TRK_ANT_SENSOR_CAD), 0);
        assertEquals(21.5f, engineValue(AntSensorType.TRK_ANT_SENSOR_TEMPE), 0);
        assertEquals(14.5f, broadcasts.get("LOW_TEMP"));
        assertEquals(21.5f, broadcasts.get("HIGH_TEMP"));

        Activity weather = Host.launch(new Intent(Host.app(), WeatherActivity.class));
        thermometer.setTemperature(new BigDecimal("19.4"));
        Host.idle();
        assertEquals("67", ((TextView) weather.findViewById(R.id.current_temperature)).getText().toString());
    }

    /** Two sensors in range, none preferred: the user is told and the search stops; with one preferred, it is used. */
    @Test
    public void severalSensorsInRangeConnectOnlyToThePreferredOne() {
        SimulatedAnt.add(Kind.HEART_RATE, 1, "HRM 1").setHeartRate(60);
        SimulatedAnt.add(Kind.HEART_RATE, 2, "HRM 2").setHeartRate(90);
        SimulatedAnt.add(Kind.BIKE_CADENCE, 3, "Cadence 3").setCadence(new BigDecimal(60));
        SimulatedAnt.add(Kind.BIKE_CADENCE, 4, "Cadence 4").setCadence(new BigDecimal(90));
        AntSensorsActivity list = sensorList();
        AntSensorSettings.CadenceDeviceIdSetting.set(list, 4);

        flip(list, HRM);
        assertFalse(HeartRateService.isRunning());
        Activity dialog = Host.startedActivity();
        assertEquals("Several sensors in range", dialog.getTitle());
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(dialog.isFinishing());

        flip(list, CADENCE);
        Host.idleFor(2000);
        assertEquals("90 rpm", summary(list, CADENCE));
    }

    /** With no sensor in range the search goes on; a sensor that comes is connected. */
    @Test
    public void aSearchThatFindsNoSensorGoesOnUntilOneComes() {
        AntSensorsActivity list = sensorList();
        flip(list, TEMPE);
        Host.idleFor(60000);
        assertEquals("Searching", summary(list, TEMPE));
        assertTrue(TempeService.isRunning());

        SimulatedAnt.add(Kind.ENVIRONMENT, 5, "Tempe").setTemperature(new BigDecimal(0));
        Host.idleFor(3000);
        assertEquals("32 \u00b0F", summary(list, TEMPE));
    }

    /** A search the plugin refuses and an access it refuses are toasted, and the sensor is turned off. */
    @Test
    public void pluginErrorsAreToastedAndTurnTheSensorOff() {
        SimulatedAnt.setFailure(Kind.HEART_RATE, RequestAccessResult.DEPENDENCY_NOT_INSTALLED);
        SimulatedAnt.add(Kind.BIKE_CADENCE, 3, "Cadence").setCadence(new BigDecimal(60));
        AntSensorsActivity list = sensorList();

        flip(list, HRM);
        assertEquals("Dependency Not Installed", ShadowToast.getTextOfLatestToast());
        assertFalse(rowSwitch(list, HRM).isChecked());
        assertEquals("", summary(list, HRM));
        assertNull(Host.service(HeartRateService.class));

        flip(list, CADENCE);
        SimulatedAnt.setFailure(Kind.BIKE_CADENCE, RequestAccessResult.CHANNEL_NOT_AVAILABLE);
        Host.idleFor(1000);
        assertEquals("ERROR: No Channel", ShadowToast.getTextOfLatestToast());
        assertFalse(rowSwitch(list, CADENCE).isChecked());
        assertFalse(CadenceService.isRunning());
    }

    /** A connected sensor that leaves range ends its service; the recording no longer takes its value. */
    @Test
    public void aSensorOutOfRangeStopsItsServiceAndTheRecordingDropsItsValue() {
        SimulatedAnt.add(Kind.HEART_RATE, 7, "HRM").setHeartRate(80);
        AntSensorsActivity list = sensorList();
        TrackRecordingService.resumeRecording();
        flip(list, HRM);
        Host.idleFor(2000);
        assertEquals(80f, engineValue(AntSensorType.TRK_ANT_SENSOR_HR), 0);

        SimulatedAnt.remove(Kind.HEART_RATE, 7);
        Host.idleFor(1000);
        assertEquals("Dead", summary(list, HRM));
        assertFalse(HeartRateService.isRunning());
        assertNull(Host.service(HeartRateService.class));
        assertEquals(0f, engineValue(AntSensorType.TRK_ANT_SENSOR_HR), 0);
    }

    /** At boot the sensors whose search was left on start again. */
    @Test
    public void atBootTheSensorsWhoseSearchIsOnStart() {
        SimulatedAnt.add(Kind.HEART_RATE, 1, "HRM").setHeartRate(64);
        Host.start();
        AntSensorSettings.HRMSearchSetting.set(Host.app(), true);
        AntSensorSettings.TempeSearchSetting.set(Host.app(), true);

        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleFor(2000);
        assertTrue(HeartRateService.isRunning());
        assertTrue(TempeService.isRunning());
        assertFalse(CadenceService.isRunning());
        assertFalse(ChirpService.isRunning());

        AntSensorsActivity list = Host.launch(new Intent(Host.app(), AntSensorsActivity.class));
        assertTrue(rowSwitch(list, HRM).isChecked());
        assertTrue(rowSwitch(list, TEMPE).isChecked());
        assertFalse(rowSwitch(list, CADENCE).isChecked());
        Host.idleFor(1000);
        assertEquals("64 bpm", summary(list, HRM));
    }
}
