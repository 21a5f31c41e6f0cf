/*
 * Shows a single adventure track on the inherited map view with the action button hidden. The
 * track comes from the arguments on first creation and from saved state after a restore, and is
 * saved back there. After the view is built, a 250 ms delayed post calls updateTrack, which hides
 * and then displays the track by its getUdbId value.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garmin.android.apps.outdoor.map.MapFragment;
import com.garmin.android.gal.objs.Track;

public class AdventureMapFragment extends MapFragment {
    
    /**
     * The getUdbId value for which updateTrack does nothing.
     */
    public static final int INVALID_TRACK = -1;
    
    public static final String TRACK_ARG = "track";
    public static final String STATE_TRACK = "saved_track";
    
    private Track mTrack;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            mTrack = savedInstanceState.getParcelable(STATE_TRACK);
        } else {
            // Arguments must be set before first creation; a missing track leaves mTrack null, so
            // updateTrack draws nothing.
            mTrack = getArguments().getParcelable(TRACK_ARG);
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionButton.setVisibility(View.GONE);     // Hide the action button
        
        // Redisplay the track after a short delay
        Handler reshowTrackHandler = new Handler();
        reshowTrackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTrack();
                
            }
        }, 250);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_TRACK, mTrack);
    }
    
    @Override
    public int getMapPresentation() {
        return 1;
    }
    
    @Override
    public void onActionButtonClicked() {
    }
    
    public void updateTrack() {
        if (mTrack != null && mTrack.getUdbId() != INVALID_TRACK) {
            mMapView.hideTrack(mTrack.getUdbId());
            mMapView.displayTrack(mTrack.getUdbId());
        }
    }

}
