/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A connection to one
 * simulated sensor (or, for geocache beacons, to the plugin's list of them), made by a scan controller or an access
 * request; it is live until released or until its sensor leaves range. Releasing sends no state change.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {
    public interface IPluginAccessResultReceiver<T extends AntPluginPcc> {
        void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
    }

    public interface IDeviceStateChangeReceiver {
        void onDeviceStateChange(DeviceState newDeviceState);
    }

    final SimulatedAnt.Kind kind;
    protected final SimulatedAnt.Sensor sensor;
    final IDeviceStateChangeReceiver stateReceiver;
    private boolean mReleased;

    protected AntPluginPcc(SimulatedAnt.Kind kind, SimulatedAnt.Sensor sensor, IDeviceStateChangeReceiver stateReceiver) {
        this.kind = kind;
        this.sensor = sensor;
        this.stateReceiver = stateReceiver;
        SimulatedAnt.sConnections.add(this);
    }

    public String getDeviceName() {
        return sensor.getName();
    }

    public int getAntDeviceNumber() {
        return sensor.getDeviceNumber();
    }

    public void releaseAccess() {
        mReleased = true;
        SimulatedAnt.sConnections.remove(this);
    }

    protected boolean isReleased() {
        return mReleased;
    }

    /** Posts to the main looper, as the plugin delivers every callback there. */
    protected static void post(Runnable runnable) {
        SimulatedAnt.post(runnable, 0);
    }

    /** The connected sensor has a new reading. */
    protected void onSensorData() {
    }

    /** A sensor of this connection's kind came into range. */
    protected void onSensorAdded(SimulatedAnt.Sensor added) {
    }

    /** A sensor of this connection's kind, other than its own, left range. */
    protected void onSensorRemoved(SimulatedAnt.Sensor removed) {
    }
}
