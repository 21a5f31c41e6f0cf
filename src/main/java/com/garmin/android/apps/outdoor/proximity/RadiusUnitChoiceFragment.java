/*
 * A single-choice dialog for the radius display unit. The caller must supply arguments holding
 * SELECTED_UNITS_ARG; if getArguments() is null, a NullPointerException is thrown. Tapping an item
 * saves RadiusUnits.values()[which] at once, pops the back stack and dismisses, so there is no
 * confirm button. Item positions in settings_radius_units must follow RadiusUnits order.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;

/**
 * Fragment to display a dialog allowing the user to select the units used for the proximity radius.
 */
public class RadiusUnitChoiceFragment extends DialogFragment {

    /**
     * Holds an int index. If it is absent, getInt returns 0, which preselects the first item and
     * maps to MILES.
     */
    public static final String SELECTED_UNITS_ARG = "units";

    @Override
    public Dialog onCreateDialog(Bundle savedState) {

        int selectedUnits = getArguments().getInt(SELECTED_UNITS_ARG);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon_proximity_alert);
        builder.setTitle(getString(R.string.select_radius_units_title));

        builder.setSingleChoiceItems(getResources().getStringArray(R.array.settings_radius_units), selectedUnits, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // save the setting for display
                ProximityAlarmSettings.RadiusDisplayUnitSetting.set(RadiusUnitChoiceFragment.this.getActivity(),  ProximityAlarmSettings.RadiusUnits.values()[which]);
                
                // pop the back stack
                FragmentManager fragmentManager = getFragmentManager();
                // Pops the top back-stack entry of the fragment manager before the dialog itself
                // is dismissed.
                fragmentManager.popBackStack();

                // close this dialog
                RadiusUnitChoiceFragment.this.dismiss();
            }
        });

        return builder.create();
    }
}
