package com.garmin.android.apps.outdoor.antplus;

import android.app.Fragment;
import android.content.Intent;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

/**
 * ChirpDetailsActivity
 * 
 * Hosts the ChirpDetailsFragment, which reads the "deviceId" and "saved" extras from this activity's intent. Closing it
 * with back hands the stored Chirp's name and id to the caller, which lists it as the last found device.
 */
public class ChirpDetailsActivity extends AbstractFragmentActivity
{
	@Override
	protected Fragment createFragment()
	{
		return new ChirpDetailsFragment();
	}

	@Override
	public void onBackPressed()
	{
		// A stored id of 0 means no Chirp is stored, as in ChirpFragment.onStart.
		int deviceId = AntSensorSettings.ChirpDeviceIdSetting.get(this);
		if (deviceId != 0)
		{
			Intent data = new Intent();
			data.putExtra(ChirpFragment.CHIRP_NAME, AntSensorSettings.ChirpIdentificationSetting.get(this));
			data.putExtra(ChirpFragment.CHIRP_DEVICE_ID, String.valueOf(deviceId));
			setResult(ChirpFragment.CHIRP_DETAILS_RESULT_CLOSE, data);
		}
		super.onBackPressed();
	}
}
