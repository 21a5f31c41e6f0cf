/*
 * Samples the current position about once a second while the screen is resumed, keeps a running
 * mean of those samples, and on Save blends that mean into the stored waypoint. onCreate loads the
 * waypoint by its id argument and seeds the mean, count and wander sum either from saved state or
 * from the waypoint itself. onCreateView binds the views and starts a Handler runnable that
 * reschedules itself every second. The runnable updates the elapsed time, the mean location text
 * and the progress bar, but only while isActive is true; onResume sets that flag and onPause
 * clears it. Save writes the blended position back through the service and shows
 * AveragingResultFragment with the distance the waypoint moved.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.DialogFragment;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

/**
 * This class is used for the Waypoint Averaging process, in which the current
 * position of the user is sampled every second and averaged. Pressing the save
 * button blends the averaged position into the waypoint's saved position.
 */
public class AveragingProcessFragment extends Fragment implements View.OnClickListener {
	/**
	 * Argument keys that onCreate looks up in getArguments().
	 */
	public static String EXTRA_NAME = "NAME";
	public static String EXTRA_BEARING = "BEARING";
	public static String EXTRA_WAYPOINT_ID = "WAYPOINT_ID";

	/**
	 * Bundle keys under which onSaveInstanceState stores the averaging state that onCreate reads
	 * back.
	 */
	public static String KEY_COUNT = "COUNT";
	public static String KEY_LATITUDE = "LATITUDE";
	public static String KEY_LONGITUDE = "LONGITUDE";
	public static String KEY_START_TIME = "START_TIME";
	public static String KEY_ALTITUDE = "ALTITUDE";
	public static String KEY_DIST_WANDERED = "DIST_WANDERED";
	
	/**
	 * Range of the mean wander distance, in the meters Location.distanceTo returns, that
	 * updateConfidenceBar maps linearly onto progress values TIMER_MIN to TIMER_MAX.
	 */
	private final float DIST_MIN = 0.05f;
	private final float DIST_MAX = 0.5f;
	private final float TIMER_MIN = 1.0f;
	private final float TIMER_MAX = 100.0f;

	private TextView mNameField;
	private TextView mSampleConfidenceField;
	private TextView mLocationFieldTitle;
	private TextView mAverageTimeTitle;
	private TextView mLocationData;
	private TextView mLocationSubdata;
	private TextView mAverageTimeData;
	private Button mSaveButton;
	private ProgressBar mProgressBar;
	private Handler mHandler;

	private String mName;
	private int mWaypointId;
	private Waypoint mWaypoint;

	/**
	 * Running mean of the sampled positions; on a fresh start it holds the waypoint's position,
	 * but the first sample replaces it fully, because the old value's weight is 1 - 1/1 = 0.
	 */
	private Location mAvgLoc;
	/**
	 * Number of samples folded into mAvgLoc; since one is taken per second, it also serves as the
	 * elapsed seconds for the time display.
	 */
	private int mCount;
	/**
	 * Sum over all samples of the distance from the updated mean to that sample; dividing by
	 * mCount gives the mean wander.
	 */
	private float mDistanceWandered;

