/*
 * Shows a live satellite sky view, per-satellite signal strengths, location status and GPS
 * elevation. GPS location and GPS status listeners are registered in onResume and removed in
 * onPause, together with a sensor compass driver that feeds heading to the sky view. Each
 * satellite-status event reads the current satellites from LocationManager into both satellite
 * views. The options menu toggles the stored north-up and multicolor settings. In demo mode it
 * also lets the user pick a place, which is sent to the service as the simulated location.
 * mActivity is set in onAttach and is then used in onCreateView and in the listeners.
 */
package com.garmin.android.apps.outdoor.satellite;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.views.driver.CompassDriver;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.satellite.SatelliteStatusView;
import com.garmin.android.apps.outdoor.views.widget.satellite.SatelliteView;
import com.garmin.android.apps.outdoor.views.widget.satellite.SignalStrengthView;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Displays the {@linkplain SatelliteView satellite view} and
 * {@linkplain SatelliteStatusView satellite status view}.
 */
public class SatelliteFragment extends Fragment {
    /**
     * Passed to the location picker and matched in onActivityResult to recognise the picked place.
     */
    public static final int REQUEST_CODE_SET_LOCATION = 8300;

    private SatelliteStatusView mSatelliteStatusView;
    private SatelliteView mSatelliteView;
    private SignalStrengthView mSignalStrengthView;
    private TextView mCoordinatesAlt;

    private LocationManager mLocMan;
    float[] mGravs = new float[3];
    float[] mGeoMags = new float[3];
    private CompassDriver mDriver;
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for getSystemService in onCreateView and as the context for the location listener's
        // formatting calls.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.satellite, parent, false);

        mSatelliteStatusView = (SatelliteStatusView) view.findViewById(R.id.satelliteStatusView);
        mSatelliteView = (SatelliteView) view.findViewById(R.id.satelliteView);
        mSignalStrengthView = (SignalStrengthView) view.findViewById(R.id.signalStrengthView);
        mCoordinatesAlt = (TextView) view.findViewById(R.id.gpsElevation);

        // The sky view starts in the orientation stored in the north-up setting; later toggles
        // update it in onOptionsItemSelected.
        mSatelliteView.setNorthUp(SatelliteSettings.SatelliteNorthUpSetting.get(getActivity()).booleanValue());

        mLocMan = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        mSatelliteStatusView.initLocation();

        // The sky view is registered with the compass driver, which is started in onResume and
        // stopped in onPause.
        mDriver = new SensorCompassDriver();
        mDriver.add(mSatelliteView);

        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for GPS fixes at most every 1000 ms with a minimum distance of 0, so updates are
        // not held back by movement.
        mLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
        mLocMan.addGpsStatusListener(mGpsListener);
        mDriver.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters everything registered in onResume, so no location, satellite or compass
        // callbacks reach the views while paused.
        mLocMan.removeUpdates(mLocationListener);
        mLocMan.removeGpsStatusListener(mGpsListener);
        mDriver.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.satellitemenu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem mi;

        mi = menu.findItem(R.id.satelliteOrientation);
        // Checkmarks are reloaded from the stored settings each time the menu is prepared, so they
        // match the latest toggle.
        mi.setChecked(SatelliteSettings.SatelliteNorthUpSetting.get(getActivity()).booleanValue());

        mi = menu.findItem(R.id.satelliteMultiColor);
        mi.setChecked(SatelliteSettings.SatelliteMultiColorSetting.get(getActivity()).booleanValue());

        mi = menu.findItem(R.id.satelliteSetLocation);
        try {
            // Set Location is shown only in demo mode; if the service call throws, the item keeps
            // the visibility it was inflated with.
            if (ServiceManager.getService().isInDemoMode()) {
                mi.setVisible(true);
            }
            else {
                mi.setVisible(false);
            }
        }
        catch (RemoteException re) {}
        catch (GarminServiceException gse) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.satelliteOrientation:
                // isChecked still reports the state before this click, so the stored value becomes
                // its inverse; for example, a checked item stores false.
                SatelliteSettings.SatelliteNorthUpSetting.set(getActivity(), !item.isChecked() ? true : false);
                this.mSatelliteView
                        .setNorthUp(SatelliteSettings.SatelliteNorthUpSetting.get(getActivity()).booleanValue());
                break;

            case R.id.satelliteMultiColor:
                // Only the stored setting changes here; nothing in this fragment pushes the new
                // value to the views.
                SatelliteSettings.SatelliteMultiColorSetting.set(getActivity(), !item.isChecked() ? true : false);
                break;

            case R.id.satelliteSetLocation:
                // The chosen place comes back through onActivityResult with this request code.
                MapActivitiesHelper.pickLocation(this, REQUEST_CODE_SET_LOCATION);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Acts only when the result is OK, the request is the set-location request and the intent
     * carries data; every other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SET_LOCATION) {
                if (data != null) {
                    // set the simulated location in gal
                    final Place returnedPlace = Place.getFromIntent(data);
                    try {
                        // Service failures while setting the simulated location are caught and
                        // ignored, leaving the previous location in place.
                        final Location loc = returnedPlace.toLocation();
                        ServiceManager.getService().setSimulatedLocation(loc);
                    }
                    catch (RemoteException re) {}
                    catch (GarminServiceException gse) {}
                }
            }
        }
    }

    /**
     * Responds to Location changes by updating the status view and the
     * displayed GPS elevation.
     */
    protected LocationListener mLocationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location loc) {
            mSatelliteStatusView.setLocation(mActivity, loc);
            // The elevation text comes from AltimeterManager's current GPS altitude, not from the
            // altitude of loc.
            mCoordinatesAlt.setText(UnitSettings.toElevationString(mActivity, AltimeterManager.getCurrentGpsAltitude()));
        }
    };

    /**
     * Responds to changes in the GPS fix status; specifically intended to respond to any changes
     * in satellite visibility.
     */
    protected GpsStatus.Listener mGpsListener = new GpsStatus.Listener() {
        // Only satellite-status events refresh the views; all other GPS status events are ignored.
        public void onGpsStatusChanged(int event) {
            switch (event) {

                case (GpsStatus.GPS_EVENT_SATELLITE_STATUS):
                    updateSatellites();
                    break;

            }
        }
    };

    /**
     * Retrieves the satellite data from {@link #mLocMan} and populates the {@linkplain #mSatelliteView} and
     * {@linkplain #mSignalStrengthView}.
     */
    private void updateSatellites() {
        // Passing null makes LocationManager allocate a new GpsStatus on each call, and the same
        // satellite iterable then goes to both views.
        final GpsStatus status = mLocMan.getGpsStatus(null);
        final Iterable<GpsSatellite> sats = status.getSatellites();
        mSatelliteView.setSatellites(sats);
        mSignalStrengthView.setSatellites(sats);
    }

}
