package com.garmin.android.apps.outdoor.map;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garmin.android.apps.outdoor.Host;

/**
 * A finger or two on a view, as the touch screen reports them: each gesture is a stream of motion events with its
 * times, dispatched to the view.
 */
final class Touch {

    private final View mView;
    private long mDownTime;

    Touch(View view) {
        mView = view;
    }

    /** A tap at a point. */
    void tap(float x, float y) {
        down(x, y);
        event(MotionEvent.ACTION_UP, 50, x, y);
        Host.idleFor(400);
    }

    /** One finger drawn from a point to another, slowly enough not to fling, in steps of 10 pixels or less. */
    void drag(float x1, float y1, float x2, float y2) {
        down(x1, y1);
        int steps = (int) Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10);
        for (int i = 1; i <= steps; i++) {
            event(MotionEvent.ACTION_MOVE, 20, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        event(MotionEvent.ACTION_MOVE, 500, x2, y2);
        event(MotionEvent.ACTION_UP, 20, x2, y2);
        Host.idleFor(400);
    }

    /** One finger swept quickly from a point to another. */
    void fling(float x1, float y1, float x2, float y2) {
        down(x1, y1);
        for (int i = 1; i <= 4; i++) {
            event(MotionEvent.ACTION_MOVE, 10, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        event(MotionEvent.ACTION_UP, 5, x2, y2);
        Host.idleFor(400);
    }

    /**
     * Two fingers that go from a pair of points (x1, y1 and x2, y2) to another (u1, v1 and u2, v2) in ten steps:
     * apart for a pinch, together both ways for a swipe, turning for a twist.
     */
    void twoFingers(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
        down(x1, y1);
        event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10,
                x1, y1, x2, y2);
        for (int i = 1; i <= 10; i++) {
            event(MotionEvent.ACTION_MOVE, 30, x1 + (u1 - x1) * i / 10, y1 + (v1 - y1) * i / 10,
                    x2 + (u2 - x2) * i / 10, y2 + (v2 - y2) * i / 10);
        }
        event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300,
                u1, v1, u2, v2);
        event(MotionEvent.ACTION_UP, 10, u1, v1);
        Host.idleFor(400);
    }

    private void down(float x, float y) {
        mDownTime = SystemClock.uptimeMillis();
        event(MotionEvent.ACTION_DOWN, 0, x, y);
    }

    /** An event some milliseconds after the last (the time passes), with the fingers at the given x, y pairs. */
    private void event(int action, long after, float... xy) {
        shadowOf(Looper.getMainLooper()).idleFor(after, TimeUnit.MILLISECONDS);
        long time = SystemClock.uptimeMillis();
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                0, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }
}
