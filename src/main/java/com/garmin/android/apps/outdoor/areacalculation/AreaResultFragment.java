/*
 * Shows the measured area and lets the user save the recorded track under a name. The area arrives
 * as a double argument under AREA_RESULT, and the track's start time comes from
 * TrackRecordingService. A spinner redisplays the area in other units. The save button starts a
 * loader, and whatever its result, the screen then sets RESULT_OK and finishes, which tells
 * AreaCalculateFragment to close its map as well.
 */
package com.garmin.android.apps.outdoor.areacalculation;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.fragment.ProgressDialog;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tracks.TrackRecordingService;
import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.gal.jni.TrackManager;

public class AreaResultFragment extends Fragment implements View.OnClickListener,LoaderManager.LoaderCallbacks<Boolean> {

	/** String name for intent extra data */
	public static final String AREA_RESULT = "AreaResult";
	public static final String START_TIME = "StartTime";

    private double mArea;
    private long mStartTime;
	private TextView mResultView;
	private Button mSaveButton;
    private Spinner mSpinner;
    private EditText mName;
	/** Save progress dialog which displays while Loader loads in background. */
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.area_calculation_result,
                container, false);
		mResultView = (TextView)view.findViewById(R.id.area_result);

        // Read from the arguments AreaResultActivity copied from its intent; the calling fragment
        // stores the area under the same "AreaResult" key.
        mArea = getArguments().getDouble(AREA_RESULT);
        // Captured here and later passed to the save loader as the track's start time.
        mStartTime = TrackRecordingService.getAreaCalcStartTime();

		String res = UnitSettings.toAreaString(getActivity(), (float) mArea);
		mResultView.setText(res);
		mSaveButton = (Button)view.findViewById(R.id.btn_save_track);
		mSaveButton.setOnClickListener(this);

		mSpinner = (Spinner) view.findViewById(R.id.unit_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.area_units_array,
				R.layout.unit_spinner_text);
		mSpinner.setAdapter(adapter);

        // default to smart units selection
        UnitSettings.Area areaSetting = UnitSettings.getSmartAreaUnit(mArea, getActivity());
        // Spinner positions are used as UnitSettings.Area ordinals here and in the listener, so
        // the entries of area_units_array must follow the enum's order; for example, position 2
        // maps to Area.values()[2].
        mSpinner.setSelection(areaSetting.ordinal());

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String res = UnitSettings.toAreaString(getActivity(),
						(float) mArea, UnitSettings.Area.values()[position]);
				mResultView.setText(res);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		mName = (EditText)view.findViewById(R.id.track_name);
		
		// Prefills a default name from FormatUtils, which the user may edit before saving.
		String name = FormatUtils.getDefaultName(getActivity());
		mName.setText(name);

		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
        // Re-renders with the spinner's current unit, so the text matches the spinner when the
        // screen returns.
        String res = UnitSettings.toAreaString(getActivity(), (float) mArea,
                UnitSettings.Area.values()[mSpinner.getSelectedItemPosition()]);
		mResultView.setText(res);		
	}

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        // The name is read when the loader is created, right after the save click, so edits made
        // after that are not saved.
        return new SaveCurrentTrackLoader(getActivity(), mName.getText().toString(), mStartTime);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> booleanLoader, Boolean success) {
        if (!success) {
            Toast errorToast = Toast.makeText(getActivity(), R.string.track_save_error, Toast.LENGTH_LONG);

            errorToast.show();
        }

        // RESULT_OK is set even after a failed save, so the error toast is the only sign of
        // failure; AreaCalculateFragment closes on this result.
        getActivity().setResult(Activity.RESULT_OK);

        getActivity().finish();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> booleanLoader) {
    }

    /**
     * Click listener. This should only be for the save button in this case.
     *
     * @param v Click view.
     */
    @Override
    public void onClick(View v) {
        String name = mName.getText().toString();

        // An empty name shows an error and starts nothing, so neither the loader nor the progress
        // dialog exists until a non-empty name is given.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.track_details_name_error, Toast.LENGTH_LONG).show();
        } else {
            mDialog = ProgressDialog.create(getString(R.string.track_save_progress));
            mDialog.show(getFragmentManager(), "progress");

            // Uses loader id 0 with this fragment as callbacks: onCreateLoader builds the save
            // loader and onLoadFinished handles the outcome.
            getLoaderManager().initLoader(0, null, this);

        }
    }

    /**
     * Asynchronous loader; saves the current track under the given name, returns true
     * if successful, otherwise false.
     */
    private static class SaveCurrentTrackLoader extends AsyncLoader<Boolean> {

        private String mName;
        private long mStartTime;

        /**
         * Constructor.
         *
         * @param context Context.
         * @param name Name of the track that the user wants to save.
         * @param startTime start time of the track to save
         */
        public SaveCurrentTrackLoader(Context context, String name, long startTime) {
            super(context);
            mName = name;
            mStartTime = startTime;
        }

        @Override
        public Boolean loadInBackground() {
            // The Boolean from TrackManager.saveCurrentTrackByTime becomes the loader result
            // passed to onLoadFinished.
            return TrackManager.saveCurrentTrackByTime(mName, mStartTime);
        }
    }
}
