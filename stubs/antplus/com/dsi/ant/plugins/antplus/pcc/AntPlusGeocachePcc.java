/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A connection to the
 * geocache (Chirp) plugin: it keeps the list of simulated beacons it has found, reports each beacon that comes or goes,
 * and reads, programs and authenticates a listed beacon. A request runs one at a time and answers, after its progress
 * updates, on the main looper: a read counts a visit if asked, programming needs a read first and the beacon's PIN
 * unless it has none, and a token is made from the beacon's key, the nonce and its serial number.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class AntPlusGeocachePcc extends AntPluginPcc {
    public enum GeocacheRequestStatus {
        SUCCESS,
        FAIL_DEVICE_NOT_IN_LIST,
        FAIL_ALREADY_BUSY_EXTERNAL,
        FAIL_DEVICE_COMMUNICATION_FAILURE,
        FAIL_BAD_PARAMS,
        FAIL_NO_PERMISSION,
        FAIL_DEVICE_DATA_NOT_DOWNLOADED
    }

    public enum DeviceChangingCode {
        NO_CHANGE, ADDED_TO_LIST, REMOVED_FROM_LIST
    }

    public interface IAvailableDeviceListReceiver {
        void onNewAvailableDeviceList(int[] deviceIDs, String[] deviceIdentifierStrings, DeviceChangingCode changeCode,
                int changingDeviceID);
    }

    public interface IDataDownloadFinishedReceiver {
        void onNewDataDownloadFinished(GeocacheRequestStatus statusCode, GeocacheDeviceData downloadedData);
    }

    public interface IProgrammingFinishedReceiver {
        void onNewProgrammingFinished(GeocacheRequestStatus statusCode);
    }

    public interface IAuthTokenRequestFinishedReceiver {
        void onNewAuthTokenRequestFinished(GeocacheRequestStatus statusCode, long authToken);
    }

    public interface ISimpleProgressUpdateReceiver {
        void onNewSimpleProgressUpdate(int workUnitsFinished, int totalUnitsWork);
    }

    /** The part of a beacon's memory that programming writes; null means not set. */
    public static class ProgrammableGeocacheDeviceData {
        public String identificationString;
        public String hintString;
        public Long PIN;
        public BigDecimal latitude;
        public BigDecimal longitude;
        public GregorianCalendar lastVisitTimestamp;
        public Integer numberOfVisits;
    }

    public static class GeocacheDeviceData {
        public int deviceId;
        public int hardwareRevision;
        public int manufacturerID;
        public int modelNumber;
        public int softwareRevision;
        public long serialNumber;
        public long cumulativeOperatingTime;
        public int cumulativeOperatingTimeResolution;
        public BatteryStatus batteryStatus;
        public BigDecimal batteryVoltage;
        public ProgrammableGeocacheDeviceData programmableData = new ProgrammableGeocacheDeviceData();
    }

    private static final int PROGRESS_STEPS = 4;

    private final IAvailableDeviceListReceiver mListReceiver;
    private final List<SimulatedAnt.Sensor> mListed = new ArrayList<SimulatedAnt.Sensor>();
    private final Set<Integer> mDownloaded = new HashSet<Integer>();
    private boolean mBusy;

    private AntPlusGeocachePcc(IDeviceStateChangeReceiver stateReceiver, IAvailableDeviceListReceiver listReceiver) {
        super(SimulatedAnt.Kind.GEOCACHE, null, stateReceiver);
        mListReceiver = listReceiver;
    }

    /** Connects to the plugin, which then finds the beacons in range one by one. */
    public static void requestListAndRequestAccess(Context context,
            final IPluginAccessResultReceiver<AntPlusGeocachePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver, IAvailableDeviceListReceiver availableDeviceListReceiver) {
        // The context is unused here and the outcome comes from the simulation, whereas the real
        // library binds to the ANT+ plugin service through the context and reports what that
        // service answers.
        final RequestAccessResult failure = SimulatedAnt.getFailure(SimulatedAnt.Kind.GEOCACHE);
        if (failure != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    resultReceiver.onResultReceived(null, failure, DeviceState.DEAD);
                }
            });
            return;
        }
        final AntPlusGeocachePcc pcc = new AntPlusGeocachePcc(stateReceiver, availableDeviceListReceiver);
        post(new Runnable() {
            @Override
            public void run() {
                resultReceiver.onResultReceived(pcc, RequestAccessResult.SUCCESS, DeviceState.SEARCHING);
            }
        });
        for (SimulatedAnt.Sensor sensor : SimulatedAnt.sensors(SimulatedAnt.Kind.GEOCACHE)) {
            pcc.onSensorAdded(sensor);
        }
    }

    public void requestCurrentDeviceList() {
        post(new Runnable() {
            @Override
            public void run() {
                sendList(DeviceChangingCode.NO_CHANGE, 0);
            }
        });
    }

    @Override
    protected void onSensorAdded(final SimulatedAnt.Sensor added) {
        post(new Runnable() {
            @Override
            public void run() {
                mListed.add(added);
                sendList(DeviceChangingCode.ADDED_TO_LIST, added.getDeviceNumber());
            }
        });
    }

    @Override
    protected void onSensorRemoved(final SimulatedAnt.Sensor removed) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListed.remove(removed)) {
                    sendList(DeviceChangingCode.REMOVED_FROM_LIST, removed.getDeviceNumber());
                }
            }
        });
    }

    private void sendList(DeviceChangingCode changeCode, int changingDeviceID) {
        if (isReleased() || mListReceiver == null) {
            return;
        }
        int[] ids = new int[mListed.size()];
        String[] names = new String[mListed.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mListed.get(i).getDeviceNumber();
            String name = mListed.get(i).getGeocacheData().programmableData.identificationString;
            names[i] = (name != null) ? name : "";
        }
        mListReceiver.onNewAvailableDeviceList(ids, names, changeCode, changingDeviceID);
    }

    /** The listed beacon with this id, or null. */
    private SimulatedAnt.Sensor listed(int deviceId) {
        for (SimulatedAnt.Sensor sensor : mListed) {
            if (sensor.getDeviceNumber() == deviceId) {
                return sensor;
            }
        }
        return null;
    }

    /** Starts a request unless the connection is released or busy: progress updates, then the answer. */
    private boolean submit(final ISimpleProgressUpdateReceiver progressReceiver, final Runnable answer) {
        if (isReleased() || mBusy) {
            return false;
        }
        mBusy = true;
        for (int i = 1; i <= PROGRESS_STEPS; i++) {
            final int done = i;
            post(new Runnable() {
                @Override
                public void run() {
                    if (progressReceiver != null && !isReleased()) {
                        progressReceiver.onNewSimpleProgressUpdate(done, PROGRESS_STEPS);
                    }
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                mBusy = false;
                if (!isReleased()) {
                    answer.run();
                }
            }
        });
        return true;
    }

    public boolean requestDeviceData(final int deviceId, final boolean updateVisitCount,
            final IDataDownloadFinishedReceiver dataDownloadFinishedReceiver,
            ISimpleProgressUpdateReceiver progressUpdateReceiver) {
        return submit(progressUpdateReceiver, new Runnable() {
            @Override
            public void run() {
                SimulatedAnt.Sensor sensor = listed(deviceId);
                if (sensor == null) {
                    dataDownloadFinishedReceiver.onNewDataDownloadFinished(
                            GeocacheRequestStatus.FAIL_DEVICE_NOT_IN_LIST, null);
                    return;
                }
                ProgrammableGeocacheDeviceData memory = sensor.getGeocacheData().programmableData;
                if (updateVisitCount) {
                    memory.numberOfVisits = (memory.numberOfVisits != null ? memory.numberOfVisits : 0) + 1;
                    memory.lastVisitTimestamp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                }
                mDownloaded.add(deviceId);
                dataDownloadFinishedReceiver.onNewDataDownloadFinished(GeocacheRequestStatus.SUCCESS,
                        copy(sensor.getGeocacheData()));
            }
        });
    }

    public boolean requestDeviceProgramming(final int deviceId, final long currentPIN,
            final boolean clearAllExistingData, ProgrammableGeocacheDeviceData dataToProgram,
            final IProgrammingFinishedReceiver programmingFinishedReceiver,
            ISimpleProgressUpdateReceiver progressUpdateReceiver) {
        final ProgrammableGeocacheDeviceData data = copy(dataToProgram);
        return submit(progressUpdateReceiver, new Runnable() {
            @Override
            public void run() {
                SimulatedAnt.Sensor sensor = listed(deviceId);
                GeocacheRequestStatus status;
                if (sensor == null) {
                    status = GeocacheRequestStatus.FAIL_DEVICE_NOT_IN_LIST;
                } else if (!mDownloaded.contains(deviceId)) {
                    status = GeocacheRequestStatus.FAIL_DEVICE_DATA_NOT_DOWNLOADED;
                } else {
                    ProgrammableGeocacheDeviceData memory = sensor.getGeocacheData().programmableData;
                    if (memory.PIN != null && memory.PIN != SimulatedAnt.NO_PIN && memory.PIN != currentPIN) {
                        status = GeocacheRequestStatus.FAIL_NO_PERMISSION;
                    } else {
                        if (clearAllExistingData) {
                            memory.identificationString = "";
                            memory.hintString = "";
                            memory.PIN = SimulatedAnt.NO_PIN;
                            memory.latitude = null;
                            memory.longitude = null;
                            memory.lastVisitTimestamp = null;
                            memory.numberOfVisits = null;
                        }
                        write(memory, data);
                        status = GeocacheRequestStatus.SUCCESS;
                    }
                }
                programmingFinishedReceiver.onNewProgrammingFinished(status);
            }
        });
    }

    public boolean requestAuthToken(final int deviceId, final int nonce, final long serialNumber,
            final IAuthTokenRequestFinishedReceiver authTokenRequestFinishedReceiver,
            ISimpleProgressUpdateReceiver progressUpdateReceiver) {
        return submit(progressUpdateReceiver, new Runnable() {
            @Override
            public void run() {
                SimulatedAnt.Sensor sensor = listed(deviceId);
                if (sensor == null) {
                    authTokenRequestFinishedReceiver.onNewAuthTokenRequestFinished(
                            GeocacheRequestStatus.FAIL_DEVICE_NOT_IN_LIST, 0);
                } else if (sensor.getGeocacheData().serialNumber != serialNumber) {
                    authTokenRequestFinishedReceiver.onNewAuthTokenRequestFinished(
                            GeocacheRequestStatus.FAIL_BAD_PARAMS, 0);
                } else {
                    authTokenRequestFinishedReceiver.onNewAuthTokenRequestFinished(GeocacheRequestStatus.SUCCESS,
                            SimulatedAnt.authToken(sensor.getAuthKey(), nonce, serialNumber));
                }
            }
        });
    }

    /** Writes the fields that are set. */
    private static void write(ProgrammableGeocacheDeviceData to, ProgrammableGeocacheDeviceData from) {
        if (from.identificationString != null) {
            to.identificationString = from.identificationString;
        }
        if (from.hintString != null) {
            to.hintString = from.hintString;
        }
        if (from.PIN != null) {
            to.PIN = from.PIN;
        }
        if (from.latitude != null) {
            to.latitude = from.latitude;
        }
        if (from.longitude != null) {
            to.longitude = from.longitude;
        }
        if (from.lastVisitTimestamp != null) {
            to.lastVisitTimestamp = from.lastVisitTimestamp;
        }
        if (from.numberOfVisits != null) {
            to.numberOfVisits = from.numberOfVisits;
        }
    }

    /** Copies, so that the app and the beacon never share an object. */
    private static ProgrammableGeocacheDeviceData copy(ProgrammableGeocacheDeviceData from) {
        ProgrammableGeocacheDeviceData to = new ProgrammableGeocacheDeviceData();
        write(to, from);
        if (from.lastVisitTimestamp != null) {
            to.lastVisitTimestamp = (GregorianCalendar) from.lastVisitTimestamp.clone();
        }
        return to;
    }

    private static GeocacheDeviceData copy(GeocacheDeviceData from) {
        GeocacheDeviceData to = new GeocacheDeviceData();
        to.deviceId = from.deviceId;
        to.hardwareRevision = from.hardwareRevision;
        to.manufacturerID = from.manufacturerID;
        to.modelNumber = from.modelNumber;
        to.softwareRevision = from.softwareRevision;
        to.serialNumber = from.serialNumber;
        to.cumulativeOperatingTime = from.cumulativeOperatingTime;
        to.cumulativeOperatingTimeResolution = from.cumulativeOperatingTimeResolution;
        to.batteryStatus = from.batteryStatus;
        to.batteryVoltage = from.batteryVoltage;
        to.programmableData = copy(from.programmableData);
        return to;
    }
}
