package com.garmin.android.apps.outdoor.dashboards;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;

/**
 * DashboardActivity class.
 *
 * Provides the base activity for managing and displaying dashboards.
 *
 */
public abstract class DashboardActivity extends Activity implements DashboardSelectionDialogFragment.OnDashboardSelectedListener {
   /**
    * loadDashboard removes any fragment with this tag before adding a new one, so at most one
    * dashboard is attached.
    */
   private static String DASHBOARD_TAG = "dashboard";
   private SettingsManager.DashboardType mType;
   private SettingsManager.DashboardType mDefaultDashboard = SettingsManager.DashboardType.NONE;
   private int mUseableDashboardsArrayId = R.array.default_dashboards;

   /**
    * Uses R.array.default_dashboards and NONE as the default dashboard.
    */
   public DashboardActivity() {}

   /**
    * Subclasses supply their own dashboard array and default type.
    */
   public DashboardActivity(int useableDashboardsArrayId, SettingsManager.DashboardType defaultDashboard)
   {
	   mUseableDashboardsArrayId = useableDashboardsArrayId;
	   mDefaultDashboard = defaultDashboard;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Retrieve the dashboard type from the settings manager. If the
      // setting hasn't been set, default to mDefaultDashboard.
      mType = SettingsManager.getDashboardType(this, getDashboardSettingSuffix(), mDefaultDashboard);
   }

   @Override
   public void onResume() {
      super.onResume();

      // Create and display the selected dashboard
      loadDashboard();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.dashboard, menu);

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = false;

      if (item.getItemId() == R.id.changeDashboard) {
         // Present the user with the list of selectable dashboards
         DashboardSelectionDialogFragment newDialog = new DashboardSelectionDialogFragment();
         Bundle args = new Bundle();
         // The current type is passed as a string, not as the enum.
         args.putString("current_dashboard", SettingsManager.DashboardType.getStringFromType(this, mType));
         args.putInt("remove_dashboards",mUseableDashboardsArrayId);
         newDialog.setArguments(args);
         newDialog.show(getFragmentManager(), DashboardSelectionDialogFragment.TAG);
         result = true;
      }

      return result;
   }

   @Override
   public void onDashboardSelectedListener(SettingsManager.DashboardType type) {
      // User selected a new dashboard, so save it to the settings manager and load it
      mType = type;
      // Stored under this activity's suffix, so each subclass keeps its own choice.
      SettingsManager.setDashboardType(this, mType, getDashboardSettingSuffix());
      loadDashboard();
   }

   /**
    * Stick the requested dashboard inside the layout.
    */
   public void loadDashboard() {
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      // Removal and addition happen in one transaction, so the old and new dashboards are swapped
      // together.
      Fragment fragment = fm.findFragmentByTag(DASHBOARD_TAG);
      if (fragment != null) {
         ft.remove(fragment);
      }

      // Create the new dashboard fragment
      AbstractDashboard dashboard = DashboardFactory.getDashboard(mType);
      if (dashboard != null) {
         // R.id.dashboard must exist in the subclass's content view.
         ft.add(R.id.dashboard, dashboard, DASHBOARD_TAG);
      }

      // NOTE: May want to use commitAllowingStateLoss() to allow
      // showing the dashboard change dialog when the activity is
      // no longer active?
      ft.commit();
   }

   /**
    * Returns true if the dashboards managed by this activity are
    * displayed on the map.
    */
   public abstract boolean isDisplayedOnMap();

   /**
    * Returns the dashboard setting suffix used in the settings manager
    * for this dashboard.
    *
    * @return The dashboard setting suffix.
    */
   public abstract String getDashboardSettingSuffix();

   /**
    * Called when dashboards are changed.
    */
   public abstract void onDashboardChanged(SettingsManager.DashboardType type);
}
