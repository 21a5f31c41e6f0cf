/*
 * Runs an ANT+ environment-sensor search and connection as a service, and forwards temperature
 * readings and status to the UI through sendStringToUi and sendFloatToUi. startService opens a
 * wildcard async scan, and each scan result goes through AsyncScanResultReciever. That receiver
 * drops repeats by ANT device number and then connects, falls back to the saved preferred device,
 * or opens the device-picker activity and stops. A successful access request stores the
 * connection, saves the device number as preferred and subscribes to temperature events. The
 * connection, scanner, last state, device lists and search counter are static, so every instance
 * shares them, and a 30-second handler task empties the seen-device lists.
 */
package com.garmin.android.apps.outdoor.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.dsi.ant.plugins.antplus.pcc.AntPlusEnvironmentPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IDeviceStateChangeReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IPluginAccessResultReceiver;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.AsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController.IAsyncScanResultReceiver;
import com.garmin.android.apps.outdoor.antplus.MultipleAntDeviceActivity;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;

public class TempeService extends BaseAntSensorService
{
    public static final float INVALID_TEMPE = 1.0000000E25F;

    /**
     * Keys for values sent to the UI: the current reading and the 24-hour low and high each go out
     * as floats, the status as the DeviceState name, and error text under TEMPE_ERROR_ACTION.
     */
    public static final String MSG_CURR_TEMP_VALUE = "TEMPERATURE";
    public static final String MSG_HIGH_TEMP_VALUE = "HIGH_TEMP";
    public static final String MSG_LOW_TEMP_VALUE = "LOW_TEMP";
    public static final String MSG_STATUS_VALUE = "TEMPE_STATUS";
    public static final String TEMPE_ERROR_ACTION = "TEMPE_ERROR";
    
    /**
     * Set only on a successful access request and cleared by stopPlugIn; being static it outlives
     * one service instance and is what isRunning and startService check.
     */
    private static AntPlusEnvironmentPcc pcc;
    private static AsyncScanController<AntPlusEnvironmentPcc> asyncScanController;
    private static DeviceState lastState;
    /**
     * Seen-device lists, unique by ANT device number: the first holds results the scan marked as
     * already connected, the second every result. Both are created in startService and emptied
     * every 30 seconds by ClearDeviceSeenLists.
     */
    private static ArrayList<AsyncScanResultDeviceInfo> mAlreadyConnectedDeviceInfos;
    private static ArrayList<AsyncScanResultDeviceInfo> mScannedDeviceInfos;
    /**
     * Counts scan results that did not lead to a connection; the next such result connects to the
     * first scanned device, so a lone sensor is accepted on its second report.
     */
    private static int searchLoop = 0;
    
    private Handler handler;
    private Runnable runnable;
    
    /**
     * True while any of the connection, scanner or last state is set; stopPlugIn clears all three,
     * so afterwards this returns false, and startService sets SEARCHING so it returns true during
     * a scan.
     */
    public static boolean isRunning()
    {
        if(pcc != null || asyncScanController != null || lastState != null) {
            return true;
        }
        
        return false;
    }

    @Override
    protected void accessPcc() {

        // Closes any earlier scanner or connection first, so only one scanner is open and the
        // counter restarts for the new scan.
        stopPlugIn(); 
        searchLoop = 0;
        //WILD CARD SEARCHING! (can restrict search based on result flags)
        asyncScanController = AntPlusEnvironmentPcc.requestAsyncScanController(
                                TempeService.this,
                                7,
                                new AsyncScanResultReciever());
    }

    @Override
    protected void startService()
    {
        // A new scan and fresh lists start only when no sensor is connected; with a connection the
        // existing lists and connection are kept.
        if (pcc == null)
        {
            mAlreadyConnectedDeviceInfos = new ArrayList<AsyncScanResultDeviceInfo>();
            mScannedDeviceInfos = new ArrayList<AsyncScanResultDeviceInfo>();
            accessPcc();
        }
        //Start a timer to clear the search lists every 30 seconds
        handler.postDelayed(runnable, 30000);
        // Set after accessPcc, whose stopPlugIn call nulls lastState; in the other order the state
        // would stay null.
        lastState = DeviceState.SEARCHING;
    }
    
    @Override
    protected void stopService()
    {
        
        // Removing the timer first keeps ClearDeviceSeenLists from reposting itself after the
        // service stops.
        handler.removeCallbacks(runnable);
        mAlreadyConnectedDeviceInfos.clear();
        mScannedDeviceInfos.clear();
        
        stopPlugIn();
        
        stopSelf();
    }
    
    @Override
    protected void stopPlugIn()
    {
        //Release PCC if it exists---
        if (asyncScanController != null) {
            asyncScanController.closeScanController();
            asyncScanController = null;
        }
        // Nulling the statics after release makes isRunning return false and lets a later
        // startService open a new scan.
        if (pcc != null) {
            pcc.releaseAccess();
            pcc = null;
        }
        
        lastState = null;
    }
    
