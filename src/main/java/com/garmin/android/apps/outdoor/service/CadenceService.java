/*
 * Scans for nearby ANT+ bike cadence sensors, picks one, connects to it and broadcasts its
 * calculated cadence as an integer. startService creates two lists of seen devices and calls
 * accessPcc, which opens an asynchronous scan. Each scan report reaches AsyncScanResultReciever,
 * which records devices by ANT device number and then decides what to do. It uses the saved
 * preferred device, or launches MultipleAntDeviceActivity and stops, or connects to a lone device
 * once it has been reported twice. ResultReceiver saves the connected device as the preference and
 * subscribes to cadence events. A Handler clears both lists every 10 seconds, and all connection
 * state lives in static fields that isRunning reads.
 */
package com.garmin.android.apps.outdoor.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc.ICalculatedCadenceReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IDeviceStateChangeReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IPluginAccessResultReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc.BikeSpdCadAsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc.IBikeSpdCadAsyncScanResultReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.AsyncScanResultDeviceInfo;
import com.garmin.android.apps.outdoor.antplus.MultipleAntDeviceActivity;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class CadenceService extends BaseAntSensorService {
	/**
	 * Devices the scan reports as already connected, with one entry per ANT device number.
	 */
	private static ArrayList<AsyncScanResultDeviceInfo> mAlreadyConnectedDeviceInfos;
	/**
	 * Every device seen since the last clear, with one entry per ANT device number.
	 */
	private static ArrayList<AsyncScanResultDeviceInfo> mScannedDeviceInfos;
	private static AsyncScanController<AntPlusBikeCadencePcc> asyncScanController;
	private static DeviceState lastState;
	private static AntPlusBikeCadencePcc pcc;
	/**
	 * Counts reports while only one device is seen: the first report raises it from 0 to 1, and
	 * the second one triggers the connection.
	 */
	private static int searchLoop = 0;
	private Handler handler;
	private Runnable runnable;

	public static final int INVALID_CAD = 255;
	public static final String MSG_CURR_CAD_VALUE = "CADENCE";
	/**
	 * Hides the base STATUS key, so status broadcasts from this class use CADENCE_STATUS.
	 */
	public static final String MSG_STATUS_VALUE = "CADENCE_STATUS";
	public static final String CADENCE_ERROR_ACTION = "CADENCE_ERROR";

	public static boolean isRunning() {
		// stopPlugIn nulls all three fields, so this is false after a stop.
		return (pcc != null || asyncScanController != null || lastState != null);
	}

	public static DeviceState getLastState() {
		return lastState;
	}

	@Override
	protected void accessPcc() {
		// Closes any earlier scan or connection first, so only one scan controller is open at a
		// time.
		stopPlugIn();
		searchLoop = 0;
		asyncScanController = AntPlusBikeCadencePcc.requestAsyncScanController(this, PROXIMITY_VALUE_NEAR,
				new AsyncScanResultReciever());
	}

	/**
	 * Reposts itself every 10000 ms so the lists only hold devices seen recently. removeCallbacks
	 * runs first so that only one copy is ever queued.
	 */
	protected class ClearDeviceSeenLists implements Runnable {
		@Override
		public void run() {
			mAlreadyConnectedDeviceInfos.clear();
			mScannedDeviceInfos.clear();
			handler.removeCallbacks(this);
			handler.postDelayed(this, 10000);
		}
	}

	@Override
	protected void startService() {
		// Only scans when nothing is connected. A repeated start command while connected only
		// reschedules the clearing and sets SEARCHING.
		if (pcc == null) {
			mAlreadyConnectedDeviceInfos = new ArrayList<AsyncScanResultDeviceInfo>();
			mScannedDeviceInfos = new ArrayList<AsyncScanResultDeviceInfo>();

			accessPcc();
		}

		// handler is created in onCreate, which runs before any start command.
		handler.postDelayed(runnable, 10000);
		// Set after accessPcc, because the stopPlugIn call inside it resets lastState to null.
		lastState = DeviceState.SEARCHING;
	}

	@Override
	protected void stopService() {
		// Cancels the clearing task first, so it does not run against the lists after the stop.
		handler.removeCallbacks(runnable);
		mAlreadyConnectedDeviceInfos.clear();
		mScannedDeviceInfos.clear();
		stopPlugIn();

		stopSelf();
	}

	@Override
	protected void stopPlugIn() {
		if (asyncScanController != null) {
			asyncScanController.closeScanController();
			asyncScanController = null;
		}
		if (pcc != null) {
			pcc.releaseAccess();
			pcc = null;
		}
		lastState = null;
	}

	protected void requestConnectToResult(final AsyncScanResultDeviceInfo deviceFound) {
		// Uses this class's private ResultReceiver and StateChangeReceiver, which hide the
		// base-class types of the same names.
		asyncScanController.requestDeviceAccess(deviceFound, new ResultReceiver(), new StateChangeReceiver());
	}

	private void showMultipleDeviceDialog() {
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		Intent intent = new Intent(getApplicationContext(), MultipleAntDeviceActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK).addFlags(Intent.FLAG_FROM_BACKGROUND)
				.setComponent(new ComponentName(getApplicationContext(), MultipleAntDeviceActivity.class));
		getApplicationContext().startActivity(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler();
		runnable = new ClearDeviceSeenLists();
	}

	private class AsyncScanResultReciever implements IBikeSpdCadAsyncScanResultReceiver {
		@Override
		public void onSearchStopped(RequestAccessResult reasonStopped) {
			// Stops caused by USER_CANCELLED are not reported; any other reason is broadcast as
			// CADENCE_ERROR with the enum's name.
			if (reasonStopped != RequestAccessResult.USER_CANCELLED) {
				sendStringToUi(CADENCE_ERROR_ACTION, reasonStopped.toString());
			}
		}

		/*
		 * This is called every time the scan sees a cadence device sending
		 * data.
		 */
		@Override
		public void onSearchResult(BikeSpdCadAsyncScanResultDeviceInfo deviceFound) {
			boolean found = false;
			// Remember devices that have been connected to before.
			if (deviceFound.resultInfo.isAlreadyConnected()) {
				for (AsyncScanResultDeviceInfo i : mAlreadyConnectedDeviceInfos) {
					// Matching is by ANT device number only, so a device reported again adds no
					// second entry.
					if (i.getAntDeviceNumber() == deviceFound.resultInfo.getAntDeviceNumber()) {
						found = true;
					}
				}
				if (!found)
					mAlreadyConnectedDeviceInfos.add(deviceFound.resultInfo);
			}

			found = false;
			for (AsyncScanResultDeviceInfo i : mScannedDeviceInfos) {
				if (i.getAntDeviceNumber() == deviceFound.resultInfo.getAntDeviceNumber())
					found = true;
			}
			if (!found)
				mScannedDeviceInfos.add(deviceFound.resultInfo);
			// Check to see if more than one device has been seen since the
			// lists were last cleared.
			if (mScannedDeviceInfos.size() > 1 && mAlreadyConnectedDeviceInfos.isEmpty()) {
				// A stored preference of 0 counts as no preference.
				if (AntSensorSettings.CadenceDeviceIdSetting.get(getApplicationContext()) == 0) {
					// No preference is set. Prompt user which device to send
					// data to.
					showMultipleDeviceDialog();
					// Closes the scan and stops the service right after launching the chooser.
					stopService();
				} else {
					// User has already set a preference. Check to see if the
					// saved device is in the current list. If so use it
					// otherwise prompt user which device to send data to.
					final int preferredDevice = AntSensorSettings.CadenceDeviceIdSetting.get(getApplicationContext());
					int index = -1;
					// Device numbers in the list are unique, so at most one entry matches. For
					// example, with entries 100 and 200 and a preference of 200, index becomes 1
					// and the service connects to device 200.
					for (int i = 0; i < mScannedDeviceInfos.size(); i++) {
						if (preferredDevice == mScannedDeviceInfos.get(i).getAntDeviceNumber())
							index = i;
					}
					if (index >= 0) {
						searchLoop = 0;
						requestConnectToResult(mScannedDeviceInfos.get(index));
					} else {
						showMultipleDeviceDialog();
						stopService();
					}
				}
			} else {
				// Only one device is seen so connect to it, but only after it
				// has been reported more than once.
				if (searchLoop > 0) {
					searchLoop = 0;
					requestConnectToResult(mScannedDeviceInfos.get(0));
				} else {
					searchLoop++;
				}
			}
		}
	}

	private class ResultReceiver implements IPluginAccessResultReceiver<AntPlusBikeCadencePcc> {
		/**
		 * Handle the result, connecting to events on success or reporting
		 * failure to user.
		 */
		@Override
		public void onResultReceived(AntPlusBikeCadencePcc result, RequestAccessResult resultCode,
				DeviceState initialDeviceState) {
			switch (resultCode) {
			case SUCCESS:
				// Save the connected sensor ID as the preferred device.
				pcc = result;
				// Saved so that a later scan that sees several devices can pick this one without
				// prompting.
				AntSensorSettings.CadenceDeviceIdSetting.set(getApplicationContext(), result.getAntDeviceNumber());
				sendStringToUi(MSG_NAME_VALUE, result.getDeviceName());
				sendStringToUi(MSG_STATUS_VALUE, initialDeviceState.toString());
				subscribeToEvents();
				break;
			// Each failure maps to a fixed message, broadcast under CADENCE_ERROR.
			case CHANNEL_NOT_AVAILABLE:
				sendStringToUi(CADENCE_ERROR_ACTION, MSG_ERR_NO_CHANNEL);
				break;
			case OTHER_FAILURE:
				sendStringToUi(CADENCE_ERROR_ACTION, MSG_ERR_REQUESTACCESS_FAILED);
				break;
			case DEPENDENCY_NOT_INSTALLED:
				sendStringToUi(CADENCE_ERROR_ACTION, MSG_ERR_MISSING_DEPENDENCY);
				break;
			case USER_CANCELLED:
				sendStringToUi(CADENCE_ERROR_ACTION, MSG_ERR_USER_CANCELLED);
				break;
			case SEARCH_TIMEOUT:
				sendStringToUi(CADENCE_ERROR_ACTION, MSG_ERR_SEARCH_TIMEOUT);
				break;
			default:
				sendStringToUi(CADENCE_ERROR_ACTION, MSG_ERR_UNRECOGNIZED_RESULT);
				break;
			}
		}

		/**
		 * Subscribe to calculated cadence events. This does all the work for
		 * the service
		 */
		private void subscribeToEvents() {
			pcc.subscribeCalculatedCadenceEvent(new ICalculatedCadenceReceiver() {
				@Override
				public void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags,
						final BigDecimal calculatedCadence) {
					// intValue drops the fraction: a cadence of 87.9 is sent as 87.
					sendIntToUi(MSG_CURR_CAD_VALUE, calculatedCadence.intValue());
				}
			});
		}
	}

	private class StateChangeReceiver implements IDeviceStateChangeReceiver {
		/**
		 * Handle device state changes, updating the displayed text
		 */
		@Override
		public void onDeviceStateChange(final DeviceState newDeviceState) {
			// On DEAD or CLOSED, stopService calls stopPlugIn, which resets lastState to null, yet
			// the status broadcast below still carries the state's name.
			lastState = newDeviceState;
			switch (newDeviceState) {
			case DEAD:
				stopService();
				break;
			case CLOSED:
				stopService();
				break;
			}
			sendStringToUi(MSG_STATUS_VALUE, newDeviceState.toString());
		}
	}
}
