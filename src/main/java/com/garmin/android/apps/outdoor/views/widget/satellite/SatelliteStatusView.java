/*
 * Shows either a status block or the current fix. initLocation shows the status block and hides
 * the data block, and setLocation swaps them and fills in the latitude, longitude and accuracy
 * text. Coordinate text comes from CoordinateSettings in the user's chosen format. The accuracy
 * from Location, which Android gives in meters, is turned into text according to the distance unit
 * setting.
 */
package com.garmin.android.apps.outdoor.views.widget.satellite;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;

public class SatelliteStatusView extends LinearLayout {

	private LinearLayout mSatStatus;
	private LinearLayout mSatData;
	private TextView mStatusText;
	private TextView mCoordinatesLat;
	private TextView mCoordinatesLon;
	private TextView mAccuracy;

	private boolean mValidLocationData;

	public SatelliteStatusView(Context context) {
		this(context, null);
	}

	public SatelliteStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SatelliteStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context)
				.inflate(R.layout.satellite_status, this, true);
		// Both blocks start GONE, so nothing shows until initLocation or setLocation is called.
		mSatStatus = (LinearLayout) findViewById(R.id.sat_status);
		mSatData = (LinearLayout) findViewById(R.id.sat_data);
		mSatStatus.setVisibility(View.GONE);
		mSatData.setVisibility(View.GONE);
		mStatusText = (TextView) findViewById(R.id.sat_status_big_text);
		mCoordinatesLat = (TextView) findViewById(R.id.satcoordinates_lat);
		mCoordinatesLon = (TextView) findViewById(R.id.satcoordinates_lon);
		mAccuracy = (TextView) findViewById(R.id.sataccuracy);
	}

	public void initLocation() {
		// Marks the location data as not yet valid; setLocation sets it back to true.
		mValidLocationData = false;
		mSatStatus.setVisibility(View.VISIBLE);
		mSatData.setVisibility(View.GONE);
	}

	public void setLocation(Activity activity, Location location) {

		mSatStatus.setVisibility(View.GONE);
		mSatData.setVisibility(View.VISIBLE);

		mValidLocationData = true;

		CoordinateSettings.FormattedCoordinates formatCoord = CoordinateSettings
				.formatCoordinates(activity, location);

		// Each line is the hemisphere prefix followed by the formatted characters from the same
		// FormattedCoordinates result.
		mCoordinatesLat.setText(formatCoord.topHemisphere
				+ formatCoord.topCharacters);
		mCoordinatesLon.setText(formatCoord.bottomHemisphere
				+ formatCoord.bottomCharacters);

		// distance stuff
		UnitSettings.Distance setting = UnitSettings.Distance.Setting.get(getContext());

		// Yards takes its own path so the value is rounded to a whole number, e.g. 12.4 becomes
		// "12", followed by a space and the unit label looked up from distance.units.
		if (setting == UnitSettings.Distance.Yards) {
			UnitSettings.UnitValuePair distance = UnitSettings.getDistanceInStatuteUnits(
					activity, location.getAccuracy(), UnitSettings.UnitStyle.UnderUnits);
			String suffix = Float.toString(distance.value);
			mAccuracy.setText(String
					.format("%.0f",
							distance.value)
					+ " "
					+ getContext().getString(UnitSettings.Units.getResourceId(getContext(),
							distance.units)));
		} else {
			// Any other setting hands both the number and the unit formatting to UnitSettings.
			mAccuracy.setText(UnitSettings.toDistanceStringWithUnitStyle(
					activity, location.getAccuracy(), UnitSettings.UnitStyle.UnderUnits));
		}
	}

}
