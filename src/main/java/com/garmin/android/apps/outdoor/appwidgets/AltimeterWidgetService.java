/*
 * Draws one elevation or pressure plot per altimeter widget into a shared bitmap and pushes it to
 * each widget about every five seconds. onStartCommand builds the bitmap and plot view whenever
 * the widget size or grid cell counts from resources change, then restarts the update loop. The
 * runnable calls updateElevationPlotView and reposts itself. Each pass reads the widget ids from
 * ProfileManager and stops the service when there are none. Otherwise, for each id it picks a plot
 * mode, scales and caption from that widget's stored plot type, draws, and sends RemoteViews with
 * a click intent.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotActivity;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationDataLoader;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;

/**
 * Service that periodically draws the elevation or pressure plot of each Altimeter widget into a Bitmap
 * and sends it to the widget as RemoteViews. Stops itself when no Altimeter widgets remain.
 */
public class AltimeterWidgetService extends Service
{
    /**
     * Built only in onStartCommand, and the loop is only posted from there, so
     * updateElevationPlotView always runs after a view and buffer exist.
     */
    private ElevationPlotView mElevationPlotView = null;
    /**
     * One bitmap serves every widget in a pass, and each draw overwrites what the previous
     * widget's draw left in it.
     */
    private Bitmap mBitmapBuffer = null;

    private Handler mUpdateHandler = new Handler();
    private Runnable mUpdateRunnable = new Runnable()
    {
        public void run()
        {
            updateElevationPlotView();
            // Reposts after 5000 ms, so passes repeat every five seconds plus drawing time until
            // removeCallbacks in onDestroy or a rebuild.
            mUpdateHandler.postDelayed(mUpdateRunnable, 5000);
        }
    };

    /**
     * Start at zero so the first onStartCommand sees a change and builds the buffer and view,
     * unless all four resource values are zero.
     */
    private float mWidth = 0.0f;
    private float mHeight = 0.0f;

    private int mNumCellsHorizontal = 0;
    private int mNumCellsVertical = 0;
    
