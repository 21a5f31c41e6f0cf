/*
 * Base for Android services that connect to an ANT+ plugin sensor and report its readings to the
 * app's UI through local broadcasts. A start command whose action is STOP goes to stopService,
 * which releases the plugin before calling stopSelf. Any other start command, including a null
 * intent, goes to startService. Subclasses supply the plugin-specific accessPcc, stopPlugIn and
 * startService. The static pcc and lastState fields are shared by all instances.
 */
package com.garmin.android.apps.outdoor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IDeviceStateChangeReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IPluginAccessResultReceiver;

public abstract class BaseAntSensorService extends Service {
	/**
	 * Static, so it outlives any one service instance; ResultReceiver sets it when access
	 * succeeds.
	 */
	protected static AntPluginPcc pcc;
	protected static DeviceState lastState;
	/**
	 * Overwritten on every send, so it only ever holds the last broadcast intent.
	 */
	private Intent mMsgIntent;

	public static final int PROXIMITY_VALUE_NEAR = 7;

	public static final String MSG_NAME_VALUE = "NAME";
	public static final String MSG_STATUS_VALUE = "STATUS";
	public static final String ANT_SENSOR_SERVICE_STOP = "STOP";
	public static final String ANT_SENSOR_SERVICE_START = "START";
	public static final String ANT_SENSOR_ERROR_ACTION = "ANT SENSOR ERROR";
	public static final String MSG_ERR_UNRECOGNIZED_RESULT = "ERROR: Unrecognized Result";
	public static final String MSG_ERR_MISSING_DEPENDENCY = "ERROR: Missing Dependency";
	public static final String MSG_ERR_REQUESTACCESS_FAILED = "ERROR: Reqestaccess() Failed";
	public static final String MSG_ERR_USER_CANCELLED = "ERROR: User Cancelled";
	public static final String MSG_ERR_NO_CHANNEL = "ERROR: No Channel";
	public static final String MSG_ERR_SEARCH_TIMEOUT = "ERROR: Search Timed Out";
	public static final String MSG_ERR_SEARCH_FAILURE = "ERROR: Search Failed";
	public static final String MSG_STATUS_TRACKING = "Tracking";

	/**
	 * msgToSend is both the broadcast action and the extra key, so a receiver registered for that
	 * action reads the value under the same name. LocalBroadcastManager delivers only within this
	 * app's process.
	 */
	protected void sendIntToUi(String msgToSend, int valueToSend) {
		mMsgIntent = new Intent(msgToSend);
		mMsgIntent.putExtra(msgToSend, valueToSend);
		LocalBroadcastManager.getInstance(this).sendBroadcast(mMsgIntent);
	}

	protected void sendStringToUi(String msgToSend, String valueToSend) {
		mMsgIntent = new Intent(msgToSend);
		mMsgIntent.putExtra(msgToSend, valueToSend);
		LocalBroadcastManager.getInstance(this).sendBroadcast(mMsgIntent);
	}

	protected void sendFloatToUi(String msgToSend, float valueToSend) {
		mMsgIntent = new Intent(msgToSend);
		mMsgIntent.putExtra(msgToSend, valueToSend);
		LocalBroadcastManager.getInstance(this).sendBroadcast(mMsgIntent);
	}

	protected void stopService() {
		// The plugin is released before stopSelf, so the connection is closed even while the
		// service is still being torn down.
		stopPlugIn();

		stopSelf();
	}

	@Override
	public void onDestroy() {
		stopService();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stop when launched with the stop command, otherwise start.
		if (intent != null && ANT_SENSOR_SERVICE_STOP.equals(intent.getAction())) {
			stopService();
		} else {
			startService();
		}

		// START_STICKY asks the system to restart the service after it is killed; the restart may
		// pass a null intent, which takes the start branch above.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; they can only start or stop the service.
		return null;
	}

	abstract protected void accessPcc();

	abstract protected void stopPlugIn();

	abstract protected void startService();

	abstract protected class StateChangeReceiver implements IDeviceStateChangeReceiver {
		/**
		 * @param newDeviceState
		 *            Current device state
		 */
		abstract public void onDeviceStateChange(final int newDeviceState);
	}

	protected class ResultReceiver implements IPluginAccessResultReceiver<AntPluginPcc> {
		@Override
		public void onResultReceived(AntPluginPcc result, RequestAccessResult resultCode,
				DeviceState initialDeviceStateCode) {
			// Every result other than SUCCESS is broadcast under ANT_SENSOR_ERROR_ACTION, with the
			// enum's name as the text.
			switch (resultCode) {
			case SUCCESS:
				pcc = result;
				sendStringToUi(MSG_NAME_VALUE, result.getDeviceName());
				sendStringToUi(MSG_STATUS_VALUE, initialDeviceStateCode.toString());
				subscribeToEvents();
				break;

			default:
				sendStringToUi(ANT_SENSOR_ERROR_ACTION, resultCode.toString());
				break;
			}
		}

		private void subscribeToEvents() {
		}
	}

	/**
	 * CadenceService declares its own static lastState and getLastState, so calls made through
	 * that class read its field, not this one.
	 */
	public static DeviceState getLastState() {
		return lastState;
	}
}
