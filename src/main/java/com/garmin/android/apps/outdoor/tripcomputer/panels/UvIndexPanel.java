package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Panel representing the TripComputer UV Index Panel.
 */
public class UvIndexPanel extends PanelCell implements SensorEventListener {

    private SensorManager sm;

    public UvIndexPanel(Context context) {

        super(context, PanelCell.PanelType.UV_INDEX, PanelCell.PanelLayoutType.TITLE_DATA);
    }

    @Override
    public void init() {

        // Update the panels with an invalid value
        formatUvIndex(9.9E24F);
    }

    /**
     * Allows the panel to enable reading from the device sensors and update the value with the reading values.
     */
    public void enableUpdates() {
    	// The placeholder shows until the first sensor event arrives.
    	init();
    	
    	// sm is assigned only here, so disableUpdates must not run before this method.
    	sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        // Device-specific UV sensor type
        Sensor uv = sm.getDefaultSensor(100);
        // Readings are delivered at the UI rate and passed to onSensorChanged.
        sm.registerListener(this, uv, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Stops reading from the device sensors and shows the N/A value.
     */
    public void disableUpdates() {

    	// Unregistering before init keeps a late reading from overwriting the placeholder.
    	sm.unregisterListener(this);
        init();
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The UV index is taken from the first value of the event.
		float uvIndex = event.values[0];
        formatUvIndex(uvIndex);
	}

	/**
	 * Accuracy changes do not alter what the panel shows.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
