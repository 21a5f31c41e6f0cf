/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A connection to a
 * simulated heart rate monitor: each heart rate the run sets reaches the subscribed receiver.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;

import java.util.EnumSet;

public class AntPlusHeartRatePcc extends AntPluginPcc {
    public interface IHeartRateDataReceiver {
        void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate,
                long heartBeatCounter);
    }

    private IHeartRateDataReceiver mHeartRateReceiver;

    private AntPlusHeartRatePcc(SimulatedAnt.Sensor sensor, IDeviceStateChangeReceiver stateReceiver) {
        super(SimulatedAnt.Kind.HEART_RATE, sensor, stateReceiver);
    }

    public static AsyncScanController<AntPlusHeartRatePcc> requestAsyncScanController(Context context,
            int searchProximityThreshold, AsyncScanController.IAsyncScanResultReceiver scanResultReceiver) {
        // As in the other scans of this stub, the context and the proximity threshold are ignored,
        // whereas the real library binds to the ANT+ plugin service through the context and
        // searches only near sensors when a threshold is given.
        return new AsyncScanController<AntPlusHeartRatePcc>(SimulatedAnt.Kind.HEART_RATE, scanResultReceiver) {
            @Override
            protected AntPlusHeartRatePcc createPcc(SimulatedAnt.Sensor sensor,
                    IDeviceStateChangeReceiver stateReceiver) {
                return new AntPlusHeartRatePcc(sensor, stateReceiver);
            }
        };
    }

    /** The sensor's current reading, if it has one, follows at once. */
    public void subscribeHeartRateDataEvent(IHeartRateDataReceiver heartRateDataReceiver) {
        mHeartRateReceiver = heartRateDataReceiver;
        onSensorData();
    }

    @Override
    protected void onSensorData() {
        final IHeartRateDataReceiver receiver = mHeartRateReceiver;
        final long timestamp = sensor.getReadingTime();
        final Integer heartRate = sensor.getHeartRate();
        final long beatCount = sensor.getBeatCount();
        if (receiver != null && heartRate != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isReleased()) {
                        receiver.onNewHeartRateData(timestamp, EnumSet.noneOf(EventFlag.class), heartRate, beatCount);
                    }
                }
            });
        }
    }
}
