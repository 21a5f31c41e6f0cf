/*
 * Shows one track on the map so it can be reviewed and followed. onCreate loads the track into
 * mTrack from saved state or from the fragment arguments, and onCreateView relabels the action
 * button when that track is the one being recorded. A delayed updateTrack call then either draws
 * the track or centers on the vehicle. For a recording track with no distance yet, updateTrack
 * replaces mTrack with the active track from TrackRecordingService. The action button starts
 * navigation along mTrack and hands over to NavigationMapActivity.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.MapFragment;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.gal.objs.Track;

public class TrackReviewMapFragment extends MapFragment {
    public static final int INVALID_TRACK = -1;
    public static final String STATE_TRACK = "saved_track";
    public static final String TRACK_ARG = "track";
    
    private Track mTrack;

    /**
     * Saved state takes precedence over the arguments, so a track swapped in by updateTrack
     * survives recreation. On first creation the arguments must carry a Track under TRACK_ARG, or
     * mTrack stays null and later calls on it throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            mTrack = savedInstanceState.getParcelable(STATE_TRACK);
        }
        else {
            mTrack = getArguments().getParcelable(TRACK_ARG);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current mTrack, which may be the active track fetched in updateTrack rather
        // than the one first passed in.
        outState.putParcelable(STATE_TRACK, mTrack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Relies on onCreate having set mTrack; mActionButton comes from the super view creation
        // above, so this must follow that call.
        if (mTrack.isCurrentTrack()) {
            mActionButton.setText(getString(R.string.btn_tracback));
        }
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // A Handler created here is bound to the main looper. updateTrack therefore runs on the UI
        // thread 250 ms after the view exists, with autoZoom true so a finished track is redrawn.
        Handler reshowTrackHandler = new Handler();
        reshowTrackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTrack(true);
            }
        }, 250);
    }

    @Override
    public int getMapPresentation() {
        return 4;
    }
    
    @Override
    public void onActionButtonClicked() {
        // Navigation is set up before the activity starts, and this activity is then finished so
        // Back does not return to the review map.
        TrackNavigationManager.navigateTrack(mTrack);
        
        Intent intent = new Intent(this.getActivity(), NavigationMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        this.getActivity().startActivity(intent);

        this.getActivity().finish();
    }
    
    /**
     * For a recording track with distance 0, the first block takes the active track if the service
     * has one and redraws it once it has length. The second block hides the track and centers on
     * the vehicle when the id is INVALID_TRACK or the distance is still 0. Otherwise it redraws
     * for saved tracks, or for the recording track only when autoZoom is true. Example: recording,
     * autoZoom false, distance 120: nothing in the second block runs.
     */
    public void updateTrack(boolean autoZoom) {
        if (mTrack.isCurrentTrack() && mTrack.getDistance() == 0) {
            // get the current track when it has a chance
            Track updatedTrack = TrackRecordingService.getActiveTrack();
            if (updatedTrack != null) {
                mTrack = updatedTrack;
                
                if (mTrack.getDistance() != 0) {
                    mMapView.hideTrack(mTrack.getUdbId());
                    mMapView.displayTrack(mTrack.getUdbId());
                }
            }
        }
        
        if (mTrack.getUdbId() == INVALID_TRACK || mTrack.getDistance() == 0) {
            mMapView.hideTrack(mTrack.getUdbId());
            mMapView.centerOnVehicle();
        }
        else if (!mTrack.isCurrentTrack() || autoZoom) {
            mMapView.hideTrack(mTrack.getUdbId());
            mMapView.displayTrack(mTrack.getUdbId());
        }
    }

    /**
     * ACTION_UP is always consumed and reaches neither detector. Other events go to the gesture
     * detector unless browse mode is on, and the scale detector sees only those the gesture
     * detector did not handle. The result is false for every event except ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            consumed = true;
        }
        else if (!mBrowseMap && !mGestureDetector.onTouchEvent(event)) {
            mScaleDetector.onTouchEvent(event);
        }
        
        return consumed;
    }
}
