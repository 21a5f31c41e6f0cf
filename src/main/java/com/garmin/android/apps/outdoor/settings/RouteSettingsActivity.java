/*
 * Screen that hosts RouteSettingsFragment through the shared fragment activity base, and on
 * creation checks with GarminOsService whether the Garmin OS service is available.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.Fragment;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;

public class RouteSettingsActivity extends AbstractFragmentActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean available = GarminOsService.ensureGarminOsAvailable(this);
    if(!available) {
      ;
    }

  }

  @Override
  protected Fragment createFragment() {
    return new RouteSettingsFragment();
  }

}
