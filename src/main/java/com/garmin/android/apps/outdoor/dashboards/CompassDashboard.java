/*
 * Shows a rotating compass driven by a sensor-based CompassDriver. The view and driver are created
 * together in onCreateDashboardView. onResume applies the current heading, unit and zoom settings,
 * so changes made elsewhere take effect on return, then starts the driver. onPause stops it, so
 * the sensors only feed the compass while the dashboard is resumed.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.views.driver.CompassDriver;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;

public class CompassDashboard extends AbstractDashboard {

	private RotatingCompassView mCompass;
	private CompassDriver mDriver;

	@Override
	public View onCreateDashboardView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dashboard_compass, container, false);
		mCompass = (RotatingCompassView) v.findViewById(R.id.rotating_compass);

		// setup compass driver
		mDriver = new SensorCompassDriver();
		// The compass is registered with the driver once here. Later start and stop calls only
		// switch updates on and off.
		mDriver.add(mCompass);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// retrieve settings
        HeadingSettings.HeadingDisplay headingDisplayStyle = HeadingSettings.HeadingDisplay.Setting.get(getActivity());
        HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(getActivity());
        HeadingSettings.HeadingGoToLine goToLineStyle = HeadingSettings.HeadingGoToLine.Setting.get(getActivity());
        UnitSettings.Distance units = UnitSettings.Distance.Setting.get(getActivity());
        int zoom = HeadingSettings.HeadingCompassZoomSetting.get(getActivity()).intValue();

		// All settings are applied before the driver starts, so the first sensor update draws with
		// them.
		mCompass.setHeadingDisplayStyle(headingDisplayStyle);
		mCompass.setNorthReference(northRef);
		mCompass.setGoToLineStyle(goToLineStyle);
		mCompass.setZoomUnits(units);
		mCompass.setZoomLevel(zoom);

		// start driver
		mDriver.start();
	}

	@Override
	public void onPause() {
		super.onPause();

		// stop driver
		mDriver.stop();
	}
}
