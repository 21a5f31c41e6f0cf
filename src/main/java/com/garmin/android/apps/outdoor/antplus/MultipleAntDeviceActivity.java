package com.garmin.android.apps.outdoor.antplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garmin.android.apps.outdoor.R;

/**
 * Dialog started by a sensor service that found several sensors of its kind in range and none of them preferred. The
 * service has already stopped; this only tells the user, and OK closes it.
 */
public class MultipleAntDeviceActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiple_ant_device);
		setTitle(R.string.ant_devices_title);

		Button btnOk = (Button) findViewById(R.id.button_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
