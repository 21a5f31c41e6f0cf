/*
 * Hosts a bare IntroductionFragment; unlike AreaCalculateActivity, it passes no intent extras as
 * arguments.
 */
package com.garmin.android.apps.outdoor.areacalculation;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Activity that displays area calculation introduction fragment.
 */
public class IntroductionActivity extends AbstractFragmentActivity {

	@Override
	protected Fragment createFragment() {
		
		return new IntroductionFragment();
		
	}
}
