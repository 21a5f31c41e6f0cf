/*
 * Hosts a ProximityAlarmFragment as the screen's content through its base activity's
 * createFragment hook.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class ProximityAlarmActivity extends AbstractFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new ProximityAlarmFragment();
    }
}
