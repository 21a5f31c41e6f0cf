/*
 * A dialog where the user types a proximity radius in the unit chosen in ProximityAlarmSettings;
 * the value is handed back in meters. The caller sets the starting value in meters and a listener
 * before showing it. onCreateView converts the value to the display unit, picks decimal input and
 * formatting for the larger units, and fills the field. When the IME reports Done, onEditorAction
 * parses the text, converts it back to meters, passes it to the listener and dismisses.
 * mRadiusUnits is read once in onCreateView and reused on Done, so both conversions use the same
 * unit.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.Convert;

import java.text.DecimalFormat;

/**
 * Dialog for entering a proximity radius in the user's display units.
 */
public class ProximityDialogFragment extends DialogFragment implements OnEditorActionListener {

    /**
     * Holds meters; onCreateView converts a copy to the display unit for the field.
     */
    private float mInitialValue = 0;
    private EditText mProximityRadius;
    private ProximityDialogListener mListener = null;
    private TextView mUnits;
    private String mTitleLabel;

    /**
     * Set in onCreateView and read again in onEditorAction; Done can only come from the field that
     * onCreateView built, so it is set by then.
     */
    private ProximityAlarmSettings.RadiusUnits mRadiusUnits;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so mInitialValue and mListener, which
        // are set through plain setters and never saved to a Bundle, survive rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	mRadiusUnits = ProximityAlarmSettings.RadiusDisplayUnitSetting.get(getActivity());
    	
    	// Defaults suit whole-number units: integer-only keypad and "#" formatting. Miles,
    	// kilometers and nautical miles switch to a decimal keypad and two fraction digits.
    	String decformat = "#";
    	int inputFlags = InputType.TYPE_CLASS_NUMBER;
    	
        // METERS and default keep this value unchanged, because mInitialValue is already in
        // meters.
        float displayValue = mInitialValue;
        switch (mRadiusUnits) {
		case MILES:
			displayValue = Convert.metersToMiles(mInitialValue);
            mTitleLabel = getString(R.string.miles);
            inputFlags |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            // "#.##" keeps at most two fraction digits and drops trailing zeros, e.g. 1.5 shows as
            // "1.5" and 1.256 as "1.26"; "#" rounds to a whole number, e.g. 152.4 shows as "152".
            decformat = "#.##";
			break;
		case YARDS:
			displayValue = Convert.metersToYards(mInitialValue);
            mTitleLabel = getString(R.string.yards);
			break;
		case FEET:
			displayValue = Convert.metersToFeet(mInitialValue);
            mTitleLabel = getString(R.string.feet);
			break;

		case KILOMETERS:
			displayValue = Convert.metersToKm(mInitialValue);
            mTitleLabel = getString(R.string.kilometers);
            inputFlags |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            decformat = "#.##";
			break;
			
		case NAUTICAL:
			displayValue = Convert.metersToNauticalMiles(mInitialValue);
            mTitleLabel = getString(R.string.nautical_statute);
            inputFlags |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            decformat = "#.##";
			break;

        // default sits above METERS and falls through to it, so any unit not listed is labeled as
        // meters.
        default:
		case METERS:
		    mTitleLabel = getString(R.string.meters);
			break;
		}
        
        View view = inflater.inflate(R.layout.proximity_entry, container);
        mProximityRadius = (EditText)view.findViewById(R.id.proximity_radius);
        mProximityRadius.setInputType(inputFlags);

        // A zero radius leaves the field empty rather than showing "0". A non-zero value is
        // selected so the first keystroke replaces it.
        if (displayValue != 0) {

            // Fill-in UI widgets with current value
            final DecimalFormat decFmt = new DecimalFormat(decformat);
            mProximityRadius.setText(decFmt.format(displayValue));
            mProximityRadius.selectAll();
        }

        getDialog().setTitle(getString(R.string.proximity_entry_title));
        mUnits = (TextView)view.findViewById(R.id.units);
        mUnits.setText(mTitleLabel);
        mProximityRadius.requestFocus();
        // Asks for the soft keyboard to show as soon as the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Set-up to respond to Done or enter key on IME
        mProximityRadius.setOnEditorActionListener(this);
        
        return view;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;
        if (EditorInfo.IME_ACTION_DONE == actionId) {

            // The comma is swapped for a period because Float.parseFloat only accepts '.', so
            // "1,5" typed with a comma-decimal keyboard parses as 1.5.
            String proximityStr = mProximityRadius.getText().toString().replace(',', '.');

            // With no listener the typed value is dropped, but the dialog still dismisses below.
            if (mListener != null) {
                
                if (proximityStr != null && !proximityStr.isEmpty()) {

                    // Text that does not parse, such as "." or "1.2.3", throws
                    // NumberFormatException and reports 0, the same value as an empty field.
                    try {
                    	// start back in metric as the base unit to pass to activity
            	        switch (mRadiusUnits) {
        				case MILES:
        					mListener.onFinishEditProximity(Convert.milesToMeters(Float.parseFloat(proximityStr)));
        					break;
        				case YARDS:
        					mListener.onFinishEditProximity(Convert.yardsToMeters(Float.parseFloat(proximityStr)));
        					break;
        				case FEET:
        					mListener.onFinishEditProximity(Convert.feetToMeters(Float.parseFloat(proximityStr)));
        					break;
        				case KILOMETERS:
        					mListener.onFinishEditProximity(Convert.kmToMeters(Float.parseFloat(proximityStr)));
        					break;
        				case NAUTICAL:
        					mListener.onFinishEditProximity(Convert.nauticalMilesToMeters(Float.parseFloat(proximityStr)));
        					break;
        				case METERS:
        				default:
        					// Meters is the base unit, so the parsed number is passed on without
        					// conversion.
        					mListener.onFinishEditProximity(Float.parseFloat(proximityStr));
        					break;

            	        }
                    } catch (NumberFormatException e) {
                    	e.printStackTrace();
                        mListener.onFinishEditProximity(0);
                    }
                } else {
                	mListener.onFinishEditProximity(0);
                }
            }

            dismiss();
            // Returning true consumes Done. Any other action returns false and gets the default
            // editor handling.
            handled = true;
        }

        return handled;
    }

    /**
     * Set initial value when the dialog is used to edit a value. This value should be passed in in meters. Conversions
     * are done within the dialog based on the units the user has set.
     */
    public void setInitialValue(float pValue) {

        // Read only in onCreateView, so it must be set before the dialog is shown.
        mInitialValue = pValue;
    }

    /**
     * Set a listener for output from this dialog.
     */
    public void setListener(ProximityDialogListener pListener) {

        mListener = pListener;
    }

    /**
     * Listener to communicate back to the activity. The value passed to the activity is in metric units.
     */
    public interface ProximityDialogListener {

        /**
         * pValue is in meters; 0 means the field was empty or could not be parsed.
         */
        void onFinishEditProximity(final float pValue);
    }
}
