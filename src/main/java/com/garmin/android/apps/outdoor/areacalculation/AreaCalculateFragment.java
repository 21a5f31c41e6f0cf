/*
 * Runs one area measurement on the map: it starts the calculation in TrackRecordingService when
 * its view is built, resumes it on each resume and finishes it on destroy. Pressing the calculate
 * button finishes the calculation, passes the returned area to AreaResultActivity and waits for
 * its reply; an OK reply closes this activity too.
 */
package com.garmin.android.apps.outdoor.areacalculation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tracks.TrackRecordingService;

public class AreaCalculateFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code that ties the result screen's reply back to onActivityResult.
	 */
	public static final int FINISH_RESULT_CODE = 0x53;

	public static final String AREA_RESULT = "AreaResult";

	private Button mAreaCalculateButton;

	protected AreaCalculateActivity mAreaCalActivity;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		mAreaCalActivity = (AreaCalculateActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.area_calculation_map, container, false);
		
		mAreaCalculateButton = (Button)view.findViewById(R.id.btn_calculate);
		mAreaCalculateButton.setOnClickListener(this);

		TrackRecordingService.startAreaCalculation();
        
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		TrackRecordingService.resumeAreaCalculation();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        TrackRecordingService.finishAreaCalculation();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes the map. AreaResultFragment sets it after any save attempt, even a
		// failed one, while backing out of the result screen returns RESULT_CANCELED and leaves
		// the user on the map.
		if(requestCode == FINISH_RESULT_CODE && resultCode == Activity.RESULT_OK)
		{
			//result screen is done, exit as well
			getActivity().finish();
		}
	}

    @Override
	public void onClick(View v) 
	{
		if (v == mAreaCalculateButton)
		{
			double area = TrackRecordingService.finishAreaCalculation();

			Intent newActivity = new Intent();
			newActivity.setClass(getActivity(), AreaResultActivity.class);
			newActivity.putExtra(AreaResultFragment.AREA_RESULT, area);
			startActivityForResult(newActivity, FINISH_RESULT_CODE);
		}
	}

}
