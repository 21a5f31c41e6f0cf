/*
 * Creates a waypoint at the last known location when the fragment is created, then lets the user
 * discard it, edit it, average its position or just close. markWaypoint fills a SearchResult with
 * the location and, where available, the trip computer's elevation, creates the waypoint with a
 * default name and reloads it by index into mWaypoint. onResume shows the name, or closes the
 * screen if loading failed. Discard deletes the waypoint through cancelSave; the edit and average
 * buttons pass its index on to other screens, and any other click just closes, leaving the
 * waypoint stored.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

public class MarkWaypointFragment extends Fragment implements View.OnClickListener {
    private Button mEditButton;
    private Button mOkButton;
    private Button mDiscardButton;
    private Button mAverageButton;
    private ImageView mSymbol;
    private TextView mName;

    private Waypoint mWaypoint;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance does not run onCreate again on a configuration change, so
        // markWaypoint creates only one waypoint per screen.
        setRetainInstance(true);
        markWaypoint();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.waypoint_mark, container, false);
        
        mDiscardButton = (Button) view.findViewById(R.id.mark_button_discard);
        mEditButton = (Button) view.findViewById(R.id.mark_button_edit);
        mOkButton = (Button) view.findViewById(R.id.mark_button_ok);
        mAverageButton = (Button) view.findViewById(R.id.mark_button_average);
        mSymbol = (ImageView) view.findViewById(R.id.mark_waypoint_icon);
        mName = (TextView) view.findViewById(R.id.mark_waypoint_name);
        
        mDiscardButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
        mAverageButton.setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Relies on markWaypoint having loaded mWaypoint; the screen closes if it could not.
        if (mWaypoint == null) {
            getActivity().finish();
            return;
        }
        mName.setText(mWaypoint.getName());
    }
    
    protected void markWaypoint() {
        SearchResult result = new SearchResult();
        Location currentLocation = LocationHelper.getLastKnownLocation(getActivity());
        
        result.setPosition(currentLocation.getLatitude(), currentLocation.getLongitude());

        try {
            // A failure to read elevation is only logged; the waypoint is still created without
            // it.
            ElevationDepthAttribute.setElevation(result, TripComputerManager.getElevationDataFieldValue());
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        
        // The returned index is the only link to the new waypoint; loading its details gives the
        // copy whose index cancelSave and the buttons use.
        int wptidx = WaypointManager.createNewWaypointFromPlace(result, FormatUtils.getDefaultName(getActivity()));
        try {
            mWaypoint = ServiceManager.getService().loadWaypointDetails(wptidx);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    protected void cancelSave() {
        // An index of -1 is treated as not stored, so nothing is deleted.
        if (mWaypoint != null && mWaypoint.getIdx() != -1) {
            try {
                ServiceManager.getService().deleteWaypoint(mWaypoint.getIdx());
            } catch (RemoteException | GarminServiceException e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mark_button_discard:
            cancelSave();
            getActivity().finish();
            break;
        case R.id.mark_button_edit:
            Intent editIntent = new Intent(getActivity(), WaypointEditActivity.class);
            editIntent.putExtra("WAYPOINT_ID", mWaypoint.getIdx());
            // This screen finishes before the editor starts, so it is gone from the back stack;
            // the waypoint stays stored.
            getActivity().finish();
            startActivity(editIntent);
            break;
        case R.id.mark_button_average:
            Intent averageIntent = new Intent(getActivity(), WaypointAveragingActivity.class);
            averageIntent.putExtra(WaypointAveragingFragment.EXTRA_WAYPOINT_ID, mWaypoint.getIdx());
            // The averaging screen gets the position as decimal degrees converted from the
            // waypoint's semicircles, and the hide flag set below makes its start button skip both
            // its distance and its time warning.
            averageIntent.putExtra(WaypointAveragingFragment.EXTRA_LATITUDE, SemicircleMath.semicircleToDecmal(mWaypoint.getPosition().getLatitude()));
            averageIntent.putExtra(WaypointAveragingFragment.EXTRA_LONGITUDE, SemicircleMath.semicircleToDecmal(mWaypoint.getPosition().getLongitude()));
            averageIntent.putExtra(WaypointAveragingFragment.EXTRA_HIDE_TIME_WARNING, true);
            averageIntent.putExtra(WaypointAveragingFragment.EXTRA_NAME, mWaypoint.getName());
            getActivity().finish();
            // The editor is started before the averaging screen, so averaging appears on top and
            // leaving it returns to the editor for the same waypoint.
            Intent editIntent2 = new Intent(getActivity(), WaypointEditActivity.class);
            editIntent2.putExtra("WAYPOINT_ID", mWaypoint.getIdx());
            startActivity(editIntent2);
            startActivity(averageIntent);
            break;
        default:
            // Any other button closes the screen without deleting, keeping the waypoint as marked.
            getActivity().finish();
        }
    }

}
