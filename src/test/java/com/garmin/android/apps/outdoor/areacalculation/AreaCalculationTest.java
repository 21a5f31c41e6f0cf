/*
 * Runs the area-calculation flow end to end under Robolectric: it launches the map screen, taps
 * Start on its introduction dialog, feeds four corner fixes and a closing fix, presses Calculate
 * and launches the result screen from the intent the map started. The shown area is checked
 * against the product of two side lengths measured with Location.distanceBetween. The walk is then
 * saved as a track, and the result screen's answer is handed back to the map, which must finish on
 * it.
 */
package com.garmin.android.apps.outdoor.areacalculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;

import garminos.Engine;

@RunWith(RobolectricTestRunner.class)
public class AreaCalculationTest {

    /** Walks a square from the introduction's Start to Calculate, then saves the walk as a track. */
    @Test
    public void aWalkedSquareGivesItsAreaAndIsSavedAsATrack() throws Exception {
        Host.start();
        // The corners are 0.0009 degrees of latitude by 0.0012 of longitude, about 100 m by 104 m
        // at this latitude, so roughly 10,400 m².
        double[][] corners = {{38.8500, -94.8000}, {38.8509, -94.8000}, {38.8509, -94.7988}, {38.8500, -94.7988}};
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), AreaCalculateActivity.class));
        AreaCalculateActivity map = Host.launch(intent);
        DialogFragment introduction = (DialogFragment) map.getFragmentManager().findFragmentByTag("dialog");
        introduction.getDialog().findViewById(R.id.btn_start_calculate).performClick();
        Host.idle();

        for (double[] corner : corners) {
            Host.fix(corner[0], corner[1], 300, 1, System.currentTimeMillis());
        }
        // Repeating the first corner closes the loop, which is why the saved track below holds
        // five points, not four.
        Host.fix(corners[0][0], corners[0][1], 300, 1, System.currentTimeMillis());
        map.findViewById(R.id.btn_calculate).performClick();
        // Calculate starts the result screen for a result; the same intent is used to launch that
        // screen and later to deliver its result back.
        Intent calculated = shadowOf(map).getNextStartedActivityForResult().intent;
        AreaResultActivity result = Host.launch(calculated);

        float[] side = new float[1];
        Location.distanceBetween(corners[0][0], corners[0][1], corners[1][0], corners[1][1], side);
        float[] other = new float[1];
        Location.distanceBetween(corners[1][0], corners[1][1], corners[2][0], corners[2][1], other);
        // The expected value is in square metres, so the spinner's third unit must show square
        // metres; the check allows 0.5 %, about 52 m² on 10,400 m².
        double expected = side[0] * other[0];
        ((Spinner) result.findViewById(R.id.unit_spinner)).setSelection(2);
        Host.idle();
        double shown = Double.parseDouble(((TextView) result.findViewById(R.id.area_result)).getText().toString());
        assertEquals(expected, shown, expected * 0.005);

        ((EditText) result.findViewById(R.id.track_name)).setText("Meadow");
        result.findViewById(R.id.btn_save_track).performClick();
        Host.idle();
        assertTrue(result.isFinishing());
        List<Location> track = Engine.get().savedTrack("Meadow");
        assertEquals(5, track.size());
        // Robolectric does not pass a finished activity's result back on its own, so it is
        // delivered by hand here.
        shadowOf(map).receiveResult(calculated, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        Host.idle();
        assertTrue(map.isFinishing());
    }
}
