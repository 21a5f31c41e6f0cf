/*
 * Hosts the details screen for a place. It starts with a LocationDetailsFragment and can push a
 * ChartnotesFragment on top. Both fragments get this activity's intent extras, so each reads the
 * same attached place.
 */
package com.garmin.android.apps.outdoor.review;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class LocationDetailsActivity extends AbstractFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        LocationDetailsFragment fragment = new LocationDetailsFragment();
        fragment.setArguments( getIntent().getExtras() );
        return fragment;
    }

    public void startChartNotesReview()
    {
        ChartnotesFragment fragment = new ChartnotesFragment();
        fragment.setArguments( getIntent().getExtras() );

        pushFragment(fragment);
    }
}
