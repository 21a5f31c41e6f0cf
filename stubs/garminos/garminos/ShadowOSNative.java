/*
 * Stand-in for the navigation engine's entry points in OSNative (see Engine).
 */
package garminos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.garmin.android.apps.outdoor.service.OSNative;

@Implements(OSNative.class)
public class ShadowOSNative {

    @Implementation
    protected static int init() {
        synchronized (Engine.LOCK) {
            return Engine.get().init();
        }
    }

    @Implementation
    protected static void registerForEvent(int eventTypeId) {
        synchronized (Engine.LOCK) {
            Engine.get().registerForEvent(eventTypeId);
        }
    }

    @Implementation
    protected static void deregisterForEvent(int eventTypeId) {
        synchronized (Engine.LOCK) {
            Engine.get().deregisterForEvent(eventTypeId);
        }
    }
}
