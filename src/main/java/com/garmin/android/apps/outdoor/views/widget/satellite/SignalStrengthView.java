/*
 * Shows satellite signal bars in two rows of 12 bar views, one filled as GPS and one as GLONASS,
 * or a simulated-data message in demo mode. setSatellites spreads one iterable of satellites
 * across the rows in order: the first 12 go to the GPS row and the next 12 to the GLONASS row. The
 * GLONASS row is shown only when more than 12 arrive. Each call also flips the shared
 * SatelliteConnecting flag, which the bar and sky views read to make satellites without ephemeris
 * blink. An optional styled text color is passed on to every bar and to the simulated text.
 */
package com.garmin.android.apps.outdoor.views.widget.satellite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.location.GpsSatellite;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SignalStrengthView extends LinearLayout {

	private TextView mSimText;
	private LinearLayout mGlonassStrength;
	private LinearLayout mGpsStrength;

	/**
	 * Bars in display order; list position decides which satellite each bar receives.
	 */
	private ArrayList<SatelliteBarView> mGpsBars;
	private ArrayList<SatelliteBarView> mGlonassBars;

	private SatelliteBarView mGlonass1, mGlonass2, mGlonass3, mGlonass4,
			mGlonass5, mGlonass6, mGlonass7, mGlonass8, mGlonass9, mGlonass10,
			mGlonass11, mGlonass12;

	private SatelliteBarView mGps1, mGps2, mGps3, mGps4, mGps5, mGps6, mGps7,
			mGps8, mGps9, mGps10, mGps11, mGps12;

	public SignalStrengthView(Context context) {
		this(context, null);
	}

	public SignalStrengthView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignalStrengthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.satellite_signal_strength, this, true);

		mGpsStrength = (LinearLayout) findViewById(R.id.signal_strength_gps);
		mGlonassStrength = (LinearLayout) findViewById(R.id.signal_strength_glonass);

		// Show simulated text if in demo mode
		mSimText = (TextView) findViewById(R.id.signal_simulated_text);
		// If the service throws, both catches do nothing and the three views keep the visibility
		// set in the layout.
		try {
			if (ServiceManager.getService().isInDemoMode()) {
				mSimText.setVisibility(View.VISIBLE);
				mGpsStrength.setVisibility(View.GONE);
				mGlonassStrength.setVisibility(View.GONE);
			} else {
				mGpsStrength.setVisibility(View.VISIBLE);
				// Outside demo mode the GLONASS row starts hidden; setSatellites shows it once
				// more than 12 satellites arrive.
				mGlonassStrength.setVisibility(View.GONE);
				mSimText.setVisibility(View.GONE);
			}
		} catch (RemoteException e) {
		} catch (GarminServiceException e) {
		}

		// Initialize the GPS satellite signal bars
		mGpsBars = new ArrayList<SatelliteBarView>();

		mGps1 = (SatelliteBarView) findViewById(R.id.gpsBar1);
		mGps2 = (SatelliteBarView) findViewById(R.id.gpsBar2);
		mGps3 = (SatelliteBarView) findViewById(R.id.gpsBar3);
		mGps4 = (SatelliteBarView) findViewById(R.id.gpsBar4);
		mGps5 = (SatelliteBarView) findViewById(R.id.gpsBar5);
		mGps6 = (SatelliteBarView) findViewById(R.id.gpsBar6);
		mGps7 = (SatelliteBarView) findViewById(R.id.gpsBar7);
		mGps8 = (SatelliteBarView) findViewById(R.id.gpsBar8);
		mGps9 = (SatelliteBarView) findViewById(R.id.gpsBar9);
		mGps10 = (SatelliteBarView) findViewById(R.id.gpsBar10);
		mGps11 = (SatelliteBarView) findViewById(R.id.gpsBar11);
		mGps12 = (SatelliteBarView) findViewById(R.id.gpsBar12);

		mGpsBars.add(mGps1);
		mGpsBars.add(mGps2);
		mGpsBars.add(mGps3);
		mGpsBars.add(mGps4);
		mGpsBars.add(mGps5);
		mGpsBars.add(mGps6);
		mGpsBars.add(mGps7);
		mGpsBars.add(mGps8);
		mGpsBars.add(mGps9);
		mGpsBars.add(mGps10);
		mGpsBars.add(mGps11);
		mGpsBars.add(mGps12);

		// Initialize the GLONASS satellite signal bars
		mGlonassBars = new ArrayList<SatelliteBarView>();

		mGlonass1 = (SatelliteBarView) findViewById(R.id.glonass_bar_1);
		mGlonass2 = (SatelliteBarView) findViewById(R.id.glonass_bar_2);
		mGlonass3 = (SatelliteBarView) findViewById(R.id.glonass_bar_3);
		mGlonass4 = (SatelliteBarView) findViewById(R.id.glonass_bar_4);
		mGlonass5 = (SatelliteBarView) findViewById(R.id.glonass_bar_5);
		mGlonass6 = (SatelliteBarView) findViewById(R.id.glonass_bar_6);
		mGlonass7 = (SatelliteBarView) findViewById(R.id.glonass_bar_7);
		mGlonass8 = (SatelliteBarView) findViewById(R.id.glonass_bar_8);
		mGlonass9 = (SatelliteBarView) findViewById(R.id.glonass_bar_9);
		mGlonass10 = (SatelliteBarView) findViewById(R.id.glonass_bar_10);
		mGlonass11 = (SatelliteBarView) findViewById(R.id.glonass_bar_11);
		mGlonass12 = (SatelliteBarView) findViewById(R.id.glonass_bar_12);

		mGlonassBars.add(mGlonass1);
		mGlonassBars.add(mGlonass2);
		mGlonassBars.add(mGlonass3);
		mGlonassBars.add(mGlonass4);
		mGlonassBars.add(mGlonass5);
		mGlonassBars.add(mGlonass6);
		mGlonassBars.add(mGlonass7);
		mGlonassBars.add(mGlonass8);
		mGlonassBars.add(mGlonass9);
		mGlonassBars.add(mGlonass10);
		mGlonassBars.add(mGlonass11);
		mGlonassBars.add(mGlonass12);

		// Check to see if the id text is specified, if so set the color
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SignalStrengthView);
		// The default is the color resource id itself, used as a sentinel: when the attribute is
		// absent getColor returns that id, so the comparison below tells whether a color was
		// supplied.
		int textColor = a.getColor(0,
				R.color.satellite_strength_id_color);
		// TypedArray instances are pooled, so the array is released as soon as the value is read.
		a.recycle();
		if (textColor != R.color.satellite_strength_id_color) {
			Iterator<SatelliteBarView> satIterator = mGpsBars.iterator();
			while (satIterator.hasNext()) {
				SatelliteBarView gpsSat = satIterator.next();
				gpsSat.setTextColor(textColor);
			}
			satIterator = mGlonassBars.iterator();
			while (satIterator.hasNext()) {
				SatelliteBarView sat = satIterator.next();
				sat.setTextColor(textColor);
			}
			mSimText.setTextColor(textColor);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	// Fills the GPS and GLONASS signal bars from the given satellites
	public void setSatellites(Iterable<GpsSatellite> satellites) {
		int i = 0;
		int activeSatCount = 0;
		// One iterator runs through both loops, so the GLONASS bars pick up where the GPS bars
		// stopped, and any satellites past the 24th are never read.
		Iterator<GpsSatellite> sat = satellites.iterator();

		// Set the gps text
		for (i = 0; i < mGpsBars.size(); i++) {
			if (sat.hasNext()) {
				GpsSatellite satBar = sat.next();
				activeSatCount++;
				// ViewGroups skip onDraw by default; clearing willNotDraw lets the bar draw
				// itself.
				mGpsBars.get(i).setWillNotDraw(false);
				// GPS bar i gets color index i, from 0 to 11.
				mGpsBars.get(i).setData(satBar, i);
			} else {
				mGpsBars.get(i).clearData();
			}
		}

		// Set the glonass text
		for (i = 0; i < mGlonassBars.size(); i++) {
			if (sat.hasNext()) {
				GpsSatellite satBar = sat.next();
				activeSatCount++;
				mGlonassBars.get(i).setWillNotDraw(false);
				// activeSatCount - 1 is the satellite's overall position: the third GLONASS
				// satellite, the 15th overall, gets color index 14, so SatelliteColor needs an
				// entry for every satellite shown.
				mGlonassBars.get(i).setData(satBar, activeSatCount - 1);
			} else {
				mGlonassBars.get(i).clearData();
			}
		}

		// Set the GLONASS satellite signals to invisible if no glonass
		// satellites exist
		if (activeSatCount <= 12) {
			mGlonassStrength.setVisibility(View.GONE);
		} else {
			mGlonassStrength.setVisibility(View.VISIBLE);
		}

		// Toggle the connection status
		if (SatelliteSettings.SatelliteConnecting == false) {
			SatelliteSettings.SatelliteConnecting = true;
		} else {
			SatelliteSettings.SatelliteConnecting = false;
		}

		invalidate();
	}

}
