/*
 * Shows a GPI route's name and description, and a Go button that starts navigation along it. The
 * route comes from the host activity's "gpi_route" intent extra in onCreateView. populateDetails
 * fills the action bar and text views on every resume.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.util.PlaceLabelUtil;
import com.garmin.android.gal.objs.DescriptionAttribute;
import com.garmin.android.gal.objs.SearchResult;

/**
 * Fragment to show the route points list
 * 
 */
public class GpiRouteDetailFragment extends Fragment implements
		View.OnClickListener {
	private SearchResult mGpiRoute;

	private TextView mDescription;
	private TextView mName;
	private ImageView mImage;
	private Button mGoButton ;
	private RelativeLayout mMainLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// This fragment is for showing a list
		View rootView = inflater.inflate(R.layout.gpi_route_details, container, false);
		mDescription = (TextView) rootView.findViewById(R.id.description);
		mName = (TextView) rootView.findViewById(R.id.name);
        mGoButton = (Button) rootView.findViewById(R.id.go);
        mGoButton.setOnClickListener(this); 		
		mMainLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
		
		// Taken from the activity intent, not from fragment arguments; the pager adapter creates
		// this fragment without arguments.
		mGpiRoute = (SearchResult) getActivity().getIntent().getParcelableExtra("gpi_route");
		
		setHasOptionsMenu(false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refilled on each resume, so the views and action bar title are set again whenever the
		// fragment returns to the foreground.
		populateDetails();
	}

	private void populateDetails() {
		// Place details
		if (mGpiRoute !=null) {
	        Activity activity = getActivity();
	        ActionBar ab = activity.getActionBar();
	        ab.setTitle(PlaceLabelUtil.getLabelForPlace(activity, mGpiRoute));
	        ab.setDisplayHomeAsUpEnabled(true);
	        ab.setDisplayShowHomeEnabled(false);
	        // A null or empty name hides the view instead of showing a blank row.
	        if ((mGpiRoute.getName() != null) && (!mGpiRoute.getName().isEmpty())){
    	        mName.setVisibility(View.VISIBLE);
    		    mName.setText((mGpiRoute.getName()));
	        } else {
    	        mName.setVisibility(View.GONE);
	        }
	        // hasDescription is checked first, so getDescription is called only for routes that
	        // have one; an empty description hides the view.
	        if (DescriptionAttribute.hasDescription(mGpiRoute) && !DescriptionAttribute.getDescription(mGpiRoute).isEmpty()) {
	            mDescription.setVisibility(View.VISIBLE);
	            mDescription.setText(DescriptionAttribute.getDescription(mGpiRoute));
	        } else {
	            mDescription.setVisibility(View.GONE);
	        }
		}
	}

	@Override
	public void onClick(View v) {
		// Only the Go button is registered with this listener.
		if (v== mGoButton) {
			NavigationLaunchActivity.startGpiRouteNavigation(getActivity(), mGpiRoute);
		} 
	}
}
