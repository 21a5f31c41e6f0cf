/*
 * Compound view showing a total time and a lap time from a Stopwatch, driven by two buttons. The
 * start button toggles between Running and Stopped, and the second button takes a lap while
 * running or zeroes the display while stopped. While running, a handler message that reposts
 * itself redraws both times every REFRESH_RATE ms. Stopping or detaching removes that message, and
 * reattaching while running starts it again. setState keeps the button labels, the Stopwatch and
 * mState in step.
 */
package com.garmin.android.apps.outdoor.views.widget.stopwatch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.Time;

public class StopwatchView extends LinearLayout {

    private enum State {
        Stopped, Running,
    }

    /**
     * Delay in milliseconds between redraws, which gives 12.5 updates per second.
     */
    private static final int REFRESH_RATE = 80;

    // Message that refreshes the displayed times
    private static final int MSG_UPDATE_TIME = 1001;

    private TextView mMainTime;

    private TextView mLapTime;

    private Button mStart;

    private Button mReset;

    /**
     * The button listener reads this to choose each button's action; only setState and init assign
     * it.
     */
    private State mState = State.Stopped;

    private final Stopwatch mTimer = new Stopwatch();

    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;

            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    // Both values come from the Stopwatch, which measures against the current
                    // clock while it runs.
                    long elapsed = mTimer.getElapsedTime();
                    long lap = mTimer.getLapTime();

                    mMainTime.setText(Time.formatToHundredths(elapsed));
                    mLapTime.setText(Time.formatToHundredths(lap));
                    // The message reposts itself, so redraws continue until stop or detaching
                    // from the window removes the pending message.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, REFRESH_RATE);
                    result = true;
                    break;
            }
            // Returning false for any other message code leaves it unhandled by this callback.
            return result;
        }

    });

    private final View.OnClickListener mButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each button's action depends on mState: while running, start acts as stop and reset
            // acts as lap.
            if (R.id.btn_start == v.getId()) {
                switch (mState) {
                    case Stopped:
                        start();
                        break;
                    case Running:
                        stop();
                        break;
                }
            }
            else if (R.id.btn_reset == v.getId()) {
                switch (mState) {
                    case Stopped:
                        reset();
                        break;
                    case Running:
                        lap();
                        break;
                }
            }
        }

    };

    public StopwatchView(Context context) {
        super(context);
        init(context);
    }

    public StopwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StopwatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mState == State.Running) {
            // Removing any queued update first keeps a single redraw loop, so the view never ends
            // up with two.
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Otherwise the reposting message would keep updating a view that is no longer in a
        // window.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        super.onDetachedFromWindow();
    }

    public StopwatchView start() {
        setState(State.Running);
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        return this;
    }

    public StopwatchView stop() {
        setState(State.Stopped);
        // No final redraw is posted, so the labels keep the times from the last update.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        return this;
    }

    public StopwatchView lap() {
        mTimer.lap();
        return this;
    }

    public StopwatchView reset() {
        // Only the lap mark is cleared here; the next start takes a new start time, so zeroing the
        // labels is enough for the display.
        mTimer.reset();
        mMainTime.setText(Time.formatToHundredths(0L));
        mLapTime.setText(Time.formatToHundredths(0L));
        return this;
    }

    private void setState(State state) {
        switch (state) {
            case Stopped:
                mStart.setText(R.string.btn_start);
                mReset.setText(R.string.btn_reset);
                mTimer.stop();
                break;
            case Running:
                mStart.setText(R.string.btn_stop);
                mReset.setText(R.string.btn_lap);
                // Stopwatch.start takes a new start time, so each Start counts from zero instead
                // of resuming.
                mTimer.start();
                break;
        }

        mState = state;
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view as its parent, so the findViewById calls below find the inflated
        // children.
        inflater.inflate(R.layout.stopwatch_view, this);

        mMainTime = (TextView)findViewById(R.id.main_time);
        mLapTime = (TextView)findViewById(R.id.lap_time);
        mStart = (Button)findViewById(R.id.btn_start);
        mReset = (Button)findViewById(R.id.btn_reset);

        mStart.setOnClickListener(mButtonListener);
        mReset.setOnClickListener(mButtonListener);

        // Every constructor ends in init, so each instance starts Stopped with no redraw loop
        // queued.
        mState = State.Stopped;
    }

}
