/*
 * Names and saves a track in one of two modes, chosen by the "saveMode" extra. MODE_SAVE stores
 * the current recording under the entered name, and MODE_COPY_REVERSE saves a reversed copy of the
 * track passed in the "track" extra. The custom action bar's cancel button closes the screen. Its
 * save button checks the name, shows a progress dialog and starts loader 0, whose Boolean result
 * arrives in onLoadFinished before the activity finishes.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.ProgressDialog;
import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.Track;

public class SaveCurrentTrackActivity extends Activity implements OnClickListener,
		LoaderManager.LoaderCallbacks<Boolean> {

	/**
	 * These values are read from the "saveMode" extra, and a missing extra means MODE_SAVE.
	 */
	public final static int MODE_SAVE = 0;
	public final static int MODE_COPY_REVERSE = 1;

	private EditText mName;
	private CheckBox mTrackReset;
	private CheckBox mTripReset;
	private Track mTrack;
	private int mMode;

	/**
	 * Being static, the loader holds no implicit reference to the activity, only the name it was
	 * given.
	 */
	private static class SaveCurrentTrackLoader extends AsyncLoader<Boolean> {

		private String mName;

		public SaveCurrentTrackLoader(Context context, String name) {
			super(context);

			mName = name;
		}

		@Override
		public Boolean loadInBackground() {
			return TrackManager.saveCurrentTrack(mName);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the actionbar
		ActionBar actionBar = getActionBar();
		// The temporary LinearLayout only supplies layout params for inflation; passing false
		// keeps the view unattached until setCustomView.
		View actionBarView = getLayoutInflater().inflate(R.layout.save_current_track_actionbar,
				new LinearLayout(this), false);
		View view = actionBarView.findViewById(R.id.action_cancel);
		view.setOnClickListener(this);
		view = actionBarView.findViewById(R.id.action_save);
		view.setOnClickListener(this);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarView);

		setContentView(R.layout.save_current_track);

		mName = (EditText) findViewById(R.id.name);
		mTrackReset = (CheckBox) findViewById(R.id.reset_track_data);
		mTripReset = (CheckBox) findViewById(R.id.reset_trip_data);

		// The track is null when no "track" extra was sent; it then gets a default name and cannot
		// back the copy-reverse loader.
		mTrack = getIntent().getParcelableExtra("track");
		mMode = getIntent().getIntExtra("saveMode", MODE_SAVE);
		if (mMode == MODE_SAVE) {
			setTitle(R.string.track_save_title);
		}
		else {
			setTitle(R.string.track_copy_reverse_title);
		}
		// The name is filled in only on first creation, so text restored after recreation is not
		// overwritten.
		if (savedInstanceState == null) {
			String name;
			if (mTrack == null) {
				name = FormatUtils.getDefaultName(this);
			}
			else {
				// prefix the track name with !
				name = "!" + mTrack.getName();
			}
			mName.setText(name);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_cancel:
			finish();
			break;
		case R.id.action_save:
			String name = mName.getText().toString();
			// An empty name only shows an error and keeps the screen open.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, R.string.track_details_name_error, Toast.LENGTH_LONG).show();
			}
			else {
				ProgressDialog dialog = ProgressDialog
						.create(getString(R.string.track_save_progress));

				dialog.show(getFragmentManager(), "progress");

				// initLoader reuses an existing loader with id 0 rather than creating a new one,
				// so the name is read only when the loader is first created.
				getLoaderManager().initLoader(0, null, this);
			}
			break;
		}
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// The name is read from the field here, at creation time, and not later edits.
		return (mMode == MODE_SAVE) ? new SaveCurrentTrackLoader(this,	mName.getText().toString())
									: new CopyReversedTrack(this, mTrack, mName.getText().toString());
	}

	/**
	 * Track and trip data are reset only after a successful save. The activity finishes with
	 * RESULT_OK after a successful save and RESULT_CANCELED otherwise. A failed trip reset is
	 * logged and shown.
	 */
	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
		if (!data) {
			Toast.makeText(this, R.string.track_save_error, Toast.LENGTH_LONG).show();
		}
		else {
			if (mTrackReset.isChecked()) {
				TrackManager.clearCurrentTrack();
				TrackRecordingService.resetActiveTrackData();
			}
			if (mTripReset.isChecked()) {
				try {
					TripComputerManager.resetTripComputerData();
					TripComputerManager.resetMaxSpeed();
				} catch (GarminServiceException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.tripcomputer_reset_error, Toast.LENGTH_LONG).show();
				}
			}
		}
		// RESULT_OK is set even when the trip reset failed, since only the save result decides the
		// code.
		setResult(data ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
		// Do nothing
	}
}
