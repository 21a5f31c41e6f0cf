package com.garmin.android.apps.outdoor.views.widget.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.garmin.android.apps.outdoor.R;

import java.util.ArrayList;

/**
 * Lists the screen timeout options in the given order and checks the one equal to the current
 * timeout. A current timeout of Integer.MAX_VALUE checks the -1 ("Stays On") option.
 */
public class ScreenTimeoutDialogAdapter extends ArrayAdapter<ScreenTimeoutDialog.TimeoutOption> {
    private int mCurrentTimeout;

    public ScreenTimeoutDialogAdapter(Context context, ArrayList<ScreenTimeoutDialog.TimeoutOption> options, int currentTimeout) {
        // The layout's root must be a CheckedTextView, because getView casts every row to one.
        super(context, R.layout.simple_list_item_checked, options);

        mCurrentTimeout = (currentTimeout == Integer.MAX_VALUE) ? -1 : currentTimeout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        ScreenTimeoutDialog.TimeoutOption option = getItem(position);

        view.setText(option.description);
        view.setChecked(option.timeout == mCurrentTimeout);

        return view;
    }
}
