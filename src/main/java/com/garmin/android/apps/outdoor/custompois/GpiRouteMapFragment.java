/*
 * Shows on the map the GPI route that the list passed in under "gpi_route". onCreate reads the
 * route, onViewCreated hands its location to the map view, and the action button starts navigation
 * along it.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.os.Bundle;
import android.view.View;

import com.garmin.android.apps.outdoor.map.MapFragment;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.gal.objs.SearchResult;

public class GpiRouteMapFragment extends MapFragment {

	private SearchResult mGpiRoute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGpiRoute = getActivity().getIntent().getParcelableExtra("gpi_route");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateRoute();
	}

	@Override
	public int getMapPresentation() {
		return 4;
	}

	public void updateRoute() {
		// The file index, database offset and record offset locate the route; each one missing
		// from the attributes defaults to 0.
		Bundle attributes = mGpiRoute.getAttributes();
		int gpiFileIdx = attributes.getInt("gpi_file_idx", 0);
		int gpiDbOffset = attributes.getInt("gpi_db_offset", 0);
		int gpiRcrdOffset = attributes.getInt("gpi_rcrd_offset", 0);
		mMapView.reviewGpiRoute(gpiFileIdx, gpiDbOffset, gpiRcrdOffset);
	}

	@Override
	public void onActionButtonClicked() {
		NavigationLaunchActivity.startGpiRouteNavigation(getActivity(), mGpiRoute);
	}

}