    public AltimeterWidgetService()
    {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mUpdateHandler.removeCallbacks(mUpdateRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        float width = getResources().getDimension(R.dimen.elevation_plot_widget_width);
        float height = getResources().getDimension(R.dimen.elevation_plot_widget_height);
        
        int numCellsHorizontal = getResources().getInteger(R.integer.elevation_plot_widget_cells_horizontal);
        int numCellsVertical = getResources().getInteger(R.integer.elevation_plot_widget_cells_vertical);

        // A repeated start command with unchanged values leaves the running loop alone; only new
        // resource values, e.g. after a configuration change, rebuild the buffer and view.
        if(mWidth != width ||
            mHeight != height ||
            mNumCellsHorizontal != numCellsHorizontal ||
            mNumCellsVertical != numCellsVertical)
        {
            mWidth = width;
            mHeight = height;
            mNumCellsHorizontal = numCellsHorizontal;
            mNumCellsVertical = numCellsVertical;

            // The float pixel dimensions are truncated by the cast, e.g. 160.7 becomes 160.
            mBitmapBuffer = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            mElevationPlotView = new ElevationPlotView(this);
            mElevationPlotView.setNumCellsHorizontal(numCellsHorizontal);
            mElevationPlotView.setNumCellsVertical(numCellsVertical);

            // Removing before posting keeps a single pending runnable, so a rebuild does not start
            // a second loop alongside the first.
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.post(mUpdateRunnable);
        }

        // START_STICKY asks the system to recreate the service if it is killed; the intent is
        // never read, so a null intent on restart changes nothing.
        return Service.START_STICKY;
    }

    private void updateElevationPlotView()
    {
        // When Garmin OS is unavailable the pass does nothing, but run still reposts, so polling
        // continues.
        if(OutdoorApplication.isGarminOsAvailable())
        {
            ProfileManager pm = ProfileManager.instance(this);
            int[] mAppWidgetIds = pm.getProfileWidgets(AltimeterWidgetProvider.class.getName());

            // The runnable still reposts after this returns, but the onDestroy that stopSelf leads
            // to removes that pending callback.
            if(mAppWidgetIds.length <= 0)
            {
                stopSelf();
                return;
            }

            Resources resources = getResources();

            for(int appWidgetId : mAppWidgetIds)
            {
                AltimeterSettings.PlotType plotType =
                    AltimeterSettings.WidgetPlotTypes.getAtIndex(this, appWidgetId);

                // If the stored type matches no case, the mode stays null, the scales stay 1.0 and
                // the caption stays no_data. A null plotType cannot reach here because switching
                // on a null enum throws.
                ElevationPlotView.PlotViewMode plotViewMode = null;

                double horizontalScale = 1.0;
                double verticalScale = 1.0;

                String infoString = resources.getString(R.string.no_data);

                switch (plotType)
                {
                    case ELEVATION_DISTANCE:
                        plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV;
                        infoString = resources.getString(R.string.elevation_over_distance);
                        horizontalScale = AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(this).doubleValue();
                        verticalScale = AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(this).doubleValue();
                        break;

                    case ELEVATION_TIME:
                        plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_TIME_CURRENT_TRACK;
                        infoString = resources.getString(R.string.elevation_over_time);
                        horizontalScale = AltimeterSettings.ElevationPlot.TimeScaleSetting.get(this).doubleValue();
                        verticalScale = AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(this).doubleValue();
                        break;

                    case AMBIENT_PRESSURE:
                        plotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT;
                        infoString = resources.getString(R.string.elevation_ambient_pressure);
                        horizontalScale = AltimeterSettings.PressurePlot.TimeScaleSetting.get(this).doubleValue();
                        verticalScale = AltimeterSettings.PressurePlot.PressureScaleSetting.get(this).doubleValue();
                        break;

                    case BAROMETRIC_PRESSURE:
                        plotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC;
                        infoString = resources.getString(R.string.elevation_barometric_pressure);
                        horizontalScale = AltimeterSettings.PressurePlot.TimeScaleSetting.get(this).doubleValue();
                        verticalScale = AltimeterSettings.PressurePlot.PressureScaleSetting.get(this).doubleValue();
                        break;

                    default:
                        break;
                }

                mElevationPlotView.setPlotViewMode(plotViewMode);
                mElevationPlotView.setHorizontalScale(horizontalScale);
                mElevationPlotView.setVerticalScale(verticalScale);
                mElevationPlotView.setPlotData(ElevationDataLoader.getPlotPoints(this, plotViewMode, -1));
                mElevationPlotView.setCenterPoint(null);
                mElevationPlotView.drawToBitmap(mBitmapBuffer);

                // update this instance of the Altimeter widget
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.elevation_plot_widget);
                views.setImageViewBitmap(R.id.image_view, mBitmapBuffer);
                views.setTextViewText(R.id.info_view, infoString);

                // creates the PendingIntent that launches the ElevationPlotActivity view for this appWidgetId.
                Intent i = new Intent(this, ElevationPlotActivity.class);
                // The type is sent as its ordinal, so the receiving side must decode it against
                // the same enum order.
                i.putExtra("extra_plot_type", plotType.ordinal());
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // pass appWidgetId as request code for the PendingIntent and pass FLAG_UPDATE_CURRENT so
                // that 1) the PendingIntent doesn't resolve as equal to those of other widgets and
                // 2) PendingIntents are updated as extra data changes.
                PendingIntent pi = PendingIntent.getActivity(this, appWidgetId, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

                // attach to the image view. clicking the image will startActivity( intent ).
                views.setOnClickPendingIntent(R.id.image_view, pi);

                // Get an instance of the application widget manager to tell it to update the widget
                // once we've bound it.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                // Each id is updated on its own because the plot, caption and click intent differ
                // per widget.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
