package com.garmin.android.apps.outdoor.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;

import com.garmin.android.apps.outdoor.R;

/**
 * Started when the device leaves USB mass-storage (MTP) mode: files may have been copied onto it, and the engine
 * only loads them at its start. Tells the user so, then ends the process, which restarts like after a media mount.
 */
public class GarminOsShutdownActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder db = new AlertDialog.Builder(this);
        db.setCancelable(false);
        db.setMessage(R.string.gos_shutdown_message);
        db.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
                Process.killProcess(Process.myPid());
            }
        });
        db.create().show();
    }
}
