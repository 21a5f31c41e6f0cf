/*
 * Scans for ANT+ heart rate monitors, picks one to connect to, and forwards its computed heart
 * rate and device state to the UI. Starting requests an async scan controller, and each scan
 * result is added to two lists deduplicated by ANT device number: all devices seen, and those
 * reporting already connected. From each result the receiver either connects, waits for one more
 * result, or opens a device-choice activity and stops. A successful access stores the pcc, saves
 * its device number as the preferred monitor and subscribes to heart rate events, while a handler
 * empties the seen lists every 10 seconds. The connection, controller and last state are static,
 * so they are shared across service instances.
 */
package com.garmin.android.apps.outdoor.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.AsyncScanResultDeviceInfo;
import com.garmin.android.apps.outdoor.antplus.MultipleAntDeviceActivity;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

import java.util.ArrayList;
import java.util.EnumSet;

public class HeartRateService extends BaseAntSensorService {
    public final static int INVALID_HR = 0;

    public final static String MSG_CURR_HR_VALUE = "HEARTRATE";
    public final static String MSG_STATUS_VALUE = "HRM_STATUS";
    public final static String HRM_ERROR_ACTION = "HRM_ERROR";

    /**
     * Devices whose scan result reported them as already connected, at most one entry per ANT
     * device number.
     */
    private static ArrayList<AsyncScanResultDeviceInfo> mAlreadyConnectedDeviceInfos;
    /**
     * Every distinct device seen since the last periodic clear.
     */
    private static ArrayList<AsyncScanResultDeviceInfo> mScannedDeviceInfos;
    private Handler handler;
    private Runnable runnable;

    private static AntPlusHeartRatePcc pcc = null;
    private static AsyncScanController<AntPlusHeartRatePcc> asyncScanController;

    /**
     * Set to SEARCHING on start, updated by state changes, and nulled by stopPlugIn.
     */
    private static DeviceState lastState;
    /**
     * Counts results in the single-device branch, so the connection is made on the second result
     * rather than the first.
     */
    private static int searchLoop = 0;

    public static boolean isRunning() {
        // All three fields are nulled by stopPlugIn, so this stays true from startService until
        // the plug-in is stopped.
        return pcc != null || asyncScanController != null || lastState != null;
    }

    public static DeviceState getLastState() {
        return lastState;
    }

    @Override
    protected void accessPcc() {

        // Closes any earlier controller and connection so only one scan or connection is live;
        // this also nulls lastState.
        stopPlugIn();

        searchLoop = 0;
        // Results arrive on AsyncScanResultReciever, which decides when to request device access.
        asyncScanController = AntPlusHeartRatePcc.requestAsyncScanController(this, 7, new AsyncScanResultReciever());
    }

    @Override
    protected void startService() {
        // With a connection already held, no new scan starts and the lists are kept, but the timer
        // is still posted and the state is still forced to SEARCHING.
        if (pcc == null) {
            mAlreadyConnectedDeviceInfos = new ArrayList<>();
            mScannedDeviceInfos = new ArrayList<>();

            accessPcc();
        }

        // First clear of the seen lists after 10 seconds; ClearDeviceSeenLists then reschedules
        // itself.
        handler.postDelayed(runnable, 10000);

        // Must come after accessPcc, whose stopPlugIn call resets lastState to null.
        lastState = DeviceState.SEARCHING;
    }

