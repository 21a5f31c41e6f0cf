package com.garmin.android.apps.outdoor.waypoints;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;

/**
 * This class generates the dialog fragment that displays the final results 
 * when the averaging process is completed.
 */
public class AveragingResultFragment extends DialogFragment {
	/**
	 * The values are held in static fields and in fragment arguments. The static fields are shared
	 * by every instance and are reloaded from the arguments when the dialog is created.
	 */
	private static String mName;
	private static float mDistanceMoved;
	private static Location mSavedLocation;
	private TextView mLocationTitle;
	private TextView mLocationLatData;
	private TextView mLocationLonData;
	private TextView mDistanceTitle;
	private TextView mDistanceData;

	public static DialogFragment newInstance() {
		DialogFragment newFragment = new AveragingWarningFragment();
		return newFragment;
	}

	/**
	 * distanceWandered is shown in the dialog as the distance the saved waypoint was adjusted.
	 */
	public static DialogFragment newInstance(String name, Location location, float distanceWandered) {
		DialogFragment newFragment = new AveragingResultFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putParcelable("location", location);
		args.putFloat("distance", distanceWandered);
		newFragment.setArguments(args);
		mName = name;
		mSavedLocation = location;
		mDistanceMoved = distanceWandered;
		return newFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			mName = args.getString("name");
			mSavedLocation = (Location) args.getParcelable("location");
			mDistanceMoved = args.getFloat("distance");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialog_location_view = getActivity().getLayoutInflater().inflate(
				R.layout.waypoint_averaging_result, null);
		builder.setView(dialog_location_view);
		builder.setTitle(mName);
		
		mLocationTitle = (TextView) dialog_location_view.findViewById(R.id.new_location_title);
		mLocationLatData = (TextView) dialog_location_view.findViewById(R.id.location_lat_data);
		mLocationLonData = (TextView) dialog_location_view.findViewById(R.id.location_lon_data);
		mDistanceTitle = (TextView) dialog_location_view.findViewById(R.id.distance_moved_title);
		mDistanceData = (TextView) dialog_location_view.findViewById(R.id.distance_moved_data);
		
		createMessage();
		
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK closes the hosting activity, which also ends the averaging screen
						// that opened this dialog.
						getActivity().finish();
					}
				});
		return builder.create();
	}

	/** Create the message to display in the dialog. */
	private void createMessage() {
		mLocationTitle.setText(getString(R.string.waypoint_saved_location));
		formatCoordinates(mSavedLocation);
		mDistanceTitle.setText(getString(R.string.waypoint_dist_adjusted));
		mDistanceData.setText(createDistanceString(mDistanceMoved));
	}
	
	/** Convert the coordinate of the user into proper coordinate format, which
	 * is determined by the user, and set the converted coordinate to the fields.
	 */
	private void formatCoordinates(Location loc) {
		CoordinateSettings.FormattedCoordinates formattedCoordinates = 
				CoordinateSettings.formatCoordinates(getActivity(), loc);
		
		mLocationLatData.setText(formattedCoordinates.topHemisphere + 
				formattedCoordinates.topLabel + formattedCoordinates.topCharacters);
		mLocationLonData.setText(formattedCoordinates.bottomHemisphere + 
				formattedCoordinates.bottomLabel + formattedCoordinates.bottomCharacters);
	}
	
	/** Create proper format for the moved distance in averaging process. */
	private String createDistanceString(float distance) {
        // The value and unit strings are joined with no separator.
        UnitSettings.UnitValueStrings str = UnitSettings.getDistanceStrings(getActivity(),
                distance, UnitSettings.UnitStyle.AutoUnits);
        return str.value + str.units;
    }
}
