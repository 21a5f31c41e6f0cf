/*
 * Hosts TrackSettingsFragment and forwards the distance and time picker results, which arrive at
 * the activity, to the current fragment. Each forward casts the fragment to the listener type, so
 * the hosted fragment must implement both interfaces.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.DialogFragment;
import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.DistancePickerDialog;
import com.garmin.android.apps.outdoor.fragment.TimeIntervalPickerDialog;

public class TrackSettingsActivity extends AbstractFragmentActivity
                                   implements TimeIntervalPickerDialog.TimeIntervalPickerListener, DistancePickerDialog.DistancePickerListener {
    @Override
    protected Fragment createFragment() {
        return new TrackSettingsFragment();
    }

    @Override
    public void onDistanceSelected(DialogFragment dialog, float distanceInMeters) {
        ((DistancePickerDialog.DistancePickerListener)getCurrentFragment()).onDistanceSelected(dialog, distanceInMeters);
    }

    @Override
    public void onTimeIntervalSelected(DialogFragment dialog, float timeIntervalInSeconds) {
        ((TimeIntervalPickerDialog.TimeIntervalPickerListener)getCurrentFragment()).onTimeIntervalSelected(dialog, timeIntervalInSeconds);
    }
}
