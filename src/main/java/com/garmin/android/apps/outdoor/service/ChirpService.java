/*
 * Runs a started Android service that connects to the ANT+ geocache plugin. It keeps the plugin
 * handle, the latest device list and the device data in static fields of the nested Chirp holder,
 * and passes events to the app's screens as local broadcasts. Commands arrive as intent actions in
 * onStartCommand. START asks the plugin for access, and the access result, device state and device
 * list callbacks then fill the holder and update the UI. REFRESH and TOKEN act only once access is
 * held, and STOP or onDestroy releases it. Because lastState and the Chirp fields are static,
 * isRunning() reflects them and not any one service object.
 */
package com.garmin.android.apps.outdoor.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.antplus.ChirpActivity;
import com.garmin.android.apps.outdoor.antplus.ChirpDetailsActivity;
import com.garmin.android.apps.outdoor.antplus.ChirpFoundActivity;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChirpService extends Service
{
	// Intent Actions
	public static final String CHIRP_MSG_DEVICELIST = "DEVICELIST";
	public static final String CHIRP_MSG_AUTH_TOKEN = "TOKEN";
	public static final String CHIRP_MSG_ADD_DEVICE = "ADD";
	public static final String CHIRP_MSG_REMOVE_DEVICE = "REMOVE";
	public static final String CHIRP_ERROR_ACTION = "CHIRP ERROR";
	public static final String MSG_STATUS_VALUE = "CHIRP_STATUS";
	
	// Intent Service Actions
	public static final String CHIRP_SERVICE_START = "START";
	/**
	 * Same text as CHIRP_MSG_AUTH_TOKEN and CHIRP_AUTH_TOKEN, so the command action, the reply
	 * action and the token extra key are all "TOKEN".
	 */
	public static final String CHIRP_SERVICE_GET_AUTH_TOKEN = "TOKEN";
	public static final String CHIRP_SERVICE_STOP = "STOP";
	public static final String CHIRP_SERVICE_DATA_REFRESH = "REFRESH";
	
	// Intent Service Auth Token keys
	public static final String CHIRP_AUTH_DEVICE_ID = "AUTH_DEVICE_ID";
	public static final String CHIRP_AUTH_NONCE = "AUTH_NONCE";
	public static final String CHIRP_AUTH_SERIAL_NUM = "AUTH_SERIAL_NUM";
	public static final String CHIRP_AUTH_TOKEN = "TOKEN";

	/**
	 * Set by the device-state callback, forced to SEARCHING by startService() and cleared to null
	 * by stopService(); it is static so screens can read it without binding.
	 */
	private static DeviceState lastState = null;

	public static DeviceState getLastState()
	{
		return lastState;
	}

	public static boolean isRunning()
	{
		// Between startService() and the access result no handle exists yet, so during that time
		// only lastState makes this true.
		return !Chirp.isNull() || lastState != null;
	}
	
	public static Long getPin()
	{
		// Stays empty when the reflective lookup fails, which makes the result 0.
		String serialStr = "";
		try
		{
			// android.os.SystemProperties is not public API, so it is reached through reflection;
			// each failure is only printed and falls through to the empty-string case.
			@SuppressWarnings("rawtypes")
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getDeclaredMethod("get", String.class);
			serialStr = (String) get.invoke(null, "sys.device.esn");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		// Keeps the last five characters as a number, e.g. "0012345678" gives "45678" and so
		// 45678; an empty value gives 0.
		Long pin = (!serialStr.isEmpty()) ? Long.valueOf(serialStr
				.substring(serialStr.length() - 5)) : 0;
		return pin;
	}

	static public class Chirp
	{
		/**
		 * Set on a successful access result and cleared by releaseAccess() or a DEAD state; null
		 * means no access is held.
		 */
		private static AntPlusGeocachePcc mChirp = null;
		private static AntPlusGeocachePcc.GeocacheDeviceData mChirpData = null;
		/**
		 * Latest device ID list from the plugin; it is stored and handed out as copies, so callers
		 * cannot change it in place.
		 */
		private static int[] mChirpList = null;
		
		private Chirp()
		{

		}

		public static int[] getChirpList()
		{
			// Returns a copy, or an empty array before any list has arrived.
			return (mChirpList != null) ? mChirpList.clone() : new int[0];
		}

		public static void setChirpList(int[] mChirpList)
		{
			Chirp.mChirpList = mChirpList.clone();
		}

		public static boolean isChirpVisible(int id)
		{
			boolean retVal = false;
			int[] chirpList = getChirpList();
			// Scans the whole copied list without stopping early; e.g. id 22 in {10, 22} gives
			// true, and id 5 gives false.
			for( int chirp: chirpList )
				if(id == chirp)
					retVal = true;
			
			return retVal;
		}
		
		public static AntPlusGeocachePcc getChirp()
		{
			return mChirp;
		}

		public static void setChirp(AntPlusGeocachePcc mChirp)
		{
			Chirp.mChirp = mChirp;
		}

		public static void releaseAccess()
		{
			// Does nothing when no access is held, so repeated calls are harmless.
			if (mChirp != null)
			{
				mChirp.releaseAccess();
				mChirp = null;
			}
		}

		public static boolean isNull()
		{
			return (mChirp == null);
		}

		public static AntPlusGeocachePcc.GeocacheDeviceData getChirpData()
		{
			return mChirpData;
		}

		public static void setChirpData(AntPlusGeocachePcc.GeocacheDeviceData chirpData)
		{
			Chirp.mChirpData = chirpData;
		}

		public static void saveData(Context ctx)
		{
			// With no cached data nothing is written and the earlier stored values stay.
			if (mChirpData != null)
			{
				AntSensorSettings.ChirpBatteryStatus.set(ctx, mChirpData.batteryStatus.getIntValue());
				// Voltage is stored only when present and the status is neither INVALID nor
				// UNRECOGNIZED; otherwise the previously stored voltage stays.
				if (mChirpData.batteryVoltage != null && mChirpData.batteryStatus != BatteryStatus.INVALID 
						&& mChirpData.batteryStatus != BatteryStatus.UNRECOGNIZED)
				{
					AntSensorSettings.ChirpBatteryVoltage.set(ctx, mChirpData.batteryVoltage.doubleValue());
				}
				AntSensorSettings.ChirpCumulativeOpTimeResolutionSetting.set(ctx, mChirpData.cumulativeOperatingTimeResolution);
				AntSensorSettings.ChirpCumulativeOpTimeSetting.set(ctx, mChirpData.cumulativeOperatingTime);
				AntSensorSettings.ChirpDeviceIdSetting.set(ctx, mChirpData.deviceId);
				AntSensorSettings.ChirpHardwareRevisionSetting.set(ctx, mChirpData.hardwareRevision);
				AntSensorSettings.ChirpHintSetting.set(ctx, mChirpData.programmableData.hintString);
				AntSensorSettings.ChirpIdentificationSetting.set(ctx, mChirpData.programmableData.identificationString);
				// A missing timestamp, latitude, longitude or visit count is stored as 0, so these
				// settings are always overwritten rather than left with an earlier value.
				if (mChirpData.programmableData.lastVisitTimestamp != null)
				{
					AntSensorSettings.ChirpLastVisitTimeStamp.set(ctx, mChirpData.programmableData.lastVisitTimestamp.getTimeInMillis());
				}
				else
				{
					AntSensorSettings.ChirpLastVisitTimeStamp.set(ctx, 0l);
				}
				if(mChirpData.programmableData.latitude != null)
				{
					AntSensorSettings.ChirpLatitude.set(ctx, mChirpData.programmableData.latitude.doubleValue());
				}
				else
				{
					AntSensorSettings.ChirpLatitude.set(ctx, 0d);
				}
				if(mChirpData.programmableData.longitude != null)
				{
					AntSensorSettings.ChirpLongitude.set(ctx, mChirpData.programmableData.longitude.doubleValue());
				}
				else
				{
					AntSensorSettings.ChirpLongitude.set(ctx, 0d);
				}
				if(mChirpData.programmableData.numberOfVisits != null)
				{
					AntSensorSettings.ChirpNumOfVisitsSetting.set(ctx, mChirpData.programmableData.numberOfVisits);
				}
				else
				{
					AntSensorSettings.ChirpNumOfVisitsSetting.set(ctx, 0);
				}
				AntSensorSettings.ChirpManufacturerIdSetting.set(ctx, mChirpData.manufacturerID);
				AntSensorSettings.ChirpModelNumberSetting.set(ctx, mChirpData.modelNumber);
				AntSensorSettings.ChirpPinSetting.set(ctx, mChirpData.programmableData.PIN);
				AntSensorSettings.ChirpSerialNumberSetting.set(ctx, mChirpData.serialNumber);
				AntSensorSettings.ChirpSoftwareRevisionSetting.set(ctx, mChirpData.softwareRevision);
			}
		}
	}

	/**
	 * Handles the asynchronous answer to the access request made in startService().
	 */
	private class PluginAccessResultReceiver implements AntPluginPcc.IPluginAccessResultReceiver<AntPlusGeocachePcc>
	{
		@Override
		public void onResultReceived(AntPlusGeocachePcc result, RequestAccessResult resultCode,
				DeviceState initialDeviceStateCode)
		{
			switch (resultCode)
			{
				// The handle is stored before the list request because refresh and token requests
				// check it; the list reply arrives in AvailableDeviceListReceiver.
				case SUCCESS:
					// Track the chirp instance
					Chirp.setChirp(result);

					// Request a new list
					Chirp.getChirp().requestCurrentDeviceList();

					break;
				case CHANNEL_NOT_AVAILABLE:
				case BAD_PARAMS:
				case OTHER_FAILURE:
				case DEPENDENCY_NOT_INSTALLED:
				case UNRECOGNIZED:
				// Every failure code is sent to the UI by name under CHIRP_ERROR_ACTION, and any
				// held access is then released.
				default:
					sendStringToUi(CHIRP_ERROR_ACTION, resultCode.toString());
					Chirp.releaseAccess();
					break;
			}
		}

	}

	private class DeviceStateChangeReceiver implements AntPluginPcc.IDeviceStateChangeReceiver
	{
		@Override
		public void onDeviceStateChange(final DeviceState newDeviceState)
		{
			// Cache the state for the UI
			lastState = newDeviceState;

			// On DEAD the handle is dropped so that startService(), which requests access only
			// when none is held, starts a new search. Only SEARCHING and TRACKING are forwarded to
			// the UI; other states are just cached.
			if (newDeviceState == DeviceState.DEAD)
			{
				// Search timeout (or device died unexpectedly), search again.
				Chirp.setChirp(null);
				startService();
			}
			else if (newDeviceState == DeviceState.SEARCHING ||
					newDeviceState == DeviceState.TRACKING)
				sendStringToUi(MSG_STATUS_VALUE, newDeviceState.toString());
		}
	}

	/**
	 * Receives each new device list from the plugin, with a code saying how the list changed and
	 * which device ID changed.
	 */
	private class AvailableDeviceListReceiver implements AntPlusGeocachePcc.IAvailableDeviceListReceiver
	{
		@Override
		public void onNewAvailableDeviceList(int[] deviceIDs,
				String[] deviceIdentifierStrings, AntPlusGeocachePcc.DeviceChangingCode changeCode,
				int changingDeviceID)
		{
			// Track the list of devices
			Chirp.setChirpList(deviceIDs);
			// Stays null when the changing device is no longer in the list, such as after a
			// removal.
			String deviceName = null;
			if(deviceIDs.length != 0)
			{
				for(int devIdx=0;devIdx<deviceIDs.length;devIdx++)
				{
					// Matches the changed ID to its identifier string by index; e.g. IDs {10, 22}
					// with strings {"A", " "} and changing ID 22 give " ", which the blank check
					// below turns into the no-name string.
					if (deviceIDs[devIdx] == changingDeviceID)
					{
						deviceName = deviceIdentifierStrings[devIdx];
					}
				}
			}
			if (deviceName != null && deviceName.trim().isEmpty() == true)
			{
				deviceName = getResources().getString(R.string.chirp_device_noname);
			}

			// Send the list to the Activity
			sendDeviceListToUi(deviceIDs, deviceIdentifierStrings);

			// Send a notification of the found device if we discovered one
			if(changeCode == AntPlusGeocachePcc.DeviceChangingCode.ADDED_TO_LIST)
			{
				// Only additions raise the notification and the dialog; other changes just update
				// the list sent above.
				showChirpFoundNotification(changingDeviceID, deviceName);
				showChirpFoundDialog(changingDeviceID, deviceName);
			}
		}

		/**
		 * Shows a notification for the found device
		 * @param changingDeviceID The device ID of the found device
		 * @param deviceName The name of the device to display
		 */
		private void showChirpFoundNotification(int changingDeviceID, String deviceName)
		{
			// Set the parent intent for the notification
			Intent chirpDetailIntent = new Intent(getApplicationContext(), ChirpDetailsActivity.class);
			// The details screen gets the device ID from the "deviceId" extra.
			chirpDetailIntent.putExtra("deviceId", changingDeviceID);
			
			// Set the back stack for the new intent
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			// Puts ChirpActivity beneath the details screen, so Back from a tapped notification
			// returns there.
			stackBuilder.addParentStack(ChirpActivity.class);
			stackBuilder.addNextIntent(chirpDetailIntent);
			// Using the device ID as the request code keeps one PendingIntent per device, and
			// FLAG_UPDATE_CURRENT refreshes its extras when the same device is found again.
			PendingIntent contentIntent = stackBuilder.getPendingIntent(changingDeviceID, PendingIntent.FLAG_UPDATE_CURRENT);

			mNotificationMgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

			// Display notification
			builder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.icon_chirp)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(getResources().getString(R.string.chirp_found_new_title))
					.setContentText(getResources().getString(R.string.chirp_found_new_label) + deviceName)
					.setPriority(128);

			// The device ID is also the notification ID, so each device has one notification that
			// a repeat find replaces.
			mNotificationMgr.notify(changingDeviceID, builder.build());
		}
	}

	/**
	 * Receives the auth token result and broadcasts it to the UI
	 */
	private class AuthTokenRequestFinishedReceiver implements AntPlusGeocachePcc.IAuthTokenRequestFinishedReceiver
	{

		@Override
		public void onNewAuthTokenRequestFinished(AntPlusGeocachePcc.GeocacheRequestStatus result,
				long authToken)
		{
			switch(result)
			{
				case SUCCESS:
					// The serial number comes from the cached device data, so getChirpData() must
					// be non-null when a successful token result arrives.
					mMsgIntent = new Intent(CHIRP_MSG_AUTH_TOKEN);
					mMsgIntent.putExtra(CHIRP_AUTH_SERIAL_NUM, Chirp.getChirpData().serialNumber);
					mMsgIntent.putExtra(CHIRP_AUTH_TOKEN, authToken);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mMsgIntent);
					break;
				default:
					// Any other status is sent to the UI as an error by name.
					sendStringToUi(CHIRP_ERROR_ACTION, result.toString());
					break;
			}
		}

	}

	private NotificationManager mNotificationMgr;
	/**
	 * Holds only the most recent outgoing broadcast; each send replaces it.
	 */
	private Intent mMsgIntent;

	/** Creates a message to be sent to the UI */
	private void sendStringToUi(String type, String msgStr)
	{
		mMsgIntent = new Intent(type);
		// The type serves as both action and extra key, so a receiver reads the text with
		// getStringExtra(type).
		mMsgIntent.putExtra(type, msgStr);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mMsgIntent);
	}

	private void sendObjectToUi(String type, Serializable msgObj)
	{
		mMsgIntent = new Intent(type);
		mMsgIntent.putExtra(type, msgObj);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mMsgIntent);
	}
	
	private void sendDeviceListToUi(int[] deviceIDs, String[] deviceIdentifierStrings)
	{
		// Each entry maps "name" and "deviceId" (as text); an ArrayList of HashMaps is
		// Serializable, so the list fits into an intent extra.
		ArrayList<Map<String, String>> deviceList =
				new ArrayList<Map<String, String>>();

		// Expects the identifier array to be at least as long as the ID array; blank names are
		// replaced by the no-name string.
		for (int devIdx = 0; devIdx < deviceIDs.length; devIdx++)
		{
			HashMap<String, String> listItem = new HashMap<String, String>();
			if(deviceIdentifierStrings[devIdx].trim().isEmpty() == false)
			{
				listItem.put("name", deviceIdentifierStrings[devIdx]);
			}
			else
			{
				listItem.put("name", 
						getResources().getString(R.string.chirp_device_noname));
			}
			listItem.put("deviceId", String.valueOf(deviceIDs[devIdx])); // Store device id for later retrieval
			deviceList.add(listItem);
		}
		sendObjectToUi(CHIRP_MSG_DEVICELIST, deviceList);
	}
	
	/**
	 * Shows a dialog for the found device
	 * @param changingDeviceID The device ID to display
	 * @param deviceName The name of the device to display
	 */
	private void showChirpFoundDialog(int changingDeviceID, String deviceName)
	{
		// Start the found-device dialog activity
		Intent dialogIntent = new Intent(getApplicationContext(), ChirpFoundActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
				.addFlags(Intent.FLAG_FROM_BACKGROUND)
				.setComponent(new ComponentName(getApplicationContext(),ChirpFoundActivity.class));
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and
		// MULTIPLE_TASK lets each found device open its own dialog task; the name passed here may
		// be null.
		dialogIntent.putExtra("deviceId", changingDeviceID);
		dialogIntent.putExtra("name", deviceName);
		getApplicationContext().startActivity(dialogIntent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{

		// Returning null means clients cannot bind; the service is driven only by started intents.
		return null;
	}

	@Override
	public void onDestroy()
	{
		// Stop the service
		this.stopService();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent comes from the system recreating this sticky service; the search then
		// restarts only when ChirpSearchSetting is on.
		if (intent != null) 
		{
			// An action matching none of these does nothing, and the service keeps running.
			if (intent.getAction().equals(ChirpService.CHIRP_SERVICE_STOP))
				stopService();
			else if (intent.getAction().equals(ChirpService.CHIRP_SERVICE_START))
				startService();
			else if (intent.getAction().equals(ChirpService.CHIRP_SERVICE_DATA_REFRESH))
				refreshDeviceList();
			else if (intent.getAction().equals(ChirpService.CHIRP_SERVICE_GET_AUTH_TOKEN))
			{
				// Pass the device ID and nonce to the service to return the auth token
				int deviceId = intent.getIntExtra(CHIRP_AUTH_DEVICE_ID, 0);
				// Extras that are missing default to 0.
				int nonce = intent.getIntExtra(CHIRP_AUTH_NONCE, 0);
				long serialNumber = intent.getLongExtra(CHIRP_AUTH_SERIAL_NUM, 0l);
				requestAuthToken(deviceId, nonce, serialNumber);
			}
		}
		else if (AntSensorSettings.ChirpSearchSetting.get(getApplicationContext()))
		{
			startService();
		}

		// START_STICKY asks the system to recreate the service after it is killed and to deliver a
		// null intent.
		return START_STICKY;
	}
	
	/**
	 * Stops the service
	 */
	private void stopService()
	{
		// The handle is released before stopSelf(), so no plugin access is kept once the service
		// stops.
		if (!Chirp.isNull())
		{
			Chirp.releaseAccess();
		}
		this.stopSelf();
		// Cleared so that isRunning() reports false once the handle is gone.
		lastState = null;
	}
	
	/**
	 * Starts the service
	 */
	private void startService()
	{
		// Search for a device list anytime we aren't searching or tracking
		if (Chirp.isNull())
		{
			// Release any previous access
			Chirp.releaseAccess();

			// Request the available device list to get going. This request is asynchronous
			AntPlusGeocachePcc.requestListAndRequestAccess(
					getApplicationContext(),
					new PluginAccessResultReceiver(),
					new DeviceStateChangeReceiver(), new AvailableDeviceListReceiver());
		}
		// Marked SEARCHING right away, even when a handle is already held, so isRunning() and the
		// UI see a search before the first state callback.
		lastState = DeviceState.SEARCHING;
	}
	
	/**
	 * Requests refresh on the current device list
	 */
	private void refreshDeviceList()
	{
		// Without a handle nothing happens; otherwise the reply arrives in
		// AvailableDeviceListReceiver.
		if (!Chirp.isNull())
		{
			Chirp.getChirp().requestCurrentDeviceList();
		}
	}
	
	/**
	 * Sends an token request to the chirp
	 * @param deviceId Device ID of the chirp to request
	 * @param nonce Random nonce
	 * @param serialNumber Serial number of the chirp to request
	 */
	private void requestAuthToken(int deviceId, int nonce, long serialNumber)
	{
		if (!Chirp.isNull())
		{
			// The result goes to a new AuthTokenRequestFinishedReceiver; without a handle the
			// request is dropped and no reply is broadcast.
			Chirp.getChirp().requestAuthToken(deviceId, nonce, serialNumber, 
					new AuthTokenRequestFinishedReceiver(), null);
		}
	}

}
