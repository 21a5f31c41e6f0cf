/*
 * Keeps every compass widget showing a live rendering of an offscreen rotating compass view.
 * onCreate builds and lays out the view at the compass face image's size and applies the heading,
 * north reference, go-to line, unit and zoom settings. It then registers the view and this service
 * with a sensor compass driver and starts it. Each driver callback takes a fresh drawing cache and
 * sends the same bitmap to all compass widget ids in one update, stopping the service once no
 * widget is left. onDestroy stops the driver and undoes the registrations.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.app.Service;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;

/**
 * Service that updates the compass widget's remote views on every compass update.
 */
public class CompassWidgetService extends Service implements SensorCompassDriver.OnCompassUpdateListener
{
    private RotatingCompassView mCompassView = null;
    private SensorCompassDriver mDriver = null;
    private int mPrevNightMode = UiModeManager.MODE_NIGHT_NO;

    public CompassWidgetService() {}

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        int currentNightMode = uiModeManager.getNightMode();

        if(null == mCompassView || currentNightMode != mPrevNightMode)
        {
            mCompassView = new RotatingCompassView(this);
            Bitmap compassFace = BitmapFactory.decodeResource(getResources(), R.drawable.compass_face);

            // The view is never attached to a window, so it must be measured and laid out by hand
            // to get a size. AT_MOST with the face image's pixel size caps it at that image, and
            // layout places it at the origin with its measured size.
            mCompassView.measure(
                View.MeasureSpec.makeMeasureSpec(compassFace.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(compassFace.getHeight(), View.MeasureSpec.AT_MOST)
            );
            mCompassView.layout(0, 0, mCompassView.getMeasuredWidth(), mCompassView.getMeasuredHeight());

            mPrevNightMode = currentNightMode;

            mDriver = new SensorCompassDriver(true);
        }

        HeadingSettings.HeadingDisplay headingDisplayStyle = HeadingSettings.HeadingDisplay.Setting.get(this);
        HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(this);
        HeadingSettings.HeadingGoToLine goToLineStyle = HeadingSettings.HeadingGoToLine.Setting.get(this);
        UnitSettings.Distance units = UnitSettings.Distance.Setting.get(this);
        int zoom = HeadingSettings.HeadingCompassZoomSetting.get(this).intValue();

        mCompassView.setHeadingDisplayStyle(headingDisplayStyle);
        mCompassView.setNorthReference(northRef);
        mCompassView.setGoToLineStyle(goToLineStyle);
        mCompassView.setZoomUnits(units);
        mCompassView.setZoomLevel(zoom);

        // The drawing cache is the bitmap that updateCompassView sends to the widgets.
        mCompassView.setDrawingCacheEnabled(true);

        mDriver.add(mCompassView);
        mDriver.addOnCompassUpdateListener(this);
        mDriver.start();

        // Pushes an image at once instead of waiting for the first sensor event.
        updateCompassView(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mDriver.stop();
        mDriver.remove(mCompassView);
        mDriver.removeOnCompassUpdateListener(this);

        if(null != mCompassView)
        {
            mCompassView.setDrawingCacheEnabled(false);
        }
    }

    private void updateCompassView(Context context)
    {
        // Marking the view dirty makes the next getDrawingCache render the current heading. A null
        // cache, e.g. when the view has zero size, means no update is sent.
        mCompassView.invalidate();
        Bitmap bitmap = mCompassView.getDrawingCache();

        ProfileManager pm = ProfileManager.instance(this);

        int[] mAppWidgetIds = pm.getProfileWidgets(CompassWidgetProvider.class.getName());

        if(mAppWidgetIds.length <= 0)
        {
            stopSelf();
        }
        else if(null != bitmap)
        {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.compass_widget);
            views.setBitmap(R.id.imageView, "setImageBitmap", bitmap);

            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            // A single call updates all ids with the same views, since every compass widget shows
            // the same image.
            awm.updateAppWidget(mAppWidgetIds, views);
        }
    }

    @Override
    public void onCompassUpdate()
    {
        updateCompassView(this);
    }
}
