package com.garmin.android.apps.outdoor.util;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.location.SingleShotLocationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

public class LocationHelper {
	
	/**
	 * Never returns null. It tries the last known fix, then the service's current position, then a
	 * 0,0 location with an empty provider.
	 */
	public static Location getLastKnownLocation(Context context){
        Location lastKnownLoc = null;
        
        // Getting the last known location from the location manager
        lastKnownLoc = SingleShotLocationManager.getLastKnownLocation(context, false);
        
        if (lastKnownLoc != null){
            return lastKnownLoc;
        }
        else{
	        //if no last known location try getting user location from GService
	        try {
	            // Either exception is logged and treated as no position, so the 0,0 fallback
	            // applies.
	            lastKnownLoc = ServiceManager.getService().getCurrentPosition();
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        } catch (GarminServiceException e) {
	            e.printStackTrace();
	        }
        
	        if(lastKnownLoc != null){
	            return lastKnownLoc;
	        }
	        else{
	            // return default location (0,0)
	            Location loc = new Location("");    // provider name is unecessary        
	            loc.setLatitude(0);     // set latitude to 0
	            loc.setLongitude(0);    // set longitude to 0
	            
	            return loc;
	        }
        }
    }

    /**
     * Returns true if the latitude and longitude are within range.
     */
    public static boolean hasValidLocation( Place place ) {
    	// Stays false for a null place or one missing either coordinate.
    	boolean valid = false;

    	if( place != null && place.hasLatitude() && place.hasLongitude() ) {
    		// Latitude must be -90 to 90 degrees and longitude
    		// must be -180 to 180 degrees
    		double lat = place.getLat();
    		double lon = place.getLon();

    		// Bounds are inclusive: exactly plus or minus 90 and plus or minus 180 pass.
    		valid = !(lat > 90.) && !(lat < -90.) && !(lon > 180.) && !(lon < -180.);
    	}

    	return valid;
    }

}
