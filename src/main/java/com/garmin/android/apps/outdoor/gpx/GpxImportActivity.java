package com.garmin.android.apps.outdoor.gpx;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Activity for displaying imported data from a GPX file.
 * Creates an instance of the GpxImportFragment to display the imported data.
 */
public class GpxImportActivity extends AbstractFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent();
        super.onCreate(savedInstanceState);
    }

    /**
     * Forwards the path of the intent's data URI. With no data the arguments stay empty, and the
     * fragment then checks for an NFC action instead.
     */
    @Override
    protected Fragment createFragment() {
        GpxImportFragment fragment = new GpxImportFragment();

        Bundle args = new Bundle();
        if (getIntent() != null && getIntent().getData() != null) {
            args.putString(GpxImportFragment.FILE_PATH_ARG, getIntent().getData().getPath());
        }
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
