package com.garmin.android.apps.outdoor.profiles;

import android.app.Activity;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;

/**
 * A list of profiles is viewed and edited in this activity.
 */
public class ProfileSettingsActivity extends Activity implements ProfileDetailsFragment.NameChangeListener {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.profiles );
	}

	/**
	 * Called by ProfileDetailsFragment after a save. Resetting the adapter makes an added or
	 * renamed profile appear in the list.
	 */
	@Override
	public void onNameChange(String profileName) {
		// Update the list's adapter
		ProfileSettingsFragment fragment = (ProfileSettingsFragment) getFragmentManager().findFragmentById(R.id.profiles); 
		fragment.resetAdapter();
	}
}
