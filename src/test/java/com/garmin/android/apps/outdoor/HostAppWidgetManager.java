package com.garmin.android.apps.outdoor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.os.Parcel;
import android.widget.RemoteViews;

/**
 * The home screen's side of AppWidgetManager, for the host code: the views that the app pushes reach the home screen
 * through a Parcel, as they cross to its process on a device, so the app may recycle the bitmaps it has pushed.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        Parcel parcel = Parcel.obtain();
        try {
            views.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.updateAppWidget(appWidgetId, RemoteViews.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
