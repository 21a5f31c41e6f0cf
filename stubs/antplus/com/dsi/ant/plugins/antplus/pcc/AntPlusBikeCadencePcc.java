/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A connection to a
 * simulated bike cadence sensor: each cadence the run sets reaches the subscribed receiver.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusBikeCadencePcc extends AntPlusBikeSpdCadCommonPcc {
    public interface ICalculatedCadenceReceiver {
        void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence);
    }

    private ICalculatedCadenceReceiver mCadenceReceiver;

    private AntPlusBikeCadencePcc(SimulatedAnt.Sensor sensor, IDeviceStateChangeReceiver stateReceiver) {
        super(SimulatedAnt.Kind.BIKE_CADENCE, sensor, stateReceiver);
    }

    public static AsyncScanController<AntPlusBikeCadencePcc> requestAsyncScanController(Context context,
            int searchProximityThreshold, IBikeSpdCadAsyncScanResultReceiver scanResultReceiver) {
        // This stub ignores the context and the proximity threshold and scans the simulation,
        // whereas the real library uses the context to bind to the ANT+ plugin service and the
        // threshold to limit the search to nearby sensors.
        return new AsyncScanController<AntPlusBikeCadencePcc>(SimulatedAnt.Kind.BIKE_CADENCE,
                bikeResults(scanResultReceiver)) {
            @Override
            protected AntPlusBikeCadencePcc createPcc(SimulatedAnt.Sensor sensor,
                    IDeviceStateChangeReceiver stateReceiver) {
                return new AntPlusBikeCadencePcc(sensor, stateReceiver);
            }
        };
    }

    /** The sensor's current reading, if it has one, follows at once. */
    public void subscribeCalculatedCadenceEvent(ICalculatedCadenceReceiver calculatedCadenceReceiver) {
        mCadenceReceiver = calculatedCadenceReceiver;
        onSensorData();
    }

    @Override
    protected void onSensorData() {
        final ICalculatedCadenceReceiver receiver = mCadenceReceiver;
        final long timestamp = sensor.getReadingTime();
        final BigDecimal cadence = sensor.getCadence();
        if (receiver != null && cadence != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isReleased()) {
                        receiver.onNewCalculatedCadence(timestamp, EnumSet.noneOf(EventFlag.class), cadence);
                    }
                }
            });
        }
    }
}
