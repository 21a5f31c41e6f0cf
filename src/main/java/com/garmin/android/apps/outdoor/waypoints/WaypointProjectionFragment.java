/*
 * Projects a new point from a starting coordinate, using a name, bearing and distance with units,
 * and hands the point back to the calling activity. onCreate reads the start point and name from
 * the arguments. onCreateView fills in defaults and hides the bearing entry when a bearing is
 * supplied. The focus handlers keep a degree sign on the bearing except while it is being edited,
 * and keep the distance non-empty. onClick checks the fields, converts the distance to meters,
 * calls LocationProjection.projectPoint and returns latitude, longitude and name with RESULT_OK.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.framework.util.location.LocationProjection;

/***
 * A fragment which allows the user to project a location from a known
 * location. The user specifies parameters, and an Intent is generated with
 * the new projected waypoint and sent to the calling Activity.
 */
public class WaypointProjectionFragment extends Fragment 
implements View.OnClickListener, View.OnFocusChangeListener{
	/**
	 * The latitude, longitude and name keys are used both for the incoming arguments and for the
	 * result intent. The bearing key is only read from the arguments.
	 */
	public static String EXTRA_LATITUDE = "LATITUDE";
	public static String EXTRA_LONGITUDE = "LONGITUDE";
	public static String EXTRA_NAME = "NAME";
	public static String EXTRA_BEARING = "BEARING";
	
	private static final String sTAG = WaypointProjectionFragment.class.getSimpleName();

	private Button mSaveButton;
	private Button mSaveEditButton;

	private EditText mNameField;
	private EditText mBearingField;
	private EditText mDistanceField;
	private Spinner mDistanceUnits;
	
	private double mLatitude;
	private double mLongitude;
	private String mName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		final Bundle extras = getArguments();

		if (extras != null) {
			if (!(extras.containsKey(EXTRA_LATITUDE) && extras.containsKey(EXTRA_LONGITUDE))) {
				Log.wtf(sTAG, "I can't project to a waypoint if I don't know where I'm starting from.");
			}
			
			// After the log, missing keys still read as 0.0, so the projection then starts from 0,
			// 0.
			mLatitude = extras.getDouble(EXTRA_LATITUDE);
			mLongitude = extras.getDouble(EXTRA_LONGITUDE);
			// May be null. onCreateView then uses the default name instead.
			mName = extras.getString(EXTRA_NAME);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.waypoint_projection, container, false);

		mNameField = (EditText) view.findViewById(R.id.project_name);
		mBearingField = (EditText) view.findViewById(R.id.project_bearing);
		mDistanceField = (EditText) view.findViewById(R.id.project_distance);
		mDistanceUnits = (Spinner) view.findViewById(R.id.project_units);
		mSaveButton = (Button) view.findViewById(R.id.project_button_save);
		mSaveEditButton = (Button) view.findViewById(R.id.project_button_save_and_edit);
		
		mBearingField.setOnFocusChangeListener(this);
		mDistanceField.setOnFocusChangeListener(this);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.waypoint_project_spinner,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mDistanceUnits.setAdapter(adapter);
		mSaveButton.setOnClickListener(this);
		// Under ACTION_EDIT only the plain save button is offered, and the divider beside it is
		// hidden.
		if (Intent.ACTION_EDIT.equals(getActivity().getIntent().getAction())) {
			mSaveEditButton.setVisibility(View.GONE);
			view.findViewById(R.id.vertical_divider).setVisibility(View.INVISIBLE);
		} else {
			mSaveEditButton.setOnClickListener(this);
		}
		
		// The field starts at 0. onClick rejects a zero distance, so the user must enter a value.
		mDistanceField.setText("0");
		final String defaultName = FormatUtils.getDefaultName(getActivity());
		mNameField.setText(mName != null ? mName : defaultName);
		
		Bundle extras = getArguments();
		
		// A supplied bearing, for example 45.0, is written as "45.0°" and hidden along with its
		// title and background. onClick still parses it from the field.
		if (extras != null && extras.containsKey(EXTRA_BEARING))
		{
			mBearingField.setText(extras.getFloat(EXTRA_BEARING)+ "\u00B0");
			mBearingField.setVisibility(View.GONE);
			
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.project_bearing_title);
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) view.findViewById(R.id.project_bearing_background);
			ll.setVisibility(View.GONE);
		}
		else
		{
			mBearingField.setText("0\u00B0");
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same checks. Only save-and-edit marks the result with ACTION_EDIT.
		if (v == mSaveButton || v == mSaveEditButton) {

			// check that the required boxes are not left empty

			final String distanceString = mDistanceField.getText().toString();

			// An empty name is rejected with a dialog and nothing is returned.
			if (mNameField.getText().toString().isEmpty()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.dialog_title_invalid_waypoint);
				builder.setMessage(R.string.dialog_msg_invalid_name);
				builder.setNeutralButton(android.R.string.ok, null);
				builder.create().show();
			} else if (distanceString.isEmpty() || distanceString.equals(".") || Double.parseDouble(distanceString) == 0) {
				// an empty or zero distance is rejected with a dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.dialog_title_invalid_waypoint);
				builder.setMessage(R.string.dialog_msg_invalid_distance);
				builder.setNeutralButton(android.R.string.ok, null);
				builder.create().show();	

			} else {
				// get the fields
				String stringBearing = mBearingField.getText().toString();
				// Drops the final character when a degree sign is present, so "45.0°" becomes
				// "45.0".
				if (stringBearing.contains("\u00B0")) {
					stringBearing = stringBearing.substring(0, stringBearing.length() - 1);
				}
				// A bearing made only of non-digits, including empty text, becomes 0. For example,
				// "" or "-" gives 0.
				if(stringBearing.matches("\\D*")) {
					stringBearing = "0";
				}

				// do the projection
				final double distance = Double.parseDouble(distanceString);
				final double bearing = Double.parseDouble(stringBearing);
				double meters=distance;		

				// The spinner position selects the unit, in the order of the case labels below.
				// Any other position leaves the value as meters. For example, position 4 with 1.5
				// gives 1.5 meters.
				int position = mDistanceUnits.getSelectedItemPosition();
				switch (position) {
				case 0: // miles
					meters = Convert.milesToMeters((float) distance);
					break;
				case 1: // yards
					meters = Convert.yardsToMeters((float) distance);
					break;
				case 2: // feet
					meters = Convert.feetToMeters((float) distance);
					break;
				case 3: // kilometers
					meters = Convert.kmToMeters((float) distance);
					break;
				case 4: // meters
					meters = distance;
					break;
				case 5: // nautical miles
					meters = Convert.nauticalMilesToMeters((float)distance);
					break;
				}

				// Project the coordinate
				double[] projectedPoints = LocationProjection.projectPoint(mLatitude, mLongitude, bearing, meters);

				// create an intent to act as a conduit to pass info to the calling Activity
				Intent data = new Intent();
				data.putExtra(EXTRA_LATITUDE, projectedPoints[0]);
				data.putExtra(EXTRA_LONGITUDE, projectedPoints[1]);
				data.putExtra(EXTRA_NAME, mNameField.getText().toString());
								
				if (v == mSaveEditButton)
				{
					data.setAction(Intent.ACTION_EDIT);
				}

				// Hands the projected point back to the caller and closes this screen.
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		}		
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Gaining focus removes the degree sign so the raw number can be edited, for example "30°"
		// becomes "30".
		if(v == mBearingField) {
			//we've gained focus
			if (hasFocus) {
				// strip the degree sign while the field is being edited
				String before = mBearingField.getText().toString();
				if (before.contains("\u00B0")) {
					before = before.substring(0, before.length() - 1);
				}
				mBearingField.setText(before);
			} else { // we've lost focus

				//on lost focus, erase input made only of non-digits
				String before = mBearingField.getText().toString();
				// Losing focus clears text made only of non-digits. Empty text becomes "0°";
				// anything else gets a degree sign appended, so "30" becomes "30°".
				if(before.matches("\\D+")) {
					before = "";
				}
				if (before.equals("")) {
					before = "0\u00B0";
				} else {
					before = before + "\u00B0";
				}

				mBearingField.setText(before);
			}
		} else if (v == mDistanceField) {
			// A distance left empty or as "." is reset to "0" when focus leaves. Other text is
			// written back unchanged.
			if (!hasFocus) {
				String before = mDistanceField.getText().toString();
				if (!before.equals("") && !before.equals(".")) {
					mDistanceField.setText(before);
				} else {
					mDistanceField.setText("0");
				}
			}
		}
	}
}