    @Override
    protected void stopService() {
        handler.removeCallbacks(runnable);

        // Assumes startService has created the lists; otherwise these calls fail on null.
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


    private class StateChangeReceiver implements AntPluginPcc.IDeviceStateChangeReceiver {
        public void onDeviceStateChange(final DeviceState newDeviceState) {
            // Stored before teardown, but for DEAD and CLOSED stopService then nulls it again
            // through stopPlugIn.
            lastState = newDeviceState;
            switch (newDeviceState) {
                case DEAD:
                    stopService();
                    break;
                case CLOSED:
                    stopService();
                    break;

            }

            // The UI still receives DEAD or CLOSED after the service has torn itself down.
            sendStringToUi(HeartRateService.MSG_STATUS_VALUE, newDeviceState.toString());
        }
    }

    private class ResultReceiver implements AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> {
        //Handle the result, connecting to events on success or reporting failure to user.
        @Override
        public void onResultReceived(AntPlusHeartRatePcc result, RequestAccessResult
                resultCode, DeviceState initialDeviceStateCode) {
            switch (resultCode) {
                case SUCCESS:
                    pcc = result;
                    // This saved number is what the scan receiver later uses to choose among
                    // several monitors.
                    AntSensorSettings.HRMDeviceIdSetting.set(getApplicationContext(), result.getAntDeviceNumber());
                    sendStringToUi("NAME", result.getDeviceName());
                    sendStringToUi(MSG_STATUS_VALUE, initialDeviceStateCode.toString());
                    // Must follow the assignment to pcc, because subscribeToEvents reads the
                    // static field.
                    subscribeToEvents();
                    break;
                case CHANNEL_NOT_AVAILABLE:
                    sendStringToUi(HRM_ERROR_ACTION, "ERROR: No Channel");
                    break;
                case OTHER_FAILURE:
                    sendStringToUi(HRM_ERROR_ACTION, "ERROR: Reqestaccess() Failed");
                    break;
                case DEPENDENCY_NOT_INSTALLED:
                    sendStringToUi(HRM_ERROR_ACTION, "ERROR: Missing Dependency");
                    break;
                case USER_CANCELLED:
                    sendStringToUi(HRM_ERROR_ACTION, "ERROR: User Cancelled");
                    break;
                case SEARCH_TIMEOUT:
                    sendStringToUi(HRM_ERROR_ACTION, "ERROR: Search Timed Out");
                    break;
                default:
                    sendStringToUi(HRM_ERROR_ACTION, "ERROR: Unrecognized Result");
                    break;
            }
        }

        //Subscribe to heart rate data events and forward the computed heart rate to the UI
        private void subscribeToEvents() {
            pcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
                @Override
                public void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                               int computedHeartRate, long hearBeatCounter) {
                    // Only the computed rate is forwarded; the timestamp, flags and beat counter
                    // are ignored.
                    sendIntToUi(MSG_CURR_HR_VALUE, computedHeartRate);
                }
            });
        }
    }


    private class AsyncScanResultReciever implements AsyncScanController.IAsyncScanResultReceiver {
        public void onSearchResult(AsyncScanResultDeviceInfo deviceFound) {
            boolean check = false;
            // A repeat of a known device number is ignored, so repeated results do not grow the
            // lists.
            if(deviceFound.isAlreadyConnected()) {
                for (AsyncScanResultDeviceInfo i : mAlreadyConnectedDeviceInfos) {
                    if (i.getAntDeviceNumber() == deviceFound.getAntDeviceNumber()) {
                        check = true;
                    }
                }

                if(!check) {
                    mAlreadyConnectedDeviceInfos.add(deviceFound);
                }
            }

            check = false;
            for(AsyncScanResultDeviceInfo i : mScannedDeviceInfos) {
                if(i.getAntDeviceNumber() == deviceFound.getAntDeviceNumber()) {
                    check = true;
                }
            }

            if(!check) {
                mScannedDeviceInfos.add(deviceFound);
            }

            // Example: saved id 1234 and scanned [5678, 1234] gives deviceIndex 1 and a connection
            // to 1234; with saved id 0, or an id not in the list, the user is asked to choose and
            // the service stops.
            if(mScannedDeviceInfos.size() > 1 && mAlreadyConnectedDeviceInfos.isEmpty()) {
                //Multiple devices found and no already connected device
                if(AntSensorSettings.HRMDeviceIdSetting.get(getApplicationContext()) == 0) {
                    showMultipleDeviceDialog();
                    stopService();
                }
                else {
                    int deviceIndex = -1;
                    int deviceID = AntSensorSettings.HRMDeviceIdSetting.get(getApplicationContext());
                    for(int i = 0; i < mScannedDeviceInfos.size(); i++) {
                        if(deviceID == mScannedDeviceInfos.get(i).getAntDeviceNumber()) {
                            deviceIndex = i;
                        }
                    }

                    if(deviceIndex >= 0) {
                        searchLoop = 0;
                        requestConnectToResult(mScannedDeviceInfos.get(deviceIndex));
                    } else {
                        showMultipleDeviceDialog();
                        stopService();
                    }
                }
            } else {
                //Wait for one more search result before connecting to the first device found
                if (searchLoop > 0) {
                    searchLoop = 0;
                    requestConnectToResult(mScannedDeviceInfos.get(0));
                } else {
                    searchLoop++;

                }
            }
        }

        public void onSearchStopped(RequestAccessResult reasonStopped) {
            // Cancellation by the user is silent; any other reason is sent to the UI as its enum
            // name.
            if (reasonStopped != RequestAccessResult.USER_CANCELLED) {
                sendStringToUi(HRM_ERROR_ACTION, reasonStopped.toString());
            }
        }
    }

    private void showMultipleDeviceDialog() {
        Intent multipleDevicesIntent = new Intent(getApplicationContext(), MultipleAntDeviceActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        multipleDevicesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        multipleDevicesIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        multipleDevicesIntent.setComponent(new ComponentName(getApplicationContext(), MultipleAntDeviceActivity.class));
        getApplicationContext().startActivity(multipleDevicesIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler binds to the looper of the thread running onCreate, so the clearing runnable
        // runs there.
        this.handler = new Handler();
        runnable = new ClearDeviceSeenLists();
    }

    /**
     * Needs a live asyncScanController; each request gets fresh result and state receivers.
     */
    protected void requestConnectToResult(AsyncScanResultDeviceInfo deviceInfo) {
        asyncScanController.requestDeviceAccess(deviceInfo,
                                new ResultReceiver(),
                                new StateChangeReceiver());
    }

    //Periodically forgets the devices seen during scanning
    protected class ClearDeviceSeenLists implements Runnable {

        @Override
        public void run() {
            mAlreadyConnectedDeviceInfos.clear();
            mScannedDeviceInfos.clear();
            // Dropping any pending copy before reposting keeps only one clear scheduled at a time.
            handler.removeCallbacks(this);

            handler.postDelayed(this, 10000);
        }
    }
}
