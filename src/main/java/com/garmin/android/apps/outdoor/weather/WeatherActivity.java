/*
 * Hosts the weather screen by returning a new WeatherFragment from the base activity's fragment
 * factory method.
 */
package com.garmin.android.apps.outdoor.weather;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

/**
 * Weather Screen as Activity
 */
public class WeatherActivity extends AbstractFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new WeatherFragment();
    }
}
