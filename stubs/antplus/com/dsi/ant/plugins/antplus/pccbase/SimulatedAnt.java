/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. This is its control
 * class: a run (the host code or a test) puts simulated sensors in range, takes them away, sets their readings and, for
 * a geocache beacon (Chirp), its identity, battery and programmed memory. Scans and access requests answer from this
 * state, a new reading reaches the receivers subscribed to that sensor, and every callback is posted to the main looper.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc.GeocacheDeviceData;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class SimulatedAnt {
    public enum Kind {
        HEART_RATE, BIKE_CADENCE, ENVIRONMENT, GEOCACHE
    }

    /** The PIN of a beacon that has none; any current PIN may program it. */
    public static final long NO_PIN = 0xFFFFFFFFL;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final List<Sensor> sSensors = new ArrayList<Sensor>();
    private static final Map<Kind, RequestAccessResult> sFailures = new EnumMap<Kind, RequestAccessResult>(Kind.class);
    static final List<AntPluginPcc> sConnections = new ArrayList<AntPluginPcc>();

    private SimulatedAnt() {
    }

    /** Puts a sensor of the kind in range (a beacon's name is its identification string) and returns it. */
    public static Sensor add(Kind kind, int deviceNumber, String name) {
        remove(kind, deviceNumber);
        Sensor sensor = new Sensor(kind, deviceNumber, name);
        sSensors.add(sensor);
        for (AntPluginPcc pcc : connections()) {
            if (pcc.kind == kind) {
                pcc.onSensorAdded(sensor);
            }
        }
        return sensor;
    }

    /** Takes the sensor out of range: a connection to it goes DEAD, a beacon leaves the lists. */
    public static void remove(Kind kind, int deviceNumber) {
        Sensor sensor = find(kind, deviceNumber);
        if (sensor == null) {
            return;
        }
        sSensors.remove(sensor);
        for (AntPluginPcc pcc : connections()) {
            if (pcc.sensor == sensor) {
                lost(pcc);
            } else if (pcc.kind == kind) {
                pcc.onSensorRemoved(sensor);
            }
        }
    }

    public static Sensor find(Kind kind, int deviceNumber) {
        for (Sensor sensor : sSensors) {
            if (sensor.mKind == kind && sensor.mDeviceNumber == deviceNumber) {
                return sensor;
            }
        }
        return null;
    }

    /** The sensors of the kind now in range, in the order they came. */
    public static List<Sensor> sensors(Kind kind) {
        List<Sensor> list = new ArrayList<Sensor>();
        for (Sensor sensor : sSensors) {
            if (sensor.mKind == kind) {
                list.add(sensor);
            }
        }
        return list;
    }

    /** Makes the plugin of the kind refuse scans and access with the result given; null lets it work again. */
    public static void setFailure(Kind kind, RequestAccessResult failure) {
        if (failure == null) {
            sFailures.remove(kind);
        } else {
            sFailures.put(kind, failure);
        }
    }

    public static RequestAccessResult getFailure(Kind kind) {
        return sFailures.get(kind);
    }

    /** The token a beacon with this key answers to an authentication request. */
    public static long authToken(long authKey, int nonce, long serialNumber) {
        long h = authKey;
        h = h * 1000003L ^ nonce;
        h = h * 1000003L ^ serialNumber;
        return h & 0xFFFFFFFFL;
    }

    /** Forgets every sensor, connection and failure. */
    public static void reset() {
        for (AntPluginPcc pcc : connections()) {
            pcc.releaseAccess();
        }
        sSensors.clear();
        sFailures.clear();
    }

    static List<AntPluginPcc> connections() {
        return new ArrayList<AntPluginPcc>(sConnections);
    }

    static boolean isConnected(Sensor sensor) {
        for (AntPluginPcc pcc : sConnections) {
            if (pcc.sensor == sensor) {
                return true;
            }
        }
        return false;
    }

    static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /** One simulated device and what it reports. */
    public static final class Sensor {
        private final Kind mKind;
        private final int mDeviceNumber;
        private final String mName;
        private boolean mAlreadyConnected;

        private long mReadingTime;
        private Integer mHeartRate;
        private long mBeatCount;
        private BigDecimal mCadence;
        private BigDecimal mTemperature;
        private long mEventCount;
        private final List<Long> mTemperatureTimes = new ArrayList<Long>();
        private final List<BigDecimal> mTemperatures = new ArrayList<BigDecimal>();

        private final GeocacheDeviceData mGeocacheData = new GeocacheDeviceData();
        private long mAuthKey;

        Sensor(Kind kind, int deviceNumber, String name) {
            mKind = kind;
            mDeviceNumber = deviceNumber;
            mName = name;
            mGeocacheData.deviceId = deviceNumber;
            mGeocacheData.batteryStatus = BatteryStatus.GOOD;
            mGeocacheData.programmableData.identificationString = name;
            mGeocacheData.programmableData.hintString = "";
            mGeocacheData.programmableData.PIN = NO_PIN;
            mGeocacheData.programmableData.numberOfVisits = 0;
        }

        public int getDeviceNumber() {
            return mDeviceNumber;
        }

        public String getName() {
            return mName;
        }

        /** True while another application holds the sensor, or while a connection of this one does. */
        public boolean isAlreadyConnected() {
            return mAlreadyConnected || isConnected(this);
        }

        public void setAlreadyConnected(boolean alreadyConnected) {
            mAlreadyConnected = alreadyConnected;
        }

        public long getReadingTime() {
            return mReadingTime;
        }

        public Integer getHeartRate() {
            return mHeartRate;
        }

        public long getBeatCount() {
            return mBeatCount;
        }

        /** A new heart rate in beats a minute; each reading counts one beat. */
        public void setHeartRate(int beatsPerMinute) {
            mHeartRate = beatsPerMinute;
            mBeatCount++;
            newReading();
        }

        public BigDecimal getCadence() {
            return mCadence;
        }

        /** A new cadence in revolutions a minute. */
        public void setCadence(BigDecimal revolutionsPerMinute) {
            mCadence = revolutionsPerMinute;
            newReading();
        }

        public BigDecimal getTemperature() {
            return mTemperature;
        }

        public long getEventCount() {
            return mEventCount;
        }

        /** A new temperature in degrees Celsius; the sensor keeps the last 24 hours for its low and high. */
        public void setTemperature(BigDecimal celsius) {
            long now = SystemClock.elapsedRealtime();
            while (!mTemperatureTimes.isEmpty() && now - mTemperatureTimes.get(0) > DAY_MS) {
                mTemperatureTimes.remove(0);
                mTemperatures.remove(0);
            }
            mTemperatureTimes.add(now);
            mTemperatures.add(celsius);
            mTemperature = celsius;
            mEventCount++;
            newReading();
        }

        public BigDecimal getLowLast24Hours() {
            BigDecimal low = null;
            for (BigDecimal t : mTemperatures) {
                low = (low == null) ? t : low.min(t);
            }
            return low;
        }

        public BigDecimal getHighLast24Hours() {
            BigDecimal high = null;
            for (BigDecimal t : mTemperatures) {
                high = (high == null) ? t : high.max(t);
            }
            return high;
        }

        /**
         * A beacon's identity, battery and programmed memory, which a run may edit in place. It starts with the
         * device number as id, a good battery, the name as identification string, no PIN and no visits.
         */
        public GeocacheDeviceData getGeocacheData() {
            return mGeocacheData;
        }

        public long getAuthKey() {
            return mAuthKey;
        }

        public void setAuthKey(long authKey) {
            mAuthKey = authKey;
        }

        private void newReading() {
            mReadingTime = SystemClock.elapsedRealtime();
            for (AntPluginPcc pcc : connections()) {
                if (pcc.sensor == this) {
                    pcc.onSensorData();
                }
            }
        }
    }

    /** Tells a connection its sensor was lost: no further data, and the state turns DEAD. */
    static void lost(final AntPluginPcc pcc) {
        final AntPluginPcc.IDeviceStateChangeReceiver receiver = pcc.stateReceiver;
        pcc.releaseAccess();
        if (receiver != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    receiver.onDeviceStateChange(DeviceState.DEAD);
                }
            }, 0);
        }
    }
}
