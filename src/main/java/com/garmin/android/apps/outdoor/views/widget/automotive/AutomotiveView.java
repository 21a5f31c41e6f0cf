/*
 * A trip-info panel built by inflating a fixed layout into this linear layout and holding
 * references to its text fields. It implements the trip display interface, and all three
 * constructors share the same init. setHeading writes the heading, converted to compass text by
 * CompassHeading, into the direction field.
 */
package com.garmin.android.apps.outdoor.views.widget.automotive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.CompassHeading;
import com.garmin.android.apps.outdoor.views.model.TripInfoDisplay;

public class AutomotiveView extends LinearLayout implements TripInfoDisplay {
	private TextView mSpeed;
	private TextView mHeading;
	private TextView mDistToDest;
	private TextView mTripOdo;
	private TextView mUnit;
	
	public AutomotiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AutomotiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutomotiveView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public void setTripDistance(float meters) {
	}

	@Override
	public void setHeading(float heading) {
		// mHeading comes from init, so this relies on the layout containing the compass_direction
		// view.
		mHeading.setText(CompassHeading.toString(heading));
	}

	@Override
	public void setDistanceToDestination(float meters) {
	}

	@Override
	public void setGroundSpeed(float metersPerSecond) {
	}
	
	/**
	 * The layout is inflated with this view as its parent, so the child lookups below must come
	 * after inflation; a missing id would leave that field null.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.automotive_view, this);
		
		mSpeed = (TextView) findViewById(R.id.ground_speed);
		mHeading = (TextView) findViewById(R.id.compass_direction);
		mDistToDest = (TextView) findViewById(R.id.dist_to_dest);
		mTripOdo = (TextView) findViewById(R.id.trip_odo);
		mUnit = (TextView) findViewById(R.id.unit_name);
	}
}
