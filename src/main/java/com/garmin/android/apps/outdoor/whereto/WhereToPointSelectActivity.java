package com.garmin.android.apps.outdoor.whereto;

import android.content.Intent;
import android.os.Bundle;

/**
 * Where To for choosing a point: always in pick mode, so a chosen place is returned to the
 * caller with RESULT_OK.
 */
public class WhereToPointSelectActivity extends WhereToActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The fragment reads the pick action from this activity's intent.
        getIntent().setAction(Intent.ACTION_PICK);
        super.onCreate(savedInstanceState);
    }
}
