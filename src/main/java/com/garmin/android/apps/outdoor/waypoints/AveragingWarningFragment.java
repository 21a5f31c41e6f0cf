/*
 * Shows a yes/no warning whose message and target waypoint travel through the fragment's
 * arguments. newInstance stores the message, name and waypoint id, and onCreateDialog reads them
 * back to build the dialog. On Yes it starts AveragingProcessActivity, passing the name and id
 * under WaypointAveragingFragment's extra keys.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Warns before averaging a waypoint far away or marked recently. Yes goes on to the averaging
 * process for the waypoint; No only closes the dialog.
 */
public class AveragingWarningFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static AveragingWarningFragment newInstance(String message, String name, int waypointId) {
        AveragingWarningFragment fragment = new AveragingWarningFragment();
        // The values go into the arguments Bundle rather than fields so that they survive the
        // system recreating the fragment, for example after a rotation.
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(WaypointAveragingFragment.EXTRA_NAME, name);
        args.putInt(WaypointAveragingFragment.EXTRA_WAYPOINT_ID, waypointId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // args is final so the anonymous click listener can still read the name and id when Yes is
        // pressed, after onCreateDialog has returned.
        final Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent averageIntent = new Intent(getActivity(), AveragingProcessActivity.class);
                        averageIntent.putExtra(WaypointAveragingFragment.EXTRA_NAME,
                                args.getString(WaypointAveragingFragment.EXTRA_NAME));
                        averageIntent.putExtra(WaypointAveragingFragment.EXTRA_WAYPOINT_ID,
                                args.getInt(WaypointAveragingFragment.EXTRA_WAYPOINT_ID));
                        startActivity(averageIntent);
                    }
                })
                .setNegativeButton(android.R.string.no, null);

        return builder.create();
    }
}
