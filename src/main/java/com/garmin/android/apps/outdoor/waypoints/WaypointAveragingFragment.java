/*
 * Shows a stored waypoint before position averaging begins and decides whether to start averaging
 * directly or warn first. Arguments give the waypoint index, name and coordinates. onResume
 * reloads the waypoint from the service, fills the name, sample count and coordinate fields, and
 * starts a one-second loop that updates the distance from the current position to the waypoint;
 * the isActive flag and onPause's removal of handler callbacks end that loop. Pressing start
 * compares distance and elapsed time with fixed limits and either opens the averaging process
 * screen or shows a warning dialog carrying the same name and index.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

public class WaypointAveragingFragment extends Fragment implements View.OnClickListener {
    private double mLatitude;
    private double mLongitude;
    private String mName;
    private int mWaypointId;
    /**
     * Extra keys shared with callers such as MarkWaypointFragment and with the averaging process
     * screen started below.
     */
    public static String EXTRA_LATITUDE = "LATITUDE";
    public static String EXTRA_LONGITUDE = "LONGITUDE";
    public static String EXTRA_NAME = "NAME";
    public static String EXTRA_BEARING = "BEARING";
    public static String EXTRA_WAYPOINT_ID = "WAYPOINT_ID";
    public static String EXTRA_HIDE_TIME_WARNING = "HIDE_TIME_WARNING";
    public static String RUN_ACTIVE = "ACTIVE";
    public static String RUN_PAUSED = "PAUSED";
    /**
     * True between onResume and onPause; the distance loop stops reposting once it is false.
     */
    private boolean isActive;
    
    private TextView mDistanceToPointTitle;
    private TextView mNameField;
    private TextView mSampleCountField;
    private TextView mLocationFieldTitle;
    private TextView mLocationData;
    private TextView mLocationSubdata;
    private TextView mDistanceToData;
    private TextView mDistanceToSubdata;
    private Button mStartButton;
    /**
     * Runs the distance-refresh loop on the thread that created it in onCreate.
     */
    private Handler mHandler;
    private Waypoint mWaypoint;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle extras = getArguments();
        // Without arguments the fields keep their defaults: coordinates 0, index 0 and no name.
        if (extras != null) {
            mLatitude = extras.getDouble(EXTRA_LATITUDE);
            mLongitude = extras.getDouble(EXTRA_LONGITUDE);
            mName = extras.getString(EXTRA_NAME);
            mWaypointId = extras.getInt(EXTRA_WAYPOINT_ID);
            mHandler = new Handler();
        }        
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.waypoint_averaging, container, false);
        mNameField = (TextView) view.findViewById(R.id.waypointName);
        mSampleCountField = (TextView) view.findViewById(R.id.sampleNumber);
        mLocationFieldTitle = (TextView) view.findViewById(R.id.LocationTitle);
        mDistanceToPointTitle = (TextView) view.findViewById(R.id.distanceToPointTitle);
        mLocationData = (TextView) view.findViewById(R.id.LocationData);
        mLocationSubdata = (TextView) view.findViewById(R.id.LocationSubdata);
        mDistanceToData = (TextView) view.findViewById(R.id.distanceToPointData);
        mDistanceToSubdata = (TextView) view.findViewById(R.id.distanceToPointSubdata);
        
        mStartButton = (Button) view.findViewById(R.id.startButton);
        mStartButton.setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        try {
            IGarminOsService service = ServiceManager.getService();
            // Failures are only logged and mWaypoint keeps its previous value, null on the first
            // resume, which blanks the sample count, stops the distance loop and makes the start
            // button do nothing.
            mWaypoint = service.loadWaypointDetails(mWaypointId);
        } catch (GarminServiceException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        String defaultName = FormatUtils.getDefaultName(getActivity());
        mNameField.setText(getString(R.string.waypoint_name) + ": " + ((mName != null) ? mName : defaultName));
        mSampleCountField.setText(getString(R.string.waypoint_number_samples) + ": " + getSampleCountString());
        mLocationFieldTitle.setText(getString(R.string.location));
        mDistanceToPointTitle.setText(R.string.waypoint_distance_point);
        SemiCirclePosition sm = new SemiCirclePosition(mLatitude, mLongitude);
        formatCoordinates(sm.toLocation());
        setDistanceToPointData();
        
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        // Passing null removes every pending callback and message, so the queued distance refresh
        // does not run while paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    private String getSampleCountString() {
        return (mWaypoint != null) ? Integer.toString(mWaypoint.getAveragingPointCount()) : "";
    }
    
    private void formatCoordinates(Location loc) {
        CoordinateSettings.FormattedCoordinates formattedCoordinates = CoordinateSettings.formatCoordinates(getActivity(), loc);
        // Each line joins hemisphere, label and characters for one coordinate in the configured
        // format; the top and bottom lines go to the two location fields.
        mLocationData.setText(formattedCoordinates.topHemisphere + formattedCoordinates.topLabel + formattedCoordinates.topCharacters);
        mLocationSubdata.setText(formattedCoordinates.bottomHemisphere + formattedCoordinates.bottomLabel + formattedCoordinates.bottomCharacters);
    }
    
    // Refreshes the distance to the waypoint every second while the fragment is active.
    private void setDistanceToPointData() {
        // The posted runnable reposts itself every 1000 ms. onPause removes it; onResume posts it
        // again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When inactive or without a waypoint the runnable returns without reposting,
                // which ends the loop.
                if (isActive && mWaypoint != null) {
                    try {
                        IGarminOsService service = ServiceManager.getService();
                        float distance = service.getCurrentPosition().distanceTo(mWaypoint.getPosition().toLocation());
                        
                        // AutoUnits lets the unit settings pick the display unit for the distance
                        // in meters.
                        UnitSettings.UnitValueStrings strings = UnitSettings.getDistanceStrings(getActivity(), distance, UnitSettings.UnitStyle.AutoUnits);
                        
                        mDistanceToData.setText(strings.value);
                        mDistanceToSubdata.setText(strings.units);
                    } catch (GarminServiceException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Reposts even after a service failure, so a failed read only skips one
                    // update.
                    mHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton && mWaypoint != null) {
            // 5400 seconds is ninety minutes, so both times compared below are in seconds.
            final long NINETY_MIN = 5400;
            long currentTime = 0;
            boolean timeKnown = false;
            long waypointTime = mWaypoint.getDateTime();
            // The flag is read from the host activity's intent; its presence alone, whatever its
            // value, skips both warnings below.
            boolean hideTimeWarning = getActivity().getIntent().hasExtra(EXTRA_HIDE_TIME_WARNING);
            
            try {
                currentTime = ServiceManager.getService().getCurrentTime();
                // getDateTime is divided by 1000, milliseconds to seconds, before conversion into
                // the service's time base. If either call throws, timeKnown stays false and no
                // time warning is raised.
                waypointTime = ServiceManager.getService().convertFromEpoch(waypointTime / 1000);
                timeKnown = true;
            } catch (Exception e) {
                Log.d("WaypointAveragingFragment", String.valueOf(e.getMessage()));
            }
            
            final float hundredFeet = 30.48f;
            try {
                final float distanceToWP = ServiceManager.getService().getCurrentPosition().distanceTo(mWaypoint.getPosition().toLocation());
                // Any distance above 100 feet (30.48 m; distanceTo is in meters) from the stored
                // point raises the distance warning.
                boolean distanceWarning = distanceToWP > hundredFeet;
                // A time warning needs a known time and less than ninety minutes since the
                // waypoint was stored; for example currentTime 10000 and waypointTime 6000 differ
                // by 4000, under 5400, so it warns.
                boolean timeWarning = timeKnown && currentTime - waypointTime < NINETY_MIN;
                
                // && binds tighter than ||, so this reads as (no warnings) or hideTimeWarning: the
                // hide flag skips the dialog even when a distance warning exists.
                if (!distanceWarning && !timeWarning || hideTimeWarning) {
                    Intent averageIntent = new Intent(getActivity(), AveragingProcessActivity.class);
                    averageIntent.putExtra(EXTRA_NAME, mName);
                    averageIntent.putExtra(EXTRA_WAYPOINT_ID, mWaypointId);
                    startActivity(averageIntent);
                } else {
                    // The message lists each raised warning followed by a blank line, then the
                    // question whether to proceed.
                    String message = "";
                    if (distanceWarning) {
                        message +=  getString(R.string.waypoint_avg_dist_warning) + "\n\n"; 
                    }
                    if (timeWarning) {
                        message += getString(R.string.waypoint_avg_time_warning) + "\n\n";
                    }
                    message += getString(R.string.waypoint_warning_proceed);
                    // The dialog gets the same name and index that the direct start would pass.
                    AveragingWarningFragment.newInstance(message, mName, mWaypointId).show(getFragmentManager(), "Location Average Warning");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GarminServiceException e) {
                e.printStackTrace();
            }
        }
    }
}
