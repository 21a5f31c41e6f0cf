package com.garmin.android.apps.outdoor.areacalculation;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;

/**
 * Explains the area calculation and starts it. Shown as a dialog over the map by
 * AreaCalculateActivity, which is told of Start through OnStartListener; shown in place by
 * IntroductionActivity, where Start opens the area calculation map.
 */
public class IntroductionFragment extends DialogFragment implements View.OnClickListener {

    public interface OnStartListener {
        void onStartClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.area_calculation_intro_fragment, container, false);
        view.findViewById(R.id.btn_start_calculate).setOnClickListener(this);
        if (getShowsDialog()) {
            getDialog().setTitle(R.string.area_calculation_title);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity instanceof OnStartListener) {
            dismiss();
            ((OnStartListener) activity).onStartClicked();
        } else {
            startActivity(new Intent(activity, AreaCalculateActivity.class));
            activity.finish();
        }
    }

    /**
     * Cancelling the introduction leaves the area calculation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }
}
