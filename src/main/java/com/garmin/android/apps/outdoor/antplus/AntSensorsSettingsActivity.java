/*
 * Shows the settings for one sensor type chosen by intent extras: a switch in the action bar that
 * starts or stops the matching background service, and a preferred device id with a button that
 * clears it. The type read in onCreate drives every switch statement in the class. The switch
 * exists only after onCreateOptionsMenu, so setSwitchState runs both from onResume and at the end
 * of menu creation. While setSwitchState mirrors service state onto the switch, mUpdatingSwitch is
 * raised so the change listener does not start or stop a service in response.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.CadenceService;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.service.HeartRateService;
import com.garmin.android.apps.outdoor.service.TempeService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

public class AntSensorsSettingsActivity extends Activity {

	/**
	 * Read from the "ant_pref_item_type" extra; if it is absent this is null and every switch on
	 * it throws NullPointerException.
	 */
	private AntSensorsActivity.AntDevice mDeviceType;
	private String mDeviceName;
	private Switch mSwitch;
	private Button bClearPrefDevice;
	private TextView tvPrefDeviceId;
	/**
	 * True only while setSwitchState sets the switch from code, so the listener can tell those
	 * changes apart from user taps.
	 */
	private boolean mUpdatingSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ant_prefs_setting);
		
		mDeviceType = (AntSensorsActivity.AntDevice) getIntent().getSerializableExtra(
				"ant_pref_item_type");
		mDeviceName = getIntent().getStringExtra(
				"ant_pref_item_name");

		setTitle(mDeviceName);

		tvPrefDeviceId = (TextView) findViewById(R.id.ant_preferred_dev_id);
		setPreferredDeviceText();
		bClearPrefDevice = (Button) findViewById(R.id.ant_clear_preferred_dev);

		bClearPrefDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (mDeviceType) {
				case CHIRP:
					// Clearing stores 0, which setPreferredDeviceText treats as no preferred
					// device for the numeric types.
					AntSensorSettings.ChirpDeviceIdSetting.set(getApplication(), 0);
					break;
				case HRM:
					AntSensorSettings.HRMDeviceIdSetting.set(getApplication(), 0);
					break;
				case TEMPE:
					AntSensorSettings.TempeDeviceIdSetting.set(getApplication(), 0);
					break;
				case CADENCE:
					AntSensorSettings.CadenceDeviceIdSetting.set(getApplication(), 0);
					break;
				}
				// The text is cleared here because setPreferredDeviceText writes only ids above 0
				// and would leave the old text in place.
				tvPrefDeviceId.setText(null);				
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Services may have started or stopped while the screen was away, so both views are
		// re-read; on first launch mSwitch can still be null here.
		setSwitchState();
		setPreferredDeviceText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.chirp, menu);

		// The switch is the menu item's action view, so before this line there is no switch to
		// update.
		mSwitch = (Switch) menu.findItem(R.id.menu_switch).getActionView();

		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Ignores changes made by setSwitchState, which only reflect whether the service
				// is already running.
				if (mUpdatingSwitch) {
					return;
				}
				Context context = getApplicationContext();
				
				switch (mDeviceType) {
				
				case CHIRP:
					
					Intent mIntent = new Intent(context, ChirpService.class);
					if (isChecked) {
						// Each case stores the search setting, then starts its service with action
						// "START" or stops it with "STOP"; the four cases differ only in setting
						// and service class.
						AntSensorSettings.ChirpSearchSetting.set(context, true);
						mIntent.setAction("START");
						context.startService(mIntent);;
					} else {
						AntSensorSettings.ChirpSearchSetting.set(context, false);
						mIntent.setAction("STOP");
						context.stopService(mIntent);;
					}
					
					break;
				
				case HRM:
										
					mIntent = new Intent(context, HeartRateService.class);
					
					if (isChecked) {
						AntSensorSettings.HRMSearchSetting.set(context, true);
						mIntent.setAction("START");
						context.startService(mIntent);;
					} else {
						AntSensorSettings.HRMSearchSetting.set(context, false);
						mIntent.setAction("STOP");
						context.stopService(mIntent);;
					}
					
					break;
				
				case TEMPE:
					
					mIntent = new Intent(context, TempeService.class);
					
					if (isChecked) {
						AntSensorSettings.TempeSearchSetting.set(context, true);
						mIntent.setAction("START");
						context.startService(mIntent);;
					} else {
						AntSensorSettings.TempeSearchSetting.set(context, false);
						mIntent.setAction("STOP");
						context.stopService(mIntent);;
					}
					
					break;
					
				case CADENCE:
					
					mIntent = new Intent(context, CadenceService.class);
					
					if (isChecked) {
						AntSensorSettings.CadenceSearchSetting.set(context, true);
						mIntent.setAction("START");
						context.startService(mIntent);;
					} else {
						AntSensorSettings.CadenceSearchSetting.set(context, false);
						mIntent.setAction("STOP");
						context.stopService(mIntent);;
					}
					
					break;
							
				}
			}
		});

		// Now that the switch exists, it is set to the current service state, with the listener
		// suppressed.
		setSwitchState();
		
		return true;
	}

	private void setSwitchState() {

		// Stays false for any type not matched below.
		boolean switchStatus = false;
		
		switch (mDeviceType) {

		case CHIRP:
			if (ChirpService.isRunning())
				switchStatus = true;
			break;
		case HRM: 
			if (HeartRateService.isRunning())
				switchStatus = true;	
			break;
		case TEMPE:
			if (TempeService.isRunning())
				switchStatus = true;
			break;
		case CADENCE:
			if (CadenceService.isRunning())
				switchStatus = true;
			break;
		}
		
		// Null when onResume runs before the options menu has been created.
		if (mSwitch != null) {
			mUpdatingSwitch = true;
			mSwitch.setChecked(switchStatus);
			mUpdatingSwitch = false;
		}
		
	}

	private void setPreferredDeviceText() {

		switch (mDeviceType) {

		case CHIRP:			
			// CHIRP shows the stored identification string rather than a numeric id.
			tvPrefDeviceId.setText(AntSensorSettings.ChirpIdentificationSetting.get(getApplication()));
			break;
		case HRM:
			Integer prefDevId = AntSensorSettings.HRMDeviceIdSetting.get(getApplication());
			
			// Only positive ids are shown; a cleared id of 0 leaves whatever text is already
			// there.
			if (prefDevId > 0) {
				tvPrefDeviceId.setText(prefDevId.toString());
			}
			break;
		case TEMPE:
			prefDevId = AntSensorSettings.TempeDeviceIdSetting.get(getApplication());
			
			if (prefDevId > 0) {
				tvPrefDeviceId.setText(prefDevId.toString());
			}
			break;
		case CADENCE:
			prefDevId = AntSensorSettings.CadenceDeviceIdSetting.get(getApplication());
			
			if (prefDevId > 0) {
				tvPrefDeviceId.setText(prefDevId.toString());
			}
			break;
		}
		
	}
	
}
