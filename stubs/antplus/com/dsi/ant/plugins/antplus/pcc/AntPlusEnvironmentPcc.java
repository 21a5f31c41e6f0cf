/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A connection to a
 * simulated temperature sensor: each temperature the run sets reaches the subscribed receiver with the sensor's count
 * of readings and its low and high of the last 24 hours.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusEnvironmentPcc extends AntPluginPcc {
    public interface ITemperatureDataReceiver {
        void onNewTemperatureData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal currentTemperature,
                long eventCount, BigDecimal lowLast24Hours, BigDecimal highLast24Hours);
    }

    private ITemperatureDataReceiver mTemperatureReceiver;

    private AntPlusEnvironmentPcc(SimulatedAnt.Sensor sensor, IDeviceStateChangeReceiver stateReceiver) {
        super(SimulatedAnt.Kind.ENVIRONMENT, sensor, stateReceiver);
    }

    public static AsyncScanController<AntPlusEnvironmentPcc> requestAsyncScanController(Context context,
            int searchProximityThreshold, AsyncScanController.IAsyncScanResultReceiver scanResultReceiver) {
        return new AsyncScanController<AntPlusEnvironmentPcc>(SimulatedAnt.Kind.ENVIRONMENT, scanResultReceiver) {
            @Override
            protected AntPlusEnvironmentPcc createPcc(SimulatedAnt.Sensor sensor,
                    IDeviceStateChangeReceiver stateReceiver) {
                return new AntPlusEnvironmentPcc(sensor, stateReceiver);
            }
        };
    }

    /** The sensor's current reading, if it has one, follows at once. */
    public void subscribeTemperatureDataEvent(ITemperatureDataReceiver temperatureDataReceiver) {
        mTemperatureReceiver = temperatureDataReceiver;
        onSensorData();
    }

    @Override
    protected void onSensorData() {
        final ITemperatureDataReceiver receiver = mTemperatureReceiver;
        final long timestamp = sensor.getReadingTime();
        final BigDecimal current = sensor.getTemperature();
        final long eventCount = sensor.getEventCount();
        final BigDecimal low = sensor.getLowLast24Hours();
        final BigDecimal high = sensor.getHighLast24Hours();
        if (receiver != null && current != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isReleased()) {
                        receiver.onNewTemperatureData(timestamp, EnumSet.noneOf(EventFlag.class), current, eventCount,
                                low, high);
                    }
                }
            });
        }
    }
}
