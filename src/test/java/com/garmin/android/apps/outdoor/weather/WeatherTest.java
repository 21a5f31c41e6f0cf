/*
 * Runs the weather screen end to end under Robolectric and checks the texts and visibility of its
 * views. A simulated ANT environment sensor supplies the temperature, and Host.sensor feeds the
 * pressure and UV readings. The order of the setup matters: the sensor is added, the app started,
 * the tempe search enabled and the boot broadcast sent, and only after an idle period is the
 * screen launched. The pressure type chosen on the weather screen is then expected to carry over
 * into the elevation plot screen through AltimeterSettings.
 */
package com.garmin.android.apps.outdoor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt.Kind;
import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotActivity;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;
import com.garmin.android.apps.outdoor.settings.WeatherSettings;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;

/**
 * The weather screen from the launcher, on the tempe sensor, the UV sensor and the barometer.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Returns the view's text as a plain string; the cast throws ClassCastException if the id
     * names a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theWeatherShowsTemperatureUvAndThePressureChosen() {
        // The simulated sensor exists before Host.start and starts with a reading of 20.
        SimulatedAnt.Sensor tempe = SimulatedAnt.add(Kind.ENVIRONMENT, 5, "Tempe");
        tempe.setTemperature(new BigDecimal(20));
        Host.start();
        // The search setting is switched on before the boot broadcast, and two seconds of idle
        // time follow before the screen opens; right after launch the status view is expected to
        // be showing.
        AntSensorSettings.TempeSearchSetting.set(Host.app(), true);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleFor(2000);
        Activity weather = Host.launch(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), WeatherActivity.class));
        assertTrue(shown(weather, R.id.temperature_status));
        // Once the reading changes to 25 and three seconds pass, the screen shows 77 (25 × 9 / 5 +
        // 32) and hides the status view.
        tempe.setTemperature(new BigDecimal(25));
        Host.idleFor(3000);
        assertEquals("77", text(weather, R.id.current_temperature));
        assertFalse(shown(weather, R.id.temperature_status));

        // The pressure summary follows each UV reading.
        Host.sensor(Sensor.TYPE_PRESSURE, 1000);
        // Two pressure readings, 1000 then 995, come before the UV reading of 7.4.
        Host.sensor(Sensor.TYPE_PRESSURE, 995);
        Host.sensor(Host.UV_SENSOR, 7.4f);
        assertEquals("High", text(weather, R.id.uv_index_value));
        // The five-slot scale is expected to run 5 to 9, with 7 in the middle slot for a reading
        // of 7.4.
        assertEquals("5 6 7 8 9", text(weather, R.id.uv_index_value_lowest) + " "
                + text(weather, R.id.uv_index_value_lower) + " " + text(weather, R.id.uv_index_value_mid) + " "
                + text(weather, R.id.uv_index_value_higher) + " " + text(weather, R.id.uv_index_value_highest));
        assertTrue(shown(weather, R.id.uv_clothing));
        assertFalse(shown(weather, R.id.uv_shelter));
        // No pressure choice has been made yet, so the barometric button is selected and its
        // summary reads 1013mbar, although the raw readings were 1000 and 995.
        assertTrue(weather.findViewById(R.id.baro_button).isSelected());
        assertEquals("Barometric pressure: 1013mbar", text(weather, R.id.summary_label));

        // The click stores AMBIENT_PRESSURE in WeatherSettings, and the 100 ms idle lets that
        // happen before the setting is read back.
        weather.findViewById(R.id.ambient_button).performClick();
        Host.idleFor(100);
        assertEquals(WeatherSettings.PressurePlotType.AMBIENT_PRESSURE,
                WeatherSettings.PressurePlotType.Setting.get(weather));
        // A reading of 11.6 gives Extreme, 11+ in the middle slot and the shelter advice, and the
        // summary switches to the last ambient reading, padded so that two spaces precede 995.
        Host.sensor(Host.UV_SENSOR, 11.6f);
        assertEquals("Extreme", text(weather, R.id.uv_index_value));
        assertEquals("11+", text(weather, R.id.uv_index_value_mid));
        assertTrue(shown(weather, R.id.uv_shelter));
        assertEquals("Ambient pressure:  995mbar", text(weather, R.id.summary_label));
        ElevationPlotView plot = (ElevationPlotView) weather.findViewById(R.id.pressure_plot);
        assertEquals(ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT, plot.getPlotViewMode());
        // Centred on the last reading.
        assertEquals(99500, plot.getCenterPoint()[1], 1);

        // Tapping the plot opens ElevationPlotActivity and copies the ambient choice into
        // AltimeterSettings, which that screen shows as "Ambient Pressure".
        plot.performClick();
        Activity plotScreen = Host.startedActivity();
        assertTrue(plotScreen instanceof ElevationPlotActivity);
        assertEquals(AltimeterSettings.PlotType.AMBIENT_PRESSURE, AltimeterSettings.PlotType.Setting.get(weather));
        assertEquals("Ambient Pressure", text(plotScreen, R.id.summary_label));

        // After the sensor is removed and one second passes, the status view returns and the
        // temperature value is hidden.
        SimulatedAnt.remove(Kind.ENVIRONMENT, 5);
        Host.idleFor(1000);
        assertTrue(shown(weather, R.id.temperature_status));
        assertFalse(shown(weather, R.id.current_temperature));
    }

    @Test
    public void thePlotOpensOnThePressureJustChosen() {
        // Checks on its own, with no sensor readings at all, that the ambient choice is handed
        // over to AltimeterSettings when the plot is tapped.
        Host.start();
        Activity weather = Host.launch(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), WeatherActivity.class));
        weather.findViewById(R.id.ambient_button).performClick();
        Host.idleFor(100);
        weather.findViewById(R.id.pressure_plot).performClick();
        Host.startedActivity();
        assertEquals(AltimeterSettings.PlotType.AMBIENT_PRESSURE, AltimeterSettings.PlotType.Setting.get(weather));
    }
}
