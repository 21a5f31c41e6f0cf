/*
 * Hosts WhereToFragment as its single screen, passing the launching intent's extras on as the
 * fragment's arguments. The fragment is looked up by the tag "main" to intercept Back, which first
 * leaves reordering mode, and to refresh the list options when a new intent arrives.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;

public class WhereToActivity extends AbstractFragmentActivity
{
    public static final String EXTRA_SEARCHSTRING = "search string";
        
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        GarminOsService.ensureGarminOsAvailable(this);
    }
    
    @Override
    protected Fragment createFragment() 
    {
        WhereToFragment fragment = new WhereToFragment();
        
        // The fragment receives whatever extras the launching intent carried.
        fragment.setArguments(getIntent().getExtras());
        
        return fragment;
    }
    
    @Override
    public void onBackPressed()
    {
        // While the list is being reordered, Back only leaves reordering mode; a second press
        // closes the activity.
        WhereToFragment wtf = (WhereToFragment)this.getFragmentManager().findFragmentByTag("main");
        if (wtf != null && wtf.isReordering() == true)
            wtf.setReordering(false);
        else
            super.onBackPressed();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // A new intent delivered to this activity rebuilds the fragment's Where To options.
        WhereToFragment wtf = (WhereToFragment)this.getFragmentManager().findFragmentByTag("main");
        wtf.updateWhereToListOptions(this);
    }
}
