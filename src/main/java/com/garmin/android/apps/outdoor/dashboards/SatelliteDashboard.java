/*
 * Shows GPS reception either as a sky view with text or as signal-strength bars, depending on a
 * stored setting that a tap on the satellite container flips. While resumed, the dashboard
 * receives GPS fixes at most once a second and uses them to update elevation, accuracy and
 * coordinates. GPS status events feed the current satellite list to both satellite views. A sensor
 * compass driver holding the sky view is started in onResume and stopped in onPause, alongside the
 * two location listeners.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.app.Activity;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.satellite.SatelliteSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.views.driver.CompassDriver;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.satellite.SatelliteView;
import com.garmin.android.apps.outdoor.views.widget.satellite.SignalStrengthView;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

public class SatelliteDashboard extends AbstractDashboard {
    private SatelliteView mSatelliteView;
    private SignalStrengthView mSignalStrengthView;
    private CompassDriver mDriver;
    private LocationManager mLocMan;
    private ImageView mSatelliteContainer;
    private TextView mAccuracy;
    private TextView mPositionLat;
    private TextView mPositionLon;
    private TextView mElevation;
    private TextView mSimText;
    private View mSkyViewRectangle;
    private View mSatelliteRectangle;
    private LinearLayout mSatelliteText;


    @Override
    public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_satellite, container, false);
        mSatelliteContainer = (ImageView)view.findViewById(R.id.satelliteContainer);
        mSatelliteView = (SatelliteView)view.findViewById(R.id.satelliteView);
        mSatelliteText = (LinearLayout)view.findViewById(R.id.satelliteText);

        mSignalStrengthView = (SignalStrengthView)view.findViewById(R.id.signalStrengthView);
        // Clears the signal view's own background.
        mSignalStrengthView.setBackgroundDrawable(null);
        mLocMan = (LocationManager)getActivity().getSystemService(Activity.LOCATION_SERVICE);
        mDriver = new SensorCompassDriver();
        // The sky view is registered with the compass driver, which then runs between start() in
        // onResume and stop() in onPause.
        mDriver.add(mSatelliteView);
        mElevation = (TextView)view.findViewById(R.id.gpsElevation);
        mAccuracy = (TextView)view.findViewById(R.id.gpsAccuracy);
        mPositionLat = (TextView)view.findViewById(R.id.gpsLocationLat);
        mPositionLon = (TextView)view.findViewById(R.id.gpsLocationLon);
        mSimText = (TextView)view.findViewById(R.id.simulated_text);

        // Taps on the container reach onClick below, which toggles the view mode.
        mSatelliteContainer.setOnClickListener(this);

        mSkyViewRectangle = view.findViewById(R.id.skyview_rectangle);
        mSatelliteRectangle = view.findViewById(R.id.satellite_rectangle);
        // Applies the stored mode before the first draw; onResume applies it again in case the
        // setting changed while paused.
        setViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The north-up preference is reread on every resume.
        mSatelliteView.setNorthUp(SatelliteSettings.SatelliteNorthUpSetting.get(getActivity()));
        // Requests GPS fixes no more than once per 1000 ms, with no distance threshold.
        mLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
        mLocMan.addGpsStatusListener(mGpsListener);

        mDriver.start();
        setViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        mLocMan.removeUpdates(mLocationListener);
        mLocMan.removeGpsStatusListener(mGpsListener);
        mDriver.stop();
    }

    @Override
    public void onClick(View v) {
        // The base class handles clicks on its own views first.
        super.onClick(v);

        if (v == mSatelliteContainer) {
            // Flips the stored boolean, so the choice persists, then redraws to match it.
            SatelliteSettings.SatelliteDashboardShowSkyView.set(getActivity(), !SatelliteSettings.SatelliteDashboardShowSkyView.get(getActivity()));
            setViews();
        }
    }

    /**
     * Shows/hides the appropriate views based on the state of the SatelliteDashboardShowSkyView setting
     */
    private void setViews() {
        // Exactly one of the two displays is visible, and the two rectangle backgrounds swap
        // drawables with the mode.
        if (!SatelliteSettings.SatelliteDashboardShowSkyView.get(getActivity())) {
            mSatelliteView.setVisibility(View.GONE);
            mSatelliteText.setVisibility(View.GONE);
            mSignalStrengthView.setVisibility(View.VISIBLE);
            mSkyViewRectangle.setBackgroundResource(R.drawable.dark_rectangle);
            mSatelliteRectangle.setBackgroundResource(R.drawable.rectangle);
        } else {
            mSatelliteView.setVisibility(View.VISIBLE);
            mSatelliteText.setVisibility(View.VISIBLE);
            mSignalStrengthView.setVisibility(View.GONE);
            mSkyViewRectangle.setBackgroundResource(R.drawable.rectangle);
            mSatelliteRectangle.setBackgroundResource(R.drawable.dark_rectangle);
        }
        
        // Shows the simulated-position label in demo mode. If the service call fails, the label
        // keeps its current visibility.
        try {
            if (ServiceManager.getService().isInDemoMode()) {
                mSimText.setVisibility(View.VISIBLE);
            } else {
                mSimText.setVisibility(View.GONE);
            }
        } catch (RemoteException re) {
        } catch (GarminServiceException ge) {
        }
    }

    protected LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            // Guards the getActivity calls below, which need an attached fragment.
            if ( isAdded() ) {
                // Elevation comes from the altimeter's GPS altitude, not from the Location object.
                mElevation.setText(UnitSettings.toElevationString(getActivity(), AltimeterManager.getCurrentGpsAltitude()));
                mAccuracy.setText(UnitSettings.toDistanceStringWithUnitStyle(getActivity(), location.getAccuracy(), UnitSettings.UnitStyle.UnderUnits));

                CoordinateSettings.FormattedCoordinates formatCoord = CoordinateSettings.formatCoordinates(getActivity(), location);
                
                // Each line joins the hemisphere prefix to its coordinate characters, in the
                // format chosen by the coordinate settings.
                mPositionLat.setText(formatCoord.topHemisphere + formatCoord.topCharacters);
                mPositionLon.setText(formatCoord.bottomHemisphere + formatCoord.bottomCharacters);

                // With the Yards distance setting, accuracy is converted to statute units and
                // rounded to a whole number, then followed by a space and the unit's label, e.g.
                // 12.6 becomes "13" plus the label.
                if (UnitSettings.Distance.Setting.get(OutdoorApplication.getAppContext()) == UnitSettings.Distance.Yards) {
                    UnitSettings.UnitValuePair accuracyPair = UnitSettings.getDistanceInStatuteUnits(getActivity(), location.getAccuracy(), UnitSettings.UnitStyle.UnderUnits);
                    String accuracy = Float.toString(accuracyPair.value);
                    String appended = " ";
                    appended += OutdoorApplication.getAppContext().getString(UnitSettings.Units.getResourceId(OutdoorApplication.getAppContext(), accuracyPair.units));

                    mAccuracy.setText(String.format("%.0f", accuracyPair.value) + appended);
                } else {
                    mAccuracy.setText(UnitSettings.toDistanceStringWithUnitStyle(getActivity(), location.getAccuracy(), UnitSettings.UnitStyle.UnderUnits));
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    protected GpsStatus.Listener mGpsListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch(event) {
            // Only satellite status events trigger a redraw; all other GPS events are ignored.
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                updateSatellites();
                break;
            }
        }
    };

    private void updateSatellites() {
        // Passing null makes getGpsStatus allocate a new GpsStatus, whose satellite list is handed
        // to both views.
        GpsStatus status = mLocMan.getGpsStatus(null);
        Iterable<GpsSatellite> sats = status.getSatellites();

        mSatelliteView.setSatellites(sats);
        mSignalStrengthView.setSatellites(sats);
    }
}
