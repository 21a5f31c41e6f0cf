/*
 * Shows a one-field numeric dialog for entering a depth or distance alarm value. It displays the
 * starting value converted out of meters into the user's chosen unit, and after conversion back to
 * meters hands the typed value to a listener. Callers configure it with setMode, setInitialValue
 * and setListener before it is shown, because onCreateView reads the mode and starting value once
 * while building the view. onCreateView fills the field with getAlarmDistance and the label with
 * getAlarmUnits. onEditorAction handles the Done key: it caps out-of-range input, converts,
 * reports and dismisses. getAlarmString reuses the same two helpers, so a summary text built from
 * it matches what the dialog shows.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.Convert;

import java.text.DecimalFormat;

public class MarineDistanceDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    private static final String sTAG = "DistanceSelector";

    private String mTitleLabel;
    private EditText mDistance;
    private TextView mUnits;
    /**
     * Passed to getAlarmDistance as valueInMeters, so it is expected in meters and is converted to
     * display units there.
     */
    private float mInitialValue = 0.0f; // old value for editing

    private MarineDistanceDialogListener mListener = null;

    public enum DialogMode {
        SHORT_DISTANCE,
        LONG_DISTANCE,
        SHORT_DEPTH,
        LONG_DEPTH,
    }

    /**
     * Used when setMode is never called; the mode picks which unit setting is read, the title, the
     * display format and the input limit.
     */
    private DialogMode mMode = DialogMode.SHORT_DEPTH;
    /**
     * Only the one of these two that matches the mode is loaded in onCreateView; the other stays
     * null, and onEditorAction only switches on the matching one.
     */
    private UnitSettings.Depth mDepthUnits;
    private UnitSettings.Distance mDistanceUnits;

    public interface MarineDistanceDialogListener {
        /**
         * Receives meters on success, or -1.0f when the field was empty or could not be parsed; it
         * is not called when input is capped, because the dialog then stays open.
         */
        void onFinishEditDistance(float distance);
    }

    public MarineDistanceDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the mode, initial value and
        // listener set through the setters survive; none of them are written to the Bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int inputType = InputType.TYPE_CLASS_NUMBER;
        // The decimal flag lets the keyboard offer a separator; onEditorAction accepts either ','
        // or '.' as that separator.
        inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL; // allow decimals

        if (mMode == DialogMode.SHORT_DEPTH || mMode == DialogMode.LONG_DEPTH) {
            mTitleLabel = getString(R.string.marine_enter_depth);
            mDepthUnits = SettingsManager.getDepthUnits(getActivity());
        } else if (mMode == DialogMode.SHORT_DISTANCE || mMode == DialogMode.LONG_DISTANCE) {
            mTitleLabel = getString(R.string.marine_enter_dist);
            mDistanceUnits = UnitSettings.Distance.Setting.get(getActivity());
        }

        // get views and set up dialog for editing
        final View view = inflater.inflate(R.layout.distance_entry, container);
        mDistance = (EditText) view.findViewById(R.id.distance_value);
        mDistance.setInputType(inputType);

        // mInitialValue is read only here, so calling setInitialValue after the view exists does
        // not change the field.
        String distanceString = getAlarmDistance(getActivity(), mMode, mInitialValue);
        mDistance.setText(distanceString);
        // Selecting the whole prefilled text lets the first keystroke replace it instead of
        // appending to it.
        mDistance.selectAll();
        getDialog().setTitle(mTitleLabel);

        mUnits = (TextView) view.findViewById(R.id.units);
        mUnits.setText(getAlarmUnits(getActivity(), mMode));

        mDistance.requestFocus();
        // Together with requestFocus, this opens the soft keyboard with the dialog so the user can
        // type at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The Done key is routed to onEditorAction, which is the only place a result is delivered.
        mDistance.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Other editor actions return false, so their default handling runs and the dialog stays
        // open.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String degreesString = mDistance.getText().toString();

            // Without a listener the input is ignored and the dialog just dismisses.
            if (mListener != null) {
                if (degreesString != null && !degreesString.isEmpty()) {
                    try {
                        // getAlarmDistance formats with the default locale and may write a comma,
                        // so commas are turned into points before parsing, e.g. "12,5" becomes
                        // 12.5.
                        float value = Float.parseFloat(degreesString.replace(',', '.'));

                        if (mMode == DialogMode.SHORT_DEPTH || mMode == DialogMode.LONG_DEPTH) {

                            // short depths allow up to 99.9, long depths up to 99999.9
                            if (mMode == DialogMode.SHORT_DEPTH) {
                                // Compares in truncated tenths: 99.95 gives (int) 999.5 = 999 and
                                // passes, while 100 gives 1000 and is replaced by the maximum.
                                // Returning true keeps the dialog open with the capped text, so
                                // the user confirms it with another Done and the listener is not
                                // called now.
                                if ((int) (value * 10) > 999) {
                                    mDistance.setText("99.9");
                                    return true;
                                }
                            } else if (mMode == DialogMode.LONG_DEPTH) {
                                // Same tenths test with a limit of 999999, i.e. 99999.9.
                                if ((int) (value * 10) > 999999) {
                                    mDistance.setText("99999.9");
                                    return true;
                                }
                            }

                            // convert to meters for internal representation
                            switch (mDepthUnits) {
                            // Feet and fathoms go through their Convert helpers; meters are passed
                            // unchanged.
                            case Feet:
                                mListener.onFinishEditDistance(Convert.feetToMeters(value));
                                break;
                            case Fathoms:
                                mListener.onFinishEditDistance(Convert.fathomsToMeters(value));
                                break;
                            case Meters:
                                mListener.onFinishEditDistance(value);
                                break;
                            }

                        } else if (mMode == DialogMode.SHORT_DISTANCE) {
                            // short distances may be entered in feet or meters
                            if ((int) (value * 10) > 999999) {
                                mDistance.setText("99999.9");
                                return true;
                            }

                            switch (mDistanceUnits) {
                            // The metric settings enter meters and the others enter feet, the same
                            // split getAlarmUnits uses for the label, so the typed number matches
                            // the unit shown beside it.
                            case Metric:
                            case NauticalMetric:
                                // meters
                                mListener.onFinishEditDistance(value);
                                break;
                            case Yards:
                            case NauticalImperial:
                            case Statute:
                                // feet
                                mListener.onFinishEditDistance(Convert.feetToMeters(value));
                            default:
                                // no other units
                                break;
                            }
                        } else if (mMode == DialogMode.LONG_DISTANCE) {
                            // long distances may be entered in nautical miles, statute miles, km or yards
                            if ((int) (value * 100) > 999999) {
                                mDistance.setText("9999.99");
                                return true;
                            }

                            // Each case converts from the unit getAlarmUnits shows for
                            // LONG_DISTANCE: nautical, miles, kilometers or yards.
                            switch (mDistanceUnits) {
                            case NauticalImperial:
                            case NauticalMetric:
                                mListener.onFinishEditDistance(Convert.nauticalMilesToMeters(value));
                                break;
                            case Metric:
                                mListener.onFinishEditDistance(Convert.kmToMeters(value));
                                break;
                            case Statute:
                                mListener.onFinishEditDistance(Convert.milesToMeters(value));
                                break;
                            case Yards:
                                mListener.onFinishEditDistance(Convert.yardsToMeters(value));
                                break;
                            }

                        }

                    } catch (NumberFormatException e) {
                        // failed parsing input string, signal failure
                        Log.e(sTAG, "Error parsing distance");
                        // A parse failure still dismisses below and sends the same -1.0f as empty
                        // input, so the listener must treat a negative value as no value.
                        mListener.onFinishEditDistance(-1.0f);
                    }
                } else {
                    // value field was empty, signal failure
                    mListener.onFinishEditDistance(-1.0f);
                }
            }

            // Reached after any delivered result, and also when there is no listener; capped input
            // returned earlier and never gets here.
            dismiss();
            handled = true;
        }
        return handled;
    }

    public void setInitialValue(float initialValue) {
        mInitialValue = initialValue;
    }

    public void setListener(MarineDistanceDialogFragment.MarineDistanceDialogListener listener) {
        mListener = listener;
    }

    /**
     * Like the other two setters, call this before the dialog view is created, since onCreateView
     * reads the mode only once.
     */
    public void setMode(MarineDistanceDialogFragment.DialogMode mode) {
        mMode = mode;
    }

    /**
     * Formats with 2 fraction digits for LONG_DISTANCE and 1 for the other modes. In DecimalFormat
     * the hash marks before the point do not cap integer digits, and because no integer digit is
     * required, 0.5 prints as ".5". Default half-even rounding turns 12.25 meters in LONG_DEPTH
     * into "12.2".
     */
    private static String getAlarmDistance(Context context, MarineDistanceDialogFragment.DialogMode mode,
                                           float valueInMeters) {
        float userValue = valueInMeters;
        // Every current mode replaces this whole-number pattern in the switch below.
        String formatString = "#";

        switch (mode) {
        case SHORT_DISTANCE:
        case LONG_DEPTH:
            formatString = "#####.#";
            break;
        case LONG_DISTANCE:
            formatString = "####.##";
            break;
        case SHORT_DEPTH:
            formatString = "##.#";
            break;
        default:
            break;
        }

        DecimalFormat decimalFormat = new DecimalFormat(formatString);

        // Both unit settings are read from the context on every call, so this static helper works
        // without a fragment instance.
        UnitSettings.Depth depthUnits = SettingsManager.getDepthUnits(context);
        UnitSettings.Distance distanceUnits = UnitSettings.Distance.Setting.get(context);

        switch (mode) {
        case SHORT_DISTANCE:
            // SHORT_DISTANCE shows feet for every non-metric distance setting, Yards included,
            // matching the input side in onEditorAction.
            switch (distanceUnits) {
            case Metric:
            case NauticalMetric:
                break;
            case NauticalImperial:
            case Statute:
            case Yards:
                userValue = Convert.metersToFeet(valueInMeters);
                break;
            default:
                // no other units
                break;
            }
            break;
        case LONG_DISTANCE:
            switch (distanceUnits) {
            case NauticalImperial:
            case NauticalMetric:
                userValue = Convert.metersToNauticalMiles(valueInMeters);
                break;
            case Statute:
                userValue = Convert.metersToMiles(valueInMeters);
                break;
            case Metric:
                userValue = Convert.metersToKm(valueInMeters);
                break;
            case Yards:
                userValue = Convert.metersToYards(valueInMeters);
                break;
            }
            break;
        case LONG_DEPTH:
        case SHORT_DEPTH:
            switch (depthUnits) {
            case Meters:
                break;
            case Feet:
                userValue = Convert.metersToFeet(valueInMeters);
                break;
            case Fathoms:
                userValue = Convert.metersToFathoms(valueInMeters);
                break;
            default:
                break;
            }
            break;
        }

        return decimalFormat.format(userValue);
    }

    /**
     * Returns the unit label for the mode, or an empty string if no case sets one.
     */
    private static String getAlarmUnits(Context context, MarineDistanceDialogFragment.DialogMode mode) {
        String value = "";

        UnitSettings.Depth depthUnits = SettingsManager.getDepthUnits(context);
        UnitSettings.Distance distanceUnits = UnitSettings.Distance.Setting.get(context);

        switch (mode) {
        case SHORT_DISTANCE:
            switch (distanceUnits) {
            case Metric:
            case NauticalMetric:
                value = context.getString(R.string.meters);
                break;
            case NauticalImperial:
            case Statute:
            case Yards:
                value = context.getString(R.string.feet);
                break;
            default:
                // no other units
                break;
            }
            break;
        case LONG_DISTANCE:
            switch (distanceUnits) {
            case NauticalImperial:
            case NauticalMetric:
                value = context.getString(R.string.nautical);
                break;
            case Statute:
                value = context.getString(R.string.miles);
                break;
            case Metric:
                value = context.getString(R.string.kilometers);
                break;
            case Yards:
                value = context.getString(R.string.yards);
                break;
            }
            break;
        case LONG_DEPTH:
        case SHORT_DEPTH:
            switch (depthUnits) {
            case Meters:
                value = context.getString(R.string.meters);
                break;
            case Feet:
                value = context.getString(R.string.feet);
                break;
            case Fathoms:
                value = context.getString(R.string.fathoms);
            default:
                break;
            }
            break;
        }

        return value;
    }

    /**
     * Joins the formatted number and the unit label with one space; it takes meters and a mode, so
     * it can build a summary without showing the dialog.
     */
    public static String getAlarmString(Context context, MarineDistanceDialogFragment.DialogMode mode,
                                        float valueInMeters) {
        String value = String.format("%s %s", getAlarmDistance(context, mode, valueInMeters),
                                     getAlarmUnits(context, mode));
        return value;
    }
}
