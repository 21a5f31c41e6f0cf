/*
 * Shows one satellite's signal as a bar plus its number, using a layered drawable whose fill
 * layer's level follows the SNR. All three child views start hidden. setData fills and shows them
 * for one satellite, and clearData hides them again. For a satellite that has signal but no
 * ephemeris, the number's visibility follows the shared SatelliteConnecting flag, so the number
 * blinks as that flag toggles between updates.
 */
package com.garmin.android.apps.outdoor.views.widget.satellite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;

public class SatelliteBarView extends LinearLayout {

	private ImageView mSignalStrength;
	/**
	 * Any SNR of 35 or more gives a full bar, since 35/35 is already 1.0.
	 */
	private static final int MAX_SNR = 35;
	private TextView mSatelliteNumber;
	private TextView mWaasStatus;

	public SatelliteBarView(Context context) {
		this(context, null);
	}

	public SatelliteBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SatelliteBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context)
				.inflate(R.layout.satellite_signal_bar, this, true);

		mSatelliteNumber = (TextView) findViewById(R.id.signal_id);
		mWaasStatus = (TextView) findViewById(R.id.signal_WAAS);
		mSignalStrength = (ImageView) findViewById(R.id.signal_level);

		mSatelliteNumber.setVisibility(INVISIBLE);
		mWaasStatus.setVisibility(INVISIBLE);
		mSignalStrength.setVisibility(INVISIBLE);

		// Level 0 keeps the fill layer empty until setData gives it a level.
		LayerDrawable stack = (LayerDrawable) mSignalStrength.getDrawable();
		Drawable gs = stack.findDrawableByLayerId(R.id.signal_bar_fill);
		gs.setLevel(0);

	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	public void setTextColor(int color) {
		mSatelliteNumber.setTextColor(color);
	}

	/**
	 * barNumber indexes SatelliteColor when the multi-color setting is on, so it must lie within
	 * that array.
	 */
	public void setData(GpsSatellite satBar, int barNumber) {

		float signalStrength = 0;
		if (satBar.getSnr() > MAX_SNR) {
			signalStrength = 1.0F;
		} else {
			// getSnr() is a float, so this is float division: an SNR of 17.5 gives 0.5, which
			// becomes level 5000 below.
			signalStrength = satBar.getSnr() / MAX_SNR;
		}

		int color = Color.BLUE;
		if (SatelliteSettings.SatelliteMultiColorSetting
				.get(getContext())) {
			color = SatelliteSettings.SatelliteColor[barNumber];
		}

		int prn = correctSatPrn(satBar.getPrn());

		mSatelliteNumber.setText(Integer.toString(prn));
		// A satellite that is heard (SNR above zero) but has no ephemeris shows its number only
		// while SatelliteConnecting is true; every other satellite always shows it.
		if (satBar.hasEphemeris() == false && satBar.getSnr() > 0) {
			if (SatelliteSettings.SatelliteConnecting) {
				mSatelliteNumber.setVisibility(VISIBLE);
			} else {
				mSatelliteNumber.setVisibility(INVISIBLE);
			}
		} else {
			mSatelliteNumber.setVisibility(VISIBLE);
		}

		mSignalStrength.setVisibility(VISIBLE);

		LayerDrawable stack = (LayerDrawable) mSignalStrength.getDrawable();
		Drawable gs = stack.findDrawableByLayerId(R.id.signal_bar_fill);
		// Drawable levels run from 0 to 10000, so the 0–1 strength is scaled by 10000.
		gs.setLevel((int) (10000 * (signalStrength)));

		// mutate() keeps this tint from spreading to other drawables that share the resource's
		// state, so each bar keeps its own color.
		gs.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		Drawable bkg = stack.findDrawableByLayerId(R.id.signal_bar_bkg);
		bkg.mutate().setAlpha(255);

		invalidate();
	}

	/**
	 * Only hides the views; the fill level is left as is until the next setData overwrites it.
	 */
	public void clearData() {
		mSatelliteNumber.setVisibility(INVISIBLE);
		mWaasStatus.setVisibility(INVISIBLE);
		mSignalStrength.setVisibility(INVISIBLE);

		invalidate();
	}

	// Corrects the satellite prn value
	private int correctSatPrn(int inPrn) {
		// Values 120–138 drop by 87 and values 65–96 drop by 1, so 125 shows as 38 and 70 as 69;
		// any other value, such as 5, is unchanged.
		if (inPrn >= 120 && inPrn <= 138) {
			inPrn -= 87;
		} else if (inPrn >= 65 && inPrn <= 96) {
			inPrn -= 1;
		}

		return inPrn;
	}
}
