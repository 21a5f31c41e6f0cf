package com.garmin.android.apps.outdoor.antplus;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc;
import com.garmin.android.apps.outdoor.R;

/**
 * Progress dialog of a request to an ANT+ device: the description given in argument
 * KEY_DESCRIPTION over a bar that follows the request's progress updates. The updates may come
 * from any thread, and before the dialog is shown.
 */
public class ProgressWaiterDialog extends DialogFragment {
    public static final String KEY_DESCRIPTION = "description";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgressBar;
    private int mDone;
    private int mTotal;

    private final AntPlusGeocachePcc.ISimpleProgressUpdateReceiver mUpdateReceiver =
            new AntPlusGeocachePcc.ISimpleProgressUpdateReceiver() {
        @Override
        public void onNewSimpleProgressUpdate(final int workUnitsFinished, final int totalUnitsWork) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDone = workUnitsFinished;
                    mTotal = totalUnitsWork;
                    showProgress();
                }
            });
        }
    };

    public AntPlusGeocachePcc.ISimpleProgressUpdateReceiver getUpdateReceiver() {
        return mUpdateReceiver;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progresswaiter, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.setContentView(view);

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(getArguments() != null ? getArguments().getString(KEY_DESCRIPTION) : null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        showProgress();

        return dialog;
    }

    /**
     * The bar turns at first and shows the part done from the first update on.
     */
    private void showProgress() {
        if (mProgressBar != null && mTotal > 0) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setMax(mTotal);
            mProgressBar.setProgress(mDone);
        }
    }
}
