/*
 * Shows and edits one track, passed in the fragment arguments under "track": its name, show-on-map
 * flag, color, distance, area and elevation stats. When it is the recording track, it also offers
 * pause/resume, save and clear controls. onResume registers the recording broadcast receiver,
 * fills the views and starts a once-a-second UpdateRunnable loop on mHandler. onPause writes back
 * a changed name, unregisters the receiver and stops the loop. Edits go through TrackManager for
 * saved tracks and TrackSettings for the current track, and the optional listener hears of color
 * changes and live refreshes.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.Track;

import java.util.ArrayList;

public class TrackDetailsFragment extends Fragment implements
        TrackColorSpinner.OnTrackColorSelectedListener {
    /**
     * Indices of the checked options in ClearTrackDialog: 0 resets the current track and 1 resets
     * trip computer data. It is static, so the static nested dialog and its anonymous listeners
     * read and write the same list. It is rebuilt each time the dialog is created.
     */
    private static ArrayList<Integer> mItemsToClear;

    /**
     * Confirmation dialog with two checkboxes, both checked at start; the reset button applies
     * whichever options are still checked and then closes the hosting activity.
     */
    public static class ClearTrackDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both options are listed up front to match the two true entries in the initial
            // checked array; otherwise the reset button would clear nothing until a box was
            // toggled.
            mItemsToClear = new ArrayList<Integer>();
            mItemsToClear.add(0);
            mItemsToClear.add(1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.track_clear_confirm);
            builder.setMultiChoiceItems(R.array.track_clear_options_array,
                    new boolean[] {
                            true, true
                    }, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                            // Keeps the list in step with the checkboxes. For example, unchecking
                            // item 1 leaves [0]; unchecking item 0 as well leaves [] and disables
                            // the reset button until something is checked again.
                            if (isChecked) {
                                mItemsToClear.add(which);
                            } else if (mItemsToClear.contains(which)) {
                                mItemsToClear.remove(Integer.valueOf(which));
                            }
                            ((AlertDialog) dialog).getButton(
                                    AlertDialog.BUTTON_POSITIVE).setEnabled(
                                    mItemsToClear.size() != 0);
                        }
                    });
            builder.setPositiveButton(R.string.tripcomputer_menu_reset,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Option 0 clears the current track in TrackManager and also resets
                            // the recording service's active track data.
                            if (mItemsToClear.contains(0)) {
                                TrackManager.clearCurrentTrack();
                                TrackRecordingService.resetActiveTrackData();
                            }
                            if (mItemsToClear.contains(1)) {
                                try {
                                    // A trip computer failure is printed and shown to the user.
                                    // The activity still finishes below.
                                    TripComputerManager
                                            .resetTripComputerData();
                                    TripComputerManager.resetMaxSpeed();
                                } catch (GarminServiceException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), R.string.tripcomputer_reset_error,
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            getActivity().finish();
                        }
                    });
            // Cancel has no listener, so dismissing the dialog leaves all data untouched.
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Event listener for changes in the track details UI.
     */
    public interface TrackDetailsEventListener {
        /**
         * Called when the track details have been changed through the UI.
         */
        void onTrackDetailsChanged();
    }

    /**
     * Request code for SaveCurrentTrackActivity; onActivityResult finishes this activity only when
     * this request returns RESULT_OK.
     */
    private static final int REQUEST_CODE_SAVE = 0;

    private TextView mDistanceValue, mTrackDistance, mTotalTime, mAreaValue,
            mAscentValue, mDescentValue, mMaxElevationValue,
            mMinElevationValue;
    private ImageView mPauseImage;
    private ImageView mResumeImage;
    private ImageButton mStartStopButton;
    private ImageButton mSaveButton;
    private ImageButton mClearButton;
    private EditText mNameView;
    private CheckBox mShowOnMap;
    private TrackColorSpinner mTrackColor;
    /**
     * The track shown. It starts as the "track" argument and is replaced by the recording
     * service's active track on each live refresh where the service has one.
     */
    private Track mTrack;
    private TrackDetailsEventListener mListener;

    /**
     * Posts UpdateRunnable on the thread that created this fragment; posting starts in onResume
     * and is removed in onPause, so the loop runs only while the fragment is resumed.
     */
    private Handler mHandler;
    private UpdateRunnable mRunnable;

    /**
     * Registered only between onResume and onPause; each recording broadcast refreshes the
     * pause/resume icons.
     */
    private BroadcastReceiver mTrackRecordingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateRecordButton();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mRunnable = new UpdateRunnable();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        mTrack = getArguments().getParcelable("track");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.track_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNameView = ((EditText) view.findViewById(R.id.name));
        // Mirrors the name field into the action bar title as the user types, falling back to the
        // stored track name when the field is emptied. The name itself is saved only in onPause.
        mNameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                CharSequence title = s;
                if (s.length() == 0) {
                    title = mTrack.getName();
                }

                getActivity().getActionBar().setTitle(title);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mShowOnMap = (CheckBox) view.findViewById(R.id.show_on_map);
        mShowOnMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // This equality check stops loops: populateDetails and the rollback below call
                // setChecked with the track's own value, which then matches and does nothing.
                if (mTrack.isShowOnMap() != isChecked) {
                    mTrack.setShowOnMap(isChecked);
                    // For the current track the flag is kept as a preference; for a saved track it
                    // is written through TrackManager.
                    if (mTrack.isCurrentTrack()) {
                        TrackSettings.ShowActiveTrackOnMapSetting.set(
                                getActivity(), isChecked);
                    } else {
                        if (!TrackManager.setShowOnMap(mTrack)) {
                            Toast.makeText(getActivity(),
                                    R.string.track_details_show_on_map_error,
                                    Toast.LENGTH_LONG).show();
                            // After a failed write, the previous flag and checkbox state are
                            // restored; the listener fires again, sees equal values and stops.
                            mTrack.setShowOnMap(!isChecked);
                            mShowOnMap.setChecked(mTrack.isShowOnMap());
                        }
                    }
                }
            }
        });
        mTrackColor = (TrackColorSpinner) view.findViewById(R.id.set_color);
        // Color picks arrive in onTrackColorSelected below.
        mTrackColor.setOnTrackColorSelectedListener(this);
        mDistanceValue = (TextView) view.findViewById(R.id.distance_value);
        mAreaValue = (TextView) view.findViewById(R.id.area_value);
        mAscentValue = (TextView) view.findViewById(R.id.ascent_value);
        mDescentValue = (TextView) view.findViewById(R.id.descent_value);
        mMaxElevationValue = (TextView) view.findViewById(R.id.max_elev_value);
        mMinElevationValue = (TextView) view.findViewById(R.id.min_elev_value);
        mTrackDistance = (TextView) view.findViewById(R.id.track_distance);
        mTotalTime = (TextView) view.findViewById(R.id.track_total_time);
        mPauseImage = (ImageView) view.findViewById(R.id.pause);
        mResumeImage = (ImageView) view.findViewById(R.id.resume);
        mStartStopButton = (ImageButton) view
                .findViewById(R.id.start_stop_button);
        mStartStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RECORDING pauses; PAUSED and OFF both resume. The button does not change the
                // icons itself; updateRecordButton does so on broadcasts and in populateDetails.
                switch (TrackRecordingService.getRecordingState()) {
                case RECORDING:
                    TrackRecordingService.pauseRecording();
                    break;
                case PAUSED:
                    TrackRecordingService.resumeRecording();
                    break;
                case OFF:
                    TrackRecordingService.resumeRecording();
                    break;
                }

            }
        });
        mSaveButton = (ImageButton) view.findViewById(R.id.save_track);
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),
                        SaveCurrentTrackActivity.class);
                // Started for a result so that a successful save can close this screen in
                // onActivityResult.
                startActivityForResult(i, REQUEST_CODE_SAVE);
            }
        });

        mClearButton = (ImageButton) view.findViewById(R.id.clear_track);
        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClearTrackDialog dialog = new ClearTrackDialog();
                dialog.show(getFragmentManager(), "clear");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackRecordingService.registerForBroadcasts(getActivity(),
                mTrackRecordingReceiver);
        populateDetails();
        // Starts the refresh loop at once; each run reposts itself about one second later.
        mHandler.post(mRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A trimmed, non-empty name that differs from the stored one is written to the track and
        // to TrackManager. For example, "  " is ignored and "Hike " is saved as "Hike".
        String name = mNameView.getText().toString().trim();
        if (!mTrack.getName().equals(name) && !TextUtils.isEmpty(name)) {
            mTrack.setName(name);
            TrackManager.setTrackName(mTrack);
        }
        TrackRecordingService.unregisterForBroadcasts(getActivity(),
                mTrackRecordingReceiver);
        // Stops the self-reposting UpdateRunnable; otherwise it would keep posting while the
        // fragment is paused.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SAVE && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * Fills the views from mTrack. It shows either the current-track or the saved-track panel,
     * hides the options for archived tracks, shows elevation stats only when the track has them
     * enabled, and always finishes by syncing the record icons.
     */
    private void populateDetails() {
        View view = getView();
        Context ctx = getActivity();
        if (mTrack != null) {
            if (mTrack.isCurrentTrack()) {
                view.findViewById(R.id.saved_track).setVisibility(View.GONE);
                view.findViewById(R.id.current_track).setVisibility(
                        View.VISIBLE);
                view.findViewById(R.id.current_track_stats).setVisibility(
                        View.VISIBLE);
            } else {
                view.findViewById(R.id.saved_track).setVisibility(View.VISIBLE);
                view.findViewById(R.id.current_track)
                        .setVisibility(View.GONE);
                view.findViewById(R.id.current_track_stats).setVisibility(
                        View.GONE);
                // Only saved tracks put their name in the field. Setting the text also fires the
                // TextWatcher, which copies the name into the action bar title.
                mNameView.setText(mTrack.getName());
            }

            if (mTrack.isArchivedTrack()) {
                view.findViewById(R.id.track_options).setVisibility(View.GONE);
                view.findViewById(R.id.track_options_content).setVisibility(
                        View.GONE);
            } else {
                view.findViewById(R.id.track_options)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.track_options_content).setVisibility(
                        View.VISIBLE);

                // This setChecked fires the show-on-map listener, which does nothing because the
                // value already matches the track.
                mShowOnMap.setChecked(mTrack.isShowOnMap());
                mTrackColor.setImageResource(Track.getTrackColorResource(mTrack
                        .getTrackColor()));
            }

            mDistanceValue.setText(UnitSettings.toDistanceString(ctx,
                    mTrack.getDistance()));
            mTrackDistance.setText(mDistanceValue.getText());
            mAreaValue.setText(UnitSettings.toAreaStringAbbrev(ctx,
                    mTrack.getArea()));
            // When elevation is off, the stats block is hidden and its text views are left
            // unfilled.
            if (mTrack.isShowElevation()) {
                view.findViewById(R.id.elevation_stats).setVisibility(
                        View.VISIBLE);
                mAscentValue.setText(UnitSettings.toElevationString(ctx,
                        mTrack.getTotalAscent()));
                mDescentValue.setText(UnitSettings.toElevationString(ctx,
                        mTrack.getTotalDescent()));
                mMaxElevationValue.setText(UnitSettings.toElevationString(ctx,
                        mTrack.getMaxElevation()));
                mMinElevationValue.setText(UnitSettings.toElevationString(ctx,
                        mTrack.getMinElevation()));
            } else {
                view.findViewById(R.id.elevation_stats).setVisibility(
                        View.GONE);
            }
        }

        updateRecordButton();
    }

    /**
     * The pause icon shows only while recording; PAUSED and OFF both show the resume icon,
     * matching what the start/stop button does in each state.
     */
    private void updateRecordButton() {
        switch (TrackRecordingService.getRecordingState()) {
        case RECORDING:
            mPauseImage.setVisibility(View.VISIBLE);
            mResumeImage.setVisibility(View.GONE);
            break;
        case PAUSED:
            mPauseImage.setVisibility(View.GONE);
            mResumeImage.setVisibility(View.VISIBLE);
            break;
        case OFF:
            mPauseImage.setVisibility(View.GONE);
            mResumeImage.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * A current track stores the color as an ordinal preference, while a saved track writes it
     * through TrackManager; the listener is then notified. Always returns true.
     */
    @Override
    public boolean onTrackColorSelected(Track.TrackColor color) {
        mTrack.setTrackColor(color);
        if (mTrack.isCurrentTrack()) {
            TrackSettings.ActiveTrackColorSetting.set(getActivity(),
                    color.ordinal());
        } else {
            TrackManager.setTrackColor(mTrack);
        }
        if (mListener != null) {
            mListener.onTrackDetailsChanged();
        }
        return true;
    }

    public void setListener(TrackDetailsEventListener eventListener) {
        mListener = eventListener;
    }

    /**
     * Refreshes live stats for the recording track; UpdateRunnable calls it about once a second
     * while the shown track is the current one.
     */
    public void updateCurrentTrackDetails() {
        Context ctx = getActivity();
        // The time is split as seconds. For example, 3725 gives h = 1, m = 125 / 60 = 2 and s =
        // 125 % 60 = 5, shown as 01:02:05. Hours are not capped, so 100 hours prints as "100".
        long time = TrackRecordingService.getActiveTrackTime();
        long h = time / 3600;
        long m = (time % 3600) / 60;
        long s = (time % 3600) % 60;
        mTotalTime.setText(String.format("%02d:%02d:%02d", h, m, s));
        // The service's active track is preferred and adopted as mTrack, so later color,
        // show-on-map and name edits apply to it; if the service has none, mTrack is used.
        Track track = TrackRecordingService.getActiveTrack();
        if (track == null) {
            track = mTrack;
        } else {
            mTrack = track;
        }

        mDistanceValue.setText(UnitSettings.toDistanceString(ctx, track.getDistance()));
        mTrackDistance.setText(mDistanceValue.getText());
        mAreaValue.setText(UnitSettings.toAreaStringAbbrev(ctx, track.getArea()));
        // Only the elevation texts are refreshed here; the elevation_stats visibility set by
        // populateDetails is left unchanged.
        if (track.isShowElevation()) {
            mAscentValue.setText(UnitSettings.toElevationString(ctx,
                    track.getTotalAscent()));
            mDescentValue.setText(UnitSettings.toElevationString(ctx,
                    track.getTotalDescent()));
            mMaxElevationValue.setText(UnitSettings.toElevationString(ctx,
                    track.getMaxElevation()));
            mMinElevationValue.setText(UnitSettings.toElevationString(ctx,
                    track.getMinElevation()));
        }

        // Fires on every refresh, so the listener is called about once a second while the current
        // track is shown.
        if (mListener != null) {
            mListener.onTrackDetailsChanged();
        }
    }

    /**
     * Self-reposting refresh loop on mHandler. It subtracts the run's own duration from 1000 ms to
     * keep roughly one-second spacing; for example, a run taking 30 ms waits 970 ms.
     */
    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            long t1 = System.currentTimeMillis();
            // For a track that is not current nothing is refreshed, but the loop still reposts.
            if (mTrack.isCurrentTrack()) {
                updateCurrentTrackDetails();
            }

            long t2 = System.currentTimeMillis();
            long wait = 1000 - (t2 - t1);
            mHandler.postDelayed(mRunnable, wait);
        }
    }
}
