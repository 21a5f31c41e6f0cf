/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A scan for sensors of one
 * kind: once a second it reports every simulated sensor of that kind in range, until access to one is requested or the
 * scan is closed. A plugin set to fail stops the scan at once with that result.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AsyncScanController<T extends AntPluginPcc> {
    public static class AsyncScanResultDeviceInfo {
        private final int mAntDeviceNumber;
        private final boolean mAlreadyConnected;

        AsyncScanResultDeviceInfo(int antDeviceNumber, boolean alreadyConnected) {
            mAntDeviceNumber = antDeviceNumber;
            mAlreadyConnected = alreadyConnected;
        }

        public int getAntDeviceNumber() {
            return mAntDeviceNumber;
        }

        public boolean isAlreadyConnected() {
            return mAlreadyConnected;
        }
    }

    public interface IAsyncScanResultReceiver {
        void onSearchResult(AsyncScanResultDeviceInfo deviceFound);

        void onSearchStopped(RequestAccessResult reasonStopped);
    }

    private static final long SCAN_PERIOD_MS = 1000;

    private final SimulatedAnt.Kind mKind;
    private final IAsyncScanResultReceiver mReceiver;
    private boolean mScanning = true;
    private boolean mClosed = false;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            for (SimulatedAnt.Sensor sensor : SimulatedAnt.sensors(mKind)) {
                if (!mScanning) {
                    return;
                }
                mReceiver.onSearchResult(new AsyncScanResultDeviceInfo(sensor.getDeviceNumber(),
                        sensor.isAlreadyConnected()));
            }
            if (mScanning) {
                SimulatedAnt.post(this, SCAN_PERIOD_MS);
            }
        }
    };

    protected AsyncScanController(SimulatedAnt.Kind kind, IAsyncScanResultReceiver receiver) {
        mKind = kind;
        mReceiver = receiver;
        final RequestAccessResult failure = SimulatedAnt.getFailure(kind);
        if (failure != null) {
            mScanning = false;
            SimulatedAnt.post(new Runnable() {
                @Override
                public void run() {
                    if (!mClosed) {
                        mReceiver.onSearchStopped(failure);
                    }
                }
            }, 0);
        } else {
            SimulatedAnt.post(mScan, 0);
        }
    }

    /** Makes the connection object for a sensor found by this scan. */
    protected abstract T createPcc(SimulatedAnt.Sensor sensor, AntPluginPcc.IDeviceStateChangeReceiver stateReceiver);

    /** Ends the scan and connects to the device if it is still in range; a closed controller answers nothing. */
    public void requestDeviceAccess(final AsyncScanResultDeviceInfo deviceToConnectTo,
            final AntPluginPcc.IPluginAccessResultReceiver<T> resultReceiver,
            final AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
        mScanning = false;
        SimulatedAnt.post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    return;
                }
                RequestAccessResult failure = SimulatedAnt.getFailure(mKind);
                SimulatedAnt.Sensor sensor = SimulatedAnt.find(mKind, deviceToConnectTo.getAntDeviceNumber());
                if (failure != null) {
                    resultReceiver.onResultReceived(null, failure, DeviceState.DEAD);
                } else if (sensor == null) {
                    resultReceiver.onResultReceived(null, RequestAccessResult.SEARCH_TIMEOUT, DeviceState.DEAD);
                } else {
                    resultReceiver.onResultReceived(createPcc(sensor, stateReceiver), RequestAccessResult.SUCCESS,
                            DeviceState.TRACKING);
                }
            }
        }, 0);
    }

    public void closeScanController() {
        mScanning = false;
        mClosed = true;
    }
}
