/*
 * Shows an untitled dialog holding the progress_dialog layout and an optional line of text. create
 * stores non-empty text in the arguments and makes that dialog non-cancelable. onCreateDialog
 * shows the text view only when arguments exist, which happens only when text was given.
 */
package com.garmin.android.apps.outdoor.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

/**
 * A dialog containing a spinning progress bar and optional text.
 */
public class ProgressDialog extends DialogFragment {
	public static final String EXTRA_TEXT = "text";

	public static ProgressDialog create(String text) {
		ProgressDialog dialog = new ProgressDialog();
		// With null or empty text no arguments are set and setCancelable is not called, so the
		// dialog keeps the default cancelable setting.
		if (!TextUtils.isEmpty(text)) {
			Bundle args = new Bundle();
			args.putString(EXTRA_TEXT, text);
			dialog.setArguments(args);
			dialog.setCancelable(false);
		}
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog, null);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(STYLE_NO_TITLE);
		dialog.setContentView(view);

		Bundle args = getArguments();
		// Arguments exist only when text was given, so without text the text view stays in its
		// layout-defined state.
		if (args != null) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(args.getString(EXTRA_TEXT));	
			text.setVisibility(View.VISIBLE);
		}
	
		return dialog;
	}
}
