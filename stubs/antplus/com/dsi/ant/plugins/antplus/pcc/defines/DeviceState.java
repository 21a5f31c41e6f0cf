/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. The state of a plugin
 * connection; toString() gives the label the app shows and compares ("Tracking").
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceState {
    DEAD("Dead"),
    CLOSED("Closed"),
    SEARCHING("Searching"),
    TRACKING("Tracking"),
    PROCESSING_REQUEST("Processing Request");

    private final String mLabel;

    DeviceState(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
