package com.garmin.android.apps.outdoor.antplus;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * ChirpProgramActivity
 * 
 * The ChirpProgramActivity hosts the ChirpProgramFragment and passes the intent extras to it as arguments.
 */
public class ChirpProgramActivity extends AbstractFragmentActivity
{
	@Override
	protected Fragment createFragment() 
	{
		ChirpProgramFragment chirpProgramFragment = new ChirpProgramFragment();
        // All intent extras pass unchanged as arguments; with no extras the arguments are null.
        chirpProgramFragment.setArguments(getIntent().getExtras());
        return chirpProgramFragment;
	}
}
