/*
 * Walks the user through altimeter calibration as a chain of dialogs, one fragment instance per
 * step. Each instance reads its step from its arguments and builds the matching dialog. On a
 * button press it dismisses itself and shows a new instance for the next step, calling
 * AltimeterManager to calibrate from an entered elevation, an entered pressure or the current GPS
 * altitude. The order is: offer a known elevation, then a known pressure, then the GPS altitude,
 * then failure. A valid entry or accepting GPS leads to success, and OK on success or failure ends
 * the chain.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.AltimeterManager;

public class AltimeterCalibrationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * Argument key carrying the step; missing arguments or a missing key mean STEP_ELEVATION, the
     * first step.
     */
    private static final String FRAGMENT_ARGUMENT_STEP = "calibration_step";
    public static final String TAG = AltimeterCalibrationDialogFragment.class.getName();
    
    /**
     * Steps of the flow; only SUCCESS and FAILURE are end points, with a neutral OK button and no
     * next dialog.
     */
    private static final int STEP_ELEVATION = 0;
    private static final int STEP_ELEVATION_SET = 1;
    private static final int STEP_PRESSURE = 2;
    private static final int STEP_PRESSURE_SET = 3;
    private static final int STEP_USE_GPS = 4;
    private static final int STEP_SUCCESS = 5;
    private static final int STEP_FAILURE = 6;

    /**
     * Overwritten in onCreateDialog before any click can be handled.
     */
    private int mStep = STEP_FAILURE;
    /**
     * Guards against a second button callback on the same instance, which would show two next-step
     * dialogs.
     */
    private boolean mClickConsumed = false;
    /**
     * Set only for the two number-entry steps and read in onClick to get the typed value.
     */
    private EditText mEditText = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        Bundle args = getArguments();
        mStep = args != null ? args.getInt(FRAGMENT_ARGUMENT_STEP, STEP_ELEVATION) : STEP_ELEVATION;
        
        switch(mStep)
        {
            case STEP_ELEVATION:
                builder.setTitle(R.string.alt_calibration_title);
                builder.setMessage(R.string.alt_calibration_elevation_msg);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                break;
            case STEP_ELEVATION_SET:
            {
                builder.setTitle(R.string.alt_calibration_title);
                String message = String.format("%s %s",
                    getResources().getString(R.string.alt_calibration_set_elevation_msg),
                    UnitSettings.getElevationUnitString(getActivity()));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, this);
                builder.setNegativeButton(android.R.string.cancel, this);
                
                mEditText = new EditText(getActivity());
                mEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
                // The signed flag allows elevations below zero to be typed.
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                builder.setView(mEditText);
                
                break;
            }
            case STEP_PRESSURE:
                builder.setTitle(R.string.alt_calibration_title);
                builder.setMessage(R.string.alt_calibration_pressure_msg);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                break;
            case STEP_PRESSURE_SET:
            {
                builder.setTitle(R.string.alt_calibration_title);
                String message = String.format("%s %s",
                    getResources().getString(R.string.alt_calibration_set_pressure_msg),
                    UnitSettings.getPressureUnitString(getActivity()));
                builder.setMessage(message);
                // No cancel button is set at this step, only OK.
                builder.setPositiveButton(android.R.string.ok, this);
                
                mEditText = new EditText(getActivity());
                mEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
                // No signed flag here, so pressure is entered as a non-negative decimal.
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                builder.setView(mEditText);
                
                break;
            }
            case STEP_USE_GPS:
                builder.setTitle(R.string.alt_calibration_title);
                // Shows the current GPS altitude in the user's elevation units so it can be judged
                // before accepting.
                String message = String.format("%s (%s)",
                    getResources().getString(R.string.alt_calibration_use_gps_msg),
                    UnitSettings.toElevationString(getActivity(), AltimeterManager.getCurrentGpsAltitude()));
                builder.setMessage(message);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                break;
            case STEP_SUCCESS:
                builder.setTitle(R.string.alt_calibration_success);
                builder.setMessage(R.string.alt_calibration_success_msg);
                builder.setNeutralButton(android.R.string.ok, this);
                break;
            case STEP_FAILURE:
                builder.setTitle(R.string.alt_calibration_failure);
                builder.setMessage(R.string.alt_calibration_failure_msg);
                builder.setNeutralButton(android.R.string.ok, this);
                break;
        }
        
        AlertDialog ret = builder.create();
        if(mStep == STEP_ELEVATION_SET
           || mStep == STEP_PRESSURE_SET) {
            // Keeps the soft keyboard open for the two number-entry steps.
            ret.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        
        return ret;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // ignore all but the first click event
        if(mClickConsumed)
            return;
        mClickConsumed = true;
        
        // Dismissed before the next step is shown, so one calibration dialog is on screen at a
        // time.
        dialog.dismiss();
        
        switch(which)
        {
            // Elevation No goes to the pressure question and elevation Cancel back to the
            // elevation question. Pressure No goes to the GPS step, or to failure when the GPS
            // altitude equals exactly 1E25F, and GPS No goes to failure.
            case AlertDialog.BUTTON_NEGATIVE:
            {
                Bundle args = new Bundle();
                switch(mStep)
                {
                    case STEP_ELEVATION:
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_PRESSURE);
                        break;
                    case STEP_ELEVATION_SET:
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_ELEVATION);
                        break;
                    case STEP_PRESSURE:
                        args.putInt(FRAGMENT_ARGUMENT_STEP,
                            AltimeterManager.getCurrentGpsAltitude() != 1E25F
                            ? STEP_USE_GPS : STEP_FAILURE);
                        break;
                    case STEP_PRESSURE_SET:
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_PRESSURE);
                        break;
                    case STEP_USE_GPS:
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_FAILURE);
                        break;
                }
            
                // A fresh instance per step; the step reaches it only through its arguments.
                AltimeterCalibrationDialogFragment calibrateFrag
                    = new AltimeterCalibrationDialogFragment();
                calibrateFrag.setArguments(args);
                calibrateFrag.show(getFragmentManager(), TAG);
                
                break;
            }
            case AlertDialog.BUTTON_POSITIVE:
            {
                Bundle args = new Bundle();
                switch(mStep)
                {
                    case STEP_ELEVATION:
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_ELEVATION_SET);
                        break;
                    case STEP_ELEVATION_SET:
                    {
                        String input = mEditText.getText().toString();
                        // An empty or blank entry shows the same input step again instead of
                        // calibrating.
                        if(input == null || input.trim().equals("")) {
                            args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_ELEVATION_SET);
                            break;
                        }
                        float altitude;
                        try {
                            // Float.parseFloat accepts text such as "-12.5"; anything it rejects
                            // shows the step again.
                            altitude = Float.parseFloat(input);
                        } catch(NumberFormatException e) {
                            // not a number, ask again
                            args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_ELEVATION_SET);
                            break;
                        }
                        // The entry is in the user's elevation unit and is converted before
                        // calibrating; typing 1500 passes 1500.0f to toMeters with the current
                        // unit setting.
                        float meters = UnitSettings.toMeters(altitude,
                            UnitSettings.Elevation.Setting.get(getActivity()));
                        
                        AltimeterManager.calibrateFromAltitude(meters);
                        
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_SUCCESS);
                        break;
                    }
                    case STEP_PRESSURE:
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_PRESSURE_SET);
                        break;
                    case STEP_PRESSURE_SET:
                    {
                        String askString = mEditText.getText().toString();
                        if(askString == null || askString.trim().equals("")) {
                            args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_PRESSURE_SET);
                            break;
                        }
                        float pressure;
                        try {
                            pressure = Float.parseFloat(askString);
                        } catch(NumberFormatException e) {
                            // not a number, ask again
                            args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_PRESSURE_SET);
                            break;
                        }
                        // The entry is converted from the configured pressure unit by toPascals
                        // before calibration.
                        float pascals = UnitSettings.toPascals(pressure, SettingsManager.getPressureUnits(getActivity()));
                        
                        AltimeterManager.calibrateFromPressure(pascals);
                        
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_SUCCESS);
                        break;
                    }
                    case STEP_USE_GPS:
                    {
                        // The altitude is read again at this click, so it can differ from the
                        // value shown when the dialog was built.
                        float meters = AltimeterManager.getCurrentGpsAltitude();
                        AltimeterManager.calibrateFromAltitude(meters);
                        
                        args.putInt(FRAGMENT_ARGUMENT_STEP, STEP_SUCCESS);
                        break;
                    }
                }
        
                AltimeterCalibrationDialogFragment calibrateFrag
                    = new AltimeterCalibrationDialogFragment();
                calibrateFrag.setArguments(args);
                calibrateFrag.show(getFragmentManager(), TAG);
                
                break;
            }
            // OK on the success or failure dialog ends the chain without showing a new fragment.
            case AlertDialog.BUTTON_NEUTRAL:
                break;
        }
        // Cleared so the dismissed instance no longer holds the input view.
        mEditText = null;
    }

}
