/*
 * Builds a one-button alert whose message is max_number_of_filters filled in with
 * FilterManager.MAX_NUM_FILTERS; OK only closes it, since it has a null listener.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;

/**
 * Tells the user that no more geocache filters can be saved (FilterManager.MAX_NUM_FILTERS).
 */
public class MaxNumberOfFiltersDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.max_number_of_filters, FilterManager.MAX_NUM_FILTERS));
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
