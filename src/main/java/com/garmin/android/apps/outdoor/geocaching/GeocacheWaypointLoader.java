/*
 * Finds, in the background, the extra waypoints that belong to one geocache. The cache code minus
 * its two-character prefix is the search text near the cache's position. Each result goes to
 * newResult, which keeps a waypoint only if its whole name is two uppercase letters or digits
 * followed by that code, then attaches the waypoint's stored comment and collects it. setGeocache
 * must be called before loading; loadInBackground waits on the search task and then returns the
 * collected list.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.os.RemoteException;

import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UdbDataAttribute;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeocacheWaypointLoader extends AsyncLoader<ArrayList<SearchResult>> implements
		ISearchResultListener<SearchResult>
{
	private SearchResult mGeocache;
	/**
	 * Filled by newResult during the search and replaced with a fresh list at the start of each
	 * load, so results do not build up across reloads.
	 */
	private ArrayList<SearchResult> mResult;
	private Pattern mPattern;
	
	public GeocacheWaypointLoader(Context context)
	{
		super(context);

		mResult = new ArrayList<SearchResult>();
	}
	
	public void setGeocache(SearchResult result)
	{
		mGeocache = result;
	}

	@Override
	public ArrayList<SearchResult> loadInBackground()
	{
		// Drops the first two characters; for example GC12AB becomes 12AB.
		String geocacheCodeWithoutPrefix = GeocacheInfoAttribute.getGCCode(mGeocache).substring(2);

		// Must be set before the search starts, because newResult reads it for each result. With
		// 12AB, names such as PK12AB or 0112AB match, while 12AB alone does not.
		mPattern = Pattern.compile("\\b[[A-Z][0-9]]{2}" + geocacheCodeWithoutPrefix + "\\b");
		mResult = new ArrayList<SearchResult>();

		// Use ONLY that code as the search string (this may return waypoints other than the ones you
		// wanted).
		SemiCirclePosition centerPosn = new SemiCirclePosition(
				mGeocache.getLat(), mGeocache.getLon());
		GalIteratorAsyncTask<SearchResult> task = WaypointManager
				.findWaypoints(geocacheCodeWithoutPrefix, centerPosn, -1, this);
		task.execute();
		try
		{
			// Blocks the loader thread until the search task ends; on interruption or failure the
			// trace is logged and the list gathered so far is returned.
			task.get();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}

		return mResult;
	}

	/**
	 * The end of the search is detected by task.get returning, so these callbacks need no action.
	 */
	@Override
	public void searchCancelled()
	{
	}

	@Override
	public void searchCancelRequested()
	{
	}

	@Override
	public void searchComplete()
	{
	}

	@Override
	public void searchError()
	{
	}

	@Override
	public void newResult(SearchResult result)
	{
		// parse out waypoint names
		Matcher m = mPattern.matcher(result.getName());
		// matches() requires the whole name to fit the pattern, not just part of it.
		if (m.matches()) {
			try
			{
				// get the comment based on the waypoint idx
				Waypoint waypoint = ServiceManager.getService().loadWaypointDetails(UdbDataAttribute.getUdbWptIdx(result));
				
				CommentAttribute.setComment(result, waypoint.getComment());
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (GarminServiceException e)
			{
				e.printStackTrace();
			}
			mResult.add(result);
		}
	}
}
