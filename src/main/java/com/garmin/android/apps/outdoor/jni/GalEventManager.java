package com.garmin.android.apps.outdoor.jni;

import android.app.Application;
import android.content.Intent;

import com.garmin.android.apps.outdoor.service.OSNative;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalEventManager {

    private static WeakReference<Application> mApplication;
    private static List<EventHandler> mRegisteredHandlers = new ArrayList<EventHandler>();
    /**
     * Maps an event ordinal to how many handler registrations cover it; an entry is removed when
     * its count reaches zero.
     */
    private static Map<Integer, Integer> mEventMap = new HashMap<Integer, Integer>();

    /*
     * This class allows notifications and broadcasts to be sent to the current
     * and subsequent activities. Since most of the event notifications are
     * coming from the GAL layer and are not necessarily related to specific
     * activities, we can't use activity based notifications.
     */

    /**
     * Register the application that the broadcast messages will be sent to.
     * 
     * @param app - the main application
     */
    public static void registerApplication(Application app) {
        // Held weakly so this static field does not keep the application alive; once it is
        // cleared, handleNotification skips the broadcast.
        mApplication = new WeakReference<Application>(app);
    }

    /**
     * Add a handler to the list of handlers that will be notified of events.
     * Note that handlers are responsible to handle the threading of the events
     * to the appropriate manager.
     * 
     * @param handler
     */
    public static void registerHandler(EventHandler handler) {
        synchronized (mRegisteredHandlers) {
            if (mRegisteredHandlers.contains(handler)) {
                return;
            }
            mRegisteredHandlers.add(handler);

            // go through the handlers list and see which event ordinals need to be
            // incremented
            List<Event.Type> events = handler.getHandledEvents();
            for (int i = 0; i < events.size(); ++i) {
                int event = events.get(i).ordinal();
                // The native registration is requested for every handled event on every new
                // registration, not only when the count goes from zero to one.
                OSNative.registerForEvent(event);
                if (mEventMap.containsKey(event)) {
                    int eventVal = mEventMap.get(event);
                    ++eventVal;
                    mEventMap.put(event, eventVal);
                } else {
                    mEventMap.put(event, 1);
                }
            }
        }
    }

    /**
     * Remove a handler to the list of handlers
     * 
     * @param handler
     */
    public static void unregisterHandler(EventHandler handler) {
        synchronized (mRegisteredHandlers) {
            if (!mRegisteredHandlers.remove(handler)) {
                return;
            }

            // go through the handlers list and see which event ordinals need to be
            // decremented
            List<Event.Type> events = handler.getHandledEvents();
            for (int i = 0; i < events.size(); ++i) {
                int event = events.get(i).ordinal();

                // if we have just one handler for this ordinal then remove the
                // native registration
                if (mEventMap.get(event) == 1) {
                    OSNative.deregisterForEvent(event);
                }
                int eventVal = mEventMap.get(event);
                --eventVal;
                if (eventVal <= 0) {
                    mEventMap.remove(event);
                } else {
                    mEventMap.put(event, eventVal);
                }
            }
        }
    }

    /**
     * Main entry point from the GAL layer. If we have a handler registered, we
     * route the event to it. If we have a main application registered we
     * generate a broadcast message
     * 
     * @param event - the event to handle
     */
    public static void handleNotification(Event event) {
        int eventType = event.getEventType().ordinal();
        // Ordinals outside 0..TYPE_MAX reach neither the handlers nor the broadcast.
        if (eventType >= 0 && eventType <= Event.Type.TYPE_MAX.ordinal()) {
            // Handlers run while the list lock is held, so registerHandler and unregisterHandler
            // on other threads wait until dispatch finishes.
            synchronized (mRegisteredHandlers) {
                for (int i = 0; i < mRegisteredHandlers.size(); ++i) {
                    EventHandler handler = mRegisteredHandlers.get(i);
                    if (handler.handlesEvent(event.getEventType())) {
                        handler.handleEvent(event);
                    }
                }
            }
            // The broadcast goes out whether or not a handler took the event; the category is the
            // enum constant name, so receivers can filter by type.
            if (mApplication != null && mApplication.get() != null) {
                Intent intent = new Intent();
                intent.setAction("com.garmin.android.apps.outdoor.GalEvent");
                intent.addCategory(event.getEventType().name());
                intent.putExtra("event", event);
                mApplication.get().sendBroadcast(intent);
            }
        }
    }

    /**
     * Turns a native int into an Event.Type without throwing. For example, n = -1 or n >
     * TYPE_MAX.ordinal() gives TYPE_INVALID.
     */
    public static Event.Type getEvent(int n) {
        if (n >= 0 && n <= Event.Type.TYPE_MAX.ordinal()) {
            return Event.Type.values()[n];
        } else {
            return Event.Type.TYPE_INVALID;
        }
    }
}
