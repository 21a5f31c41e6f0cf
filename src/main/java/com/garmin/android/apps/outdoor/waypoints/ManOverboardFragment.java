/*
 * Stores a man-overboard waypoint at the last known location as soon as the fragment is created,
 * then offers two choices: discard it or navigate to it. onCreate calls markWaypoint, which asks
 * the service to create the waypoint and reloads it by the returned index into mWaypoint.
 * onCreateView enables the start button only when that load succeeded. The discard button and the
 * host activity's back handling both go through cancelSave, which deletes the stored waypoint by
 * index. Starting navigation replaces any active route with a go-to toward the waypoint and opens
 * the map in a fresh task.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

public class ManOverboardFragment extends Fragment implements View.OnClickListener {
	private static final String sTAG = ManOverboardFragment.class
			.getSimpleName();
	private Button mStartButton;
	private Button mDiscardButton;
	private Waypoint mWaypoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across a configuration change and onCreate does not
		// run again, so markWaypoint creates only one waypoint per screen.
		setRetainInstance(true);
		markWaypoint();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.waypoint_mob, container, false);

		mDiscardButton = (Button) view.findViewById(R.id.discard_button);
		mStartButton = (Button) view.findViewById(R.id.start_button);

		mDiscardButton.setOnClickListener(this);
		mStartButton.setOnClickListener(this);
		// Start stays disabled when markWaypoint could not load the waypoint, since onClick's
		// default branch reads mWaypoint.
		mStartButton.setEnabled(mWaypoint != null);
		return view;
	}

	protected void markWaypoint() {
		Location currentLocation = LocationHelper
				.getLastKnownLocation(getActivity());

		Waypoint waypoint = new Waypoint();
		waypoint.setName(getString(R.string.man_overboard_abbr));
		waypoint.setSymbol(BmpSymbol.BitmapHandleType.BMP_SYM_MOB);
		waypoint.setAltitude((float) currentLocation.getAltitude());
		waypoint.setPosition(new SemiCirclePosition(currentLocation
				.getLatitude(), currentLocation.getLongitude()));
		waypoint.setDateTime(System.currentTimeMillis());
		waypoint.setComment(getString(R.string.man_overboard_title));
		
		try {
			// The service returns the new waypoint's index; loading details by that index yields
			// the stored copy, whose index cancelSave later uses.
			int wptidx = ServiceManager.getService().newMOBWaypoint(waypoint);
			mWaypoint = ServiceManager.getService().loadWaypointDetails(wptidx);
		} catch (RemoteException e) {
			Log.e(sTAG, "Failed to save MOB waypoint!");
		} catch (GarminServiceException e) {
			Log.e(sTAG, "Failed to save MOB waypoint!");
		}
	}

	protected void cancelSave() {
		// An index of -1 is treated as not stored, so nothing is deleted.
		if (mWaypoint != null && mWaypoint.getIdx() != -1) {
			try {
				ServiceManager.getService().deleteWaypoint(mWaypoint.getIdx());
			} catch (RemoteException | GarminServiceException e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discard_button:
			cancelSave();
			getActivity().finish();
			break;
		default:
			try {
				// An active route is stopped first so the go-to set below replaces it.
				if (NavigationManager.isNavigating()) {
					NavigationManager.stopNavigating();
				}
				ServiceManager.getService().newGotoRoutePoint(
						new MapPoint(getActivity(), mWaypoint.toPlace()));
				Intent intent = new Intent(getActivity(),
						NavigationMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} catch (GarminServiceException e) {
				Log.e(sTAG, "Unable to start MOB navigation!");
			} catch (RemoteException e) {
				Log.e(sTAG, "Unable to start MOB navigation!");
			}
			getActivity().finish();
			break;
		}
	}
}
