package com.garmin.android.apps.outdoor.nav;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;

/**
 * Asks how to start navigating while the GPS is off (demo mode): move the simulated position to
 * the destination (only offered when argument "CAN_MOVE_TO_LOCATION" is true), follow the route
 * at a simulated speed, stay in place, or cancel. Backing out answers CANCEL.
 */
public class DemoModeOptionsFragment extends DialogFragment implements View.OnClickListener {

    public static enum DemoOption {
        MOVE_TO_LOCATION,
        SIM_NO,
        SIM_YES,
        CANCEL;
    }

    public interface OptionSelectedListener {
        void optionSelected(DemoOption option);
    }

    private OptionSelectedListener mListener;

    public void setOnOptionSelectedListner(OptionSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A dialog recreated by the system has lost its listener; its host activity answers.
        if (mListener == null && activity instanceof OptionSelectedListener) {
            mListener = (OptionSelectedListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.demo_mode_options_title);
        View view = inflater.inflate(R.layout.demo_mode_options, container, false);

        boolean canMoveToLocation = getArguments() != null
                && getArguments().getBoolean("CAN_MOVE_TO_LOCATION", false);
        View moveButton = view.findViewById(R.id.demo_move_to_location_button);
        moveButton.setVisibility(canMoveToLocation ? View.VISIBLE : View.GONE);
        moveButton.setOnClickListener(this);
        view.findViewById(R.id.demo_sim_yes_button).setOnClickListener(this);
        view.findViewById(R.id.demo_sim_no_button).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        DemoOption option;
        switch (v.getId()) {
            case R.id.demo_move_to_location_button:
                option = DemoOption.MOVE_TO_LOCATION;
                break;
            case R.id.demo_sim_yes_button:
                option = DemoOption.SIM_YES;
                break;
            case R.id.demo_sim_no_button:
                option = DemoOption.SIM_NO;
                break;
            default:
                option = DemoOption.CANCEL;
                break;
        }
        // Dismissed first: the answer may finish the activity.
        dismiss();
        mListener.optionSelected(option);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.optionSelected(DemoOption.CANCEL);
    }
}
