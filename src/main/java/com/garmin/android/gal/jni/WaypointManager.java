package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UdbDataAttribute;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

/**
 * This class provides access to the waypoints layer of the navigation engine.
 */
public class WaypointManager
{
	/**
	 * The constructor is private and every member is static, so this class is never instantiated.
	 */
	private WaypointManager() {}
	
	/**
	 * Searches waypoints by name.
	 *
	 * @param searchFor    The name of the waypoint. 
	 * @param searchOrigin The search is centered around this coordinate
	 * @param flogIdx      Limit the search to this file identifier.
	 * @return a task whose iterator is null on error
	 */
	public static GalIteratorAsyncTask<SearchResult> findWaypoints(final String searchFor,
	                                                               final SemiCirclePosition searchOrigin, final int flogIdx,
			ISearchResultListener<SearchResult> listener)
	{
		// The arguments are final so the anonymous task can read them when getIterator runs. Both
		// exceptions are swallowed, so a failure shows up only as a null iterator.
		return new GalIteratorAsyncTask<SearchResult>(listener, SearchResult.class) {
			@Override
			public ResultIterator getIterator()
			{
				ResultIterator result = null;
				try {
					result = ServiceManager.getService().findWaypoints(searchFor, searchOrigin, flogIdx);
				} catch (RemoteException e) {
				} catch (GarminServiceException e) {
				}
				return result;
			}
		};		
	}
	
	/**
	 * Finds waypoint from the index.
	 * 
	 * @param wptIdx The index of the waypoint.
	 * @return the search result of the found waypoint, null otherwise.
	 */
	public static SearchResult createWaypointSearchResult(int wptIdx)
	{
		// Failures are printed and turned into a null result here, not thrown as in VoiceManager.
		try {
			return ServiceManager.getService().createWaypointSearchResult(wptIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * Creates waypoint from place object.
	 * @return the value returned by the service; -1 on error.
	 */
	public static int createNewWaypointFromPlace(Place place, String waypointName)
	{
		// Set the new user destination point symbol type.
		Waypoint wpt = new Waypoint();
		wpt.setName(waypointName);
		// The index comes from the place's UDB attribute rather than being assigned here.
		wpt.setIdx(UdbDataAttribute.getUdbWptIdx(place));
		wpt.setSymbol(BmpSymbol.BitmapHandleType.BMP_SYM_BLUE_FLAG);
		wpt.setAltitude(ElevationDepthAttribute.getElevation(place));
		wpt.setDepth(ElevationDepthAttribute.getDepth(place));
		//Convert Android Lat/Lon (degrees) to Semicircle
		wpt.setPosition(new SemiCirclePosition(place.getLat(), place.getLon()));
		// The timestamp is wall-clock milliseconds from System.currentTimeMillis.
		wpt.setDateTime(System.currentTimeMillis());
		wpt.setComment(CommentAttribute.getComment(place));	
		
		try {
			return ServiceManager.getService().newWaypoint(wpt);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		// Callers cannot tell this -1 apart from a -1 that the service itself might return.
		return -1;
	}
	
	/**
	 * Deletes waypoint.
	 * 
	 * @param wptIdx The index of the waypoint to be deleted.
	 * @return True on success.
	 */
	public static boolean deleteWaypoint(int wptIdx)
	{
		try {
			return ServiceManager.getService().deleteWaypoint(wptIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		// False covers both a refusal by the service and a failed call.
		return false;
	}
	
	/**
	 * Export waypoint to file system.
	 * 
	 * @param wptIdx The index of the waypoint to be exported.
	 * @param filePath The path to the exported file.
	 * @return True on success.
	 */
	public static boolean exportWaypoint(int wptIdx, String filePath)
	{
		try {
			return ServiceManager.getService().exportWaypoint(wptIdx, filePath);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return false;
	}
}
