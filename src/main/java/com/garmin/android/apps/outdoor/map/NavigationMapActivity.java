/*
 * Runs the navigation map screen, placing a dashboard fragment over the map and keeping the
 * vehicle marker offset clear of it. The dashboard type comes from MapSettings, depending on
 * whether NavigationManager reports active navigation. It is chosen on first create, rechecked on
 * resume, after the stop/resume menu item and on navigation broadcasts, and swapped by fragment
 * transaction under one tag so it can be found again after recreation. Dashboard callbacks, layout
 * changes, north-arrow clicks and browse-mode exits all end in setAdjustedVehicleOffset. Broadcast
 * receivers and the saved zoom are set up in onResume and torn down or stored in onPause.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.dashboards.AbstractDashboard;
import com.garmin.android.apps.outdoor.dashboards.DashboardFactory;
import com.garmin.android.apps.outdoor.nav.GuidancePointInfoActivity;
import com.garmin.android.apps.outdoor.nav.NavigationInstructionsActivity;
import com.garmin.android.apps.outdoor.proximity.ProximityAlarmManager;
import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.SettingsManager.DashboardType;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class NavigationMapActivity extends AbstractMapActivity implements AbstractDashboard.DashboardListener, View.OnLayoutChangeListener {

    private static final String TAG = "NavigationMapActivity";
    /**
     * The dashboard type is saved as its enum ordinal and restored with values()[ordinal], so this
     * depends on DashboardType's declaration order.
     */
    private static final String STATE_DASHBOARD_TYPE = "dashType";
    private static final String PROXIMITY_TEXT_DISPLAY = "proximity_text";

    private static final String DASHBOARD_FRAGMENT_TAG = "dashboard";

    /**
     * Vertical vehicle offset used for map orientations 1 and 2 in setAdjustedVehicleOffset.
     */
    private static final int Y_OFFSET = 25;

    private AbstractDashboard mCurrentDashboard;
    private DashboardType mCurrentDashboardType;

    /**
     * The orientation last applied to the map; onResume compares it with the stored setting so it
     * reapplies the orientation only when it changed.
     */
    private int mPrevOrientationSetting;

    private NavStateChangeReceiver mReceiver = new NavStateChangeReceiver();

    // Last known dashboard edges, kept when the layout reports zero
    private int mDashLeft = 316;
    private int mDashBot = 164;

    /**
     * Records whether the dashboard was showing when browse mode began, so exitBrowseMapMode can
     * show it again.
     */
    boolean mDisplayMapAfterBrowseEnds = false;

    private ProximityAlertReceiver mProxReceiver = new ProximityAlertReceiver();
    /**
     * Latest proximity alert text, or empty when none. It is kept so a dashboard recreated after
     * rotation or resume can be handed it again.
     */
    private String mProximityText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped if the activity is already finishing after super.onCreate.
        if (!isFinishing()) {
            mPrevOrientationSetting = getMapOrientation();
            // On a fresh start the dashboard is created and added. On recreation the
            // FragmentManager restores the fragment itself, so it is only looked up by tag; adding
            // it again would stack a second copy.
            if (savedInstanceState == null) {
                setupDashboard();
            } else {
                int dashboardType = savedInstanceState.getInt(STATE_DASHBOARD_TYPE);
                // Bundle.getInt returns 0 when the key is absent, which would select the first
                // enum constant.
                mCurrentDashboardType = DashboardType.values()[dashboardType];
                mCurrentDashboard = (AbstractDashboard) getFragmentManager().findFragmentByTag(DASHBOARD_FRAGMENT_TAG);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Clear out all the back stack fragments so the proper back button
        // behavior occurs, since the old forward stack fragments will still be
        // there when onNewIntent happens
        FragmentManager fragManager = getFragmentManager();
        int count = fragManager.getBackStackEntryCount();
        // popBackStack is asynchronous, so this loop queues one pop for each entry counted before
        // the loop started.
        for (int i = 0; i < count; ++i) {
            fragManager.popBackStack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecking here applies a dashboard setting changed on the settings screen while this
        // activity was paused.
        refreshDashboard();

        NavigationService.registerForBroadcasts(this, mReceiver);
        ProximityAlarmManager.registerForBroadcasts(this, mProxReceiver);

        if (mPrevOrientationSetting != getMapOrientation()) {
            mPrevOrientationSetting = getMapOrientation();
            setMapOrientation(mPrevOrientationSetting);
        }

        mMapView.setAutoZoom(MapSettings.AutoZoom.get(this));
        mMapView.setMapZoom(SettingsManager.getSavedMapZoom(OutdoorApplication.getAppContext()));

        // Recomputed on every resume because dashboard type, visibility or orientation may have
        // changed while paused.
        setAdjustedVehicleOffset(useDashboardOffset());
        setMapDetailOffset(getMapDetailOffset());

        if (mCurrentDashboard != null) {
            mCurrentDashboard.updateProximityTextDisplay(mProximityText);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        NavigationService.unregisterForBroadcasts(this, mReceiver);
        ProximityAlarmManager.unregisterForBroadcasts(this, mProxReceiver);

        // The zoom is saved through the application context, and onResume restores it from the
        // same store.
        SettingsManager.setSavedMapZoom(OutdoorApplication.getAppContext(), mMapView.getMapZoom());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This repeats the restore done in onCreate and adds the proximity text. getString returns
        // null if the key was never saved.
        int dashboardType = savedInstanceState.getInt(STATE_DASHBOARD_TYPE);
        mCurrentDashboardType = DashboardType.values()[dashboardType];
        mCurrentDashboard = (AbstractDashboard) getFragmentManager().findFragmentByTag(DASHBOARD_FRAGMENT_TAG);
        mProximityText = savedInstanceState.getString(PROXIMITY_TEXT_DISPLAY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_DASHBOARD_TYPE, mCurrentDashboardType.ordinal());
        outState.putString(PROXIMITY_TEXT_DISPLAY, mProximityText);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean ret = super.onMenuItemSelected(featureId, item);
        // Stopping or resuming navigation can change which dashboard setting applies, so the type
        // is rechecked after the base class handles the item.
        if (item.getItemId() == R.id.stop_resume_navigation) {
            refreshDashboard();
        }
        return ret;
    }

    private void setupDashboard() {
        mCurrentDashboardType = getDashboardType();
        mCurrentDashboard = DashboardFactory.getDashboard(mCurrentDashboardType);
        // This uses add rather than replace, so it suits only a fresh start with an empty
        // container.
        getFragmentManager().beginTransaction().add(R.id.container, mCurrentDashboard, DASHBOARD_FRAGMENT_TAG).commit();
    }

    private void refreshDashboard() {
        DashboardType type = getDashboardType();

        // When navigation starts or stops and the two dashboard settings differ, the fragment is
        // replaced, and browse mode is left first via onBackPressed. When the type is unchanged,
        // only the guidance text visibility is refreshed.
        if (mCurrentDashboardType != type) {
            if (isBrowseMap()) {
                onBackPressed();
            }

            mCurrentDashboardType = type;
            mCurrentDashboard = DashboardFactory.getDashboard(type);
            getFragmentManager().beginTransaction().replace(R.id.container, mCurrentDashboard, DASHBOARD_FRAGMENT_TAG).commit();
        } else if (mCurrentDashboard != null) {
            mCurrentDashboard.updateGuidanceTextDisplay(getGuidanceTextDisplayed());
        }
    }

    private void showProximity(int type, String alertText, String speedText) {
        // Alert and speed text are joined with one space, for example "alert" and "speed" become
        // "alert speed".
        mProximityText = alertText + " " + speedText;
        if (mCurrentDashboard != null) {
            mCurrentDashboard.updateProximityTextDisplay(mProximityText);
        }
    }

    private void hideProximity() {
        mProximityText = "";
        if (mCurrentDashboard != null) {
            mCurrentDashboard.updateProximityTextDisplay(mProximityText);
        }
    }

    private DashboardType getDashboardType() {
        DashboardType type;
        try {
            type = NavigationManager.isNavigating() ? MapSettings.DashboardNavigating.get(this) : MapSettings.DashboardNotNavigating.get(this);
        } catch (GarminServiceException e) {
            // in case of an error, default to the navigating dashboard
            e.printStackTrace();
            // If the navigation state cannot be read, the navigating dashboard setting is used.
            type = MapSettings.DashboardNavigating.get(this);
        }
        return type;
    }

    @Override
    public void onDashboardViewCreated() {
        // NONE and NUVI dashboards get no layout listener, so only the other types drive offset
        // updates on resize.
        if (getDashboardType() != DashboardType.NONE && getDashboardType() != DashboardType.NUVI) {
            mCurrentDashboard.getView().addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onDashboardResume() {
        if (getDashboardType() != DashboardType.NONE && getDashboardType() != DashboardType.NUVI) {
            setAdjustedVehicleOffset(true);
            return;
        }

        setAdjustedVehicleOffset(false);
    }

    @Override
    public void onDashboardShow() {
        // Visibility is persisted so getDashboardDisplayed and later resumes see it.
        MapSettings.DashboardVisible.set(this, true);

        // Only NUVI is excluded here; NONE is handled by getDashboardDisplayed returning false.
        if (mCurrentDashboardType != DashboardType.NUVI) {
            setAdjustedVehicleOffset(true);
        }  
        else {
            setAdjustedVehicleOffset(false);
        }
    }

    @Override
    public void onDashboardHide() {
        MapSettings.DashboardVisible.set(this, false);

        setAdjustedVehicleOffset(false);
    }

    @Override
    public boolean getDashboardDisplayed() {

        // This parses as (NONE or browse mode) ? false : stored visibility, so browse mode always
        // reports the dashboard as hidden.
        return mCurrentDashboardType == DashboardType.NONE || mBrowseMap ? false :
                MapSettings.DashboardVisible.get(this);
    }

    @Override
    public boolean getGuidanceTextDisplayed() {
        boolean displayed = false;
        // ALWAYS shows text. WHEN_NAVIGATING shows it only while navigating with a route activity
        // other than direct. A service error leaves it hidden, and NEVER or any other value hides
        // it.
        switch (MapSettings.GuidanceText.get(this)) {
            case ALWAYS:
                displayed = true;
                break;
            case WHEN_NAVIGATING:
                try {
                    if (NavigationManager.isNavigating() &&
                            RouteSettings.RouteActivity.Setting.get(this) != RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
                        displayed = true;
                    }
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }
                break;
            case NEVER:
            default:
                displayed = false;
                break;
        }

        return displayed;
    }

    @Override
    public void onGuidanceTextClicked() {
        // starts NavigationInstructionsActivity
        Intent intent = new Intent(this, NavigationInstructionsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGuidanceBubbleClicked() {
        // starts GuidancePointInfoActivity
        Intent intent = new Intent(this, GuidancePointInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getMapOrientation() {
        return MapSettings.Orientation.get(this);
    }

    protected int getMapDetailOffset() {
        return MapSettings.Detail.get(this);
    }

    @Override
    protected int getMapPresentation() {
        return 0;
    }

    @Override
    protected void enterBrowseMapMode() {
        // This is captured before the base call because getDashboardDisplayed returns false
        // whenever mBrowseMap is true.
        mDisplayMapAfterBrowseEnds = getDashboardDisplayed();
        mMapView.setBrowseMap(true);
        super.enterBrowseMapMode();
    }

    @Override
    protected void exitBrowseMapMode() {
        super.exitBrowseMapMode();
        mMapView.setBrowseMap(false);
        // The dashboard is shown again only if it was visible before browsing and the current type
        // has a sized dashboard view.
        if (mDisplayMapAfterBrowseEnds && getDashboardType() != DashboardType.NONE && getDashboardType() != DashboardType.NUVI) {
            mCurrentDashboard.showDashboard();
        }
        mDisplayMapAfterBrowseEnds = false;
    }

    private boolean useDashboardOffset() {
        // This uses the same precedence as getDashboardDisplayed: no offset for NONE, NUVI or
        // browse mode, otherwise the stored visibility flag.
        return mCurrentDashboardType == DashboardType.NONE || mCurrentDashboardType == DashboardType.NUVI || mBrowseMap ? false :
                getDashboardDisplayed();
    }

    /**
     * Offsets are computed as whole percentages, multiplied by 100, of the map view's height or
     * width. Adjusting without a created dashboard view or container leaves the current offset
     * unchanged.
     */
    public void setAdjustedVehicleOffset(boolean adjust) {

        if (mMapView == null) {
            return;
        }

        // Map orientations 1 and 2 (track-up, automotive) use a vertical offset
        if (!adjust) {
            if (mMapOrientation == 1 || mMapOrientation == 2) {
                mMapView.setVehicleOffset(0, Y_OFFSET);
            } else {
                mMapView.setVehicleOffset(0, 0);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                // In portrait, base the offset on the bottom edge of the dashboard
                View dashboardView = mCurrentDashboard.getView();
                if (dashboardView != null) {

                    // This view is the container that has the dash background, and the margins
                    // that leave part of the map uncovered.
                    View dashboardContainer = dashboardView.findViewById(R.id.dashboard_container);
                    if (dashboardContainer != null) {
                        int currBot = dashboardContainer.getBottom();
                        // A zero bottom means the container is not laid out yet, so the last known
                        // value, initially 164, is used.
                        if (currBot != 0) {
                            mDashBot = currBot;
                        }
                        int mapViewBottom = mMapView.getHeight();
                        if (mMapOrientation == 1 || mMapOrientation == 2) {
                            // This averages the dashboard bottom with the map height, each
                            // weighted by a quarter. For example, with mDashBot 164 and height
                            // 800, (41 + 200) / 800 * 100 = 30.125, which truncates to 30.
                            mMapView.setVehicleOffset(0, (int) (((mDashBot * 0.25f) + (mapViewBottom * 0.25f)) / mapViewBottom * 100f));
                        } else {
                            // This is half the covered share of the height. For example, 164 / 800
                            // * 0.5 * 100 = 10.25, which truncates to 10.
                            mMapView.setVehicleOffset(0, (int) (((float) mDashBot / (float) mapViewBottom * .5) * 100d));
                        }
                    }
                }
            } else {
                // In landscape, base the offset on the left edge of the dashboard
                View dashboardView = mCurrentDashboard.getView();
                if (dashboardView != null) {
                    // This view is the container that has the dash background, and the margins
                    // that leave part of the map uncovered.
                    View dashboardContainer = dashboardView.findViewById(R.id.dashboard_container);
                    if (dashboardContainer != null) {
                        int currLeft = dashboardContainer.getLeft();
                        // The previous left edge, initially 316, is kept while the layout reports
                        // zero.
                        if (currLeft != 0) {
                            mDashLeft = currLeft;
                        }
                        int yOffset = 0;
                        if (mMapOrientation == 1 || mMapOrientation == 2) {
                            yOffset = Y_OFFSET;
                        }
                        int mapViewRight = mMapView.getWidth();

                        // Shift the vehicle left by half the share of the map width covered by the dashboard
                        mMapView.setVehicleOffset((int) ((-(1.0f - (float) mDashLeft / mapViewRight)) * 100f / 2), yOffset);
                    }
                }
            }
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int prevLeft, int prevTop, int prevRight, int prevBottom) {
        // Recomputing only on a real bounds change avoids redundant work on layout passes that
        // move nothing.
        if (left != prevLeft || top != prevTop || right != prevRight || bottom != prevBottom) {
            setAdjustedVehicleOffset(useDashboardOffset());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mNorthArrow) {
            // The offset depends on mMapOrientation, so it is recomputed after the base class
            // handles the north arrow.
            setAdjustedVehicleOffset(useDashboardOffset());
        }
    }

    private class ProximityAlertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra yields -1, which matches no case and is ignored. Types 0 and 1
            // show the alert and type 2 clears it.
            int type = intent.getIntExtra("proximity_alert_type", -1);
            String alertText = intent.getStringExtra("proximity_text");
            String speedText = intent.getStringExtra("speed_text");
            switch (type) {
                case 0:
                case 1:
                    showProximity(type, alertText, speedText);
                    break;
                case 2:
                    hideProximity();
                    break;
            }
        }
    }

    private class NavStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any navigation state broadcast triggers a dashboard type check, since the navigating
            // and not-navigating settings may differ.
            refreshDashboard();
        }
    }
}
