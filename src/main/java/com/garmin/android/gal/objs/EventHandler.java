package com.garmin.android.gal.objs;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands the engine events of the types it handles to a Handler: a Message whose what is the type's ordinal and whose
 * data holds the event under "event".
 */
public class EventHandler {

    private final Handler mHandler;
    private final List<Event.Type> mHandledEvents;

    public EventHandler(Handler handler, List<Event.Type> handledEvents) {
        mHandler = handler;
        mHandledEvents = new ArrayList<Event.Type>(handledEvents);
    }

    public List<Event.Type> getHandledEvents() {
        return mHandledEvents;
    }

    public boolean handlesEvent(Event.Type type) {
        return mHandledEvents.contains(type);
    }

    public void handleEvent(Event event) {
        Message msg = mHandler.obtainMessage(event.getEventType().ordinal());
        Bundle data = new Bundle();
        data.putParcelable("event", event);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
