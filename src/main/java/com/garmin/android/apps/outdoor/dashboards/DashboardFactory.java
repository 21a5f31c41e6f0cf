package com.garmin.android.apps.outdoor.dashboards;

import android.os.Bundle;

import com.garmin.android.apps.outdoor.settings.SettingsManager;

/**
 * Returns a new instance on every call, and the caller owns it.
 */
public class DashboardFactory {
   public static AbstractDashboard getDashboard(SettingsManager.DashboardType type) {
      AbstractDashboard dashboard;

      // type must not be null: switching on a null enum throws NullPointerException.
      switch (type) {
         case ALTIMETER:
            dashboard = new AltimeterDashboard();
            break;

         case COMPASS:
            dashboard = new CompassDashboard();
            break;

         case SATELLITE:
            dashboard = new SatelliteDashboard();
            break;
         case RECREATIONAL:
            dashboard = new RecreationalDashboard();
            break;

         case OUTDOOR:
        	dashboard = new OutdoorDashboard();
        	break;
         case SMALL_DATA: {
            DataFieldDashboard dataFieldDashboard = new DataFieldDashboard();
            dashboard = dataFieldDashboard;

            // Hand off the small data field request to
            // the DataFieldDashboard. It will use the size
            // to determine which data fields should be
            // displayed.
            Bundle args = new Bundle();
            // SMALL_DATA and LARGE_DATA share one class and differ only in this argument.
            args.putInt("data_field_size", 0);
            dataFieldDashboard.setArguments(args);
            break;
         }

         case LARGE_DATA:  {
            DataFieldDashboard dataFieldDashboard = new DataFieldDashboard();
            dashboard = dataFieldDashboard;

            // Hand off the large data field request to
            // the DataFieldDashboard. It will use the size
            // to determine which data fields should be
            // displayed.
            Bundle args = new Bundle();
            args.putInt("data_field_size", 1);
            dataFieldDashboard.setArguments(args);
            break;
         }
         
         case NUVI:
        	 dashboard = new NuviDashboard();
        	 break;
         
         case GEOCACHE:
        	 dashboard = new GeocacheDashboard();
        	 break;
         
         // Every type not listed here, including NONE, gets a NoneDashboard. This method therefore
         // never returns null.
         default:
            dashboard = new NoneDashboard();
            break;
      }

      return dashboard;
   }
}
