/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. The outcome of an access
 * request or the reason a scan stopped; toString() gives the text the app shows.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum RequestAccessResult {
    SUCCESS("Success"),
    CHANNEL_NOT_AVAILABLE("Channel Not Available"),
    OTHER_FAILURE("Other Failure"),
    DEPENDENCY_NOT_INSTALLED("Dependency Not Installed"),
    USER_CANCELLED("User Cancelled"),
    SEARCH_TIMEOUT("Search Timeout"),
    BAD_PARAMS("Bad Parameters"),
    UNRECOGNIZED("Unrecognized");

    private final String mLabel;

    RequestAccessResult(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
