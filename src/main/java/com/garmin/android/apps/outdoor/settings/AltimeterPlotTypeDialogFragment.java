/*
 * Lets the user pick an altimeter plot type from a list and reports the pick, or null on Cancel or
 * back, to the hosting activity when it implements AltimeterPlotTypeDialogListener.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings.PlotType;

public class AltimeterPlotTypeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    public static final String TAG = AltimeterPlotTypeDialogFragment.class.getName();
    public static final String ARGS_SHOW_RADIO_BUTTONS = "show_radio_buttons";
    
    private AltimeterPlotTypeDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        PlotType plotType = PlotType.Setting.get(getActivity());

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.pref_plot_type_dialog_title);
        dialog.setNegativeButton(android.R.string.cancel, this);
        
        Bundle args = getArguments();
        // With the radio-button argument the current setting is pre-checked by its ordinal;
        // otherwise a plain list without a check mark is shown.
        if(args != null && args.getBoolean(ARGS_SHOW_RADIO_BUTTONS)) {
            dialog.setSingleChoiceItems(R.array.settings_altimeter_plot_type, plotType.ordinal(), this);
        } else {
            dialog.setItems(R.array.settings_altimeter_plot_type, this);
        }

        return dialog.create();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // A host that does not implement the listener gets no callbacks, and picks only close the
        // dialog.
        if(activity instanceof AltimeterPlotTypeDialogListener) {
            mListener = (AltimeterPlotTypeDialogListener)activity;
        }
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Android passes negative constants for buttons and zero-based positions for list items,
        // so the two cannot collide.
        if(which == AlertDialog.BUTTON_NEGATIVE) {
            if(mListener != null) {
                mListener.onAltimeterPlotTypeDialogResult(null);
            }
        } else if(which == AlertDialog.BUTTON_NEUTRAL) {
            // do nothing
        } else if(which == AlertDialog.BUTTON_POSITIVE) {
            // do nothing
        } else if(which >= 0 && which < PlotType.values().length) {
            if(mListener != null) {
                // Positions map straight to enum ordinals, so the string array must stay in
                // PlotType order; position 1 yields PlotType.values()[1].
                PlotType plotType = PlotType.values()[which];
                mListener.onAltimeterPlotTypeDialogResult(plotType);
            }
        }
        
        dismiss();
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back or a touch outside reports null, the same as Cancel.
        if(mListener != null) {
            mListener.onAltimeterPlotTypeDialogResult(null);
        }
        
        dismiss();
    }
    
    public interface AltimeterPlotTypeDialogListener
    {
        public void onAltimeterPlotTypeDialogResult(PlotType plotType);
    }
}
