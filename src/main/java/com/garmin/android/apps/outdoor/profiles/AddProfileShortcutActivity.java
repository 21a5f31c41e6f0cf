package com.garmin.android.apps.outdoor.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;

/**
 * AddProfileShortcutActivity is used to launch the profile settings, get the selected profile name, and then
 * create a home screen shortcut to switch to that profile. The name of the profile is used in the shortcut
 * label.
 */
public class AddProfileShortcutActivity extends Activity  {
	private Profile mSelectedProfile;
	// Request codes
	private final static int ACTIVITY_SELECT = 1;
	private final static int ACTIVITY_SELECT_ICON = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, ProfileSettingsActivity.class);
		intent.putExtra("display_mode", 2 );
		// The settings activity is expected to return the chosen name in the "profile" extra.
		startActivityForResult( intent, ACTIVITY_SELECT );
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch( requestCode ) {
		case ACTIVITY_SELECT:
			// Did we get a selected profile?
			if( Activity.RESULT_OK == resultCode ) {
				String profileName = data.getStringExtra( "profile" );
				mSelectedProfile = ProfileManager.instance(this).getProfileByName( profileName );
				createShortcut();
			} else {
				// A cancelled selection finishes without a result, so no shortcut is created.
				finish();
			}

			break;
		}
	}
	
	
	private void createShortcut() {
		// Create an intent to launch the switch profile activity
		Intent preShortcutIntent = new Intent( this, SwitchProfileActivity.class );
		// A task started from the shortcut returns to the home screen when backed out of.
		preShortcutIntent.addFlags( Intent.FLAG_ACTIVITY_TASK_ON_HOME );
		preShortcutIntent.putExtra( "profile_name", mSelectedProfile.getName() );
		// The shortcut stores both the name and the id, and SwitchProfileActivity receives them
		// when the shortcut is tapped.
		preShortcutIntent.putExtra( "profile_id", mSelectedProfile.getId() );
		
		// Setup a return intent to create the shortcut
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, preShortcutIntent );
		shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, mSelectedProfile.getName() );
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext( this, R.drawable.icon_profile );
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// The launcher that started this activity reads this result and installs the shortcut.
		shortcutIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
		setResult(RESULT_OK, shortcutIntent);
		finish();
	}


}
