/*
 * Hosts the profile details layout and titles the screen from the launching intent. A missing
 * profile name means a new profile is being added, and any name means an existing profile is being
 * edited.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.app.Activity;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;

/**
 * A new or existing Profile is edited in this activity.
 */
public class ProfileDetailsActivity extends Activity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.profile_settings_details );

		String profile = getIntent().getStringExtra( ProfileDetailsFragment.EXTRA_PROFILE_NAME );
		if ( profile == null ) {
			setTitle( getString( R.string.new_profile_title ) );
		} else {
			setTitle( getString( R.string.edit_profile_title ) );
		}
	}
	
	@Override
    public void onBackPressed() {
		ProfileDetailsFragment f = (ProfileDetailsFragment) getFragmentManager().findFragmentById(R.id.profiles); 
    	super.onBackPressed();
    }
}
