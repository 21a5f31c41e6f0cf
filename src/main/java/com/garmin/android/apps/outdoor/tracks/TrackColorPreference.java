package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.Track;

/**
 * Preference row showing the track colour as a TrackColorSpinner. A colour picked in the spinner's
 * popup is handed to the change listener as a Track.TrackColor; the row keeps it only when the
 * listener accepts it. The value is not persisted here; the owner stores it and calls
 * setTrackColor.
 */
public class TrackColorPreference extends Preference implements TrackColorSpinner.OnTrackColorSelectedListener {

	private Track.TrackColor mTrackColor = Track.TrackColor.CYAN;
	private TrackColorSpinner mSpinner;

	public TrackColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.track_color_spinner);
		setPersistent(false);
	}

	public void setTrackColor(Track.TrackColor trackColor) {
		mTrackColor = trackColor;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		mSpinner = (TrackColorSpinner) view.findViewById(R.id.set_color);
		mSpinner.setTrackColor(mTrackColor);
		mSpinner.setOnTrackColorSelectedListener(this);
	}

	/**
	 * A tap on the row opens the colour popup, as a tap on the swatch does.
	 */
	@Override
	protected void onClick() {
		if (mSpinner != null) {
			mSpinner.performClick();
		}
	}

	@Override
	public boolean onTrackColorSelected(Track.TrackColor color) {
		if (callChangeListener(color)) {
			mTrackColor = color;
			return true;
		}
		return false;
	}
}
