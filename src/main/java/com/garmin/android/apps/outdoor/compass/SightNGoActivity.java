/*
 * Lets the user point the compass at a target, lock that bearing, and then either set a course
 * along it or project a waypoint from the current location along it. onCreate connects a
 * SensorCompassDriver to the compass view. While the view is unlocked the driver runs and only the
 * lock button is shown. Locking stops the driver and shows the set-course and project buttons, and
 * Back undoes the lock. Both actions read the frozen true bearing. A projection result comes back
 * through onActivityResult, which builds a route and a waypoint and then opens either the waypoint
 * editor or the compass screen.
 */
package com.garmin.android.apps.outdoor.compass;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.views.driver.SensorCompassDriver;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;
import com.garmin.android.apps.outdoor.waypoints.WaypointEditActivity;
import com.garmin.android.apps.outdoor.waypoints.WaypointProjectionActivity;
import com.garmin.android.apps.outdoor.waypoints.WaypointProjectionFragment;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class SightNGoActivity extends Activity implements View.OnClickListener {

    /**
     * Bundle keys that carry the lock flag and the dial angle across recreation, written in
     * onSaveInstanceState and read in onRestoreInstanceState.
     */
    private static final String RESTORE_STATE_LOCKED = "LOCKED";
    private static final String RESTORE_STATE_DEGREES = "DEGREES";

    /**
     * Request codes that tell the two sub-activity results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_PROJECT_WAYPOINT = 1;
    private static final int REQUEST_CODE_EDIT_WAYPOINT = 2;

    /**
     * Passed to overridePendingTransition as the enter and exit animation resource, so no
     * transition animation plays.
     */
    private static final int NO_ANIMATION = 0;

    private Button mLockDirection;
    private Button mSetCourse;
    private Button mProjectWaypoint;
    private CompassFragment mCompass;
    /**
     * Feeds sensor heading into the compass view. It runs only while the direction is unlocked and
     * is stopped on pause and on lock.
     */
    private SensorCompassDriver mDriver;

    // ////////////////////////////////////////
    // Activity overrides
    // ////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout, fields and listeners are set up only when the Garmin OS check passes.
        if (GarminOsService.ensureGarminOsAvailable(this)) {
            setContentView(R.layout.sight_n_go);
            mLockDirection = (Button) findViewById(R.id.lock_direction);
            mSetCourse = (Button) findViewById(R.id.set_course);
            mProjectWaypoint = (Button) findViewById(R.id.project_waypoint);
            mCompass = (CompassFragment) getFragmentManager().findFragmentById(R.id.compass);
            // The view starts unlocked, so the dial follows the driver until the user presses
            // lock.
            mCompass.getCompassView().setForceMode(RotatingCompassView.ForceMode.LOCK_DIRECTION);
            mCompass.getCompassView().setDirectionLocked(false);
            mDriver = new SensorCompassDriver();
            mDriver.add(mCompass.getCompassView());
            mLockDirection.setOnClickListener(this);
            mSetCourse.setOnClickListener(this);
            mProjectWaypoint.setOnClickListener(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch clears the lock. onResume, which follows a new intent, then shows the lock
        // button and restarts the driver.
        mCompass.getCompassView().setDirectionLocked(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The restore step runs before onResume, so onResume sees the restored lock flag and
        // chooses the matching buttons and driver state.
        outState.putBoolean(RESTORE_STATE_LOCKED, mCompass.getCompassView().isDirectionLocked());
        outState.putFloat(RESTORE_STATE_DEGREES, mCompass.getCompassView().getDegrees());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCompass.getCompassView().setDirectionLocked(
                savedInstanceState.getBoolean(RESTORE_STATE_LOCKED));
        mCompass.getCompassView().setDegrees(savedInstanceState.getFloat(RESTORE_STATE_DEGREES));
    }

    @Override
    public void onBackPressed() {
        // The first Back press only unlocks and resumes sensor tracking. Back leaves the activity
        // only when the view is already unlocked.
        if (mCompass.getCompassView().isDirectionLocked()) {
            mLockDirection.setVisibility(View.VISIBLE);
            mSetCourse.setVisibility(View.GONE);
            mProjectWaypoint.setVisibility(View.GONE);
            mCompass.getCompassView().setDirectionLocked(false);
            mDriver.start();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Button visibility follows the lock state. The driver is restarted only when unlocked, so
        // a locked bearing stays frozen across pause and resume.
        if (!mCompass.getCompassView().isDirectionLocked()) {
            mLockDirection.setVisibility(View.VISIBLE);
            mSetCourse.setVisibility(View.GONE);
            mProjectWaypoint.setVisibility(View.GONE);
            mDriver.start();
        } else {
            mLockDirection.setVisibility(View.GONE);
            mSetCourse.setVisibility(View.VISIBLE);
            mProjectWaypoint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates while the activity is not in the foreground.
        mDriver.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lock_direction:
            mLockDirection.setVisibility(View.GONE);
            mSetCourse.setVisibility(View.VISIBLE);
            mProjectWaypoint.setVisibility(View.VISIBLE);
            // The driver is stopped before locking so sensor updates no longer move the bearing
            // that set course and projection read from getTrueDegrees().
            mDriver.stop();
            mCompass.getCompassView().setDirectionLocked(true);
            break;
        case R.id.set_course:
            try {
                // Any active navigation is stopped before the new course is set.
                if (NavigationManager.isNavigating()) {
                    NavigationManager.stopNavigating();
                }
                // Service errors are only logged, and the compass screen still opens below.
                ServiceManager.getService().setCourse(mCompass.getCompassView().getTrueDegrees());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GarminServiceException e) {
                e.printStackTrace();
            }

            Intent compassIntent = new Intent(this, CompassActivity.class);
            compassIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            startActivity(compassIntent);

            break;
        case R.id.project_waypoint:
            Intent projectIntent = new Intent(this, WaypointProjectionActivity.class);

            // Passes the last known position, in decimal degrees, and the locked true bearing to
            // the projection screen.
            Location currentLocation = LocationHelper.getLastKnownLocation(this);
            projectIntent.putExtra(WaypointProjectionFragment.EXTRA_LATITUDE,
                    currentLocation.getLatitude());
            projectIntent.putExtra(WaypointProjectionFragment.EXTRA_LONGITUDE,
                    currentLocation.getLongitude());
            projectIntent.putExtra(WaypointProjectionFragment.EXTRA_BEARING,
                    mCompass.getCompassView().getTrueDegrees());

            // The projected point returns as REQUEST_CODE_PROJECT_WAYPOINT in onActivityResult.
            startActivityForResult(projectIntent, REQUEST_CODE_PROJECT_WAYPOINT);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_PROJECT_WAYPOINT:
            if (resultCode == Activity.RESULT_OK) {
                // Once we save a projected waypoint, go directly into compass or show waypoint
                // details... based on
                // whether or not the edit action was set
                int lat = SemicircleMath.decmalToSemicircle(data.getDoubleExtra(
                        WaypointProjectionFragment.EXTRA_LATITUDE,0));
                // Both coordinates are converted to semicircle integers. A missing extra falls
                // back to 0.
                int lon = SemicircleMath.decmalToSemicircle(data.getDoubleExtra(
                        WaypointProjectionFragment.EXTRA_LONGITUDE,0));

                // A SearchResult acts as the Place that carries the projected position into both
                // the route and the waypoint.
                Place place = new SearchResult();
                place.setSemicirclePosition(lat, lon);
                // The enum ordinal is what newRouteWithVias takes as the mode.
                int mode = Route.Mode.MODE_AUTOMOTIVE.ordinal();
                try {
                    // A one-element list holding only the projected point. A route failure is
                    // logged and the waypoint is still created.
                    List<MapPoint> points = new ArrayList<MapPoint>(1);
                    MapPoint point = new MapPoint(place);
                    points.add(point);
                    ServiceManager.getService().newRouteWithVias(points, mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }
                String name = data.getStringExtra(WaypointProjectionFragment.EXTRA_NAME);

                // Find the elevation for the waypoint
                ElevationDepthAttribute.setElevation(place, AltimeterManager
                        .getElevationForPosition(new SemiCirclePosition(place.getLat(),
                                place.getLon())));

                // The returned index identifies the new waypoint to the editor as WAYPOINT_ID.
                int newWptIdx = WaypointManager.createNewWaypointFromPlace(place, name);

                // The result's action chooses the next screen: ACTION_EDIT opens the editor, and
                // any other action opens the compass with no animation.
                if (Intent.ACTION_EDIT.equals(data.getAction())) {
                    Intent editIntent = new Intent(this, WaypointEditActivity.class);
                    editIntent.putExtra("WAYPOINT_ID", newWptIdx);
                    startActivityForResult(editIntent, REQUEST_CODE_EDIT_WAYPOINT);
                } else {
                    Intent compassIntent = new Intent(this, CompassActivity.class);
                    compassIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    overridePendingTransition(NO_ANIMATION,NO_ANIMATION);
                    startActivity(compassIntent);
                }
            }
            break;
        case REQUEST_CODE_EDIT_WAYPOINT:
            // Any return from the editor, whatever its result code, ends this activity.
            finish(); // Finish sight-n-go everything is finished!
            break;
        }
    }
}
