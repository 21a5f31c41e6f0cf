package com.garmin.android.apps.outdoor.antplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmin.android.apps.outdoor.service.CadenceService;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.service.HeartRateService;
import com.garmin.android.apps.outdoor.service.TempeService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

/**
 * A receiver, despite its name. At boot it sets each sensor service to the state its saved search
 * setting holds, which is the state the user last left the switch in.
 */
public class AntSensorsAutostartActivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any other action is ignored.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

			// Starting or stopping UI ANT Chirp service 
			Intent mIntent = new Intent(context, ChirpService.class);
			// A true setting sends START; false stops the service, so each service matches its
			// switch after a reboot.
			if(AntSensorSettings.ChirpSearchSetting.get(context)) { // if the checkbox is set to true
				mIntent.setAction("START");
				context.startService(mIntent);
			} else {
				mIntent.setAction("STOP");
				context.stopService(mIntent);
			}
			// Starting or stopping UI ANT HRM service 
			mIntent = new Intent(context, HeartRateService.class);
			if(AntSensorSettings.HRMSearchSetting.get(context)) { // if the checkbox is set to true
				mIntent.setAction("START");
				context.startService(mIntent);
			} else {
				mIntent.setAction("STOP");
				context.stopService(mIntent);
			}
			// Starting or stopping UI ANT TEMPE service 
			mIntent = new Intent(context, TempeService.class);
			if(AntSensorSettings.TempeSearchSetting.get(context)) { // if the checkbox is set to true
				mIntent.setAction("START");
				context.startService(mIntent);
			} else {
				mIntent.setAction("STOP");
				context.stopService(mIntent);
			}
			// Starting or stopping UI ANT cadence service 
			mIntent = new Intent(context, CadenceService.class);
			if(AntSensorSettings.CadenceSearchSetting.get(context)) { // if the checkbox is set to true
				mIntent.setAction("START");
				context.startService(mIntent);
			} else {
				mIntent.setAction("STOP");
				context.stopService(mIntent);
			}
		}
	}
}
