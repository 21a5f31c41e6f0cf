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

    void setAntPlusSensorValue(int type, float value) {
    }
}
