/*
 * Shows a configurable alert dialog whose title, message, icon and button labels live in the
 * fragment's argument Bundle. The nested Builder fills that Bundle and then calls show;
 * onCreateDialog later reads the same keys to build a platform alert dialog. A button is added
 * only when its label is non-empty. Its click is passed to a listener field, which can be set
 * through the setters or taken from the host activity in onAttach.
 */
package com.garmin.android.apps.outdoor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

public class AlertDialog extends DialogFragment {
	public interface OnPositiveButtonClickListener {
		void onPositiveButtonClick(DialogFragment dialog);
	}

	public interface OnNegativeButtonClickListener {
		void onNegativeButtonClick(DialogFragment dialog);
	}

	public interface OnNeutralButtonClickListener {
		void onNeutralButtonClick(DialogFragment dialog);
	}

	/**
	 * These keys are shared by the Builder setters, which write them, and onCreateDialog, which
	 * reads them back from the arguments.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_ICON = "icon";
	public static final String EXTRA_POSITIVE_BUTTON = "positiveButton";
	public static final String EXTRA_NEGATIVE_BUTTON = "negativeButton";
	public static final String EXTRA_NEUTRAL_BUTTON = "neutralButton";

	/**
	 * Builder class for the {@link AlertDialog}, storing the dialog settings
	 * in its arguments.
	 */
	public static class Builder {
		private Activity mActivity;
		private AlertDialog mDialog;

		public Builder(Activity activity) {
			mActivity = activity;
			mDialog = new AlertDialog();
			Bundle args = new Bundle();
			// The Bundle is attached at once, so every setter can call getArguments() and get a
			// non-null Bundle to write into.
			mDialog.setArguments(args);
		}

		public void show(String tag) {
			// Call this after the setters: onCreateDialog reads the arguments only when the
			// fragment manager creates the dialog.
			mDialog.show(mActivity.getFragmentManager(), tag);
		}

		public void setTitle(String title) {
			mDialog.getArguments().putString(EXTRA_TITLE, title);
		}

		public void setTitle(int resid) {
			// The resource is resolved to text here, so the arguments hold only strings and
			// onCreateDialog needs no resource lookup for titles.
			mDialog.getArguments().putString(EXTRA_TITLE, mActivity.getString(resid));
		}

		public void setMessage(String message) {
			mDialog.getArguments().putString(EXTRA_MESSAGE, message);
		}

		public void setMessage(int resid) {
			mDialog.getArguments().putString(EXTRA_MESSAGE, mActivity.getString(resid));
		}

		public void setIcon(int resid) {
			// Stored as a raw resource id; onCreateDialog ignores zero or negative values, so
			// leaving this unset gives a dialog with no icon.
			mDialog.getArguments().putInt(EXTRA_ICON, resid);
		}

		public void setPositiveButton(String positiveButton) {
			mDialog.getArguments().putString(EXTRA_POSITIVE_BUTTON, positiveButton);
		}

		public void setPositiveButton(int resid) {
			mDialog.getArguments().putString(EXTRA_POSITIVE_BUTTON, mActivity.getString(resid));
		}

		public void setNegativeButton(String negativeButton) {
			mDialog.getArguments().putString(EXTRA_NEGATIVE_BUTTON, negativeButton);
		}

		public void setNegativeButton(int resid) {
			mDialog.getArguments().putString(EXTRA_NEGATIVE_BUTTON, mActivity.getString(resid));
		}

		public void setNeutralButton(String neutralButton) {
			mDialog.getArguments().putString(EXTRA_NEUTRAL_BUTTON, neutralButton);
		}

		public void setNeutralButton(int resid) {
			mDialog.getArguments().putString(EXTRA_NEUTRAL_BUTTON, mActivity.getString(resid));
		}

		public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
			// The listener goes into a field, not the arguments, so it is not part of the state
			// that the Bundle carries.
			mDialog.setOnPositiveButtonClickListener(listener);
		}

		public void setOnNegativeButtonClickListener(OnNegativeButtonClickListener listener) {
			mDialog.setOnNegativeButtonClickListener(listener);
		}

		public void setOnNeutralButtonClickListener(OnNeutralButtonClickListener listener) {
			mDialog.setOnNeutralButtonClickListener(listener);
		}
	}

	private OnPositiveButtonClickListener mPositiveButtonListener;
	private OnNegativeButtonClickListener mNegativeButtonListener;
	private OnNeutralButtonClickListener mNeutralButtonListener;

	@Override
	public void onAttach(Activity activity) {
		// This runs when the dialog is attached, after any Builder listener setters. If the
		// activity implements an interface, it replaces the listener set for that button. If it
		// does not, the ClassCastException is swallowed and the earlier listener, or null, stays.
		super.onAttach(activity);
		try {
			mPositiveButtonListener = (OnPositiveButtonClickListener) activity;
		} catch (ClassCastException e) {}
		try {
			mNegativeButtonListener = (OnNegativeButtonClickListener) activity;
		} catch (ClassCastException e) {}
		try {
			mNeutralButtonListener = (OnNeutralButtonClickListener) activity;
		} catch (ClassCastException e) {}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		Bundle args = getArguments();
		// Arguments are null only when the fragment was made without the Builder; the result is
		// then an empty platform dialog.
		if (args != null) {
			builder.setMessage(args.getString(EXTRA_MESSAGE));
			builder.setTitle(args.getString(EXTRA_TITLE));
			// getInt returns 0 when the key is absent, so the check below skips the icon.
			int icon = args.getInt(EXTRA_ICON);
			if (icon > 0) {
				builder.setIcon(icon);
			}

			String positiveButton = args.getString(EXTRA_POSITIVE_BUTTON);
			// TextUtils.isEmpty is true for both null and "", so an unset or blank label leaves
			// the button out entirely.
			if (!TextUtils.isEmpty(positiveButton)) {
				builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener, a click only dismisses the dialog through the
						// platform's default button behaviour.
						if (mPositiveButtonListener != null) {
							mPositiveButtonListener.onPositiveButtonClick(AlertDialog.this);
						}
					}
				});
			}

			String negativeButton = args.getString(EXTRA_NEGATIVE_BUTTON);
			if (!TextUtils.isEmpty(negativeButton)) {
				builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mNegativeButtonListener != null) {
							mNegativeButtonListener.onNegativeButtonClick(AlertDialog.this);
						}
					}
				});
			}

			String neutralButton = args.getString(EXTRA_NEUTRAL_BUTTON);
			if (!TextUtils.isEmpty(neutralButton)) {
				builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mNeutralButtonListener != null) {
							mNeutralButtonListener.onNeutralButtonClick(AlertDialog.this);
						}
					}
				});
			}
		}

		return builder.create();
	}

	public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
		mPositiveButtonListener = listener;
	}

	public void setOnNegativeButtonClickListener(OnNegativeButtonClickListener listener) {
		mNegativeButtonListener = listener;
	}

	public void setOnNeutralButtonClickListener(OnNeutralButtonClickListener listener) {
		mNeutralButtonListener = listener;
	}
}
