/*
 * Shows a list of screen-off timeout choices and writes the picked one to the system
 * SCREEN_OFF_TIMEOUT setting. onCreate reads the current timeout first, and if that read throws,
 * the activity finishes without building the list. Picking a row stores that row's timeout through
 * setScreenTimeout and closes the dialog, while Cancel closes it with nothing written.
 */
package com.garmin.android.apps.outdoor.views.widget.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;

import java.util.ArrayList;

public class ScreenTimeoutDialog extends Activity {

    /**
     * Pairs the label shown for a row with the timeout value, in milliseconds, that is written
     * when that row is picked.
     */
    public class TimeoutOption {
        public String description;
        public int timeout;

        public TimeoutOption(String newDescription, int newTimeout) {
            this.description = newDescription;
            this.timeout = newTimeout;
        }
    }

    private Context mContext;
    /**
     * Built in onCreate and handed to the adapter; the click handler indexes it by list position,
     * so its order is the row order.
     */
    private ArrayList<TimeoutOption> mTimeoutOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_timeout_dialog);
        mContext = this;

        try {
            int timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

            // A stored timeout of Integer.MAX_VALUE is rewritten as -1, the "Stays On" setting
            if (timeout == Integer.MAX_VALUE) {
                setScreenTimeout(mContext, -1);
            }

            mTimeoutOptions = new ArrayList<TimeoutOption>();
            // A timeout of -1 represents the "Stays On" option
            mTimeoutOptions.add(new TimeoutOption("Stays On", -1));
            // Values are milliseconds, so 15000 is 15 seconds and 120000 is 2 minutes.
            mTimeoutOptions.add(new TimeoutOption("15 seconds", 15000));
            mTimeoutOptions.add(new TimeoutOption("30 seconds", 30000));
            mTimeoutOptions.add(new TimeoutOption("1 minute", 60000));
            mTimeoutOptions.add(new TimeoutOption("2 minutes", 120000));

            ScreenTimeoutDialogAdapter adapter =
                new ScreenTimeoutDialogAdapter(this, mTimeoutOptions, timeout);

            ListView list = (ListView)findViewById(R.id.screen_timeout_dialog_list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mTimeoutOptions directly, so the third row (position 2)
                    // writes 30000.
                    setScreenTimeout(mContext, mTimeoutOptions.get(position).timeout);
                    ScreenTimeoutDialog.this.finish();
                }

            });

            Button btn = (Button)findViewById(R.id.screen_timeout_dialog_cancel);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScreenTimeoutDialog.this.finish();
                }

            });
        } catch (Settings.SettingNotFoundException snfe) {
            // Without a readable current value no list or buttons are set up, so the dialog closes
            // at once.
            finish();
        }
    }

    /**
     * Static so any Context can write the timeout; the value is written exactly as given.
     */
    public static void setScreenTimeout(Context context, int timeout) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }
}
