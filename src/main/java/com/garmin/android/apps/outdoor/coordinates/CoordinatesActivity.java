/*
 * Shows the user's position in the saved coordinate format through a CoordinatesFragment, passing
 * it the format name and a SemiCirclePosition as arguments. The position starts from the last
 * known location, is taken back from the fragment when state is saved, and is restored afterwards.
 * Each onResume builds a fresh fragment from it with the format read again, so a format changed in
 * the settings screen shows on return. The options menu opens that settings screen.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class CoordinatesActivity extends AbstractFragmentActivity {
    
    public static final String SAVED_LOCATION = "savedLocation";

	private CoordinatesFragment mCurrent = null;
    private SemiCirclePosition mUserLocation = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        GarminOsService.ensureGarminOsAvailable(this);
    }
	
	@Override
	protected Fragment createFragment() {
		
	    mCurrent = new CoordinatesFragment();
	    
	    Location location = LocationHelper.getLastKnownLocation(this);
	    mUserLocation = new SemiCirclePosition(location);
	    
	    CoordinateFormatType type = CoordinateFormatType.Setting.get(this);
	    
	    Bundle args = new Bundle();
	    // The format is passed by enum name, not ordinal, under coordinateType.
	    args.putString("coordinateType", type.name());
	    args.putParcelable("location", mUserLocation);
	    mCurrent.setArguments(args);
	    
		return mCurrent;
	}
	
	@Override
	public void onResume() {
	    
	    super.onResume();
	    
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// A new fragment is built on each resume rather than reusing mCurrent, so its arguments
		// carry the format saved at this moment.
		CoordinateFormatType type = CoordinateFormatType.Setting.get(this);
		
		// Create a detail fragment with the selected coordinate format
		mCurrent = new CoordinatesFragment();
		
		Bundle args = new Bundle();
        args.putString("coordinateType", type.name());
        // Uses the position captured in createFragment or restored by onRestoreInstanceState,
        // which Android calls before onResume.
        args.putParcelable("location", mUserLocation);
		mCurrent.setArguments(args);
		
		// Replace the old detail fragment, if any, with the new one
		transaction.replace(R.id.container, mCurrent);
		transaction.commit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    
	    super.onSaveInstanceState(outState);
	    
	    // Save the last calculated user position
	    mUserLocation = mCurrent.getLocation();
	    // The position is taken from the fragment rather than the activity's own copy, so the
	    // saved value is the last one the fragment holds.
	    outState.putParcelable(SAVED_LOCATION, mUserLocation);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    // Overwrites mUserLocation, so the fragment built in onResume receives the saved position.
	    mUserLocation = (SemiCirclePosition) savedInstanceState.getParcelable(SAVED_LOCATION);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.coordinates, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_change_format:
			
			// Bring up the format settings view
			Intent settingsIntent = new Intent(this, CoordinateSettingsActivity.class);
			startActivity(settingsIntent);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
