/*
 * Each test starts the app through Host, feeds simulated sensor readings and location fixes, and
 * reads the outcome back from NavigationManager, from the stored HeadingSettings, or from what
 * RotatingCompassView draws onto an intercepting Canvas. point() turns a magnetic heading into
 * accelerometer and magnetometer readings, and declination() gives the local offset between
 * magnetic and true north that many expected values add on. Screens opened by menus or buttons are
 * taken with Host.startedActivity(), and results between screens are delivered by hand with
 * receiveResult. The course tests all stand at 45.5, -122.5, so the fixes and the declination
 * refer to the same place.
 */
package com.garmin.android.apps.outdoor.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.HeadingSettingsActivity;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.apps.outdoor.waypoints.WaypointEditActivity;
import com.garmin.android.apps.outdoor.waypoints.WaypointProjectionActivity;
import com.garmin.android.apps.outdoor.waypoints.WaypointProjectionFragment;
import com.garmin.android.framework.util.location.LocationProjection;
import com.garmin.android.gal.jni.NavigationManager;

/** The compass, Sight 'N Go, compass calibration and the heading settings, with the device's sensors as input. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @Test
    public void compassTurnsWithTheDeviceAndZooms() {
        CompassActivity compass = startCompass();
        RotatingCompassView view = compassView(compass);

        // A heading of 90 is due east, so the centre text reads E with the default display; 180
        // then reads S.
        point(90);
        assertEquals(90, view.getDegrees(), 2);
        assertEquals("E", shownHeading(view));
        point(180);
        assertEquals("S", shownHeading(view));

        // The zoom is read from the stored setting right after each click, with no idling, so each
        // click must write it straight away.
        compass.findViewById(R.id.zoom_out).performClick();
        compass.findViewById(R.id.zoom_out).performClick();
        compass.findViewById(R.id.zoom_out).performClick();
        assertEquals(2, HeadingSettings.HeadingCompassZoomSetting.get(compass).intValue());
        compass.findViewById(R.id.zoom_in).performClick();
        assertEquals(1, HeadingSettings.HeadingCompassZoomSetting.get(compass).intValue());
    }

    @Test
    public void compassMenuAndLongPressOpenSightNGoCalibrationAndHeadingSetup() {
        CompassActivity compass = startCompass();
        Menu menu = Host.menu(compass);
        // With no course set, the stop/resume item is hidden; the course test below uses the same
        // item to toggle navigation.
        assertFalse("nothing to stop or resume", menu.findItem(R.id.stop_resume_navigation).isVisible());

        Host.select(compass, menu, R.id.sight_n_go);
        assertTrue(Host.startedActivity() instanceof SightNGoActivity);
        Host.select(compass, menu, R.id.calibrate_compass);
        assertTrue(Host.startedActivity() instanceof CompassCalActivity);
        Host.select(compass, menu, R.id.setup_heading);
        assertTrue(Host.startedActivity() instanceof HeadingSettingsActivity);
        // A long press on the compass card is a second route to calibration, besides the menu.
        compassView(compass).performLongClick();
        assertTrue(Host.startedActivity() instanceof CompassCalActivity);
    }

    @Test
    public void compassHeadingFollowsTheNorthReferenceAndDisplay() {
        Host.start();
        // A fix is given first so that a declination can be applied; under the default true-north
        // reference the text is the magnetic heading plus the declination, e.g. 90 with a
        // declination of 15 reads "105°".
        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        HeadingSettings.HeadingDisplay.Setting.set(Host.app(), HeadingSettings.HeadingDisplay.HEADING_DISPLAY_NUMERIC_DEGREES);
        RotatingCompassView view = compassView(startCompass());
        point(90);
        assertEquals(Math.round(view.getDegrees() + declination()) + "\u00B0", shownHeading(view));

        // Switching the view to magnetic north drops the declination, so the text is the raw
        // device heading.
        view.setNorthReference(HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_MAGNETIC);
        assertEquals(Math.round(view.getDegrees()) + "\u00B0", shownHeading(view));
        view.setHeadingDisplayStyle(HeadingSettings.HeadingDisplay.HEADING_DISPLAY_MILS);
        // Mils split a circle into 6400, so a heading of 90 degrees shows as 1600.
        assertEquals(Math.round(view.getDegrees() * 6400 / 360) + "", shownHeading(view));
    }

    @Test
    public void sightNGoSetsTheLockedCourseWhichTheCompassNavigates() throws Exception {
        Host.start();
        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        SightNGoActivity sightNGo = startSightNGo();
        // Lock freezes the sighted heading of 120; turning the device to 200 before Set Course
        // must not change the course it sets.
        point(120);
        sightNGo.findViewById(R.id.lock_direction).performClick();
        assertEquals(View.GONE, sightNGo.findViewById(R.id.lock_direction).getVisibility());
        assertEquals(View.VISIBLE, sightNGo.findViewById(R.id.set_course).getVisibility());
        point(200);

        sightNGo.findViewById(R.id.set_course).performClick();
        // The course line runs from here along the true bearing sighted: the magnetic heading plus the declination.
        float course = 120 + declination();
        assertEquals(course, NavigationManager.getHeadingToNextCourseVia(), 2);
        CompassActivity compass = (CompassActivity) Host.startedActivity();
        point(200);
        // Exactly one drawLine call means the compass draws the course line while navigating.
        assertEquals(1, lines(compassView(compass)));

        // 50 m right of the course line: To Course heads back onto it, 100 m ahead.
        double[] right = LocationProjection.projectPoint(45.5, -122.5, course + 90, 50);
        Host.fix(right[0], right[1], 100, 0, System.currentTimeMillis());
        assertEquals(50, NavigationManager.getCourseDeviationDistance(), 2);
        // Steering back to a point 100 m ahead from 50 m off is atan(50 / 100) = atan(0.5), about
        // 26.6 degrees, taken off the course because the fix lies to the right of the line.
        assertEquals(course - Math.toDegrees(Math.atan(0.5)), NavigationManager.getCourseToSteer(), 2);

        // The same menu item toggles: the first press stops navigation, and the second resumes it
        // on the unchanged course.
        Host.select(compass, Host.menu(compass), R.id.stop_resume_navigation);
        assertFalse(NavigationManager.isNavigating());
        Host.select(compass, Host.menu(compass), R.id.stop_resume_navigation);
        assertEquals(course, NavigationManager.getHeadingToNextCourseVia(), 2);
    }

    @Test
    public void aCourseSetKeepsItsLineWhenOffRoute() throws Exception {
        setCourse();
        float course = NavigationManager.getHeadingToNextCourseVia();
        // 150 m right of the line, past the off-route distance, with recalculation Auto.
        walk(LocationProjection.projectPoint(45.5, -122.5, course + 90, 150));
        assertEquals(150, NavigationManager.getCourseDeviationDistance(), 1);
        // With the point still 100 m ahead, 150 m off gives atan(1.5), about 56.3 degrees back
        // toward the line; measuring the deviation from the original bearing shows that the line
        // was kept.
        assertEquals(course - Math.toDegrees(Math.atan(1.5)), NavigationManager.getCourseToSteer(), 0.5);
    }

    @Test
    public void theCourseFollowsTheGreatCircle() throws Exception {
        setCourse();
        float course = NavigationManager.getHeadingToNextCourseVia();
        // Standing on the line at its start, To Course equals the course itself.
        assertEquals(course, NavigationManager.getCourseToSteer(), 0.05);
        // A fix 300 m along the bearing lies on the great circle from the start, so the deviation
        // stays within 0.3 m and the steer still matches the course.
        walk(LocationProjection.projectPoint(45.5, -122.5, course, 300));
        assertEquals(0, NavigationManager.getCourseDeviationDistance(), 0.3);
        assertEquals(course, NavigationManager.getCourseToSteer(), 0.05);
    }

    @Test
    public void theCourseFollowsTheNorthReferenceAndItsLinePointsTheSameWay() throws Exception {
        RotatingCompassView view = compassView(setCourse());
        float course = NavigationManager.getHeadingToNextCourseVia();
        // The line's turn under true north is captured so it can be compared after each change of
        // reference.
        float line = courseLine(view);
        // Both the stored setting and the view's own reference are changed before the navigation
        // figures are read.
        HeadingSettings.HeadingNorthRef.Setting.set(Host.app(),
                HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_MAGNETIC);
        view.setNorthReference(HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_MAGNETIC);
        // Under magnetic north the reported course drops by the declination, e.g. a true 135 with
        // a declination of 15 reads 120, yet the line drawn on the card must stay where it was.
        assertEquals(course - declination(), NavigationManager.getHeadingToNextCourseVia(), 0.1);
        assertEquals(line, courseLine(view), 0.5);

        HeadingSettings.HeadingNorthRefUserOffsetSetting.set(Host.app(), 15);
        HeadingSettings.HeadingNorthRef.Setting.set(Host.app(), HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_USER);
        view.setNorthReference(HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_USER);
        // A user reference of +15 adds 15 on top of the magnetic figure, and the drawn line still
        // must not move.
        assertEquals(course - declination() + 15, NavigationManager.getHeadingToNextCourseVia(), 0.1);
        assertEquals(line, courseLine(view), 0.5);
    }

    @Test
    public void sightNGoBackUnlocksTheDirection() {
        SightNGoActivity sightNGo = startSightNGo();
        point(120);
        sightNGo.findViewById(R.id.lock_direction).performClick();
        // Back while locked unlocks the direction instead of leaving the screen, so the compass
        // follows the device again.
        sightNGo.onBackPressed();
        assertFalse(sightNGo.isFinishing());
        assertEquals(View.VISIBLE, sightNGo.findViewById(R.id.lock_direction).getVisibility());
        point(200);
        // After unlocking, the card turns with the device to the new heading of 200.
        assertEquals(200, compassView(sightNGo).getDegrees(), 2);
    }

    @Test
    public void sightNGoProjectsAWaypointAndEditsItWhenAsked() {
        Host.start();
        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        SightNGoActivity sightNGo = startSightNGo();
        point(90);
        sightNGo.findViewById(R.id.lock_direction).performClick();

        // Save and Edit sends this spot and the sighted bearing, converted to true north, to the
        // projection screen, and then opens the new waypoint's editor.
        Intent projectEdit = project(sightNGo, R.id.project_button_save_and_edit);
        assertEquals(45.5, projectEdit.getDoubleExtra(WaypointProjectionFragment.EXTRA_LATITUDE, 0), 1e-6);
        assertEquals(-122.5, projectEdit.getDoubleExtra(WaypointProjectionFragment.EXTRA_LONGITUDE, 0), 1e-6);
        assertEquals(90 + declination(), projectEdit.getFloatExtra(WaypointProjectionFragment.EXTRA_BEARING, 0), 2);
        // project() has already taken the projection screen's own intent, so the next started
        // activity is the editor.
        Intent edit = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WaypointEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.hasExtra("WAYPOINT_ID"));

        // Plain Save goes back to the compass instead of opening the editor.
        project(sightNGo, R.id.project_button_save);
        assertTrue(Host.startedActivity() instanceof CompassActivity);
    }

    @Test
    public void calibrationFollowsSpinFlipAndTwistToSuccess() {
        CompassCalActivity calibration = startCalibration();
        ImageView animation = (ImageView) calibration.findViewById(R.id.animation);
        // Calibration opens on the spin step.
        assertEquals(R.drawable.compass_cal_spin, shadowOf(animation.getDrawable()).getCreatedFromResId());

        Host.sensor(Host.CALIBRATION_SENSOR, 0, 0.5f, 0, 0.5f);
        assertEquals("each step lasts 5 s", R.drawable.compass_cal_spin,
                shadowOf(animation.getDrawable()).getCreatedFromResId());
        // Only after 5 s of simulated time does the next reading move on to flip, and 5 s more
        // plus a reading move on to twist.
        Host.idleFor(5000);
        Host.sensor(Host.CALIBRATION_SENSOR, 0, 0.5f, 0, 0.5f);
        assertEquals(R.drawable.compass_cal_flip, shadowOf(animation.getDrawable()).getCreatedFromResId());
        Host.idleFor(5000);
        Host.sensor(Host.CALIBRATION_SENSOR, 0, 0.8f, 0, 0.8f);
        assertEquals(R.drawable.compass_cal_twist, shadowOf(animation.getDrawable()).getCreatedFromResId());

        // A reading of all ones ends the calibration with the success dialog.
        Host.sensor(Host.CALIBRATION_SENSOR, 1, 1, 1, 1);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(calibration.getString(R.string.compass_calibration_success),
                shadowOf(result).getMessage().toString());
        // Confirming the success dialog finishes the calibration screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void calibrationFailureNamesTheSensorAndRetries() {
        CompassCalActivity calibration = startCalibration();
        // A negative third value ends in the accelerometer failure; further down, a negative first
        // value ends in the magnetometer failure.
        Host.sensor(Host.CALIBRATION_SENSOR, 0, 0, -1, 0);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(calibration.getString(R.string.compass_calibration_accel_failure),
                shadowOf(result).getMessage().toString());
        SensorManager sensors = (SensorManager) calibration.getSystemService(Activity.SENSOR_SERVICE);
        Sensor calibrationSensor = sensors.getDefaultSensor(Host.CALIBRATION_SENSOR);
        // While the failure dialog is up, the calibration sensor has no listener, so readings are
        // ignored.
        assertFalse(shadowOf(sensors).hasListener(calibration, calibrationSensor));

        // Confirming the failure retries: the listener is registered again and a new reading is
        // judged afresh.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(sensors).hasListener(calibration, calibrationSensor));
        Host.sensor(Host.CALIBRATION_SENSOR, -1, 0, 0, 0);
        assertEquals(calibration.getString(R.string.compass_calibration_mag_failure),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void headingSettingsAreReadBackByTheCompass() {
        CompassActivity compass = startCompass();
        Host.select(compass, Host.menu(compass), R.id.setup_heading);
        HeadingSettingsActivity settings = (HeadingSettingsActivity) Host.startedActivity();
        PreferenceFragment fragment = (PreferenceFragment) settings.getCurrentFragment();

        // The rows, as the assertions below bear out, are display (0), north reference (1), go-to
        // line (2), auto mode (3) and calibrate (4).
        choose(fragment, 0, 1);
        choose(fragment, 1, 3);
        Dialog offset = ShadowDialog.getLatestDialog();
        ((NumberPicker) offset.findViewById(R.id.degree_digit_two_picker)).setValue(1);
        ((NumberPicker) offset.findViewById(R.id.degree_digit_three_picker)).setValue(5);
        ((Spinner) offset.findViewById(R.id.east_west_spinner)).setSelection(0);
        press(AlertDialog.BUTTON_POSITIVE);
        choose(fragment, 2, 2);
        click(fragment, 3);

        assertEquals(HeadingSettings.HeadingDisplay.HEADING_DISPLAY_NUMERIC_DEGREES,
                HeadingSettings.HeadingDisplay.Setting.get(settings));
        assertEquals(HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_USER,
                HeadingSettings.HeadingNorthRef.Setting.get(settings));
        assertEquals(15, HeadingSettings.HeadingNorthRefUserOffsetSetting.get(settings).intValue());
        assertEquals(HeadingSettings.HeadingGoToLine.HEADING_GO_TO_LINE_CDI,
                HeadingSettings.HeadingGoToLine.Setting.get(settings));
        assertFalse(HeadingSettings.HeadingCompassAutoModeSetting.get(settings));
        // A fresh compass is launched so it reads the new settings, and with user north at +15 the
        // text is the magnetic heading plus 15.
        RotatingCompassView view = compassView(Host.launch(new Intent(compass, CompassActivity.class)));
        point(90);
        assertEquals(Math.round(view.getDegrees() + 15) + "\u00B0", shownHeading(view));

        click(fragment, 4);
        assertTrue(Host.startedActivity() instanceof CompassCalActivity);
    }

    @Test
    public void userNorthReferenceOffsetWestIsNegativeAndCancelKeepsTheReference() {
        CompassActivity compass = startCompass();
        Host.select(compass, Host.menu(compass), R.id.setup_heading);
        PreferenceFragment fragment =
                (PreferenceFragment) ((HeadingSettingsActivity) Host.startedActivity()).getCurrentFragment();

        choose(fragment, 1, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the offset dialog leaves the reference at true north rather than switching to
        // user.
        dialog.cancel();
        Host.idle();
        assertEquals(HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_TRUE,
                HeadingSettings.HeadingNorthRef.Setting.get(compass));

        choose(fragment, 1, 3);
        Dialog offset = ShadowDialog.getLatestDialog();
        ((NumberPicker) offset.findViewById(R.id.degree_digit_three_picker)).setValue(7);
        ((Spinner) offset.findViewById(R.id.east_west_spinner)).setSelection(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-7, HeadingSettings.HeadingNorthRefUserOffsetSetting.get(compass).intValue());
    }

    /** The compass from the launcher. */
    private static CompassActivity startCompass() {
        Host.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), CompassActivity.class));
        return Host.launch(intent);
    }

    /**
     * Reaches Sight 'N Go the way a user does, from the compass menu, and returns the screen that
     * the menu started.
     */
    private static SightNGoActivity startSightNGo() {
        CompassActivity compass = startCompass();
        Host.select(compass, Host.menu(compass), R.id.sight_n_go);
        return (SightNGoActivity) Host.startedActivity();
    }

    /** Sight 'N Go sets the course sighted at magnetic 120 from (45.5, -122.5); returns the compass screen it opens. */
    private static CompassActivity setCourse() {
        Host.start();
        Host.fix(45.5, -122.5, 100, 0, System.currentTimeMillis());
        SightNGoActivity sightNGo = startSightNGo();
        point(120);
        sightNGo.findViewById(R.id.lock_direction).performClick();
        sightNGo.findViewById(R.id.set_course).performClick();
        return (CompassActivity) Host.startedActivity();
    }

    /** A fix at a walking pace at the point. */
    private static void walk(double[] point) {
        Host.fix(point[0], point[1], 100, 1.5f, System.currentTimeMillis());
        // Advances the simulated clock one second after the fix, so that scheduled work runs
        // before the caller reads NavigationManager.
        Host.idleFor(1000);
    }

    /** Calibration from the compass menu, started. */
    private static CompassCalActivity startCalibration() {
        CompassActivity compass = startCompass();
        Host.select(compass, Host.menu(compass), R.id.calibrate_compass);
        CompassCalActivity calibration = (CompassCalActivity) Host.startedActivity();
        // The positive button of the dialog shown on entry begins the steps, so the calibration
        // tests start on the spin step.
        press(AlertDialog.BUTTON_POSITIVE);
        Host.idle();
        return calibration;
    }

    /**
     * Projects a waypoint from Sight 'N Go through the projection screen (1000 in its first unit, saved with the
     * given button) and hands its result back; returns the intent that started the projection screen.
     */
    private static Intent project(SightNGoActivity sightNGo, int saveButton) {
        sightNGo.findViewById(R.id.project_waypoint).performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WaypointProjectionActivity.class.getName(), intent.getComponent().getClassName());
        Activity projection = Host.launch(intent);
        ((android.widget.EditText) projection.findViewById(R.id.project_distance)).setText("1000");
        projection.findViewById(saveButton).performClick();
        // Sight 'N Go only sees the projection screen's answer once it is delivered here by hand.
        shadowOf(sightNGo).receiveResult(intent, shadowOf(projection).getResultCode(),
                shadowOf(projection).getResultIntent());
        Host.idle();
        return intent;
    }

    private static RotatingCompassView compassView(Activity activity) {
        return (RotatingCompassView) activity.findViewById(R.id.rotating_compass);
    }

    /**
     * The device held flat with its top toward the given magnetic heading: readings of both sensors until the app's
     * smoothing has settled.
     */
    private static void point(double heading) {
        double radians = Math.toRadians(heading);
        // Sixty pairs of readings let the smoothing settle. Gravity is 9.81 straight down, and a
        // horizontal field of 30 is turned by the heading, with -40 vertical. For example, 0 gives
        // (0, 30) and 90 gives (-30, about 0).
        for (int i = 0; i < 60; i++) {
            Host.sensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
            Host.sensor(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(radians)), (float) (30 * Math.cos(radians)),
                    -40);
        }
    }

    /** The declination where the tests stand (45.5, -122.5). */
    private static float declination() {
        // The field is taken at Robolectric's simulated time, so the model date follows the test
        // clock; the altitude matches the fixes.
        return new GeomagneticField(45.5f, -122.5f, 100f, ShadowSystem.currentTimeMillis()).getDeclination();
    }

    /** The lines the compass draws over its card: the course line while navigating. */
    private static int lines(View compass) {
        final int[] lines = new int[1];
        // The Canvas subclass only counts drawLine calls, and since the override never calls
        // super, nothing is painted.
        compass.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        return lines[0];
    }

    /**
     * The turn of the course line the compass draws (its last turn) from the device's top, 0 up to 360 degrees, once
     * it has read the navigation again with the device pointing at magnetic 200.
     */
    private static float courseLine(View compass) {
        // Idling and pointing again let the view pick up the changed navigation before it is
        // drawn.
        Host.idleFor(1000);
        point(200);
        final float[] turn = new float[1];
        // Only rotate is intercepted, and each call overwrites the last, so the final turn drawn
        // wins.
        compass.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                turn[0] = degrees;
            }
        });
        // Folds any turn into 0 up to 360: -30 becomes (-30 + 360) % 360 = 330, and 390 becomes
        // 30.
        return (turn[0] % 360 + 360) % 360;
    }

    /** The heading text the compass draws in its centre (its last text). */
    private static String shownHeading(View compass) {
        final List<String> texts = new ArrayList<String>();
        compass.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // The last text drawn is taken as the centre heading; a draw with no text would throw
        // IndexOutOfBoundsException here.
        return texts.get(texts.size() - 1);
    }


    /** Presses a button of the dialog on top. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the work posted by the button click run before the caller checks its effect.
        Host.idle();
    }

    /** Taps the preference at the given row. */
    private static void click(PreferenceFragment fragment, int row) {
        // Null parent and view are passed because only the row position picks the preference.
        fragment.getPreferenceScreen().onItemClick(null, null, row, 0);
        Host.idle();
    }

    /** Taps the list preference at the given row and picks an entry in its dialog. */
    private static void choose(PreferenceFragment fragment, int row, int entry) {
        click(fragment, row);
        // clickOnItem picks the entry by its index in the list dialog that the row opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        Host.idle();
    }
}
