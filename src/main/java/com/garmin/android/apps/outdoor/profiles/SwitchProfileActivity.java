/*
 * Switches the current profile to the id in the launching intent and then closes. With an id
 * present it shows a progress dialog naming the profile, waits one second on a main-thread
 * handler, runs setCurrentProfile on a background AsyncTask and finishes in onPostExecute. Without
 * an id it finishes at once.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.garmin.android.apps.outdoor.R;

/**
 * Activity to switch the current profile from an intent.
 */
public class SwitchProfileActivity extends Activity {
	public static final String EXTRA_PROFILE_NAME = "profile_name";
	public static final String EXTRA_PROFILE_ID = "profile_id";
	private static final int ACTIVITY_SELECT = 1;
	
	private ProgressDialog mProgress;
	private Handler mHandler;
	private long mProfileId;
	private String mProfile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent data = getIntent();
		mProfile = data.getStringExtra(EXTRA_PROFILE_NAME);
		// -1 marks a missing id extra; the name is used only in the dialog text.
		mProfileId = data.getLongExtra(EXTRA_PROFILE_ID, -1);
		mHandler = new Handler();
		
		if (mProfileId != -1) {
			switchProfile();
		} else {
			finish();
		}
	}
	
	private void switchProfile() {
		mProgress = ProgressDialog.show(this, "", String.format(getString(R.string.changing_profile_format), mProfile));
        // The task starts 1000 ms after the dialog appears.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	AsyncTask<Void, Void, Void> profileTask = new AsyncTask<Void, Void, Void>() {
    				@Override
    				protected Void doInBackground(Void... params) {
    					ProfileManager pm = ProfileManager.instance(SwitchProfileActivity.this);
    					pm.setCurrentProfile(mProfileId);
    					return null;
    				}
    				
    				@Override
    				protected void onPostExecute(Void result) {
    					mProgress.dismiss();
    					finish();
    				}
    			};
    			profileTask.execute();
            }
        }, 1000);
	}
}
