/*
 * Base for panels driven by the Android GPS provider. enableUpdates resets the display with init
 * and then registers this panel for both location updates and GPS status events. disableUpdates
 * removes both registrations and resets the display again. Subclasses supply init and the listener
 * callbacks.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

public abstract class GpsPanel extends PanelCell implements LocationListener, GpsStatus.Listener {
    /**
     * Minimum time in milliseconds between location updates; the distance argument below is 0, so
     * time alone limits the rate.
     */
    private static final int MIN_UPDATE_INTERVAL = 5000;

    public GpsPanel(Context context, PanelType panelType, PanelLayoutType layoutType) {
        super(context, panelType, layoutType);
    }

	@Override
	public void enableUpdates() {
		// init runs before registration so that subclasses which set state in init have it ready
		// before the first callback arrives.
		init();
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_INTERVAL, 0, this);
        lm.addGpsStatusListener(this);
	}

	@Override
	public void disableUpdates() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
        lm.removeGpsStatusListener(this);

        // Reset only after both listeners are removed, so no late callback can overwrite the
        // cleared display.
        init();
	}
}
