package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

public class Map implements Parcelable
{
	/**
	 * Each layer is a separate bit, so several fit in one int. For example, MAP_LAYER_TERRAIN |
	 * MAP_LAYER_POI = 3.
	 */
	public static final int MAP_LAYER_TERRAIN = 1;
	public static final int MAP_LAYER_POI = 2;
	public static final int MAP_LAYER_TRACK_LOG = 4;
	public static final int MAP_LAYER_CUSTOM_MAPS = 8;
	public static final int MAP_LAYER_WAYPOINTS = 16;
	public static final int MAP_LAYER_GPI = 32;
	public static final int MAP_LAYER_GEOCACHE = 64;
	public static final int MAP_LAYER_MEDIA_STORE = 128;
	
	private static final String TAG = Map.class.getSimpleName();
	
	/**
	 * Parcelable CREATOR implementation that allows a Map object to be
	 * sent to another process via Binder.
	 */
	public static final Parcelable.Creator<Map> CREATOR = 
		new Parcelable.Creator<Map>() {

			@Override
			public Map createFromParcel(Parcel source) 
			{
				// Only the native state value crosses the parcel, matching writeToParcel, which
				// writes just that long.
				Map map = new Map();
				map.setState(source.readLong());
				return map;
			}

			@Override
			public Map[] newArray(int size) {
				return new Map[size];
			}
		};
		
	public long mNativeState = 0;

	/**
	 * Set the current map state to a specific value.
	 * <p>
	 * Used to initialize the Map object when it is read from a Parcel.
	 * 
	 * @param state
	 */
	public void setState(long state)
	{
		mNativeState = state;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mNativeState);
	}
	
	/**
	 * Forwards a surface creation to the service, if it is available.
	 * @param surface
	 */
	public void surfaceCreated(Surface surface)
	{
		IGarminOsService service = null;
		
		try {
			// The service is looked up again on every call. If the lookup throws or yields null,
			// the surface event is dropped and only a stack trace is printed.
			service = ServiceManager.getService();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		
		if (service != null)
		{
			
			try 
			{
				// A RemoteException is also only printed, so the caller gets no sign that the
				// event was lost.
				service.mapSurfaceCreated(this, surface);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Forwards a surface change to the service, if it is available.
	 * @param surface
	 */	
	public void surfaceChanged(Surface surface, int w, int h)
	{
		IGarminOsService service = null;
		
		try {
			service = ServiceManager.getService();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		
		if (service != null)
		{
			
			try 
			{
				service.mapSurfaceChanged(this, surface, w, h);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards a surface destruction to the service, if it is available.
	 */
	public void surfaceDestroyed()
	{
		Log.d(TAG, "surfaceDestroyed");
		IGarminOsService service = null;
		
		try {
			service = ServiceManager.getService();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		
		if (service != null)
		{
			
			try 
			{
				service.mapSurfaceDestroyed(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the native map state.
	 */
	public native void destroyNativeState();
	
	/**
	 * Process MapCommand objects through the service.
	 *
	 * @param mapCommand
	 * @return MapCommand returned by the service, or null if the service is unavailable or the call failed.
	 */
	public MapCommand executeCommand(MapCommand mapCommand)
	{
		IGarminOsService service = null;
		
		try {
			service = ServiceManager.getService();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		
		if (service != null)
		{
			try 
			{
				// Returns whatever the service returns. A failed lookup or a RemoteException both
				// end at the null below.
				return service.mapExecuteCommand(this, mapCommand);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
