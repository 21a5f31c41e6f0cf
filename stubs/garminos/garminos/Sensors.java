/*
 * Part of the navigation engine stand-in (see Engine): the Sensors natives.
 */
package garminos;

class Sensors {

    void sensorManagerEnableSensor(int type) {
    }

    void sensorManagerDisableSensor(int type) {
    }

    void enableCompassHeading() {
    }

    void disableCompassHeading() {
    }

    /** The last value the app gave for each ANT+ sensor (TrackManager.AntSensorType ordinal), kept for the panels. */
    final java.util.Map<Integer, Float> antPlusValues = new java.util.HashMap<Integer, Float>();

    void setAntPlusSensorValue(int type, float value) {
        antPlusValues.put(type, value);
    }
}
