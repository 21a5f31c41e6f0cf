/*
 * Shows GPS signal quality as a 0 to 5 bar image. GPS status events trigger a count of the
 * satellites with SNR above 15 and with ephemeris. Location callbacks and provider status feed
 * mHaveGpsFix, which gates the upper bars. The bar count is then mapped to a small or large
 * drawable according to the panel size given at construction.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;

import java.util.Iterator;

public class GpsSignalStrengthPanel extends GpsPanel {
    /**
     * Set by any location update and cleared by init or by any provider status other than
     * AVAILABLE; the third bar and above need it.
     */
    private boolean mHaveGpsFix;
	private IPanelCellView.PanelSize mSize;
    /**
     * Obtained in init, which GpsPanel.enableUpdates calls before adding the status listener, so
     * it is set before onGpsStatusChanged can run.
     */
    private LocationManager mLocationManager;

	public GpsSignalStrengthPanel(Context context, IPanelCellView.PanelSize size) {
        super(context, PanelType.GPS_SIGNAL_STRENGTH, PanelCell.PanelLayoutType.TITLE_IMAGE);
		mSize = size;
    }

    @Override
    public void init() {
		// The image is reset first, and the fix flag is cleared below, so a provider toggle starts
		// again from zero bars.
		setGPSSignalStrength(0);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mHaveGpsFix = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        mHaveGpsFix = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        init();
    }

    @Override
    public void onProviderEnabled(String provider) {
        init();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Any status other than AVAILABLE drops the fix, but a return to AVAILABLE does not
        // restore it; only the next location does.
        if (status != LocationProvider.AVAILABLE) {
            mHaveGpsFix = false;
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Count the satellites with a usable signal and ephemeris, even if we
        // aren't navigating.

        GpsStatus status = mLocationManager.getGpsStatus(null);
        // haveSignal turns true for any satellite above the SNR threshold, even one without
        // ephemeris; satCount counts only those that also have ephemeris.
        boolean haveSignal = false;
        int satCount = 0;

        // If no status is returned, no satellites are counted, and the panel shows zero bars.
        if (status != null) {
            Iterable<GpsSatellite> sats = status.getSatellites();
            Iterator<GpsSatellite> satI = sats.iterator();
            while (satI.hasNext()) {
                GpsSatellite sat = satI.next();
                if (sat.getSnr() > 15.0f) {
                    haveSignal = true;
                    if (sat.hasEphemeris()) {
                        satCount++;
                    }
                }
            }
        }

        // Bars build up in order, and each step needs all the earlier ones. For example, with a
        // signal, 4 ephemeris satellites and a fix, the count goes 1, then 2 (at least 3
        // satellites), then 3 (fix), and stops because 4 is below 5. Without a fix the count stops
        // at 2 whatever the satellite count.
        int barCnt = 0;

        if (haveSignal) {
            barCnt++;
            if (satCount >= 3) {
                barCnt++;

                if (mHaveGpsFix) {
                    barCnt++;

                    if (satCount >= 5) {
                        barCnt++;

                        if (satCount >= 7) {
                            barCnt++;
                        }
                    }
                }
            }
        }

        setGPSSignalStrength(barCnt);
    }

    /**
     * Values of 5 and above show the 5-bar image, and values of 0 and below show the 0-bar image.
     * SMALL_PANEL uses the sml set; every other size uses the lrg set.
     */
    public void setGPSSignalStrength(int strength) {
		if (mSize == IPanelCellView.PanelSize.SMALL_PANEL) {
			if (strength >= 5) {
				setImageResource(R.drawable.trip_computer_gps_bars_sml_5);
			} else if (strength >= 4) {
				setImageResource(R.drawable.trip_computer_gps_bars_sml_4);
			} else if (strength >= 3) {
				setImageResource(R.drawable.trip_computer_gps_bars_sml_3);
			} else if (strength >= 2) {
				setImageResource(R.drawable.trip_computer_gps_bars_sml_2);
			} else if (strength >= 1) {
				setImageResource(R.drawable.trip_computer_gps_bars_sml_1);
			} else {
				setImageResource(R.drawable.trip_computer_gps_bars_sml_0);
			}
		} else {
			if (strength >= 5) {
				setImageResource(R.drawable.trip_computer_gps_bars_lrg_5);
			} else if (strength >= 4) {
				setImageResource(R.drawable.trip_computer_gps_bars_lrg_4);
			} else if (strength >= 3) {
				setImageResource(R.drawable.trip_computer_gps_bars_lrg_3);
			} else if (strength >= 2) {
				setImageResource(R.drawable.trip_computer_gps_bars_lrg_2);
			} else if (strength >= 1) {
				setImageResource(R.drawable.trip_computer_gps_bars_lrg_1);
			} else {
				setImageResource(R.drawable.trip_computer_gps_bars_lrg_0);
			}
		}
    }

}
