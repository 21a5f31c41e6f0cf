/*
 * Supplies a new HeadingSettingsFragment through the createFragment hook this activity overrides
 * from its base class.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.Fragment;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;

public class HeadingSettingsActivity extends AbstractFragmentActivity {
    
  @Override
  protected Fragment createFragment() {
      return new HeadingSettingsFragment();
  }
}
