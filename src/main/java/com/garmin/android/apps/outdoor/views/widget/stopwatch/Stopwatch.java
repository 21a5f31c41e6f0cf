package com.garmin.android.apps.outdoor.views.widget.stopwatch;

import android.os.SystemClock;

/**
 * Measures against SystemClock.elapsedRealtime, which counts through sleep and ignores wall-clock
 * changes.
 */
public class Stopwatch {

    private long mStartTime = 0;

    private long mStopTime = 0;

    private long mLastLapTime = 0;

    private boolean mRunning = false;

    /**
     * Start the stopwatch.
     */
    public void start() {
        // Each start resets the start time, so elapsed time does not add up across stop and start.
        mStartTime = SystemClock.elapsedRealtime();
        mLastLapTime = 0;
        mRunning = true;
    }

    /**
     * Stops the stopwatch and records the stop time.
     */
    public void stop() {
        mStopTime = SystemClock.elapsedRealtime();
        mRunning = false;
    }

    /**
     * Starts a new lap at the current time.
     */
    public void lap() {
        mLastLapTime = SystemClock.elapsedRealtime();
    }

    /**
     * Clears the recorded lap time.
     */
    public void reset() {
        // Only the lap is cleared. Start and stop times remain, so getElapsedTime still returns
        // the last stopped duration.
        mLastLapTime = 0;
    }

    /**
     * Returns the elapsed time on the stopwatch in milliseconds.
     * 
     * @return The elapsed time of the stopwatch in milliseconds
     */
    public long getElapsedTime() {
        if (mRunning) {
            return SystemClock.elapsedRealtime() - mStartTime;
        }
        else {
            // Before any start both times are 0, so this returns 0.
            return mStopTime - mStartTime;
        }
    }

    /**
     * Returns the elapsed time for the current lap. If the stopwatch is
     * stopped, this is the time between the start of the current lap and the
     * stop time. If the stopwatch is running, this method returns the
     * time between the start of the current lap and the current time.
     * 
     * @return The elapsed time for the current lap
     */
    public long getLapTime() {
        // A lap time of 0 means no lap has been taken yet, so the lap is measured from the start.
        long lastTime = mLastLapTime != 0 ? mLastLapTime : mStartTime;
        if (mRunning) {
            return SystemClock.elapsedRealtime() - lastTime;
        }
        else {
            return mStopTime - lastTime;
        }
    }

    /**
     * Returns the elapsed time of the stopwatch in seconds. This is the elapsed
     * time reported by getElapsedTime(), truncated to whole seconds.
     * 
     * @return The elapsed time of the stopwatch in seconds
     */
    public long getElapsedTimeSecs() {
        if (mRunning) {
            // Integer division truncates, so 1999 ms gives 1.
            return (SystemClock.elapsedRealtime() - mStartTime) / 1000;
        }
        else {
            return (mStopTime - mStartTime) / 1000;
        }
    }

}
