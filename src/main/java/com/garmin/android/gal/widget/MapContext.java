package com.garmin.android.gal.widget;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.jni.MapManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.Map;
import com.garmin.android.gal.objs.MapState;

import java.lang.ref.WeakReference;

/**
 * Manage the state of a MapView (or Map). The context is bound to a
 * native (CPP) context.
 */
class MapContext {

    private static final String TAG = MapContext.class.getName();

    private WeakReference<MapView> mMapView;

    protected MapState mState;

    public Map mMap;

    protected boolean mDestroyed;

    /**
     * Creates a context with a new map bound to the given MapView.
     */
    MapContext(MapView aMapView, MapState aState) throws RemoteException, GarminServiceException {
        mMapView = new WeakReference<>(aMapView);
        mState = new MapState();
        mState.update(aState);
        // The map must exist before setMapView, because setMapView sends commands that are
        // rejected while mMap is null.
        mMap = MapManager.createMap(mState);
        setMapView(aMapView);
        mDestroyed = false;
    }

    /**
     * Constructor with an optional existing Map.
     * @param aMap existing map to use as new context; if null a map will be created.
     */
    protected MapContext(Map aMap, MapState aState) throws RemoteException, GarminServiceException {
        mState = new MapState();
        mState.update(aState);
        // With no view, command results run but are never posted anywhere.
        mMapView = new WeakReference<>(null);
        if (aMap != null) {
            mMap = aMap;
        } else {
            mMap = MapManager.createMap(mState);
        }
        mDestroyed = false;
    }

    /**
     * Set the MapView
     *
     * @param aMapView
     */
    protected void setMapView(MapView aMapView) {
        mMapView = new WeakReference<>(aMapView);
        if (aMapView != null) {
            int nightMode = aMapView.getContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            boolean isNight = (nightMode == Configuration.UI_MODE_NIGHT_YES);
            // Support accessibility: zoom map on large font size
            float systemFontScale = (float) Math.max(
                    aMapView.getContext().getResources().getConfiguration().fontScale, 1.0);
            executeCommand(MapCommand.setMapColorMode(isNight ? MapState.MapColorMode.COLOR_NIGHT
                    : MapState.MapColorMode.COLOR_DAY));
            executeCommand(MapCommand.setScaleFactor(systemFontScale));
        }
    }

    protected void destroyContext() {
        Log.d(TAG, "Destroying map context");
        // Clearing the view first stops further result posting. Passing null sends no commands.
        setMapView(null);
        mMap.destroyNativeState();
        // Zeroing the native state makes any remaining holder of this Map fail the check in
        // dispatchCommand.
        mMap.setState(0L);
        mMap = null;
        Log.d(TAG, "Map context is destroyed");
        mDestroyed = true;
    }

    /**
     * Check for map context state.
     *
     * @return Destroyed status, true or false.
     */
    protected boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Call a command on the current map and post any result to the MapView's
     * state update handler.
     *
     * @param aCommand Command to be executed.
     * @return The command result, or null.
     */
    protected MapCommand dispatchCommand(MapCommand aCommand) {
        MapCommand result = null;
        // Commands run only while a map exists with a nonzero native state. Otherwise this logs
        // and returns null.
        if ((mMap != null) && (mMap.mNativeState != 0)) {
            try {
                result = mMap.executeCommand(aCommand);
                if (result != null) {
                    MapView mapView = mMapView.get();
                    if (mapView != null) {
                        Handler handler = mapView.getStateUpdateHandler();
                        // Results go to the view's handler as message 0, so state updates are
                        // handled on that handler's thread, not the caller's.
                        Message message = handler.obtainMessage(0, result);
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                Log.wtf(TAG, e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "No map to execute command " + aCommand);
        }
        return result;
    }

    /**
     * Run a command on the existing map context.
     */
    protected MapCommand executeCommand(MapCommand aCommand) {
        return dispatchCommand(aCommand);
    }

    /**
     * Saved view state holding the zoom level.
     */
    protected static class SavedState extends View.BaseSavedState {

        public float savedZoom;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel parcel) {
            super(parcel);
            // The zoom follows the superclass state, matching the write order in writeToParcel.
            this.savedZoom = parcel.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(this.savedZoom);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
