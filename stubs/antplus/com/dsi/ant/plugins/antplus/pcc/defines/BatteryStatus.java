/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. A device's battery state
 * with the number its data page carries (NEW 1 to CRITICAL 5, INVALID 7; UNRECOGNIZED is -1).
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum BatteryStatus {
    NEW(1),
    GOOD(2),
    OK(3),
    LOW(4),
    CRITICAL(5),
    INVALID(7),
    UNRECOGNIZED(-1);

    private final int mIntValue;

    BatteryStatus(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
