/*
 * Drives the satellite screen the way the device would, through GNSS status reports, GPS fixes,
 * compass sensor readings and menu taps sent in through Host, then checks the views it fills. Each
 * test first calls startSatellites, which starts Host and launches the screen from the launcher,
 * so later Host calls reach a live activity. The helpers read state back out: text from text
 * views, fillLevel from a signal bar's fill layer, and drawnTexts by capturing drawText calls
 * during a draw.
 */
package com.garmin.android.apps.outdoor.satellite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.Location;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.SelectFromMapActivity;
import com.garmin.android.apps.outdoor.views.widget.satellite.SatelliteView;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.service.ServiceManager;

/** The satellite screen, with GPS fixes, the GNSS status and the compass as input. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteTest {

    @Test
    public void satelliteScreenShowsSkyAndSignalBars() {
        Activity satellites = startSatellites();
        // Two GPS satellites with carrier-to-noise densities of 35 and 17.5, both marked as used
        // in the fix, so the bars and the sky view have exactly two entries.
        Host.gnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 35f, 60f, 90f, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 17.5f, 30f, 200f, true, true, true, false, 0, false, 0)
                .build());
        View bars = satellites.findViewById(R.id.signalStrengthView);
        assertEquals("5", text(bars.findViewById(R.id.gpsBar1), R.id.signal_id));
        // A bar's fill scales with the signal strength: 35 fills the bar (10000), and 17.5 gives
        // 17.5 / 35 × 10000 = 5000.
        assertEquals(10000, fillLevel(bars.findViewById(R.id.gpsBar1)));
        assertEquals("12", text(bars.findViewById(R.id.gpsBar2), R.id.signal_id));
        assertEquals(5000, fillLevel(bars.findViewById(R.id.gpsBar2)));
        // Only two satellites were reported, so the third bar hides its level image.
        assertEquals(View.INVISIBLE, bars.findViewById(R.id.gpsBar3).findViewById(R.id.signal_level).getVisibility());
        // With no more than twelve satellites the second row of bars stays hidden.
        assertEquals(View.GONE, bars.findViewById(R.id.signal_strength_glonass).getVisibility());
        // The sky view draws each satellite's id as text, so capturing drawText shows which
        // satellites it plotted.
        List<String> sky = drawnTexts(satellites.findViewById(R.id.satelliteView));
        assertTrue(sky.contains("5") && sky.contains("12"));

        // Gravity straight down the z axis means the device lies flat.
        Host.sensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // A field with no x component points the device's y axis at magnetic north, so the sky
        // view's rotation should be about 0°, within 2°.
        Host.sensor(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        assertEquals(0, ((SatelliteView) satellites.findViewById(R.id.satelliteView)).getDegrees(), 2);
    }

    @Test
    public void satelliteScreenShowsPositionAccuracyAndGpsElevation() {
        Activity satellites = startSatellites();
        // The status text shows until the first fix arrives and hides after it.
        assertEquals(View.VISIBLE, satellites.findViewById(R.id.sat_status).getVisibility());
        // Latitude 45.5, longitude -122.5, altitude 100 m.
        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        assertEquals(View.GONE, satellites.findViewById(R.id.sat_status).getVisibility());
        assertTrue(text(satellites, R.id.satcoordinates_lat).contains("45"));
        assertTrue(text(satellites, R.id.satcoordinates_lon).contains("122"));
        assertTrue(text(satellites, R.id.sataccuracy).startsWith("16"));
        assertFalse(text(satellites, R.id.gpsElevation).isEmpty());
    }

    @Test
    public void moreThanTwelveSatellitesFillTheGlonassRow() {
        Activity satellites = startSatellites();
        GnssStatus.Builder status = new GnssStatus.Builder();
        // Thirteen GPS satellites, one more than the first row holds.
        for (int svid = 1; svid <= 13; svid++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 20f, 45f, svid * 20f, true, true, true, false, 0,
                    false, 0);
        }
        Host.gnssStatus(status.build());
        View bars = satellites.findViewById(R.id.signalStrengthView);
        assertEquals(View.VISIBLE, bars.findViewById(R.id.signal_strength_glonass).getVisibility());
        // The thirteenth satellite goes to the first bar of the second row, even though it is a
        // GPS satellite.
        assertEquals("13", text(bars.findViewById(R.id.glonass_bar_1), R.id.signal_id));
    }

    @Test
    public void satelliteMenuSetsOrientationColoursAndSimulatedLocation() throws Exception {
        Activity satellites = startSatellites();
        Menu menu = Host.menu(satellites);
        // The orientation item starts checked, which matches north-up being on by default.
        assertTrue(menu.findItem(R.id.satelliteOrientation).isChecked());
        assertFalse("set location is for demo mode", menu.findItem(R.id.satelliteSetLocation).isVisible());

        // Toggling both items clears both stored settings and unchecks the orientation item in a
        // freshly built menu.
        Host.select(satellites, menu, R.id.satelliteOrientation);
        Host.select(satellites, menu, R.id.satelliteMultiColor);
        assertFalse(SatelliteSettings.SatelliteNorthUpSetting.get(satellites));
        assertFalse(SatelliteSettings.SatelliteMultiColorSetting.get(satellites));
        assertFalse(Host.menu(satellites).findItem(R.id.satelliteOrientation).isChecked());

        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        // Turning GPS off and sending the preference-change broadcast switches the screen to demo
        // mode, where the set-location item appears.
        Settings.Secure.putInt(satellites.getContentResolver(), "gps_enabled", 0);
        satellites.sendBroadcast(new Intent("com.garmin.android.GPS_PREFERENCE_CHANGED"));
        Host.idle();
        menu = Host.menu(satellites);
        assertTrue(menu.findItem(R.id.satelliteSetLocation).isVisible());
        Host.select(satellites, menu, R.id.satelliteSetLocation);
        // getNextStartedActivity takes the intent from the app's queue of started activities; the
        // screen's result comes back against that same intent.
        Intent pick = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SelectFromMapActivity.class.getName(), pick.getComponent().getClassName());
        Place place = new Place();
        // The place travels in semicircles, so it is converted from 10.25° and 20.5°.
        place.setSemicirclePosition(SemicircleMath.decmalToSemicircle(10.25), SemicircleMath.decmalToSemicircle(20.5));
        Intent picked = new Intent();
        place.attachToIntent(picked);
        shadowOf(satellites).receiveResult(pick, Activity.RESULT_OK, picked);
        Host.idle();
        Location position = ServiceManager.getService().getCurrentPosition();
        assertEquals(10.25, position.getLatitude(), 1e-5);
        assertEquals(20.5, position.getLongitude(), 1e-5);
        // The picked place has no altitude: the simulator keeps the one it had.
        Host.idleFor(1000);
        // The simulator keeps its 100 m altitude, and 100 / 0.3048 ≈ 328 ft.
        assertEquals("328 ft", text(satellites, R.id.gpsElevation));
    }

    /** The satellite screen from the launcher. */
    private static Activity startSatellites() {
        // Host has to be started before its app context can name the activity.
        Host.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), SatelliteActivity.class));
        return Host.launch(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The level of a signal bar's fill, 0 to 10000. */
    private static int fillLevel(View bar) {
        // The bar's image is a LayerDrawable, and the fill is one of its layers.
        LayerDrawable layers = (LayerDrawable) ((ImageView) bar.findViewById(R.id.signal_level)).getDrawable();
        // Drawable levels run from 0 to 10000, so a full bar reads 10000.
        return layers.findDrawableByLayerId(R.id.signal_bar_fill).getLevel();
    }

    /** The texts a view draws. */
    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<String>();
        // The view draws onto a 200×200 bitmap canvas; only the drawText(String, float, float,
        // Paint) overload is overridden, so text drawn through other overloads is not captured.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
