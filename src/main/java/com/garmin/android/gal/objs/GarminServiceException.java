package com.garmin.android.gal.objs;

/**
 * Thrown when the navigation engine's service can't be reached or fails a call.
 */
public class GarminServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public GarminServiceException() {
        super();
    }

    public GarminServiceException(String message) {
        super(message);
    }

    public GarminServiceException(Throwable cause) {
        super(cause);
    }
}