	/**
	 * The sampling runnable keeps rescheduling itself either way, but it only samples while this
	 * is true.
	 */
	private boolean isActive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		Bundle extras = getArguments();
		if (extras != null) {
			mName = extras.getString(EXTRA_NAME);
			mWaypointId = extras.getInt(EXTRA_WAYPOINT_ID);
			mHandler = new Handler();

			try {
				IGarminOsService service = ServiceManager.getService();
				mWaypoint = service.loadWaypointDetails(mWaypointId);
			}
			catch (GarminServiceException e) {
				e.printStackTrace();
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}

			// On recreation, the count, mean and wander sum come back from the bundle, so
			// averaging continues instead of restarting.
			if (savedInstanceState != null) {
				mCount = savedInstanceState.getInt(KEY_COUNT, 0);

				if (savedInstanceState.containsKey(KEY_LATITUDE)
						&& savedInstanceState.containsKey(KEY_LONGITUDE)) {
					mAvgLoc = new SemiCirclePosition(savedInstanceState
							.getDouble(KEY_LATITUDE),
							savedInstanceState.getDouble(KEY_LONGITUDE))
							.toLocation();
					// Altitude is restored separately because the position object is built from
					// latitude and longitude only.
					mAvgLoc.setAltitude(savedInstanceState.getDouble(KEY_ALTITUDE));
				}

                mDistanceWandered = savedInstanceState.getFloat(KEY_DIST_WANDERED, 0f);

				try {
					IGarminOsService service = ServiceManager.getService();
					mWaypoint = service.loadWaypointDetails(mWaypointId);
				}
				catch (GarminServiceException e) {
					e.printStackTrace();
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}

			}
			else {
				// First start: no samples yet, and the mean is seeded from the waypoint's stored
				// place.
				mCount = 0;
				mDistanceWandered = 0;
				
				try {
					IGarminOsService service = ServiceManager.getService();
					mWaypoint = service.loadWaypointDetails(mWaypointId);
					mAvgLoc = mWaypoint.toPlace().toLocation();
				}
				catch (GarminServiceException e) {
					e.printStackTrace();
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.waypoint_averaging_process,
				container, false);
		mNameField = (TextView) v.findViewById(R.id.waypointName);
		mSampleConfidenceField = (TextView) v
				.findViewById(R.id.sampleConfidence);
		mLocationFieldTitle = (TextView) v
				.findViewById(R.id.AverageLocationTitle);
		mAverageTimeTitle = (TextView) v.findViewById(R.id.AverageTimeTitle);
		mLocationData = (TextView) v.findViewById(R.id.AverageLocationData);
		mLocationSubdata = (TextView) v.findViewById(R.id.AverageLocationSubdata);
		mAverageTimeData = (TextView) v.findViewById(R.id.AverageTimeData);
		mSaveButton = (Button) v.findViewById(R.id.saveButton);
		mProgressBar = (ProgressBar) v.findViewById(R.id.sampleConfidenceBar);
		
		mSaveButton.setOnClickListener(this);

		// The default name from FormatUtils is shown when no name argument was given.
		String dateStr = FormatUtils.getDefaultName(getActivity());
		mNameField.setText(getString(R.string.waypoint_name) + ": "
		        + (mName != null ? mName : dateStr));
		mSampleConfidenceField.setText(getString(R.string.waypoint_sample_confidence));
		mLocationFieldTitle
				.setText(getString(R.string.waypoint_average_location));
		mAverageTimeTitle.setText(getString(R.string.waypoint_averaging_time));
		
		// Starts the once-a-second loop; until onResume sets isActive, the loop only reschedules
		// itself.
		updateAverageData();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The screen closes if the waypoint could not be loaded.
		if (mWaypoint == null) {
			getActivity().finish();
			return;
		}
		// Turns on sampling in the runnable posted by updateAverageData.
		isActive = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sampling and mCount stop while the screen is paused, so the displayed time counts only
		// active seconds.
		isActive = false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending runnable so it stops rescheduling itself and no longer writes to views
		// that are being released.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Everything the runnable accumulates is saved, so onCreate can resume the average after
		// recreation.
		outState.putInt(KEY_COUNT, mCount);
		outState.putDouble(KEY_ALTITUDE, mAvgLoc.getAltitude());
		outState.putDouble(KEY_LATITUDE, mAvgLoc.getLatitude());
		outState.putDouble(KEY_LONGITUDE, mAvgLoc.getLongitude());
		outState.putFloat(KEY_DIST_WANDERED, mDistanceWandered);
	}

	@Override
	public void onClick(View v) {
		if (v == mSaveButton) {			
			try {
				// The new mean gets weight one over the waypoint's stored averaging count, and the
				// saved position keeps the rest. For example, with count 3, p2 = 1/3 and p1 = 2/3,
				// so a saved latitude of 10.0 and a mean of 10.3 give 10.1.
				double p2 = 1.0 / mWaypoint.getAveragingPointCount();
				double p1 = 1.0 - p2;
		        
				float newAlt = (float) ((mWaypoint.getAltitude() * p1) + (mAvgLoc.getAltitude() * p2));
				float newLat = (float) ((mWaypoint.getPosition().toLocation().getLatitude() * p1) + (mAvgLoc.getLatitude() * p2));
				float newLon = (float) ((mWaypoint.getPosition().toLocation().getLongitude() * p1) + (mAvgLoc.getLongitude() * p2));

				// Captured before setPosition, so the distance moved can be measured against the
				// blended position.
				Location oldLoc = mWaypoint.getPosition().toLocation();
				mWaypoint.setAltitude(newAlt);
				mWaypoint.setPosition(new SemiCirclePosition(newLat, newLon));
				mWaypoint.setDateTime(System.currentTimeMillis());
				// Raising the count means the next session's mean gets weight 1/4 after this one
				// used 1/3, continuing the one-over-n blend.
				int updatedCount = mWaypoint.getAveragingPointCount() + 1;
				mWaypoint.setAveragingPointCount(updatedCount);
				IGarminOsService service = ServiceManager.getService();
				// Persists the blended altitude and position, the new time and the raised count
				// together.
				service.updateWaypoint(mWaypoint);

				// This is the distance between the previously saved position and the blended
				// saved position.
				float distanceMoved = oldLoc
						.distanceTo(mWaypoint.getPosition().toLocation());
				// The result dialog's OK button finishes the hosting activity, which ends this
				// screen.
				DialogFragment newFragment = AveragingResultFragment.newInstance(mName, 
						mWaypoint.getPosition().toLocation(), distanceMoved);
				newFragment.show(getFragmentManager(), "Result Dialog");
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			catch (GarminServiceException e) {
				e.printStackTrace();
			}
		}
	}

	/** 
	 * Receive the location of the user and update all the fields of measurement 
	 * after every second.
	 */
	private void updateAverageData() {
		mHandler.post(new Runnable() {
			public void run() {
				if (isActive) {
					try {
						IGarminOsService service = ServiceManager.getService();

						// Shown before the increment, so the display equals the number of
						// completed samples, i.e. the seconds averaged so far.
						displayAveragingTime(mCount);

						Location newLoc = service.getCurrentPosition();

						// Incremental mean: after n samples, mean = old * (n-1)/n + sample/n. For
						// example, on the third sample, a mean of 4 and a sample of 7 give 4*2/3 +
						// 7/3 = 5.
						mCount++;
						double p2 = 1.0 / mCount;
				        double p1 = 1.0 - p2;
				        
						mAvgLoc.setAltitude((mAvgLoc.getAltitude() * p1) + 
								(newLoc.getAltitude() * p2));
						mAvgLoc.setLatitude((mAvgLoc.getLatitude() * p1) + 
								(newLoc.getLatitude() * p2));
						mAvgLoc.setLongitude((mAvgLoc.getLongitude() * p1) + 
								(newLoc.getLongitude() * p2));

						formatCoordinates(mAvgLoc);
						
						// The distance from the updated mean to this sample is added to the wander
						// sum.
						updateConfidenceBar(mAvgLoc.distanceTo(newLoc));
					}
					catch (GarminServiceException e) {
						e.printStackTrace();
					}
					catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				// Rescheduled whether or not a sample was taken or a service call threw, so the
				// loop runs until onDestroyView clears the handler.
				mHandler.postDelayed(this, 1000);
			}
		});
	}
	
	/*
	 * Update the ProgressBar according to the average distance between the
	 * sampled locations of the user and the average location that the app
	 * maintains.
	 */
	private void updateConfidenceBar(float distance) {		
		mProgressBar.setProgress(10);

		mDistanceWandered += distance;
		// Mean of the per-sample distances; mCount is at least 1 here because the runnable
		// increments it before calling this method.
		float averageDist = mDistanceWandered / mCount;

		// A mean under 0.05 m pins the bar at 1, and one over 0.5 m pins it at 100.
		if (averageDist < DIST_MIN) {
			mProgressBar.setProgress(1);
		}
		else if (averageDist > DIST_MAX) {
			mProgressBar.setProgress(100);
		}
		else {
			// Straight line through (DIST_MIN, TIMER_MIN) and (DIST_MAX, TIMER_MAX): slope 99/0.45
			// = 220, intercept 1 - 220*0.05 = -10. For example, a mean of 0.25 m gives 55 - 10 =
			// 45, truncated by the int cast.
			mProgressBar.setProgress((int) 
					(((TIMER_MAX - TIMER_MIN) / (DIST_MAX - DIST_MIN) * averageDist) 
							+ (TIMER_MIN - ((TIMER_MAX - TIMER_MIN) / (DIST_MAX - DIST_MIN)) * DIST_MIN)));
		}
	}
	
	/*
	 * Display the elapsed averaging time. Under an hour it is shown as
	 * minutes and seconds, with the seconds in a smaller font size.
	 */
	private void displayAveragingTime(int inputTime) {
        // The input is a count of seconds. For example, 75 gives 1 minute and 15 seconds, and 3725
        // gives 1 hour and 2 minutes.
        long seconds = inputTime;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        if (minutes > 59) {
            minutes = 0;
            hours += 1;
        }
        // From one hour on, only hours and minutes are shown, so 3725 seconds displays as 01:02.
        if (hours > 0) {
            mAverageTimeData.setText(String.format("%02d:%02d", hours, minutes));
        }
        else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // minutes section
            String timeString = String.format("%02d:%02d", minutes, seconds);
            // The text is split after the colon, so for 75 seconds "01:" keeps normal size and
            // "15" is drawn at 85 percent.
            SpannableString ss1 = new SpannableString(
                    timeString.substring(0, timeString.indexOf(":") + 1));
            ss1.setSpan(new RelativeSizeSpan(1.0f), 0, ss1.length(), 0);
            ssb.append(ss1);
            // seconds section
            SpannableString ss2 = new SpannableString(
                    timeString.substring(timeString.indexOf(":") + 1));
            ss2.setSpan(new RelativeSizeSpan(0.85f), 0, ss2.length(), 0);
            ssb.append(ss2);
            // The SPANNABLE buffer type keeps the relative size spans on the displayed text.
            mAverageTimeData.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }
	
	/** 
	 * Convert the coordinate of the user into proper coordinate format, which
	 * is determined by the user, and set the converted coordinate to the fields.
	 */
	private void formatCoordinates(Location loc) {

		// The user's coordinate settings decide the format; the top and bottom lines go to the two
		// location fields.
		CoordinateSettings.FormattedCoordinates formattedCoordinates = 
				CoordinateSettings.formatCoordinates(getActivity(), loc);
		
		mLocationData.setText(formattedCoordinates.topHemisphere + 
				formattedCoordinates.topLabel + formattedCoordinates.topCharacters);
		mLocationSubdata.setText(formattedCoordinates.bottomHemisphere + 
				formattedCoordinates.bottomLabel + formattedCoordinates.bottomCharacters);
	}

}
