/*
 * Shows a battery icon chosen from the charge percentage. enableUpdates registers a receiver for
 * battery-changed broadcasts, which turns each broadcast's level and scale into a percentage. It
 * then seeds the icon at once from the kernel's capacity file when that file can be read.
 * disableUpdates unregisters the receiver and resets to the full icon. No timer is used, so the
 * icon changes only when a broadcast arrives or updates are enabled again.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class BatteryLevelPanel extends PanelCell {

	private BatteryIntentReceiver mReceiver;
	private IntentFilter mFilter;
	private IPanelCellView.PanelSize mSize;

	public BatteryLevelPanel(Context context, IPanelCellView.PanelSize size) {
		super(context, PanelType.BATTERY_LEVEL, PanelLayoutType.TITLE_IMAGE);
		mSize = size;
	}

	@Override
	public void init() {
		setImageResource(R.drawable.icon_device_battery_100);
	}

	/**
	 * Levels map to icons by lower bound: 80 and up shows the 100 icon, 60 to 79 the 80 icon, and
	 * so on, with anything below 10 showing the 10 icon. For example, 55 shows the 60 icon. Values
	 * above 100 land in the top bucket and negative values land in the bottom one.
	 */
	public void setBatteryLevel(int level, boolean isPowered) {
		if (mSize == IPanelCellView.PanelSize.SMALL_PANEL) {
			if (level >= 80) {
				setImageResource(R.drawable.icon_device_battery_100);
			} else if (level >= 60) {
				setImageResource(R.drawable.icon_device_battery_80);
			} else if (level >= 40) {
				setImageResource(R.drawable.icon_device_battery_60);
			} else if (level >= 20) {
				setImageResource(R.drawable.icon_device_battery_40);
			} else if (level >= 10) {
				setImageResource(R.drawable.icon_device_battery_20);
			} else {
				setImageResource(R.drawable.icon_device_battery_10);
			}
		} else {
			if (level >= 80) {
				setImageResource(R.drawable.icon_device_battery_100);
			} else if (level >= 60) {
				setImageResource(R.drawable.icon_device_battery_80);
			} else if (level >= 40) {
				setImageResource(R.drawable.icon_device_battery_60);
			} else if (level >= 20) {
				setImageResource(R.drawable.icon_device_battery_40);
			} else if (level >= 10) {
				setImageResource(R.drawable.icon_device_battery_20);
			} else {
				setImageResource(R.drawable.icon_device_battery_10);
			}
		}
	}

	private class BatteryIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			final int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// Convert the reported level to a percentage of the scale
			final int batteryLevel = (scale > 0) ? (level * 100) / scale : level;

			// The percentage above truncates, so level 3 of scale 4 gives 75 and 199 of 200 gives
			// 99. A zero or negative scale passes the raw level through. Any nonzero EXTRA_PLUGGED
			// value counts as powered.
			BatteryLevelPanel.this.setBatteryLevel(batteryLevel, (status != 0));
		}

	}

	/**
	 * Returns the integer on the first line of the sysfs capacity file. It returns null when the
	 * file is missing, when reading it throws (that exception is swallowed), or when the line does
	 * not parse as an integer.
	 */
	private Integer readBatteryLevel() {
		File battery = new File("/sys/class/power_supply/battery/capacity"); //$NON-NLS-1$
		if (!battery.exists()) {
			return null;
		}

		String batteryLevelString = null;
		try {
			FileInputStream fstream = new FileInputStream(battery);
			DataInputStream in = new DataInputStream(fstream);

			batteryLevelString = in.readLine();

			in.close();
			fstream.close();
		} catch (Exception e) { // Catch and continue
		}

		Integer batteryLevel = null;
		if (batteryLevelString != null) {
			try {
				batteryLevel = Integer.parseInt(batteryLevelString);
			} catch (NumberFormatException e) {
				batteryLevel = null;
			}
		}

		return batteryLevel;
	}

	@Override
	public void enableUpdates() {
		init();

		// The receiver and filter are created on the first enable and reused afterwards, so the
		// same receiver instance is registered each time.
		if (mReceiver == null) {
			mReceiver = new BatteryIntentReceiver();
		}
		if (mFilter == null) {
			mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		}
		// NOTE: No need for a timer here because this panel will get updated any time this intent is broadcast which
		// should be whenever the level changes.
		mContext.registerReceiver(mReceiver, mFilter);

		// Reading the file sets the icon right away instead of waiting for a broadcast. When it
		// yields null, the full icon set by init stays.
		Integer batteryLevel = readBatteryLevel();
		if (batteryLevel != null) {
			setBatteryLevel(batteryLevel.intValue(), false);
		}
	}

	@Override
	public void disableUpdates() {
		mContext.unregisterReceiver(mReceiver);
		init();
	}

}
