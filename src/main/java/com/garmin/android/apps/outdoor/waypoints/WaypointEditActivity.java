/*
 * Hosts the waypoint editor, adding the current coordinate format setting to the launching
 * intent's extras before handing them to the fragment as arguments. Each resume sets mExitting,
 * and on pause the editor's waypoint is saved and RESULT_OK set only when mExitting is still set
 * and the fragment says it should save.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;

public class WaypointEditActivity extends AbstractFragmentActivity {
    public boolean mExitting=true;

	@Override
	protected Fragment createFragment() {
		WaypointEditFragment fragment = new WaypointEditFragment();
		Bundle extras =  getIntent().getExtras();
		CoordinateSettings.CoordinateFormatType formatType = CoordinateSettings.CoordinateFormatType.Setting.get(this);
		// The launching intent must carry extras, such as the WAYPOINT_ID set by the mark screen,
		// since they are written to here.
		extras.putSerializable("COORD_FORMAT_TYPE", formatType);
		fragment.setArguments(extras);
		return fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mExitting=true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The waypoint is saved only when mExitting is set.
		Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
		if (currentFragment instanceof WaypointEditFragment) {
			if (mExitting && ((WaypointEditFragment)currentFragment).shouldSave()) {
				((WaypointEditFragment)currentFragment).saveWaypoint();
				setResult(RESULT_OK);
			}
		}
	}

}
