package com.garmin.android.gal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.GalObjectInterface;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.IconsAttribute;
import com.garmin.android.gal.objs.ItineraryItem;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.TrafficDetail;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MapView extends SurfaceView implements SurfaceHolder.Callback, IBinder.DeathRecipient {
	private static final String TAG = MapView.class.getName();

	/**
	 * Used with mStateUpdateHandler to update this MapView
	 * when the remote service client has died unexpectedly.
	 */
	private static final int MSG_MAP_DIED = 1;
	protected static final int MSG_MAP_RESUSCITATED = 2;
	private static final String SCAN_PLACES_KEY = "places";
	private static final int MSG_MAP_SCAN = 3;
	private MapContext mMapContext;
	private MapViewTouchInterpreter mTouchInterpreter;
	private static final int MSG_MAP_UPDATE_STATE = 4;
	private static final String MAP_STATE_KEY = "mapState";

	/**
	 * Whether the native map surface has been created.
	 */
	private boolean mNativeSurfaceCreated;

	public static class MapViewAdapter extends MapViewListener {
		
		public void mapFlicked() {
			
		}
		public void mapFlickedDone() {
			
		}
		
		public void mapClicked(MapCommand.ClickedActionType aClickType) {
			
		}

		public void mapStateChanged(MapState aState, Set<Integer> aChangedAttributes) {
		}

		public void mapDied() {
		}

		public void mapResuscitated() {
		}
		
		@Override
		public boolean flicked() {
			mapFlicked();
			return false;
		}
		
		@Override
		public boolean flickedDone() {
			mapFlickedDone();
			return false;
		}
				
		@Override
		public boolean clicked(MapCommand.ClickedActionType aClickType) {
			mapClicked(aClickType);
			return false;
		}

		@Override
		public boolean stateChanged(MapState state,	Set<Integer> changedAttributes) {
			mapStateChanged(state,changedAttributes);
			return false;
		}

		@Override
		public boolean died() {
			mapDied();
			return false;
		}

		@Override
		public boolean resuscitated() {
			mapResuscitated();
			return false;
		}
	}

	/**
	 * A Listener for MapView notifications.
	 * Implementers can return <code>true</code> from 
	 * one or more method calls to stop event delivery.
	 * but events may be delivered to other listeners earlier in the list.
	 */
	public static class MapViewListener {
		
		/**
		 * Called when the map is flicked (panned). 
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean flicked(){
			return false;
		}
				
		/**
		 * Called when the map finishes panning.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean flickedDone() {
			return false;
		}

		/**
		 * Called when the map has been clicked.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean clicked(MapCommand.ClickedActionType aClickType) {
			return false;
		}

		/**
		 * Called when the MapState has updated.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean stateChanged(MapState state,	Set<Integer> changedAttributes) {
			return false;
		}

		/**
		 * Called when the map process has terminated unexpectedly.
		 * Some information has been lost, and you should call {@link MapView#onFinish()}
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean died() {
			return false;
		}

		/**
		 * Called when the map process has just resuscitated after
		 * it crashed unexpectedly.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean resuscitated() {
			return false;
		}

		/**
		 * Called when the map canvas has been loaded.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean loaded() {
			return false;
		}

		/**
		 * Called when the map canvas' size has changed.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean sizeChanged() {
			return false;
		}

		/**
		 * Called when the map canvas has been unloaded.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean unloaded() {
			return false;
		}

		/**
		 * Called when the map has been 2D/3D tilted.
		 * @param to3d - true if the map is going to 3D view. false if the map is going to 2D view. 
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean tilted(boolean to3d) {
			return false;
		}

		/**
		 * Called when the map has been zoomed.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean zoomed() {
			return false;
		}

		/**
		 * Called when the map has been rotated.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean rotated(float degrees) {
			return false;
		}
	}

	/**
	 * A Listener for Map Scan Events.
	 * Implementers can return <code>true</code> from 
	 * one or more method calls to stop event delivery.
	 * but events may be delivered to other listeners earlier in the list.
	 */
	public static class MapScanListener {
		
		/**
		 * Called when the map scanning feature has been enabled.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean mapScanEnabled() {
			return false;
		}

		/**
		 * Called when the map scanning feature has been disabled.
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean mapScanDisabled() {
			return false;
		}

		/**
		 * Called when the map scanning feature has found a list of points.
		 * {@link MapView} automatically receives these points. If any
		 * listeners are registered, <b>YOU</b> must {@link MapView#highlightPoint(Place)}
		 * one of these points if you desire to view the results of the scan on the map.
		 * @param places - the list of found Places
		 * @return true to stop notifying other listeners that this event occured.
		 */
		public boolean mapScanPoints(List<Place> places) {
			return false;
		}
	}

	/**
	 * Marshalls incoming system direction and delivers them to State Change
	 * listeners on the UI thread.
	 */
	private StateUpdateHandler mStateUpdateHandler;

	private final List<MapViewListener> mListeners = new LinkedList<MapViewListener>();
	
	private final List<MapScanListener> mScanListeners = new LinkedList<MapScanListener>();

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void onResume() {
	}
	
	public void onPause() {
		
	}

	/**
	 * Adds a MapView Listener. Multiple listeners are allowed.
	 * The most recently added listeners are notified first.
	 * 
	 * @param listener
	 *            the new MapViewListener
	 */
	public void addListener(MapViewListener listener) {
		synchronized (mListeners) {
			if(!mListeners.contains(listener)) {
				mListeners.add(0, listener);
			}
		}
	}

	/**
	 * Adds a MapView MapScan Listener. Multiple listeners are allowed.
	 * The most recently added listeners are notified first.
	 * 
	 * @param listener
	 *            the new MapViewScanListener
	 */
	public void addScanListener(MapScanListener listener) {
		synchronized (mScanListeners) {
			if(!mScanListeners.contains(listener)) {
				mScanListeners.add(0, listener);
			}
		}
	}

	/**
	 * Centers the map on a sepeficic point and highlights it.
	 * 
	 * @param aLat
	 *            the WGS-84 latitude.
	 * @param aLon
	 *            the WGS-84 longitude.
	 * @see MapView#centerMap(Place)
	 */
	@Deprecated
	public void centerMap(int aLat, int aLon) {
		Place place = new SearchResult();
		place.setLatitude(aLat);
		place.setLongitude(aLon);
		centerMap(place);
	}

	/**
	 * Center the map on a {@link Place}. Highlights the point. 
	 * If you have a large amount of locations that you want to be visible on the map,
	 * use {@link MapView#centerOnBox(Place, Place)}.
	 *
	 * @param aPlace the place to center the map on
	 */
	public void centerMap(Place aPlace) {
		MapPoint point = new MapPoint(aPlace);
		executeCommand(MapCommand.centerMap(point));
	}

	/**
	 * Centers the map on a point. Does not draw a cursor.
	 *  
	 * @param aPlace - the place to review
	 */
	public void reviewPoint(Place aPlace) {
		MapPoint point = new MapPoint(aPlace);
		executeCommand(MapCommand.reviewPoint(point));
	}

	/**
	 * Actually creates the map using the given settings.
	 * You should call {@link MapView#setAutoZoom(boolean)}
	 * to show a zoom level that includes a specific {@link Place}, or call 
	 * {@link MapView#centerOnBox(Place, Place)} to show all values between
	 * two locations.
	 * 
	 * @param aMapDetail - {@link MapState#getMapDetail()}
	 * @param aOrnt - {@link MapState#getMapOrientation()}
	 * @param aMapPres - {@link MapState#getMapPresentation()}
	 * @throws GarminServiceException
	 */
	public void createMap(int aMapDetail, int aOrnt, int aMapPres) throws RemoteException, GarminServiceException {
		createMap(aMapDetail,aOrnt,aMapPres,0);
	}

	/**
	 * Actually creates the map using the given settings. You should call
	 * {@link MapView#setAutoZoom(boolean)} to show a zoom level that includes a specific {@link Place}, or call
	 * {@link MapView#centerOnBox(Place, Place)} to show all values between two locations.
	 * 
	 * 
	 * @param aMapDetail - {@link MapState#getMapDetail()}
	 * @param aOrnt - {@link MapState#getMapOrientation()}
	 * @param aMapPres - {@link MapState#getMapPresentation()}
	 * @param aCreateType the map create type
	 * @throws RemoteException
	 * @throws GarminServiceException
	 */
	public void createMap(int aMapDetail, int aOrnt, int aMapPres, int aCreateType) throws RemoteException, GarminServiceException {
		if(mMapContext != null) {
			mMapContext.destroyContext();
		}
		MapState newState = new MapState();
		newState.setMapDetail(aMapDetail);
		newState.setMapOrientation(aOrnt);
		newState.setMapPresentation(aMapPres);
		newState.setCreateType(aCreateType);
		mMapContext = new MapContext(this, newState);
		MapCommand updateCmd = MapCommand.updateZoomState();
		executeCommand(updateCmd);
	}
	
	protected void dispatchMapClicked(MapCommand.ClickedActionType aClickType) {
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.clicked(aClickType)) {
					break;
				}
			}
		}
	}

	protected void dispatchMapFlicked() {
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.flicked()) {
					break;
				}
			}
		}
	}

	protected void dispatchMapFlickDone() {
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.flickedDone()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapLoadComplete() {
	}

	protected void dispatchMapDied() {
		setVisibility(INVISIBLE);
		SurfaceHolder holder = getHolder();
		holder.removeCallback(this);
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.died()) {
					break;
				}
			}
		}
	}

	protected void dispatchMapResuscitated() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.resuscitated()) {
					break;
				}
			}
		}
		setVisibility(VISIBLE);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}
	
	protected void dispatchMapLoaded() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.loaded()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapSizeChanged() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.sizeChanged()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapUnloaded() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.unloaded()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapTilted(boolean to3d) {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.tilted(to3d)) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapZoomed() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.zoomed()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapRotated(float degrees) {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mListeners) {
			for (MapViewListener listener : mListeners) {
				if(listener != null && listener.rotated(degrees)) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapScanEnabled() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mScanListeners) {
			for (MapScanListener l : mScanListeners) {
				if(l != null && l.mapScanEnabled()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapScanDisabled() {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mScanListeners) {
			for (MapScanListener l : mScanListeners) {
				if(l != null && l.mapScanDisabled()) {
					break;
				}
			}
		}
	}
	
	protected void dispatchMapScanPoints(List<Place> aPlaces) {
		/**
		 * Inform Activity that this occured.
		 */
		synchronized(mScanListeners) {
			if(mScanListeners.size() > 0) {
				for (MapScanListener l : mScanListeners) {
					if(l != null && l.mapScanPoints(aPlaces)) {
						break;
					}
				}
			} else {
				if(aPlaces != null && aPlaces.size() > 0) {
					highlightPoint(aPlaces.get(0));
				}
			}
		}
	}
	
	private boolean checkMapContext() {
		boolean success = true;
		if (mMapContext == null) {
			Log.e(TAG, "Trying to access a null context!");
			success = false;
		}
		return success;
	}

	/**
	 * executes a map command.
	 * 
	 * @param aCommand the command to execute
	 * @return the resulting command, or null if there is no map context
	 */
	private MapCommand executeCommand(MapCommand aCommand) {
		MapCommand result;
		if(mMapContext != null) {
			 result = mMapContext.executeCommand(aCommand);
		} else {
			Log.e(TAG, "Trying to execute a command with a null context!");
			result = null;
		}
		return result;
	}

	/**
	 * returns the current map detail (e.g., hi, lo)
	 * 
	 * @return current map detail.
	 */
	public int getMapDetail() {
		int mapDetail;
		if(!checkMapContext()) {
			mapDetail = 0;
		} else {
			synchronized (mMapContext.mState) {
				mapDetail =  mMapContext.mState.getMapDetail();
			}
		}
		return mapDetail;
	}

	/**
	 * returns the current map orientation (north up or track up)
	 * 
	 * @return current map orientation. Values are {@link MapState#MAP_ORIENTATION_N_UP} or {@link MapState#MAP_ORIENTATION_TRK_UP}
	 */
	public int getMapOrientation() {
		int mapOrientation;
		if(!checkMapContext()) {
			mapOrientation = 0;
		} else {
			synchronized (mMapContext.mState) {
				mapOrientation =  mMapContext.mState.getMapOrientation();
			}
		}
		return mapOrientation;
	}

	/**
	 * returns the current map presentation
	 * 
	 * @return current map presentation. Values are {@link MapState#MAP_PRES_3D} or {@link MapState#MAP_PRES_2D}
	 */
	public int getMapPresentation() {
		int mapPresentation;
		if(!checkMapContext()) {
			mapPresentation = 0;
		} else {
			synchronized (mMapContext.mState) {
				mapPresentation =  mMapContext.mState.getMapPresentation();
			}
		}
		return mapPresentation;
	}

	/**
	 * returns the current vertical tilt angle for a 3D map. If the map is in 2D mode, the
	 * tilt angle will be 0.
	 * 
	 * @return tilt angle
	 */
	public int getTiltAngle() {
		MapCommand command = MapCommand.getTiltAngle();
		command = executeCommand(command);
		int result = command != null ? command.getArgInt1() : 0;
		return result;
	}
	
	/**
	 * get coordinates of center position
	 * @return the two coordinates of the current position
	 */
	public int[] getCurrentPosition() {
		int[] result = new int[2];
		
		MapCommand command = MapCommand.getCurrentPosition();
		command = executeCommand(command);
		if(command != null) {
			result[0] = command.getArgInt1();
			result[1] = command.getArgInt2();
		}
		return result;
	}

	public MapState.MapColorMode getMapColorMode() {
		MapState.MapColorMode result;
		if(!checkMapContext()) {
			result = MapState.MapColorMode.COLOR_DAY;
		} else {
			synchronized (mMapContext.mState) {
				result =  mMapContext.mState.getMapColorMode();
			}
		}
		return result;
	}
	
	/**
	 * Clears any point that has been highlighted
	 */
	public void clearHighlight() {
		executeCommand(MapCommand.clearMapHighlight());
	}
	
	/**
	 * highlights a point on the point. Automatically centers the map on the
	 * highlighted point. The clear highlight as soon as the point is
	 * highlighted, call {@link MapView#clearHighlight()}.
	 * 
	 * @param aLat
	 * @param aLon
	 */
	@Deprecated
	public void highlightPoint(int aLat, int aLon) {
		Place place = new SearchResult();
		place.setLatitude(aLat);
		place.setLongitude(aLon);
		highlightPoint(place);
	}

	/**
	 * Highlights a point on the map using default icon highlight. 
	 * If you want to show a point of interest icon of your choice, see {@link MapView#highlightpoint(Place, Bitmap)} or {@link MapView#highlightPoint(Place, View)}.
	 * 
	 * @param aPlace the point to highlight on the map
	 */
	public void highlightPoint(Place aPlace) {
		MapPoint point = new MapPoint(aPlace);
		executeCommand(MapCommand.highlightMap(point));
	}

	protected void init() {
		mStateUpdateHandler = new StateUpdateHandler();
		setSaveEnabled(true);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mTouchInterpreter = new MapViewTouchInterpreter(new MyMapCommandExecutor(), getContext(), this);
		IntentFilter filter = new IntentFilter("com.garmin.android.apps.outdoor.GalEvent");
		filter.addCategory(Event.Type.TYPE_MAP_STATE_CHANGED.name());
		filter.addCategory(Event.Type.TYPE_MAP_SCAN_DONE.name());
		filter.addCategory(Event.Type.TYPE_MAP_AUTO_ZOOMED.name());
		this.getContext().registerReceiver(mEventReceiver, filter);
	}
	
	public void onDestroy() {
		Log.d("MapView","destroy()");
		this.getContext().unregisterReceiver(mEventReceiver);
		
	}

	public void onFinish() {
		if(mMapContext != null) {
			mMapContext.destroyContext();
			mMapContext = null;
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if(state.getClass().equals(MapContext.SavedState.class)) {
			MapContext.SavedState prevState = (MapContext.SavedState) state;
			Parcelable superState = prevState.getSuperState();
			super.onRestoreInstanceState(superState);
			if(mMapContext != null) {
				MapCommand command = MapCommand.zoomTo(prevState.savedZoom);
				executeCommand(command);
			} else {
				Log.e(TAG,"Map Context was null when restoring state!");
			}
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		MapContext.SavedState myState = new MapContext.SavedState(superState);
		MapCommand command = executeCommand(MapCommand.getGoalZoom());
		if(command == null) {
			return superState;
		}
		myState.savedZoom = command.getArgFloat1();
		return myState;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mTouchInterpreter.onTouchEvent(event) ? true : super.onTouchEvent(event);
	}

	public void removeListener(MapViewListener listener) {
		synchronized(mListeners) {
			mListeners.remove(listener);
		}
	}
	
	public void removeScanListener(MapScanListener listener) {
		synchronized(mScanListeners) {
			mScanListeners.remove(listener);
		}
	}
	
	/**
	 * Resets the map to the default guidance point - the current location.
	 */
	public void resetGuidancePoint() {
		executeCommand(MapCommand.resetGuidancePoint());
	}

	/** 
	 * Rotates the map based on the given {@link MapCommand.RotateDirection}. If the map was rotated before, it will continue from there. 
	 * 
	 * @param aDir Determines the direction and speed of the rotation. See {@link MapCommand.RotateDirection}
	 */
	public void rotateMap(MapCommand.RotateDirection aDir) {
		executeCommand(MapCommand.rotateMap(aDir));
	}

	/**
	 * turns on automatic zoom level. The map is zoomed such that the current location and {@link Place} are both visible on the map.
	 *  
	 * @param aAutoZoom if true, the map is zoomed such that the current location and GuidancePoint locations are both visible on the map.
	 */
	public void setAutoZoom(boolean aAutoZoom) {
		executeCommand(MapCommand.setAutoZoom(aAutoZoom));
	}

	/**
	 * Sets the flag that indicates if we are in browse mode.
	 * 
	 * @param aBrowseMap if true then we are in browse mode
	 */
	public void setBrowseMap(boolean aBrowseMap) {
		executeCommand(MapCommand.setBrowseMap(aBrowseMap));
	}

	/**
	 * set the color scheme of the map.
	 * 
	 * @param aColorMode {@link MapState.MapColorMode}
	 */
	public void setMapColorMode(MapState.MapColorMode aColorMode) {
		executeCommand(MapCommand.setMapColorMode(aColorMode));
	}

	/**
	 * sets the visible data level on a map and updates the zoom information.
	 * 
	 * @param aMapType the map type
	 */
	public void setMapType(int aMapType) {
		if(getMapType() != aMapType) {
			executeCommand(MapCommand.setMapType(aMapType));
			MapCommand updateCmd = MapCommand.updateZoomState();
			executeCommand(updateCmd);
		}
	}
	
	/**
	 * zooms in/out on the map. See {@link MapState.MapZoom} for values.
	 * 
	 * @param aZoom zoom level
	 */
	public void setMapZoom(MapState.MapZoom aZoom) {
		executeCommand(MapCommand.setMapZoom(aZoom));
	}
	
	public void setPersistentBubbleEnabled(boolean aPersistentBubble) {
		executeCommand(MapCommand.setPersistentBubbleEnabled(aPersistentBubble));
	}
	
	/**
	 * Simulates a pen tap event.
	 */
	public void penTap(int x, int y) {
		executeCommand(MapCommand.pointerDown(x, y));
		executeCommand(MapCommand.pointerUp(x, y));
	}

	/**
	 * Passes the changed surface to the native map.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		if(mMapContext != null) {
			Surface surface = holder.getSurface();
			mMapContext.mMap.surfaceChanged(surface, width, height);
			dispatchMapSizeChanged();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(mMapContext != null) {
			Surface surface = holder.getSurface();
			mMapContext.mMap.surfaceCreated(surface);
			mNativeSurfaceCreated = true;
			dispatchMapLoaded();
			dispatchMapScanEnabled();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mMapContext != null) {
			mTouchInterpreter.mouseCancel();
			mMapContext.mMap.surfaceDestroyed();
			mNativeSurfaceCreated = false;
			dispatchMapUnloaded();
			dispatchMapScanDisabled();
		}
	}

	/** 
	 * Tilts a 2D map between the 2D and 3D view. This is an animated action.
	 * 
	 * @return new map presentation. Values are {@link MapState#MAP_PRES_2D} or {@link MapState#MAP_PRES_3D}
	 */
	public int tiltMap() {
		MapCommand command = executeCommand(MapCommand.tiltMap());
		return command != null ? command.getArgInt1() : 0;
	}

	/** 
	 * Tilts a 2D map between the 2D and 3D view. This is an animated action.
	 * 
	 * @param tiltTo3d if the value is "true", then the map will try to go to 3D view mode. Otherwise "false", if the map is in 3D view mode, then it will try to go to 2D view mode. 
	 * @return new map presentation. Values are {@link MapState#MAP_PRES_2D} or {@link MapState#MAP_PRES_3D}
	 */
	public int tiltMap(boolean tiltTo3d) {
		MapCommand command = executeCommand(MapCommand.tiltMap(tiltTo3d));
		return command != null ? command.getArgInt1() : 0;
	}
	
	protected void updateState(MapState newState) {		
		if(mMapContext == null || newState == null) {
			return;
		}
		
		Set<Integer> changedAtts;
		synchronized (mMapContext.mState) {
			changedAtts = mMapContext.mState.update(newState);
			Log.v("MapView","updateState() : " + newState + " : " + changedAtts);
			if(!changedAtts.isEmpty()) {
				synchronized(mListeners) {
					for (MapViewListener listener : mListeners) {
						if(listener != null && listener.stateChanged(mMapContext.mState, changedAtts)) {
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Zooms into the map one level.
 	 */
	public void zoomIn() {
		MapCommand command = MapCommand.zoomIn();
		executeCommand(command);
	}
	
	/**
	 * Zooms out of the map one level.
	 */
	public void zoomOut() {
		MapCommand command = MapCommand.zoomOut();
		executeCommand(command);
	}

    /**
     * Returns the location of the cursor.
     * @return the current location of the cursor
     */
    public SemiCirclePosition getCursorLocation() {
    	Log.d("MapView","getCursorLocation()");
    	MapPoint[] result = null;
		MapCommand command = executeCommand(MapCommand.getCursorLocation());
		if(command != null) {
			result = command.getArgMapPoints();
		}
		SemiCirclePosition cursorLocation = null;
		if(result != null && result.length > 0) {
			cursorLocation = result[0].getPosn();
		}
		return cursorLocation;
    }
    
    /**
     * Sets if trip log is active (accumulating positions).
     * @param aActive
     */
    public void setTripLogActive (boolean aActive) {
    	Log.d("MapView","setTripLogActive()");
    	executeCommand(MapCommand.setTripLogActive(aActive));
    }

	public void reviewTrafficDetail(TrafficDetail aDetail) {
		Log.d("MapView","reviewTrafficDetail()");
		executeCommand(MapCommand.showTraffic(aDetail));
	}


    /**
     * Sets the offset for position of the north-up arrow.
     */
    public void setNorthArrowOffset (int aDx, int aDy) {
    	Log.d("MapView","setNorthArrowOffset()");
    	executeCommand(MapCommand.setNorthArrowOffset(aDx, aDy));
    }

    /**
     * Sets the vehicle position to the central point.
     */
    public void centerOnVehicle () {
    	Log.d("MapView","centerOnVehicle()");
    	executeCommand(MapCommand.centerOnVehicle());
    }

	public float getCurrentRotate() {
		Log.d("MapView","getCurentRotate()");
		MapCommand resultCommand = executeCommand(MapCommand.getCurrentRotate());
		return resultCommand != null ? resultCommand.getArgFloat1() : 0f;
	}

	public float getGoalRotate() {
		Log.d("MapView","getGoalRotate()");
		MapCommand resultCommand = executeCommand(MapCommand.getGoalRotate());
		return resultCommand != null ? resultCommand.getArgFloat1() : 0f;
	}
	
	/**
	 * Returns the list of Points that were found by the last map scan.
	 * @return the list of found points
	 */
	public List<Place> getScanPoints() {
		Log.d("MapView","getScanPoints()");

		MapCommand command = executeCommand(MapCommand.getScanPoints());
		MapPoint[] result = command != null ? command.getArgMapPoints() : null;
		List<Place> places = new ArrayList<Place>();
		if(result != null) {
			for (MapPoint resultPoint : result) {
				Place point = resultPoint.toPlace(getContext());
				places.add(point);
			}
		}

		return places;
	}

	/**
	 * Highlights a point on the map with an icon. (Pin image)
	 * 
	 * @param aPlace the place to pin on the map
	 * @param aBitmap the icon to pin on the map
	 */
	public void highlightpoint(Place aPlace, Bitmap aBitmap) {
		int w = aBitmap.getWidth();
		int h = aBitmap.getHeight();
		if(w > 0 && h > 0) {
			Bitmap theBitmap = aBitmap;
			if(aBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				theBitmap = aBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			int[] intArray = new int[w*h];
			theBitmap.getPixels(intArray, 0, w, 0, 0, w, h);
			MapPoint point = new MapPoint(aPlace);
			executeCommand(MapCommand.highlightMap(point,w,h,intArray));
			if(theBitmap != aBitmap) {
				theBitmap.recycle();
			}
		} else {
			Log.e(TAG, "Trying to highlight with a bitmap with invalid size!");
			highlightPoint(aPlace);
		}
	}

	/**
	 * Highlights a point on the map with a View.
	 * 
	 * @param aPlace
	 *            the place to pin on the map
	 * @param aView
	 *            the view to pin on the map
	 */
	public void highlightPoint(Place aPlace, View aView) {
        final int maxdem = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
        aView.measure(maxdem, maxdem);
		int width = aView.getMeasuredWidth();
		int height = aView.getMeasuredHeight();
		if(width > 0 && height > 0) {
			aView.layout(0, 0, width, height);
			Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			aView.draw(canvas);
			highlightpoint(aPlace, bm);
			bm.recycle();
		} else {
			Log.e(TAG, "Trying to highlight with a view with invalid size!");
			highlightPoint(aPlace);
		}
	}
	
	public void reviewRoute(int udbidx) {
		Log.d("MapView","reviewRoute()");
		executeCommand(MapCommand.useRoute(udbidx));
		reviewRoute();
	}
	
	public void reviewRoute() {
		Log.d("MapView","reviewRoute()");
		executeCommand(MapCommand.reviewRoute());
	}
	
	public void reviewGpiRoute(int gpiFileIdx, int gpiDbOffset, int gpiRcrdOffset) {
		Log.d("MapView","reviewGpiRoute(int,int,int)");
		executeCommand(MapCommand.useGpiRoute(gpiFileIdx, gpiDbOffset, gpiRcrdOffset));
	}
	
	/**
	 * Draw all the points in a track on the map. 
	 * 
	 * @param trackIdx - the track's index
	 */
	public void displayTrack(int trackIdx) {
		MapCommand theCommand = MapCommand.displayTrack(trackIdx);
		executeCommand(theCommand);
	}
	
	/**
	 * Draw all the points in a track on the map. 
	 * 
	 * @param trackIdx - the track's index
	 * @param autoZoom - whether to zoom the map to the track
	 */
	public void displayTrack(int trackIdx, boolean autoZoom) {
		MapCommand theCommand = MapCommand.displayTrack(trackIdx, autoZoom);
		executeCommand(theCommand);
	}
	
	/**
	 * Draw all the points of a named trail. 
	 * 
	 * @param index
	 */
	public void showNamedTrail(int index) {
		MapCommand theCommand = MapCommand.showNamedTrail(index);
		executeCommand(theCommand);
	}
	
	/**
	 * Clear the drawing of named trail.
	 * 
	 */
	public void clearNamedTrail() {
		MapCommand theCommand = MapCommand.clearNamedTrail();
		executeCommand(theCommand);
	}
	
	/**
	 * Removes a track from the map.
	 * 
	 * @param trackIdx - the track's index
	 */
	public void hideTrack(int trackIdx) {
		MapCommand theCommand = MapCommand.hideTrack(trackIdx);
		executeCommand(theCommand);
	}
	
    /**
     * Sets the offset for position of the legend.
     */
    public void setLegendOffset (int aDx, int aDy) {
    	Log.d("MapView","setLegendOffset()");
    	executeCommand(MapCommand.setLegendOffset(aDx, aDy));    	
    }
	
	/**
	 * Updates the map to display a new turn point.
	 *  
	 * @param aItineraryItem - a storage item from a location service.
	 * @param aGuidancePoint - a guidance point from within the Itinerary Item.
	 */
	public void guidancePointChange(ItineraryItem aItineraryItem, GuidancePoint aGuidancePoint) {
		Log.d("MapView","guidancePointChange()");
		executeCommand(MapCommand.guidancePointChange(aItineraryItem,aGuidancePoint));
	}

	/**
	 * Displays the destination on the map.
	 * @param aItineraryItem - the destination to display
	 */
	public void reviewItinerary(ItineraryItem aItineraryItem) {
    	Log.d("MapView","reviewItinerary()");
    	executeCommand(MapCommand.reviewItinerary(aItineraryItem));
    }
	
	public void useRoute(int udbidx) {
		Log.d("MapView","useRoute()");
		executeCommand(MapCommand.useRoute(udbidx));
	}
	
	public void centerOnBox(Place p1, Place p2, boolean aIsAnimated) {
		Log.d("MapView","centerOnBox() with 3 arguments");
		executeCommand(MapCommand.centerOnBox(new MapPoint(p1),new MapPoint(p2), aIsAnimated));
	}
	
	public void useActiveRoute() {
		Log.d("MapView","useActiveRoute()");
		executeCommand(MapCommand.useActiveRoute());
	}

	public void clearRoute() {
		Log.d("MapView","clearRoute()");
		executeCommand(MapCommand.clearRoute());
	}

	public void setShowActiveRoute(boolean visible) {
	 	Log.d("MapView","setShowActiveRoute()");
		executeCommand(MapCommand.setShowActiveRoute(visible));
	}

	/**
	 * Sets the map center and orientation so that the region between the two provided
	 * points will be displayed entirely.
	 * @param p1 The first point of the box to display.
	 * @param p2 The second point of the box to display.
	 */
	public void centerOnBox(Location p1, Location p2) {
		Log.d("MapView","useActiveRoute()");
		executeCommand(MapCommand.centerOnBox(new MapPoint(p1),new MapPoint(p2)));
	}
	
	/**
	 * Sets the map center and orientation so that the region between the two provided
	 * points will be displayed entirely.
	 * @param p1 The first point of the box to display.
	 * @param p2 The second point of the box to display.
	 */
	public void centerOnBox(MapPoint p1, MapPoint p2) {
		executeCommand(MapCommand.centerOnBox(p1,p2));
	}
	
	/**
	 * Sets the map center and orientation so that the region between the two provided
	 * points will be displayed entirely.
	 * @param p1 The first point of the box to display.
	 * @param p2 The second point of the box to display.
	 */
	public void centerOnBox(Place p1, Place p2) {
		Log.d("MapView","useActiveRoute()");
		executeCommand(MapCommand.centerOnBox(new MapPoint(p1),new MapPoint(p2)));
	}

	public void setMetersPerPixel(float mpp, boolean smoothMove) {
		Log.d("MapView","setMetersPerPixel()");
		executeCommand(MapCommand.setMetersPerPixel(mpp, smoothMove));
	}
	
	/** 
	 * Returns the current data level of the map.
	 * 
	 * @return int the map type.
	 */
	public int getMapType() {
		int mapType;
		if(!checkMapContext()) {
			mapType = 0;
		} else {
			synchronized (mMapContext.mState) {
				mapType = mMapContext.mState.getMapType();
			}
		}
		return mapType;
	}
	
	/**
	 * get the current zoom value of the map. If the map is in auto-zoom mode, this value could be changed more frequently. 
	 * Otherwise, the actual zoom value will be changed, not only if the map is zoomed in the normal way, but also if the scale was changed (see {@link MapView#setMetersPerPixel(float, boolean)}.
	 *  
	 * @return zoom level
	 */
	public MapState.MapZoom getMapZoom() {
		MapState.MapZoom zoomLevel = MapState.MapZoom.MAP_R500MU;
		if(!checkMapContext()) {
			zoomLevel = MapState.MapZoom.MAP_R500MU;
		} else {
			IGarminOsService theService = null;
			try {
				theService = ServiceManager.getService();
			} catch (GarminServiceException e1) {
				e1.printStackTrace();
			}
			if(theService != null) {
				try {
					zoomLevel = MapState.MapZoom.values()[theService.mapGetZoom(mMapContext.mMap)];
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return zoomLevel;
	}
	
	/**
	 * Returns the current zoom level in the View as meters per pixel value.
	 * 
	 * @return meters per pixel, or 1 if it cannot be determined
	 */
	public float getMapMetersPerPixel() {
		float mapMpp = 1f;
		if(checkMapContext()) {
			IGarminOsService theService = null;
			try {
				theService = ServiceManager.getService();
			} catch (GarminServiceException e1) {
				e1.printStackTrace();
			}
			if(theService != null) {
				try {
					mapMpp = theService.mapGetMetersPerPixel(mMapContext.mMap);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return mapMpp;
	}
	
	/**
	 * Displays the lead up to a turn onto a road.
	 * 
	 * @param aGuidancePoint the destination to display
	 */
	public void reviewTurn(GuidancePoint aGuidancePoint) {
		Log.d("MapView","reviewTurn()");
	    executeCommand(MapCommand.reviewTurn(aGuidancePoint));
	}

	/**
	 * sets the map orientation (north up or track up)
	 * 
	 * @param mapOrntTrkUp see values in {@link MapState}
	 */
	public void setMapOrientation(int mapOrntTrkUp) {
		Log.d("MapView","setMapOrientation()");
		executeCommand(MapCommand.setMapOrientation(mapOrntTrkUp));
	}
	
	/**
	 * set the map detail/style 
	 * 
	 * @param mapDetail - see values in {@link MapState} 
	 */ 
	public void setMapDetail(int mapDetail) {
		Log.d("MapView","setMapDetail()");
		executeCommand(MapCommand.setMapDetail(mapDetail));	
	}
	
	/**
	 * Hides north arrow.
	 */
	public void hideNorthArrow() {
		Log.d("MapView","hideNorthArrow()");
		executeCommand(MapCommand.hideNorthArrow());	
	}
	
	/**
	 * Shows north arrow.
	 */
	public void showNorthArrow() {
		Log.d("MapView","showNorthArrow()");
		executeCommand(MapCommand.showNorthArrow());	
	}
	
	/**
	 * Updates the map to display a new point of interest. Use this method in place of 
	 * {@link #highlightpoint(Place, Bitmap)}
	 * if you do not wish the view to be locked on this point.
	 * @param aPlace the Place to highlight
	 * @param smoothMove the animation type
	 */
	public void highlightReviewPoint(Place aPlace, boolean smoothMove) {
		executeCommand(MapCommand.highlightReviewPoint(new MapPoint(aPlace), 0, 0, null, smoothMove));
	}
	
	/**
	 * Updates the map to display a new point of interest. Use this method in place of 
	 * {@link #highlightpoint(Place, Bitmap)}
	 * if you do not wish the view to be locked on this point.
	 * 
	 * @param aPlace the Place to highlight
	 * @param aBitmap the bitmap to display. 
	 * @param smoothMove the animation type
	 */
	public void highlightReviewPoint(Place aPlace, Bitmap aBitmap, boolean smoothMove) {
		int w = aBitmap.getWidth();
		int h = aBitmap.getHeight();
		Bitmap theBitmap = aBitmap;
		if(aBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			theBitmap = aBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		int[] intArray = new int[w*h];
		theBitmap.getPixels(intArray, 0, w, 0, 0, w, h);
		MapPoint point = new MapPoint(aPlace);
		executeCommand(MapCommand.highlightReviewPoint(point,w,h,intArray, smoothMove));
		if(theBitmap != aBitmap) {
			theBitmap.recycle();
		}
	}
	
	/**
	 * Updates the map to display a new point of interest. Use this method in place of 
	 * {@link #highlightPoint(Place, View)}
	 * if you do not wish the view to be locked on this point.
	 * 
	 * @param aPlace the Place to highlight
	 * @param aView the view to create a bitmap from
	 * @param aSmoothMove the animation type
	 */
	public void highlightReviewPoint(Place aPlace, View aView, boolean aSmoothMove) {
        final int maxdem = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
        aView.measure(maxdem, maxdem);
		int width = aView.getMeasuredWidth();
		int height = aView.getMeasuredHeight();
		if(width > 0 && height > 0) {
			aView.layout(0, 0, width, height);
			Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			aView.draw(canvas);
			highlightReviewPoint(aPlace, bm, aSmoothMove);
			bm.recycle();
		} else {
			Log.e(TAG, "Trying to highlight with a view with invalid size!");
			highlightReviewPoint(aPlace, aSmoothMove);
		}
	}

	/**
	 *  Pins a Place to the map and returns a handle to reference the pinned image
	 */
	public long pinPlaceToMap(Place place, boolean centerOnPlace) {

		int bitmapID = IconsAttribute.getTypeIcon(place);
		return pinImageToMap(place,bitmapID,centerOnPlace);
	}

	/**
	 *  Pins an image to the map and returns a handle to reference the pinned image
	 */
	public long pinImageToMap(Place place, int bmpHndl,  boolean centerOnPlace) {
		MapPoint thePoint = new MapPoint(place);
		MapCommand pinCommand = MapCommand.pinImageToMap(thePoint, bmpHndl, centerOnPlace);
		MapCommand cmdResult = executeCommand(pinCommand);

		return cmdResult != null ? cmdResult.getReference() : 0;
	}


	
	/**
	 * Remove the pinned image from the pinned image list. After removal, the reference should NOT
	 * be used. 
	 * @param reference the handle of the pinned image
	 */
	public void removePinnedImage(long reference){
		MapCommand removeCommand = MapCommand.removePinnedImage(reference);
		executeCommand(removeCommand);
	}
	
    /**
     * Sets the location of the cursor.
     *
     * @param aPlace the location of the cursor
     */
    public void setCursorLocation(Place aPlace) {
        MapPoint point = new MapPoint(aPlace);
        MapCommand command = MapCommand.setCursorLocation(point);
        executeCommand(command);
    }

	@Override
	public void binderDied() {
		if(mMapContext != null && mMapContext.isDestroyed()){
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(!hasWindowFocus) {
			mTouchInterpreter.mouseCancel();
		}
	}
	
    public Handler getStateUpdateHandler() {
    	return mStateUpdateHandler;
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(mNativeSurfaceCreated) {
			SurfaceHolder holder = getHolder();
			Surface surface = holder.getSurface();
			if(surface == null || mMapContext == null) {
				return;
			}
			mMapContext.mMap.surfaceChanged(surface, w, h);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mMapContext != null) {
		}
	}
	
	private BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Event event = intent.getParcelableExtra("event");
			if (event == null || event.getEventType() == null) {
				Log.w(TAG, "Ignoring map event without event data");
				return;
			}
			switch (event.getEventType()) {
				case TYPE_MAP_STATE_CHANGED: {
					Object data = event.getObjectData();
					if (data instanceof MapState) {
						updateState((MapState) data);
					} else {
						Log.w(TAG, "Ignoring map state event with unexpected data");
					}
					break;
				}
				case TYPE_MAP_SCAN_DONE: {
					Log.d(TAG, "MapScanDone");
					List<GalObjectInterface> scanPoints = event.getObjectListData();
					List<Place> places = null;
					if (scanPoints != null) {
						places = new ArrayList<Place>();
						for (Object scanPoint : scanPoints) {
							if (scanPoint instanceof Place) {
								places.add((Place) scanPoint);
							}
						}
					}
					dispatchMapScanPoints(places);
					break;
				}
				case TYPE_MAP_AUTO_ZOOMED:
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							dispatchMapZoomed();
						}
					}, 200);
					break;
				default:
					break;
			}
		}
	};

	public MapState getMapState() {
		MapState mapState = new MapState();
		if(!checkMapContext()) {
			return mapState;
		}
		synchronized (mMapContext.mState) {
			mapState.update(mMapContext.mState);
			return mapState;
		}
	}

	/**
	 * Shifts vehicle position by given values. 
	 *  
	 * @param aX - delta x value in pixels.
	 * @param aY - delta y value in pixels.
	 * @param aUpdateMap - if set then map view will be also shifted according to delta values .	 
	 */
	public void shiftVehicle(int aX, int aY, boolean aUpdateMap){
		Log.d("MapView","shiftVehicle()");
		executeCommand(MapCommand.shiftVehicle(aX, aY, aUpdateMap));
	}
	
	/** 
	 * Scans the map for waypoints that "touch" the specified x,y pixel location on the map. 
	 * To find out about these points of interests, add a {@link MapScanListener} via {@link #addScanListener(MapScanListener)}.
	 * To pass a custom number of pixels, use {@link #scanForPoints(int, int, int)}.
	 * 
	 * @param x the x pixel location (from the left) of the center of the scan search on the map
	 * @param y the y pixel location (from the top) of the center of the scan search on the map
	 */
	public void scanForPoints(int x, int y) {
		executeCommand(MapCommand.scanMap(x,y));
	}

	/** 
	 * Scans the map for waypoints that intersect with the specified x,y pixel location on the map.
	 * To find out about these points of interests, add a {@link MapScanListener} via {@link #addScanListener(MapScanListener)}.
	 * 
	 * @param x the x pixel location (from the left) of the center of the scan search on the map
	 * @param y the y pixel location (from the top) of the center of the scan search on the map
	 * @param radiusInPixels the pixel radius for the search  
	 */
	public void scanForPoints(int x, int y, int radiusInPixels) {
		executeCommand(MapCommand.scanMap(x,y,radiusInPixels));
	}
	
	/** 
	 * Scans the map for waypoints that "touch" the specified place. For a custom radius, use
	 * {@link #scanForPoints(com.garmin.android.framework.util.location.Place, int)}.
	 * 
	 * @param place the center of the scan search  
	 */
	public void scanForPoints(Place place) {
		executeCommand(MapCommand.scanMap(new MapPoint(place)));
	}
	
	/** 
	 * Scans the map for waypoints that intersect with the specified place within a pixel radius.
	 * 
	 * @param place the center of the scan search
	 * @param radiusInPixels the pixel radius for the search 
	 */
	public void scanForPoints(Place place, int radiusInPixels) {
		executeCommand(MapCommand.scanMap(new MapPoint(place), radiusInPixels));
	}
	
	/**
	 * Scan the map at the current position. 
	 * @param radiusInPixels the pixel radius for the search
	 */
	public void scanCurrentLocationForPoints(int radiusInPixels) {
		executeCommand(MapCommand.scanMapAtCurrentLocation(radiusInPixels));
	}
	
	/**
	 * Clear highlight left from scan.
	 */
	public void clearScan() {
		executeCommand(MapCommand.clearScan());
	}
	
	public void setFocalPoint(int x, int y) {
		executeCommand(MapCommand.setFocalPoint(x, y));
	}

	/**
	 * Sets to show or not show the map layers.
	 * @param mask the map layer bitmask
	 */
	public void setMapLayers(int mask) {
		executeCommand(MapCommand.setMapLayer(mask));
	}

	/**
	 * @param place - location destination.
	 */
	public void setGeocacheLineDestination(Place place) {
		executeCommand(MapCommand.setGeocacheLineDestination(new MapPoint(place), IconsAttribute.getTypeIcon(place)));
	}

	public void removeGeocacheLine() {
		executeCommand(MapCommand.removeGeocacheLine());
	}

	/**
	 * Sets the vehicle offset.
	 * @param offsetX
	 * @param offsetY
	 */
	public void setVehicleOffset(int offsetX, int offsetY) {
		executeCommand(MapCommand.setVehicleOffset(offsetX, offsetY));
	}

	public void setScaleFactor(float scaleFactor) {
		executeCommand(MapCommand.setScaleFactor(scaleFactor));
	}
	
	private class StateUpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			MapCommand aCommand;
			aCommand = (MapCommand) msg.obj;
			if(aCommand != null) {
				MapState state = aCommand.getArgState();
				updateState(state);
				switch(aCommand.getCommand()) {
				case POINTER_UP:
					MapCommand.ClickedActionType clickType = MapCommand.ClickedActionType.values()[aCommand.getArgInt1()];
					dispatchMapClicked(clickType);
					break;
				case POINTER_FLICK:
					dispatchMapFlicked();
					break;
				case ROTATE:
				case ROTATE_TO:
					dispatchMapRotated(aCommand.getArgFloat1());
					break;
				case PINCH_START:
				case PINCH_CONTINUE:
				case PINCH_END:
				case ZOOM_OUT:
				case ZOOM_IN:
					Handler myHandler = new Handler();
					myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dispatchMapZoomed();
						}
					}, 200);
					break;
				default:
				}
			} else if(msg.what == MSG_MAP_DIED) {
				dispatchMapDied();
			} else if(msg.what == MSG_MAP_RESUSCITATED) {
				dispatchMapResuscitated();
			} else if(msg.what == MSG_MAP_SCAN) {
				ArrayList<Place> places = msg.getData().getParcelableArrayList(SCAN_PLACES_KEY);
				dispatchMapScanPoints(places);
			} else if(msg.what == MSG_MAP_UPDATE_STATE) {
				MapState theState = msg.getData().getParcelable(MAP_STATE_KEY);
				updateState(theState);
			}
		}
	}
	
	private class MyMapCommandExecutor implements MapViewTouchInterpreter.MapCommandExecutor {
		public MapCommand runMapCommand(MapCommand aCommand) {
			return executeCommand(aCommand);
		}
	}
}
