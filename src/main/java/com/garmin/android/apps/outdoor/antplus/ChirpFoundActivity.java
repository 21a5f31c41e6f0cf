/*
 * Shows the name and device id of a found Chirp device, both passed in the launching intent, and
 * offers Cancel or Details; the screen finishes on either button and whenever it is paused.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

public class ChirpFoundActivity extends Activity 
{
	private TextView tvIdentificationString;
	private TextView tvDeviceId;
	private Button btnCancel;
	private Button btnDetails;
		
	private String mName;
	private int mDeviceId;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// A missing deviceId extra falls back to 0, which is then displayed as-is.
		mDeviceId = getIntent().getIntExtra("deviceId", 0);
		mName = getIntent().getStringExtra("name");
		
		setContentView(R.layout.chirp_found);
		tvIdentificationString = (TextView) findViewById(R.id.textView_IdentificationString);
		tvDeviceId = (TextView) findViewById(R.id.textView_deviceId);
		btnCancel = (Button) findViewById(R.id.button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		btnDetails = (Button) findViewById(R.id.button_details);
		btnDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChirpDetailsActivity.class);	
				// NEW_TASK is required because the details screen is started from the application
				// context rather than this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("deviceId", mDeviceId);
				getApplicationContext().startActivity(intent);
				finish();
			}
		});
		
		tvIdentificationString.setText(mName);
    	// The chirp_device_id string resource serves as a format pattern, with the id as its
    	// argument.
    	tvDeviceId.setText(String.format((getString(R.string.chirp_device_id)), mDeviceId));
    		
	}
	
	@Override
	protected void onPause()
	{
		// Finishing on pause keeps this screen from reappearing after being covered or
		// backgrounded.
		finish();
		super.onPause();
	}
}
