/*
 * Shows three number pickers, splits an incoming number of seconds into hours, minutes and
 * seconds, and adds them back up when OK is pressed or state is saved. The result goes to the host
 * activity captured in onAttach; Cancel sends nothing. One bundle key serves both as the argument
 * and as the saved value.
 */
package com.garmin.android.apps.outdoor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.garmin.android.apps.outdoor.R;

/**
 * Picks a time interval as hours, minutes and seconds; the value received, saved and reported is
 * in seconds.
 */
public class TimeIntervalPickerDialog extends DialogFragment implements NumberPicker.Formatter {

	public interface TimeIntervalPickerListener {
		void onTimeIntervalSelected(DialogFragment dialog, float timeIntervalInSeconds);
	}

	/**
	 * Key of a float in seconds, read from the arguments and written to the saved state.
	 */
	public static final String EXTRA_INITIAL_VALUE = "initialValue";

	private TimeIntervalPickerListener mListener;

	private NumberPicker mHoursPicker;
	private NumberPicker mMinutesPicker;
	private NumberPicker mSecondsPicker;

	/**
	 * The host activity must implement TimeIntervalPickerListener, or attaching fails with
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (TimeIntervalPickerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TimeIntervalPickerListener interface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.time_interval_picker, null);

		// Saved state wins over arguments, as in DistancePickerDialog; both hold seconds.
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
		int seconds = 0;
		if (bundle != null) {
			// The int cast drops fractions: 3725.9 becomes 3725, shown as 1 hour, 2 minutes and 5
			// seconds.
			seconds = (int) bundle.getFloat(EXTRA_INITIAL_VALUE);
		}

		mHoursPicker = (NumberPicker) view.findViewById(R.id.hours);
		mHoursPicker.setMinValue(0);
		// With hours capped at 99, the largest pick is 99*3600 + 59*60 + 59 = 359999 seconds.
		mHoursPicker.setMaxValue(99);
		mHoursPicker.setValue(seconds / 3600);

		mMinutesPicker = (NumberPicker) view.findViewById(R.id.minutes);
		mMinutesPicker.setMinValue(0);
		mMinutesPicker.setMaxValue(59);
		mMinutesPicker.setFormatter(this);
		// Minutes left after whole hours: for 3725, 3725 / 60 = 62 and 62 % 60 = 2.
		mMinutesPicker.setValue((seconds / 60) % 60);

		mSecondsPicker = (NumberPicker) view.findViewById(R.id.seconds);
		mSecondsPicker.setMinValue(0);
		mSecondsPicker.setMaxValue(59);
		mSecondsPicker.setFormatter(this);
		mSecondsPicker.setValue(seconds % 60);

		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The pickers are read at click time, so the reported value is what is currently
				// shown.
				mListener.onTimeIntervalSelected(TimeIntervalPickerDialog.this, getSelectedValue());
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ignore
			}
		});

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current picks, not the starting value, so recreation keeps the user's edits;
		// onCreateDialog prefers this over the arguments.
		outState.putFloat(EXTRA_INITIAL_VALUE, getSelectedValue());
	}

	private float getSelectedValue() {
		// An int sum widened to float: 1 hour, 2 minutes and 5 seconds give 3725.0.
		return mHoursPicker.getValue() * 3600 + mMinutesPicker.getValue() * 60 + mSecondsPicker.getValue();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String format(int value) {
		// Zero-padded so 5 shows as "05", as on a clock.
		return String.format("%02d", value);
	}
}
