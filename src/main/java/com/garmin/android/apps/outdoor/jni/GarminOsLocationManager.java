package com.garmin.android.apps.outdoor.jni;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;

/**
 * Reference-counted singleton that feeds Android GPS fixes to the native layer while at least one
 * user holds a registration.
 */
public class GarminOsLocationManager {
    private static final int GPS_PREF_TIMEOUT = 10 * 60 * 1000; //ten minutes
    /**
     * Given in miles per hour; it is converted with Convert.mphToMps before comparing with
     * Location.getSpeed(), which is in metres per second.
     */
    private static final float STATIONARY_VEL_THRSH = 1.5f;   //miles per hour
    private static GarminOsLocationManager mInstance = null;
    private static int mRefCount = 0;
    private boolean mListenerRegistered = false;
    private GOSLocationListener mListener = new GOSLocationListener();
    
    private static Location mLastGoodLocation = null;

    private static GarminOsLocationManager instance() {
        if (mInstance == null) {
            mInstance = new GarminOsLocationManager();
        }
        return mInstance;
    }

    public static void registerListener() {
        GarminOsLocationManager golm = GarminOsLocationManager.instance();
        if (!golm.isListenerRegistered()) {
            final LocationManager lm = (LocationManager)OutdoorApplication.getAppContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // Seeds the native layer with a last known position before live updates start.
            if (gps != null && net != null) {
                // The GPS fix wins unless the network fix is more than ten minutes newer. With GPS
                // at time T, a network fix at T+9 min still picks GPS, and one at T+11 min picks
                // network.
                if (gps.getTime() + GPS_PREF_TIMEOUT > net.getTime()) {
                    golm.pushLastKnownLocation(gps);
                } else {
                    golm.pushLastKnownLocation(net);
                }
            }  else if (gps != null) {
                golm.pushLastKnownLocation(gps);
            } else if (net != null) {
                golm.pushLastKnownLocation(net);
            }

            // A minimum time and distance of 0 means every GPS fix is delivered.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, golm.getListener());
            golm.setListenerRegistered(true);
        }
        // Counted on every call, even when already registered, so each call must be matched by one
        // unregisterListener.
        mRefCount++;
    }

    public static void unregisterListener() {
        // Calls made when the count is already zero are ignored, so the count never goes negative.
        if (mRefCount > 0) {
            mRefCount--;
            GarminOsLocationManager golm = GarminOsLocationManager.instance();
            // Updates are removed only when the last user leaves.
            if (golm.isListenerRegistered() && mRefCount == 0) {
                final LocationManager lm = (LocationManager)OutdoorApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                lm.removeUpdates(golm.getListener());
                golm.setListenerRegistered(false);
            }
        }
    }

    private GarminOsLocationManager() {
        //singleton class, so only need private constructor
    }

    private GOSLocationListener getListener() {
        return mListener;
    }

    private void setListenerRegistered(boolean val) {
        mListenerRegistered = val;
    }

    private boolean isListenerRegistered() {
        return mListenerRegistered;
    }

    private native void onLocationChanged(Location location, GpsSatellite[] satellites);
    private native void pushLastKnownLocation(Location location);

    private class GOSLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {

            //If the service is in demo mode, we will not let the
            //standard Android location messages propagate to the unmanaged
            //GAL layer because demo mode has its own location messages
            //that we don't want to step on.  The unmanaged code is whoever
            //has a direct dependency on the GAL unmanaged jni code.
            try {
                if (ServiceManager.getService().isInDemoMode()) {
                    return;
                }
            } catch (RemoteException e) {
            } catch (GarminServiceException e) {
            }
            if (OutdoorApplication.isGarminOsAvailable()) {
                LocationManager lm = (LocationManager)OutdoorApplication.getAppContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                Iterable<GpsSatellite> sats;
                sats = lm.getGpsStatus(null).getSatellites();
                ArrayList<GpsSatellite> satList = new ArrayList<GpsSatellite>();
                for (GpsSatellite s : sats) {
                    satList.add(s);
                }

                UiModeManager manager = (UiModeManager)OutdoorApplication.getAppContext().getSystemService(Context.UI_MODE_SERVICE);

                // Outside car mode every fix is forwarded. In car mode a fix is forwarded as is
                // only when faster than 1.5 mph.
                if (manager.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR ||
                        location.getSpeed() > Convert.mphToMps(STATIONARY_VEL_THRSH)) {
                    instance().onLocationChanged(location, satList.toArray(new GpsSatellite[satList.size()]));
                    mLastGoodLocation = location;
                } else {

                    //We are in auto/car mode and we are travelling at walking speed or below.
                    //The Android restricts location updates while in auto mode to the minimum
                    //walking location interval.  Let's fill in the gap by using what we have
                    //and update it with the newer time stamps and accuracies.
                    
                    if (mLastGoodLocation != null) {
                        // The stored location object is changed in place: its position stays the
                        // same and only its accuracy and time are refreshed.
                        mLastGoodLocation.setAccuracy(location.getAccuracy());
                        mLastGoodLocation.setTime(location.getTime());
                        instance().onLocationChanged(mLastGoodLocation, satList.toArray(new GpsSatellite[satList.size()]));
                    } else {
                        //We never got a valid location in auto mode.  Better wait for one
                        mLastGoodLocation = location;
                    }
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
}
