/*
 * Shows an elevation or pressure plot inside a dashboard and keeps it current while the fragment
 * is resumed. onResume sets the plot's mode and scales from the altimeter settings, then starts a
 * refresh loop. That loop reloads the data every 5000 ms through the LoaderManager. Each load
 * builds its query from the plot's current mode, and each result replaces the plot data. onPause
 * ends the loop. Tapping the plot opens the full ElevationPlotActivity.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotActivity;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationDataLoader;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.gal.objs.PlotPoint;

public class AltimeterDashboard extends AbstractDashboard implements LoaderManager.LoaderCallbacks<PlotPoint[]> {
   private ElevationPlotView mElevationPlotView = null;

   private static final int LOADER_ID = 1;

   private Handler mUpdateHandler = new Handler();
   /**
    * restartLoader drops the previous loader and calls onCreateLoader again, so each tick queries
    * fresh data with the plot's current mode. The runnable reposts itself, so after one post it
    * runs every 5000 ms until onPause removes it.
    */
   private Runnable mUpdateRunnable = new Runnable() {
      @Override
      public void run() {
         getLoaderManager().restartLoader(LOADER_ID, null, AltimeterDashboard.this);
         mUpdateHandler.postDelayed(mUpdateRunnable, 5000);
      }
   };

   @Override
   public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.dashboard_altimeter, container, false);
      mElevationPlotView = (ElevationPlotView)v.findViewById(R.id.elevation_plot);
      return v;
  }

   @Override
   public void onResume() {
      super.onResume();

      // The plot uses the base class click listener; onClick below tells plot taps apart from the
      // toggle and guidance text.
      mElevationPlotView.setOnClickListener(this);

      ElevationPlotView.PlotViewMode plotViewMode = null;
      double horizontalScale = 1.0;
      double verticalScale = 1.0;
      // Each plot type picks a view mode plus a horizontal and a vertical scale. Both elevation
      // types use the elevation scale. Both pressure types share the pressure-plot time and
      // pressure scales. Any other value keeps the 1.0 defaults.
      AltimeterSettings.PlotType plotType = AltimeterSettings.PlotType.Setting.get(getActivity());
      switch (plotType) {
         case ELEVATION_DISTANCE:
            plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV;
            horizontalScale = AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(getActivity()).doubleValue();
            verticalScale = AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()).doubleValue();
            break;

         case ELEVATION_TIME:
            plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_TIME_CURRENT_TRACK;
            horizontalScale = AltimeterSettings.ElevationPlot.TimeScaleSetting.get(getActivity()).doubleValue();
            verticalScale = AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()).doubleValue();
            break;

         case AMBIENT_PRESSURE:
            plotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT;
            horizontalScale = AltimeterSettings.PressurePlot.TimeScaleSetting.get(getActivity()).doubleValue();
            verticalScale = AltimeterSettings.PressurePlot.PressureScaleSetting.get(getActivity()).doubleValue();
            break;

         case BAROMETRIC_PRESSURE:
            plotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC;
            horizontalScale = AltimeterSettings.PressurePlot.TimeScaleSetting.get(getActivity()).doubleValue();
            verticalScale = AltimeterSettings.PressurePlot.PressureScaleSetting.get(getActivity()).doubleValue();
            break;

         default:
            break;
      }

      // Mode and scales are set before the first loop post, so the first load already uses them.
      mElevationPlotView.setPlotViewMode(plotViewMode);
      mElevationPlotView.setHorizontalScale(horizontalScale);
      mElevationPlotView.setVerticalScale(verticalScale);
      mElevationPlotView.setCenterPoint(null);

      // TODO: for now the altimeter only updates while resumed.
      // Would like to have it update while paused so changes
      // to the plot settings are reflected when coming back
      // to the dashboard.
      mUpdateHandler.post(mUpdateRunnable);
   }

   @Override
   public void onPause() {
      super.onPause();

      // Without this removal, a pending tick would restart the loader after the dashboard has
      // paused.
      mUpdateHandler.removeCallbacks(mUpdateRunnable);
   }

   public void onClick(View view) {
      // The base handler runs first so toggle and guidance-text clicks still work here.
      super.onClick(view);

      if (view == mElevationPlotView) {
         Context context = getActivity();
         Intent startIntent = new Intent(context, ElevationPlotActivity.class);
         context.startActivity(startIntent);
      }
   }

   @Override
   public Loader<PlotPoint[]> onCreateLoader(int id, Bundle args) {
      // The mode comes from the plot view, so a mode set in onResume applies from the next restart
      // on.
      return new ElevationDataLoader(getActivity(), mElevationPlotView.getPlotViewMode(), -1);
   }

   @Override
   public void onLoaderReset(Loader<PlotPoint[]> loader) {
   }

   @Override
   public void onLoadFinished(Loader<PlotPoint[]> loader, PlotPoint[] data) {
      // Each load replaces the plotted points outright rather than appending to them.
      mElevationPlotView.setPlotData(data);

      // TODO: for now we're setting the center to null so the
      // newest data will always be displayed. Would like to give
      // users the ability to pan by touching/dragging the plot
      // view, but need to figure out a way to keep the
      // panned position in sync with the newest data.
      mElevationPlotView.setCenterPoint(null);
   }
}
