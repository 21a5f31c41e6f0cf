/*
 * Shows the device heading on a rotating compass view taken from a CompassFragment in the layout,
 * with zoom buttons and an options menu for navigation, calibration and heading setup. A
 * SensorCompassDriver feeds the view. onCreate either makes a new driver or reclaims the one
 * handed back by onRetainNonConfigurationInstance. onResume attaches the view and starts the
 * driver, and onPause detaches the view, stopping the driver only when the activity is not being
 * recreated for a configuration change. The zoom level lives in HeadingCompassZoomSetting and is
 * pushed to the view on each button click.
 */
package com.garmin.android.apps.outdoor.compass;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.dashboards.DashboardActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.HeadingSettingsActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

/**
 * Activity for displaying heading on a compass.
 */
public class CompassActivity extends DashboardActivity implements View.OnClickListener {

   /** The dashboard setting suffix for the compass. */
   private static final String DASHBOARD_SETTING_SUFFIX = "compass"; //$NON-NLS-1$

   private RotatingCompassView mCompass;
   private Button mZoomIn;
   private Button mZoomOut;
   private SensorCompassDriver mDriver;

   /**
    * Default constructor for CompassActivity.
    */
   public CompassActivity() {
      // Passes the compass dashboard list and the small-data dashboard type up to
      // DashboardActivity.
      super(R.array.compass_dashboards, SettingsManager.DashboardType.SMALL_DATA);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The layout, buttons, compass view and driver are set up only when the GarminOs check
      // passes; otherwise none of these fields are assigned.
      if (GarminOsService.ensureGarminOsAvailable(this)) {
         setContentView(R.layout.compass);

         mZoomIn = (Button) findViewById(R.id.zoom_in);
         mZoomOut = (Button) findViewById(R.id.zoom_out);
         mZoomIn.setOnClickListener(this);
         mZoomOut.setOnClickListener(this);

         // The compass view belongs to the fragment declared in the layout, so it is fetched
         // through that fragment rather than by id.
         final CompassFragment compassFrag = (CompassFragment) getFragmentManager().findFragmentById(R.id.compass);
         mCompass = compassFrag.getCompassView();

         // get any stored data that might be around
         final Object obj = getLastNonConfigurationInstance();

         // A driver retained across a rotation comes back here, so sensor tracking carries over
         // instead of starting from a fresh instance.
         if (obj == null) {
            mDriver = new SensorCompassDriver();
         } else {
            mDriver = (SensorCompassDriver) obj;
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      // Attaches this activity's compass view to the driver and starts it; onPause detaches the
      // view again.
      mDriver.add(mCompass);
      mDriver.start();
   }

   @Override
   public void onPause() {
      super.onPause();

      mDriver.remove(mCompass);

      /* Only stop the compass if we will not change orientation and keep the compass. */
      if (!isChangingConfigurations()) {
         // During a configuration change the driver keeps running, because the same instance is
         // returned by onRetainNonConfigurationInstance and reused by the next onCreate.
         mDriver.stop();
      }
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      return mDriver;
   }

   @Override
   public void onClick(View view) {
      // The current level is read from the stored setting rather than from the view, so the
      // setting is what both buttons step from.
      final int currentZoom = HeadingSettings.HeadingCompassZoomSetting.get(this).intValue();
      int newZoom;

      switch (view.getId()) {
      case R.id.zoom_in:
         // Zoom in lowers the level toward 0: 2 becomes 1, and 0 stays 0.
         newZoom = currentZoom > 0 ? currentZoom - 1 : 0;
         HeadingSettings.HeadingCompassZoomSetting.set(this, newZoom);
         mCompass.setZoomLevel(newZoom);
         break;
      case R.id.zoom_out:
         // Zoom out raises the level up to 2: 1 becomes 2, and 2 stays 2. The new level is saved
         // before the view is updated, so CompassFragment restores it on its next resume.
         newZoom = currentZoom < 2 ? currentZoom + 1 : 2;
         HeadingSettings.HeadingCompassZoomSetting.set(this, newZoom);
         mCompass.setZoomLevel(newZoom);
         break;
      default:
         break;
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.compass, menu);

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // One menu item serves as both stop and resume; its title and visibility follow the
      // NavigationManager state each time the menu is prepared.
      MenuItem item = menu.findItem(R.id.stop_resume_navigation);
      try {
         if(NavigationManager.isNavigating()){
            item.setTitle(R.string.nav_stop_navigation);
            item.setVisible(true);
         } else if(NavigationManager.canResumeNavigating()) {
            item.setTitle(R.string.nav_resume_navigation);
            item.setVisible(true);
         } else {
            item.setVisible(false);
         }
      } catch (GarminServiceException e) {
         // If the navigation state cannot be read, the item is hidden rather than shown with a
         // possibly wrong title.
         item.setVisible(false);
         e.printStackTrace();
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Items handled here return true; any other id is passed to DashboardActivity and its result
      // returned.
      boolean ret = true;   
      switch (item.getItemId()) {
      case R.id.sight_n_go:
         final Intent sightNGoIntent = new Intent(this, SightNGoActivity.class);
         startActivity(sightNGoIntent);
         break;
      case R.id.stop_resume_navigation:
          try {
              // The state is checked again at click time, so the action matches the current state;
              // when neither navigating nor resumable, the click does nothing.
              if (NavigationManager.isNavigating()) {
                   NavigationManager.stopNavigating();
               } else if (NavigationManager.canResumeNavigating()) {
                   NavigationManager.resumeNavigating();
               }
          } catch (GarminServiceException e) {
              e.printStackTrace();
          }
          break;
      case R.id.calibrate_compass:
         final Intent compassCal = new Intent(this, CompassCalActivity.class);
         startActivity(compassCal);
         break;
      case R.id.setup_heading:
         final Intent settingsIntent = new Intent(this, HeadingSettingsActivity.class);
         startActivity(settingsIntent);
         break;
      default:        	 
         ret =  super.onOptionsItemSelected(item);
      }
      return ret;
    }

   @Override
   public boolean isDisplayedOnMap() {
      return false;
   }

   /**
    * Callback for when the dashboard setting has been changed.
    * @param type The new dashboard type.
    */
   @Override
   public void onDashboardChanged(SettingsManager.DashboardType type) {
      // not used in this dashboard
   }

   @Override
   public String getDashboardSettingSuffix() {
      return DASHBOARD_SETTING_SUFFIX;
   }

   /**
    * Get the sensor compass driver for the compass view.
    * @return the sensor compass driver.
    */
   public SensorCompassDriver getCompassDriver() {
      // Null when onCreate skipped setup because the GarminOs check failed.
      return mDriver;
   }

}
