/*
 * Shows the time of the next sunrise at the last known GPS position. updateData converts the fix
 * to semicircle coordinates, then asks the service for the sunrise of today, tomorrow and so on
 * until one falls at or after now, and hands that time to formatTime. Long.MAX_VALUE is passed
 * instead when there is no fix or no day yields a value. The panel has no timer of its own, so the
 * value only changes when init or updateData is called.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.RemoteException;

import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

public class SunrisePanel extends PanelCell
{
	private static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
    /**
     * Equals Integer.MAX_VALUE; a day whose service result matches it is skipped and the search
     * moves on to the next day.
     */
    private static final long INV_SCNDS = 2147483647;

	public SunrisePanel(Context context)
	{
		super(context, PanelType.SUNRISE, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init()
	{
		formatTime(Long.MAX_VALUE);
		updateData();
	}

	public void updateData()
	{
		long sunrise = Long.MAX_VALUE;
		LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(loc != null)
		{
			int lat = SemicircleMath.decmalToSemicircle(loc.getLatitude());
			int lon = SemicircleMath.decmalToSemicircle(loc.getLongitude());
			long now = System.currentTimeMillis();
			long nextSunrise = 0;
			int day = 0;
			// Look ahead day by day (up to a year) for the next sunrise after now
			while(nextSunrise - now < 0 && day < 366)
			{
				try
				{
					long sunriseGarminTime = ServiceManager.getService().getSunrise(lat, lon, Time.convertTimeToGarminTime(now + (day * ONE_DAY_IN_MS)));
					if (sunriseGarminTime != INV_SCNDS)
					{
						nextSunrise = Time.timeFromBeginningOfDay(now + (day * ONE_DAY_IN_MS), (sunriseGarminTime * 1000), lat, lon);
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
					break;
				}
				catch (GarminServiceException e)
				{
					e.printStackTrace();
					break;
				}
				day++;
			}
			if (nextSunrise != 0)
			{
				sunrise = nextSunrise;
			}
		}
		formatTime(sunrise);
	}
}
