/*
 * Map screen for area calculation. It first shows IntroductionFragment as a dialog. When that
 * fragment reports a start click through OnStartListener, it pushes AreaCalculateFragment to run
 * the measurement.
 */
package com.garmin.android.apps.outdoor.areacalculation;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.map.AbstractMapActivity;

public class AreaCalculateActivity extends AbstractMapActivity implements IntroductionFragment.OnStartListener {

	@Override
	protected Fragment createFragment() 
	{
		final IntroductionFragment fragment = new IntroductionFragment();
		
		// The introduction receives this activity's intent extras unchanged as its arguments.
		fragment.setArguments(getIntent().getExtras());
		
		fragment.setShowsDialog(true);
		
		return fragment;
	}

	@Override
	protected int getMapPresentation() 
	{
		return 1;
	}

	@Override
	protected int getMapOrientation() 
	{
		return 0;
	}

	@Override
	protected void enterBrowseMapMode() {
	}

	@Override
	protected void exitBrowseMapMode() {
	}

	@Override
	public void onStartClicked() 
	{
		final Fragment fragment = new AreaCalculateFragment();
		
		pushFragment(fragment, false);		
	}

}
