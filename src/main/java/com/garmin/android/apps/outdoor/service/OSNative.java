package com.garmin.android.apps.outdoor.service;

/**
 * JNI entry points; calls fail unless their native library is loaded.
 */
public class OSNative {

    public static native int init();

    /**
     * @param eventTypeId id of the event type
     */
    public static native void registerForEvent(int eventTypeId);

    /**
     * @param eventTypeId id of the event type
     */
    public static native void deregisterForEvent(int eventTypeId);
}
