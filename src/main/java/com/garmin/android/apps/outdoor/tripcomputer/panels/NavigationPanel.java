/*
 * Base for panels fed by the navigation service. A self-reposting Handler task reads the nav state
 * and NavInfo and stores the NavInfo in mNavInfo for subclasses. It then calls their updateData
 * and reschedules itself every second while navigating, or every ten seconds otherwise, for as
 * long as the state is active.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

public abstract class NavigationPanel extends PanelCell {
    /**
     * The run loop checks this state before it reposts, so disabling also stops a task that is
     * already running.
     */
    private static final int STATE_INACTIVE = 0;
    private static final int STATE_ACTIVE = 1;

    /**
     * Both delays are in milliseconds.
     */
    private static final int NOT_NAVIGATING_DELAY = 10000;
    private static final int NAVIGATING_DELAY = 1000;

    private Handler mHandler;
    private UpdateRunnable mRunnable = new UpdateRunnable();
    private int mUpdateState;

    /**
     * Replaced on every successful tick before updateData runs; subclasses read it there and must
     * allow it to be null.
     */
    protected NavInfo mNavInfo;

    public NavigationPanel(Context context, PanelType panelType, PanelLayoutType layoutType) {
        super(context, panelType, layoutType);
        mHandler = new Handler();
        mUpdateState = STATE_INACTIVE;
    }

    @Override
    public void enableUpdates() {
        init();
        // Set active before posting, so the first run reschedules itself.
        mUpdateState = STATE_ACTIVE;
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
        // Marked inactive as well as removed, so a run that is already in progress does not queue
        // another.
        mUpdateState = STATE_INACTIVE;
        mHandler.removeCallbacks(mRunnable);
        init();
    }

    /**
     * Used internally to handle periodic UI updates.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            boolean isNavigating = false;
            try {
                IGarminOsService service = ServiceManager.getService();
                int navState = service.getNavState();
                // a nav state of 0 means not navigating
                isNavigating = (navState != 0);
                mNavInfo = service.getNavInfo();
                // updateData is skipped when the service call throws; isNavigating then stays
                // false, and the retry comes after ten seconds.
                updateData();                
            } catch (GarminServiceException e) {
                // Nop
            } catch (RemoteException e) {
                // Nop
            }

            // Example: with the state active and navState 2, the next run comes in 1000 ms; with
            // navState 0 or an error, it comes in 10000 ms.
            if (mUpdateState == STATE_ACTIVE) {
                if (isNavigating) {
                    mHandler.postDelayed(this, NAVIGATING_DELAY);
                } else {
                    mHandler.postDelayed(this, NOT_NAVIGATING_DELAY);
                }
            }
        }
    }

    public abstract void updateData();
    
}
