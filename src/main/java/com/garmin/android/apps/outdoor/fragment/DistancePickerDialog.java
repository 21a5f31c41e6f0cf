/*
 * Lets the user pick a distance with two number wheels: a whole part from 0 to 9999 and a
 * two-digit fraction. The start value, a float in meters, comes from saved state or the arguments.
 * It is turned into display units and rounded to hundredths before being split across the wheels.
 * On OK, the wheels are joined back into a value in display units and converted to meters. The
 * result is passed to the host activity.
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
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.UnitSettings;

public class DistancePickerDialog extends DialogFragment implements NumberPicker.Formatter {

	public interface DistancePickerListener {
		void onDistanceSelected(DialogFragment dialog, float distance);
	}

	public static final String EXTRA_INITIAL_VALUE = "initialValue";

	/**
	 * Never null once attached, because onAttach throws when the host activity lacks the
	 * interface; the OK handler relies on this.
	 */
	private DistancePickerListener mListener;

	private NumberPicker mIntegerPicker;
	private NumberPicker mDecimalPicker;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as the DistancePickerListener so we can send events to it
			mListener = (DistancePickerListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement DistancePickerListener interface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.distance_picker, null);

		float distance = 0.0f;
		Bundle bundle = null;
		// Saved state comes first, so a rotation keeps the user's current selection rather than
		// the caller's start value; both use the same key.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = getArguments();
		}

		if (bundle != null) {
			// getFloat returns 0.0f when the key is absent, so a missing start value opens the
			// wheels at 0.00.
			distance = bundle.getFloat(EXTRA_INITIAL_VALUE);
		}

		UnitSettings.UnitValuePair distanceUnits = UnitSettings.getDistanceInUnits(getActivity(), distance, UnitSettings.UnitStyle.NormalUnits);
		mIntegerPicker = (NumberPicker) view.findViewById(R.id.integer);
		mIntegerPicker.setMinValue(0);
		mIntegerPicker.setMaxValue(9999);
		// Rounding to hundredths before the split avoids float truncation: 2.999 becomes 300
		// hundredths, so the wheels show 3 and 00, not 2 and 99.
		int hundredths = Math.round(distanceUnits.value * 100);
		mIntegerPicker.setValue(hundredths / 100);

		mDecimalPicker = (NumberPicker) view.findViewById(R.id.decimal);
		mDecimalPicker.setMinValue(0);
		mDecimalPicker.setMaxValue(99);
		// Makes the fraction wheel show two digits, matching format below.
		mDecimalPicker.setFormatter(this);
		// Value is rounded to the nearest hundredth before splitting: 3.456 gives 346 hundredths,
		// so whole 3 and fraction 46.
		int selection = hundredths - mIntegerPicker.getValue() * 100;
		mDecimalPicker.setValue(selection);

		TextView units = (TextView) view.findViewById(R.id.units);
		units.setText(UnitSettings.Units.getResourceId(getActivity(), distanceUnits.units));

		builder.setView(view);

		// Add the buttons
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onDistanceSelected(DistancePickerDialog.this, getSelectedValue());
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ignore
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selection is saved in meters under the start-value key, so onCreateDialog sends it
		// through the same unit conversion when the dialog is rebuilt.
		outState.putFloat(EXTRA_INITIAL_VALUE, getSelectedValue());
	}

	private float getSelectedValue() {
		int integer = mIntegerPicker.getValue();
		int decimal = mDecimalPicker.getValue();
		// Wheels at 3 and 46 give 3 + 0.46 = 3.46 in display units, which toDistanceInMeters then
		// converts.
		float value = integer + (decimal / 100.0f);
		return UnitSettings.toDistanceInMeters(getActivity(), value);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String format(int value) {
		// Pads to two digits, so the value 5 on the fraction wheel shows as "05" and reads as .05.
		return String.format("%02d", value);
	}
}
