/*
 * Shows a single-choice dialog listing dashboard names from a string-array resource, with the
 * current dashboard preselected, and reports the tapped row to the host activity as a dashboard
 * type. The host is kept as the listener in onAttach only if it implements the nested interface.
 * onCreateDialog fills the name array that onClick later indexes, so a click assumes the dialog
 * has already been built.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;

public class DashboardSelectionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	public interface OnDashboardSelectedListener
	{
		void onDashboardSelectedListener(SettingsManager.DashboardType type);
	}
	
	public static final String TAG = DashboardSelectionDialogFragment.class.getSimpleName();
	
	/**
	 * Argument keys: the first holds the dashboard name to preselect, the second the resource id
	 * of the string array to list.
	 */
	public static final String CURRENT_DASHBOARD = "current_dashboard";
	public static final String DASHBOARDS_ARRAY_ID = "remove_dashboards";

	private OnDashboardSelectedListener mListener;
	private String [] mUseableDashboards;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.select_dashboard);
    	builder.setNegativeButton(android.R.string.cancel, this);

    	String currentDashboard;
		int choiceArrayId;
		
    	Bundle args = getArguments();
    	if(args != null) {
    		currentDashboard = args.getString(CURRENT_DASHBOARD);
    		choiceArrayId = args.getInt(DASHBOARDS_ARRAY_ID);
    	} else {
    		// default to all.
    		currentDashboard = SettingsManager.DashboardType.getStringFromType(getActivity(), SettingsManager.DashboardType.NONE);
    		choiceArrayId = R.array.default_dashboards;
    	}
    	
    	mUseableDashboards = getResources().getStringArray(choiceArrayId);
    	// If no entry equals the current name, row 0 stays checked.
    	int currentSelection = 0;
    	for(int i=0; i < mUseableDashboards.length; ++i) {
    		if(currentDashboard.equals(mUseableDashboards[i])) {
    			currentSelection = i;
    			break;
    		}
    	}
    	
    	// The same resource id feeds both the rows and mUseableDashboards, so a row index in
    	// onClick maps straight to its name.
    	builder.setSingleChoiceItems(choiceArrayId, currentSelection, this);

        return builder.create();	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof OnDashboardSelectedListener) {
			mListener = (OnDashboardSelectedListener)activity;
		}
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	/* User has selected a new dashboard, the OnDashboardSelectedListener attached to this Dialog
    	 * will take action and adjust its content as appropriate.
    	 */
    	if(which != Dialog.BUTTON_NEGATIVE && mListener != null) {
    		SettingsManager.DashboardType type = SettingsManager.DashboardType.getTypeFromString(getActivity(), mUseableDashboards[which]);
    		mListener.onDashboardSelectedListener(type);
    	}

    	// Dismissing on every click ends the dialog after a single tap, with no confirm button.
    	dismiss();
    }
}