    /**
    * This method will launch the devices window to allow selection of devices
    */
    private void showMultipleDeviceDialog()
    {
       
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context, not from an activity.
        Intent dialogIntent = new Intent(getApplicationContext(), MultipleAntDeviceActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .addFlags(Intent.FLAG_FROM_BACKGROUND).setComponent(
                                new ComponentName(getApplicationContext(), MultipleAntDeviceActivity.class));
        getApplicationContext().startActivity(dialogIntent);
       
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // startService and stopService use handler and runnable, so they must not run before
        // onCreate.
        handler = new Handler();
        runnable = new ClearDeviceSeenLists();
    }
    
    /**
     * Empties both seen-device lists every 30 seconds, so a device seen earlier is treated as new
     * on its next report.
     */
    protected class ClearDeviceSeenLists implements Runnable
    {
        @Override
        public void run()
        {
            mAlreadyConnectedDeviceInfos.clear();
            mScannedDeviceInfos.clear();
            // Removing pending copies before reposting keeps a single 30-second cycle even though
            // startService also posts this task.
            handler.removeCallbacks(this);
            
            handler.postDelayed(this, 30000);
        }
    }
    
    //Receives state changes and shows it on the status display line
    private class StateChangeReceiver implements IDeviceStateChangeReceiver {
        @Override
        public void onDeviceStateChange(final DeviceState newDeviceState) {

            // Stored before the switch; on DEAD or CLOSED, stopService calls stopPlugIn, which
            // resets it to null, so getLastState then returns null.
            lastState  = newDeviceState;
            
            switch (newDeviceState) {
                case DEAD:
                    stopService();
                    break;
                case CLOSED:
                    stopService();
                    break;
                case SEARCHING:
                    break;
                case TRACKING:
                    break;
                case PROCESSING_REQUEST:
                default:
                    break;
            }
            // The new state goes to the UI even when the service has just been stopped.
            sendStringToUi(TempeService.MSG_STATUS_VALUE, newDeviceState.toString());
        }
    }
    
    /**
     * Does nothing once the scanner is closed, for example after stopService; otherwise access
     * results go to ResultReceiver and state changes to StateChangeReceiver.
     */
    protected void requestConnectToResult(AsyncScanResultDeviceInfo asyncScanResultDeviceInfo)
    {
        if(asyncScanController != null)
        {
            asyncScanController.requestDeviceAccess(asyncScanResultDeviceInfo, new ResultReceiver(), new StateChangeReceiver());
        }
    }

    // Receives the async scan results and keeps track of devices as they appear
    private class AsyncScanResultReciever implements IAsyncScanResultReceiver {
        @Override
        public void onSearchResult(AsyncScanResultDeviceInfo deviceFound)
        {
            //Sorts through a list of devices so we do not report an already seen device
            boolean deviceAlreadySeen = false;
            
            // Already-connected devices are also kept in a separate list; while it is non-empty,
            // results skip the preferred-device logic and take the else branch below.
            if(deviceFound.isAlreadyConnected())
            {
                /*
                 * Search the list to see if we _don't_ have this device in our already connected devices list.
                 * In other words separate already connected devices out from never before connected devices.
                 */
                for(AsyncScanResultDeviceInfo result: mAlreadyConnectedDeviceInfos)
                {
                    // Matching is by ANT device number only, so the first report of each device is
                    // the one kept.
                    if(result.getAntDeviceNumber() == deviceFound.getAntDeviceNumber())
                    {
                        deviceAlreadySeen = true;
                    }
                }

                if(!deviceAlreadySeen)
                {
                    mAlreadyConnectedDeviceInfos.add(deviceFound);
                }
            }
                
            //Search the list to see if we have this device
            deviceAlreadySeen = false;
            for(AsyncScanResultDeviceInfo result: mScannedDeviceInfos)
            {
                if(result.getAntDeviceNumber() == deviceFound.getAntDeviceNumber())
                {
                    deviceAlreadySeen = true;
                }
            }
            if(!deviceAlreadySeen)
            {
                mScannedDeviceInfos.add(deviceFound);
            }

            // With two or more distinct devices and none already connected, the saved preferred id
            // decides: 0 means none saved and the picker opens; a scanned match is connected;
            // otherwise the picker opens. Both picker paths stop the service.
            if(mScannedDeviceInfos.size() > 1 && mAlreadyConnectedDeviceInfos.isEmpty())
            {   
                //If mScannedDeviceInfos > 1, search for the preferred device id, if not found throw multi device screen
                if(AntSensorSettings.TempeDeviceIdSetting.get(getApplicationContext()) == 0)
                {
                    showMultipleDeviceDialog();
                    stopService();
                }
                else
                {
                    int preferredDeviceId = AntSensorSettings.TempeDeviceIdSetting.get(getApplicationContext());
                    int preferredDeviceIndex = -1;
                    // Entries are unique by device number, so at most one index matches.
                    for(int i = 0; i < mScannedDeviceInfos.size(); i++)
                    {
                        if(preferredDeviceId == mScannedDeviceInfos.get(i).getAntDeviceNumber())
                        {
                            preferredDeviceIndex = i;
                        }
                    }
                    if(preferredDeviceIndex >= 0)
                    {
                        searchLoop = 0;
                        requestConnectToResult(mScannedDeviceInfos.get(preferredDeviceIndex));
                    }
                    else
                    {
                        showMultipleDeviceDialog();
                        stopService();
                    }
                }
            }
            else
            {
                // Reached with a single scanned device, or whenever an already-connected device is
                // listed. Example: one sensor reported twice; the first call raises searchLoop
                // from 0 to 1, the second resets it to 0 and connects to index 0.
                if(searchLoop > 0)
                {
                    searchLoop = 0;
                    requestConnectToResult(mScannedDeviceInfos.get(0));
                }
                else
                {
                    searchLoop++;
                }
            }
        }

        @Override
        public void onSearchStopped(RequestAccessResult reasonStopped) {
            // A user cancel is not reported; every other stop reason goes to the UI as its enum
            // name.
            if( reasonStopped != RequestAccessResult.USER_CANCELLED )
                sendStringToUi(TEMPE_ERROR_ACTION, reasonStopped.toString());
        }
    }
    
    //Initial request access
    private class ResultReceiver implements IPluginAccessResultReceiver<AntPlusEnvironmentPcc> {
        // Handle the result, connecting to events on success or reporting
        // failure to user.
        @Override
        public void onResultReceived(AntPlusEnvironmentPcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
            switch(resultCode)
            {
                case SUCCESS:
                    // Must be stored before subscribeToEvents, which subscribes through this
                    // field.
                    pcc = result;;
                    // Saving the number makes this sensor the preferred one, picked automatically
                    // in later scans that find several devices.
                    AntSensorSettings.TempeDeviceIdSetting.set(getApplicationContext(), result.getAntDeviceNumber());
                    sendStringToUi("NAME", result.getDeviceName());
                    sendStringToUi(MSG_STATUS_VALUE, initialDeviceState.toString());
                    
                    subscribeToEvents();
                    break;
                case CHANNEL_NOT_AVAILABLE:
                    sendStringToUi(TEMPE_ERROR_ACTION, "ERROR: No Channel" );
                    break;
                case OTHER_FAILURE:
                    sendStringToUi(TEMPE_ERROR_ACTION, "ERROR: Reqestaccess() Failed");
                    break;
                case DEPENDENCY_NOT_INSTALLED:
                    sendStringToUi(TEMPE_ERROR_ACTION, "ERROR: Missing Dependency");
                    break;
                case USER_CANCELLED:
                    sendStringToUi(TEMPE_ERROR_ACTION, "ERROR: User Cancelled");
                    break;
                case SEARCH_TIMEOUT:
                    sendStringToUi(TEMPE_ERROR_ACTION, "ERROR: Search Timed Out");
                    break;
                default:
                    sendStringToUi(TEMPE_ERROR_ACTION, "ERROR: Unrecognized Result");
                    break;
            }
        }
        
        //Subscribe for single value receiver
        private void subscribeToEvents() {

            // Each event sends three floats; BigDecimal.floatValue rounds to the nearest float, so
            // 21.37 arrives as about 21.37f.
            AntPlusEnvironmentPcc.ITemperatureDataReceiver tempeDataReceiver = new AntPlusEnvironmentPcc.ITemperatureDataReceiver()
            {
                @Override
                public void onNewTemperatureData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                                final BigDecimal currentTemperature, final long eventCount,
                                final BigDecimal lowLast24Hours, final BigDecimal highLast24Hours)
                    {
                        sendFloatToUi(TempeService.MSG_CURR_TEMP_VALUE, currentTemperature.floatValue());
                        sendFloatToUi(TempeService.MSG_LOW_TEMP_VALUE, lowLast24Hours.floatValue());
                        sendFloatToUi(TempeService.MSG_HIGH_TEMP_VALUE, highLast24Hours.floatValue());
                    }
            };
            pcc.subscribeTemperatureDataEvent(tempeDataReceiver);
        
        }
    }

    /**
     * Null before any start or after stopPlugIn, SEARCHING right after startService, otherwise the
     * last value StateChangeReceiver stored.
     */
    public static DeviceState getLastState()
    {
        return lastState;
    }
}
