/*
 * Receives alarm intents and turns them into MarineAlarmDialogFragment calls. The extras carry an
 * AlarmType ordinal and a clear flag. onCreate either finishes at once for a clear request or
 * shows a single tagged dialog. onNewIntent forwards a new or cleared alarm to the fragment this
 * instance created.
 */
package com.garmin.android.apps.outdoor.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.nav.MarineAlarmDialogFragment.AlarmType;

/**
 * Activity used to launch {@link MarineAlarmDialogFragment} for marine alarms.
 */
public class MarineAlarmActivity extends Activity {
	
	public static final String EXTRA_ALARM_TYPE = "alarm_type";
	public static final String EXTRA_CLEAR = "clear_alarm";
	
	private MarineAlarmDialogFragment df;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int type = 0;
        boolean clear = false;
        if (getIntent().getExtras() != null) {
        	type = getIntent().getExtras().getInt(EXTRA_ALARM_TYPE, 0);
        	clear = getIntent().getExtras().getBoolean(EXTRA_CLEAR, false);
        }
        
       if (clear) {
    	   finish();
       } else {
           // After the activity is recreated, the fragment manager may still hold the tagged
           // fragment; reusing it avoids showing a second dialog.
           df = (MarineAlarmDialogFragment) getFragmentManager().findFragmentByTag("alarm_fragment");
           if (df == null) {
           df = new MarineAlarmDialogFragment();
           
	        // An ordinal at or beyond the enum size is ignored, and the fragment keeps its default
	        // type.
	        if (type < AlarmType.values().length) {
	        	df.setAlarmType(AlarmType.values()[type]);
	        }
	        df.show(getFragmentManager(), "alarm_fragment");
           }
       }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
        int type = 0;
        boolean clear = false;
        if (intent.getExtras() != null) {
        	type = intent.getExtras().getInt(EXTRA_ALARM_TYPE, 0);
        	clear = intent.getExtras().getBoolean(EXTRA_CLEAR, false);
        }
        // df is set only on the non-clear path of onCreate; without it the intent is dropped.
        if (df != null) {
	        if (type < AlarmType.values().length) {
	        	if (clear) {
	        		df.clearAlarm(AlarmType.values()[type]);
	        	} else {
	        		df.newAlarm(AlarmType.values()[type]);
	        	}
	        }
        }
    }
}
