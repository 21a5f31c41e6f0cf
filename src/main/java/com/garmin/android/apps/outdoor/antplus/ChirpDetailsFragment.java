/*
 * Shows the details of one geocache device, either one currently in range or one saved earlier,
 * chosen by the "saved" extra. For a device in range, onActivityCreated asks the plugin connection
 * held by ChirpService.Chirp to download its data behind a progress dialog.
 * DataDownLoadFinishedReceiver then stores and saves the result and calls refreshData, or shows an
 * error toast and finishes the activity with an error result. refreshData fills the text views
 * from the downloaded data or, for a saved device, from AntSensorSettings. The navigate button
 * starts navigation to the device's coordinates. The program button may first ask for part of the
 * PIN before launching ChirpProgramActivity, whose return triggers another refresh and save.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.SearchResult;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChirpDetailsFragment extends Fragment {

	/**
	 * Plugin connection taken from ChirpService.Chirp; set only for a device in range and left
	 * null for a saved one.
	 */
	private AntPlusGeocachePcc mChirp;
	/**
	 * Latest downloaded data; null until a download succeeds or refreshData copies it from
	 * ChirpService.Chirp, and checkPin does nothing while it is null.
	 */
	private AntPlusGeocachePcc.GeocacheDeviceData mChirpData;
	private boolean visibleChirp = true;
	/**
	 * From the "deviceId" extra; Bundle.getInt gives 0 when the key is missing.
	 */
	private int mChirpId;

	private Button btnNavigate;
	private Button btnProgramChirp;

	private TextView txtIdString;
	private TextView txtSerialNum;
	private TextView txtLatitude;
	private TextView txtLongitude;
	private TextView txtHintString;
	private TextView txtLastVisit;
	private TextView txtNumVisits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getActivity().getIntent().getExtras();
		mChirpId = extras.getInt("deviceId");
		// A missing "saved" key reads as false, so the device is treated as in range by default.
		if (extras.getBoolean("saved")) {
			visibleChirp = false;
		} else {
			visibleChirp = true;
			mChirp = ChirpService.Chirp.getChirp();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View detailsView = inflater.inflate(R.layout.chirp_device_info, null);

		btnNavigate = (Button) detailsView.findViewById(R.id.button_navigate);

		btnNavigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigateNextStage();
			}
		});

		btnProgramChirp = (Button) detailsView
				.findViewById(R.id.button_program_chirp);

		// Programming is offered only for a device in range; for a saved one the button is removed
		// from the layout.
		if (visibleChirp) {
			btnProgramChirp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPin();
				}
			});
		} else {
			btnProgramChirp.setVisibility(View.GONE);
		}

		txtIdString = (TextView) detailsView
				.findViewById(R.id.textView_IdentificationString);
		txtSerialNum = (TextView) detailsView
				.findViewById(R.id.textView_serialNum);
		txtLatitude = (TextView) detailsView
				.findViewById(R.id.textView_Latitude);
		txtLongitude = (TextView) detailsView
				.findViewById(R.id.textView_Longitude);
		txtHintString = (TextView) detailsView
				.findViewById(R.id.textView_HintString);
		txtLastVisit = (TextView) detailsView
				.findViewById(R.id.textView_LastVisitTimestamp);
		txtNumVisits = (TextView) detailsView
				.findViewById(R.id.textView_NumberOfVisits);

		return detailsView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (visibleChirp) {
			// ChirpService must still report the device as visible, otherwise the screen shows an
			// error and closes without downloading.
			if (ChirpService.Chirp.isChirpVisible(mChirpId)) {
				ProgressWaiterDialog progressDialog = new ProgressWaiterDialog();

				Bundle bundle = new Bundle();
				bundle.putString(ProgressWaiterDialog.KEY_DESCRIPTION,
						getString(R.string.chirp_progress_text));
				progressDialog.setArguments(bundle);
				// The return value only says whether the request was submitted; the outcome
				// arrives later through the finished receiver, and progress updates go to the
				// dialog's receiver.
				boolean reqSubmitted = mChirp.requestDeviceData(mChirpId, true,
						new DataDownLoadFinishedReceiver(progressDialog),
						progressDialog.getUpdateReceiver());
				if (reqSubmitted) {
					// The dialog is shown only for a submitted request;
					// DataDownLoadFinishedReceiver removes it when the download ends.
					progressDialog
							.show(getFragmentManager(), "DownloadProgressDialog");
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getActivity(),
									getResources()
											.getString(
													R.string.chirp_error_label)
											+ getResources()
													.getString(
															R.string.chirp_error_plugin_dead),
									Toast.LENGTH_SHORT).show();
						}
					});

					getActivity().finish();
				}
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getActivity(),
								getResources()
										.getString(R.string.chirp_error_label)
										+ getResources()
												.getString(
														R.string.chirp_error_not_visible),
								Toast.LENGTH_SHORT).show();
					}
				});

				getActivity().finish();
			}
		} else {
			// A saved device needs no download; its fields come from stored settings.
			refreshData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code when ChirpProgramActivity returns, redisplaying and
		// then persisting the current data.
		refreshData();
		ChirpService.Chirp.saveData(getActivity());
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	private void refreshData() {
		// Wrapped in runOnUiThread so callers on any thread can use it; on the UI thread the
		// runnable runs at once.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Live data is used only for a device in range and only while ChirpService.Chirp
				// holds data; otherwise the stored settings are shown.
				if (visibleChirp && !ChirpService.Chirp.isNull()) {

					mChirpData = ChirpService.Chirp.getChirpData();

					if (mChirpData.programmableData.identificationString != null) {
						txtIdString
								.setText(String
										.valueOf(mChirpData.programmableData.identificationString));
					}

					// A serial number of 0 is treated as unknown and leaves the field blank.
					if (mChirpData.serialNumber != 0) {
						txtSerialNum.setText(String
								.valueOf(mChirpData.serialNumber));
					}

					if (mChirpData.programmableData.latitude != null) {
						// The sign picks the hemisphere letter and the value is rounded half-up to
						// five decimals, e.g. -33.8688197 becomes "S 33.86882".
						if (mChirpData.programmableData.latitude.doubleValue() >= 0) {
							txtLatitude
									.setText("N "
											+ String.valueOf(mChirpData.programmableData.latitude
													.setScale(5,
															BigDecimal.ROUND_HALF_UP)));
						} else {
							txtLatitude
									.setText("S "
											+ String.valueOf(mChirpData.programmableData.latitude
													.setScale(5,
															BigDecimal.ROUND_HALF_UP)
													.abs()));
						}
					}
					if (mChirpData.programmableData.longitude != null) {
						if (mChirpData.programmableData.longitude.doubleValue() >= 0) {
							txtLongitude
									.setText("E "
											+ String.valueOf(mChirpData.programmableData.longitude
													.setScale(5,
															BigDecimal.ROUND_HALF_UP)));
						} else {
							txtLongitude
									.setText("W "
											+ String.valueOf(mChirpData.programmableData.longitude
													.setScale(5,
															BigDecimal.ROUND_HALF_UP)
													.abs()));
						}
					}
					if (mChirpData.programmableData.hintString != null) {
						txtHintString.setText(String
								.valueOf(mChirpData.programmableData.hintString));
					}
					if (mChirpData.programmableData.lastVisitTimestamp != null) {
						// Uses the default locale's date-time format, but shows the time in UTC
						// rather than the device's zone.
						DateFormat df = DateFormat.getDateTimeInstance();
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						txtLastVisit
								.setText(df
										.format(mChirpData.programmableData.lastVisitTimestamp
												.getTime()));
					}
					if (mChirpData.programmableData.numberOfVisits != null) {
						txtNumVisits
								.setText(String
										.valueOf(mChirpData.programmableData.numberOfVisits));
					}
				} else {
					// Saved values are shown as signed numbers without hemisphere letters, e.g. a
					// stored 12.3456789 appears as "12.34568".
					Context ctx = getActivity();
					if (!AntSensorSettings.ChirpIdentificationSetting.equals(null)) {
						txtIdString.setText(String.valueOf(AntSensorSettings.ChirpIdentificationSetting.get(ctx)));
					}
					if (!AntSensorSettings.ChirpSerialNumberSetting.equals(0L)) {
						txtSerialNum.setText(String.valueOf(AntSensorSettings.ChirpSerialNumberSetting.get(ctx)));
					}
					if (!AntSensorSettings.ChirpLatitude.equals(null)) {
						txtLatitude.setText(String.valueOf(BigDecimal.valueOf(AntSensorSettings.ChirpLatitude.get(ctx)).setScale(5, BigDecimal.ROUND_HALF_UP)));
					}
					if (!AntSensorSettings.ChirpLongitude.equals(null)) {
						txtLongitude.setText(String.valueOf(BigDecimal.valueOf(AntSensorSettings.ChirpLongitude.get(ctx)).setScale(5, BigDecimal.ROUND_HALF_UP)));
					}
					if (!AntSensorSettings.ChirpHintSetting.equals(null)) {
						txtHintString.setText(String.valueOf(AntSensorSettings.ChirpHintSetting.get(ctx)));
					}
					if (!AntSensorSettings.ChirpLastVisitTimeStamp.equals(null)) {
						DateFormat df = DateFormat.getDateTimeInstance();
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						// The stored value is passed to Date, which reads it as milliseconds since
						// the epoch.
						txtLastVisit.setText(df.format(new Date(AntSensorSettings.ChirpLastVisitTimeStamp.get(ctx))));
					}
					if (!AntSensorSettings.ChirpNumOfVisitsSetting.equals(null)) {
						txtNumVisits.setText(String.valueOf(AntSensorSettings.ChirpNumOfVisitsSetting.get(ctx)));
					}
				}
			}
		});
	}

	private void navigateNextStage() {
		// Coordinates come from live data when available, otherwise from stored settings;
		// navigation starts only when both are non-null.
		Double lat = null;
		Double lon = null;
		if (visibleChirp && mChirpData != null && mChirpData.programmableData != null) {
			if (mChirpData.programmableData.latitude != null) {
				lat = mChirpData.programmableData.latitude.doubleValue();
			}
			if (mChirpData.programmableData.longitude != null) {
				lon = mChirpData.programmableData.longitude.doubleValue();
			}
		} else {
			lat = AntSensorSettings.ChirpLatitude.get(getActivity());
			lon = AntSensorSettings.ChirpLongitude.get(getActivity());
		}

		if (lat != null && lon != null) {
			Place place = new SearchResult();
			// The place takes a semicircle position, so both decimal-degree values go through
			// SemicircleMath.decmalToSemicircle first.
			place.setSemicirclePosition(
					SemicircleMath.decmalToSemicircle(lat), 
					SemicircleMath.decmalToSemicircle(lon)
			);
			NavigationLaunchActivity.startNavigation(getActivity(), place);
		}
	}

	private void programChirp() {

		Intent intent = new Intent(getActivity(), ChirpProgramActivity.class);
		intent.putExtra("deviceId", mChirpId);
		// Request code 0 is not checked in onActivityResult; any return from this activity
		// triggers the refresh and save there.
		startActivityForResult(intent, 0);
	}

	private void checkPin() {
		// Nothing happens until a download has filled mChirpData.
		if (mChirpData != null) {
			// The PIN is asked for only when the device has a non-blank identification string, its
			// PIN is not -1, and it differs from ChirpService.getPin(); otherwise programming
			// starts directly.
			if (mChirpData.programmableData.identificationString != null
					&& mChirpData.programmableData.identificationString.trim()
					.length() != 0
					&& mChirpData.programmableData.PIN != -1
					&& !ChirpService.getPin().equals(
							mChirpData.programmableData.PIN)) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						getActivity());
				View pinView = getActivity().getLayoutInflater().inflate(
						R.layout.chirp_pin_dialog, null);
				dialogBuilder.setView(pinView);
				dialogBuilder.setTitle(R.string.chirp_pin_dialog_title);
				dialogBuilder.setMessage(R.string.chirp_pin_dialog_text);
				dialogBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								programChirp();
							}

						});
				dialogBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						});

				final AlertDialog dialog = dialogBuilder.create();

				final EditText pin = (EditText) pinView.findViewById(R.id.pin);
				pin.addTextChangedListener(new TextWatcher() {

					// The PIN as a decimal string, captured once when the watcher is created.
					private String deviceId = String
							.valueOf(mChirpData.programmableData.PIN);

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// the expected input is the last five digits of the PIN
						String realPin;
						// For example, PIN 1234567 expects "34567", while a PIN shorter than five
						// digits, such as 42, expects "42".
						if (deviceId.length() >= 5)
							realPin = deviceId.substring(deviceId.length() - 5);
						else
							realPin = deviceId;
						// An exact string match, so there is no leading-zero padding: PIN 100007
						// expects "00007", and for a short PIN such as 42 the entry "00042" does
						// not match.
						if (!realPin.equals(s.toString())) {
							pin.setTextColor(Color.RED);
							dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setEnabled(false);
							dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setClickable(false);
						} else {
							pin.setTextColor(Color.BLACK);
							dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setEnabled(true);
							dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setClickable(true);
						}
					}
				});
				dialog.show();
				// Buttons exist only after show, so OK is disabled here and stays disabled until
				// the typed text matches.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(
						false);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			} else {
				programChirp();
			}
		}
	}

	private class DataDownLoadFinishedReceiver implements
			AntPlusGeocachePcc.IDataDownloadFinishedReceiver {

		/**
		 * The dialog this receiver removes once the download ends, whatever the outcome.
		 */
		private final ProgressWaiterDialog progressDialog;

		private DataDownLoadFinishedReceiver(ProgressWaiterDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		public void onNewDataDownloadFinished(
				AntPlusGeocachePcc.GeocacheRequestStatus statusCode,
				final AntPlusGeocachePcc.GeocacheDeviceData downloadedData) {

			// The screen may have been left while the download ran; then there is nothing to report to.
			if (!isAdded()) {
				return;
			}
			StringBuilder error = new StringBuilder();
			error.append(getResources().getString(R.string.chirp_error_label));

			// Both the success path and the error path remove the dialog with
			// commitAllowingStateLoss, which does not throw if the activity has already saved its
			// state.
			FragmentTransaction ft = getActivity().getFragmentManager()
					.beginTransaction();

			switch (statusCode) {
			case SUCCESS: {
				ft.remove(progressDialog);
				ft.commitAllowingStateLoss();

				// The data is kept in this fragment, handed to ChirpService.Chirp and persisted
				// before the views are refreshed.
				mChirpData = downloadedData;

				ChirpService.Chirp.setChirpData(downloadedData);
				ChirpService.Chirp.saveData(getActivity());
				refreshData();
				return;
			}
			// Known failures add a specific message after the label; any other status shows only
			// the label.
			case FAIL_DEVICE_NOT_IN_LIST:
				error.append(getResources().getString(
						R.string.chirp_error_not_visible));
				break;
			case FAIL_ALREADY_BUSY_EXTERNAL:
				error.append(getResources().getString(
						R.string.chirp_error_busy));
				break;
			case FAIL_DEVICE_COMMUNICATION_FAILURE:
				error.append(getResources().getString(
						R.string.chirp_error_communication_failure));
				break;
			default:
				break;
			}

			ft.remove(progressDialog);
			ft.commitAllowingStateLoss();

			final String errorStr = error.toString();

			Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();

			// Reports CHIRP_DETAILS_RESULT_ERROR as the result code to the activity that started
			// this one, then closes.
			getActivity().setResult(ChirpFragment.CHIRP_DETAILS_RESULT_ERROR);
			getActivity().finish();
		}
	}
}
