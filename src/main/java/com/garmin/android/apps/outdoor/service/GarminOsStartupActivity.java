package com.garmin.android.apps.outdoor.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;

public class GarminOsStartupActivity extends Activity
{
    public static final String LAUNCH_INTENT = "launchIntent";

    private static final long CHECK_DELAY = 250; // Check every 250 ms if GarminOS has started up

	private ProgressDialog mDialog;
    private Handler mHandler;
    private Runnable mRunnable;
    private boolean mTooManyFiles = false;
    private boolean mTooManyDemoFiles = false;
    private boolean mInvalidJnxFile = false;
    private boolean mTryLaunchIntent = false;
    private boolean mUserAborted = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // Reposts itself every CHECK_DELAY until GarminOS is available, then launches once.
        mRunnable = new Runnable() {
            @Override
            public void run()
            {
                // If GarminOS is available, then launch the intent
                // Otherwise, check again...
                if (OutdoorApplication.isGarminOsAvailable())
                {
                    launchIntent();
                }
                else
                {
                    mHandler.postDelayed(this, CHECK_DELAY);
                }
            }
        };
    }

    @Override
    protected void onPause()
    {
        super.onPause();
       
        if ((mDialog != null) && mDialog.isShowing())
        {
        	mDialog.dismiss();
        }
        
        // Pairs with the postDelayed and registerReceiver in onResume, so polling and listening
        // only run while the activity is resumed.
        mHandler.removeCallbacks(mRunnable);
        
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // While a warning is still showing, startup is already done or was cancelled
        if (!mTryLaunchIntent && !mUserAborted)
        {
            //create a progressdialog that stays open until the startup is done
            mDialog = ProgressDialog.show(this, "", this.getString(R.string.gos_startup_message));
            mDialog.setOnCancelListener(mListener);
            mDialog.setCancelable(true);
            
            // Check for os startup in a delayed handler
            mHandler.postDelayed(mRunnable, CHECK_DELAY);
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garmin.outdoor.SHOW_TOO_MANY_JNX_FILES");
        filter.addAction("com.garmin.outdoor.SHOW_TOO_MANY_JNX_DEMO_FILES");
        filter.addAction("com.garmin.outdoor.SHOW_INVALID_JNX_FILE");
        // These actions are removed as sticky broadcasts, so one already pending is delivered as
        // soon as this registers.
        registerReceiver(mReceiver, filter);
    }
    
    private void launchIntent()
    {
    	// Dismiss the progress dlg
    	if ((mDialog != null) && mDialog.isShowing())
    	{
    		mDialog.dismiss();
    	}
        
        // After the user cancels, a later poll does nothing here. The cancel listener has already
        // shown the warning or finished.
        if (!mUserAborted)
        {
	        // Show the warning first if there is one
	        if (needToShowWarning())
	        {
	        	// Lets the OK button resume this launch once the warning has been seen.
	        	mTryLaunchIntent = true;
	        	showWarning();
	        }	        
	        else
	        {
		        // Create the new intent
		        Intent intent = getIntent();
		        Intent launchIntent = (Intent) intent.getParcelableExtra(LAUNCH_INTENT);
		        if (launchIntent != null)
		        {
		            // Only component, flags and extras are copied. The wrapped intent's action and
		            // data are not carried over.
		            intent = new Intent();
		            intent.setComponent(launchIntent.getComponent());
		            intent.setFlags(launchIntent.getFlags());
		            intent.putExtras(launchIntent);
		
		            // Launch the activity
		            startActivity(intent);
		            Log.d("Garmin", "Launching activity");
		        } 
		        else
		        {
		            Log.d("Garmin", "Launch intent is null");
		        }
		
		        // Finish this activity
		        finish();
	        }
        }
    }
    
    private boolean needToShowWarning()
    {
    	return (mTooManyFiles || mTooManyDemoFiles || mInvalidJnxFile);
    }
    
    private void showWarning()
    {
    	if (needToShowWarning())
    	{
			AlertDialog.Builder db = new AlertDialog.Builder(this);
	        // Not cancelable, so only OK can dismiss it, and OK clears the flags.
	        db.setCancelable(false);
	        db.setPositiveButton("OK", mClickListener);

	        // Add message to dialog
	        String msg = "";
	        // With both kinds of warning, the two messages are joined by a blank line.
	        if (mTooManyFiles || mTooManyDemoFiles)
	        {
	            msg = this.getString(R.string.too_many_jnx_files);
	            if (mInvalidJnxFile)
	            {
	            	msg = msg + "\n\n";
	            }
	        }
	        if (mInvalidJnxFile)
	        {
	            msg = msg + this.getString(R.string.invalid_jnx_file);
	        }
	        db.setMessage(msg);
	
	        // Show the dialog
	        AlertDialog alert = db.create();
	        alert.show();
	    }
    }
    
    private DialogInterface.OnCancelListener mListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Marks the launch as abandoned even though polling continues until onPause.
			mUserAborted = true;
			
			// Still need to show warning, so don't kill the activity
            if (needToShowWarning())
            {
            	showWarning();
            }
            else
            {
            	// No need to show warning, so this activity is done
            	finish();
            }
		}
	};
	
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener()
	{
    	@Override
		public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            
        	// Reset the flags to indicate that we have "processed" their warning
            mTooManyFiles = false;
            mTooManyDemoFiles = false;
            mInvalidJnxFile = false;
            
            if (mTryLaunchIntent)
            {
            	mTryLaunchIntent = false;
            	
            	// let the launch function do its job since it has already been deemed safe to do so
            	launchIntent();
            }
            else
            {
            	// User has seen the warnings they need to, so this activity is done
            	finish();
            }            
        }
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Sets a flag only. The warning is shown the next time a launch or cancel is
            // processed. Removing the sticky broadcast keeps it from being delivered again, which
            // needs the BROADCAST_STICKY permission.
            if (intent.getAction().equals("com.garmin.outdoor.SHOW_TOO_MANY_JNX_FILES"))
            {
                mTooManyFiles = true;
                removeStickyBroadcast(intent);
            }
            else if (intent.getAction().equals("com.garmin.outdoor.SHOW_TOO_MANY_JNX_DEMO_FILES"))
            {
            	mTooManyDemoFiles = true;
                removeStickyBroadcast(intent);
            }
            else if (intent.getAction().equals("com.garmin.outdoor.SHOW_INVALID_JNX_FILE"))
            {
            	mInvalidJnxFile = true;
                removeStickyBroadcast(intent);
			}
        }
    };
}
