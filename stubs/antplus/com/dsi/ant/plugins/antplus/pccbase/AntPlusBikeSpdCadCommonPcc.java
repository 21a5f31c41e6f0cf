/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. The common part of bike
 * speed and cadence sensors: their scans report results wrapped in a bike result.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPlusBikeSpdCadCommonPcc extends AntPluginPcc {
    public static class BikeSpdCadAsyncScanResultDeviceInfo {
        public final AsyncScanController.AsyncScanResultDeviceInfo resultInfo;

        BikeSpdCadAsyncScanResultDeviceInfo(AsyncScanController.AsyncScanResultDeviceInfo resultInfo) {
            this.resultInfo = resultInfo;
        }
    }

    public interface IBikeSpdCadAsyncScanResultReceiver {
        void onSearchResult(BikeSpdCadAsyncScanResultDeviceInfo deviceFound);

        void onSearchStopped(RequestAccessResult reasonStopped);
    }

    protected AntPlusBikeSpdCadCommonPcc(SimulatedAnt.Kind kind, SimulatedAnt.Sensor sensor,
            IDeviceStateChangeReceiver stateReceiver) {
        super(kind, sensor, stateReceiver);
    }

    /** Passes a scan's results on to a bike receiver. */
    protected static AsyncScanController.IAsyncScanResultReceiver bikeResults(
            final IBikeSpdCadAsyncScanResultReceiver receiver) {
        return new AsyncScanController.IAsyncScanResultReceiver() {
            @Override
            public void onSearchResult(AsyncScanController.AsyncScanResultDeviceInfo deviceFound) {
                receiver.onSearchResult(new BikeSpdCadAsyncScanResultDeviceInfo(deviceFound));
            }

            @Override
            public void onSearchStopped(RequestAccessResult reasonStopped) {
                receiver.onSearchStopped(reasonStopped);
            }
        };
    }
}
