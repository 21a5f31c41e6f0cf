/*
 * Shows a dialog-style screen announcing a proximity alarm for a waypoint, built from the intent
 * extras. The launching intent supplies the first alarm in onCreate, while alarms delivered later
 * through onNewIntent wait in a queue and are shown one at a time as the user dismisses each.
 * Dismissing cancels the current alarm's notification, then either finishes or moves to the next
 * queued alarm. A handler-posted runnable finishes the screen after ten seconds without a new
 * alarm or dismissal; each of those restarts the countdown.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.gal.objs.Waypoint;

import java.util.LinkedList;

public class AlarmDialogActivity extends Activity implements View.OnClickListener
{
    /**
     * Intent extra keys a sender must use for the waypoint parcelable, the alarm type and the id
     * of the notification to cancel on dismissal.
     */
    public static final String WAYPOINT_FIELD       = "waypoint";
    public static final String ALARM_TYPE_FIELD     = "type";
    public static final String NOTIFICATION_ID      = "notificationid";

    /**
     * Values for ALARM_TYPE_FIELD; only ENTER and EXIT have a message format in updateDisplay, so
     * CUSTOM, or the default -1, shows an empty message.
     */
    public static final int ALARM_TYPE_PROXIMITY_ENTER = 1;
    public static final int ALARM_TYPE_PROXIMITY_EXIT = 2;
    public static final int ALARM_TYPE_PROXIMITY_CUSTOM = 3;

    /**
     * Alarm on screen; its notificationId is what a dismissal cancels.
     */
    private Alarm mCurrent;
    /**
     * First-in, first-out queue: add appends at the tail and pop takes the head, so waiting alarms
     * show in arrival order.
     */
    private LinkedList<Alarm> mAlarms;
    private TextView mMessage;
    private Button mOkButton;
    private Button mMapButton;
    private Handler mHandler;

    private static final int AUTO_DISMISS_DELAY = 10 * 1000;

    /**
     * Finishes the activity even while alarms are still queued, so those are never displayed.
     */
    private Runnable mDismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            AlarmDialogActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximity_alarm_dialog);

        Intent data = getIntent();

        // A missing type extra becomes -1, which matches no message format; a missing notification
        // id becomes 1.
        mCurrent = new Alarm((Waypoint)data.getParcelableExtra(WAYPOINT_FIELD), data.getIntExtra(ALARM_TYPE_FIELD, -1),
                data.getIntExtra(NOTIFICATION_ID, 1));
        mAlarms = new LinkedList<Alarm>();

        mMessage = (TextView)findViewById(android.R.id.message);
        mOkButton = (Button)findViewById(R.id.dismiss);
        mOkButton.setOnClickListener(this);
        mMapButton = (Button)findViewById(R.id.showOnMap);
        mMapButton.setOnClickListener(this);

        updateDisplay();

        // Created on the UI thread so the dismiss runnable runs there; onNewIntent and onClick
        // rely on it already existing.
        mHandler = new Handler();
        mHandler.postDelayed(mDismissRunnable, AUTO_DISMISS_DELAY);

    }

    @Override
    public void onNewIntent(Intent data)
    {
        super.onNewIntent(data);

        // Only queued; the alarm on screen stays until the user dismisses it.
        mAlarms.add(new Alarm((Waypoint)data.getParcelableExtra(WAYPOINT_FIELD), data.getIntExtra(ALARM_TYPE_FIELD, -1),
                data.getIntExtra(NOTIFICATION_ID, 1)));

        // Removing before posting keeps a single pending dismissal and restarts the full ten
        // seconds.
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable, AUTO_DISMISS_DELAY);

    }

    @Override
    public void onClick(View v)
    {
        // Any click other than the map button counts as a dismissal.
        if ( v.getId() == R.id.showOnMap )
        {
            // Opens the place without dismissing or restarting the timer.
            LocationReviewManager.showPlace(this, mCurrent.waypoint.toPlace());
        }
        else
        {

            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelled before mCurrent is replaced below, so the notification matches the alarm
            // just dismissed.
            nm.cancel(mCurrent.notificationId);

            if ( mAlarms.size() == 0 )
            {
                finish();
            }
            else
            {
                mCurrent = mAlarms.pop();
                updateDisplay();

                mHandler.removeCallbacks(mDismissRunnable);
                mHandler.postDelayed(mDismissRunnable, AUTO_DISMISS_DELAY);
            }
        }
    }

    private void updateDisplay()
    {
        String format = "";
        switch ( mCurrent.alarmType )
        {
        case ALARM_TYPE_PROXIMITY_ENTER:
            format = getString(R.string.prox_alarm_enter_format);
            break;
        case ALARM_TYPE_PROXIMITY_EXIT:
            format = getString(R.string.prox_alarm_exit_format);
            break;
        }

        // The waypoint name fills the format's placeholder; an empty format yields an empty
        // message.
        mMessage.setText(String.format(format, mCurrent.waypoint.getName()));
    }

    private class Alarm
    {
        public Waypoint waypoint;
        public int      alarmType;
        public int      notificationId;

        public Alarm(Waypoint waypoint, int alarmType, int notificationId)
        {
            this.waypoint = waypoint;
            this.alarmType = alarmType;
            this.notificationId = notificationId;
        }
    }

}
