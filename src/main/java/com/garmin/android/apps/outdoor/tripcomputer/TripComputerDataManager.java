/*
 * Process-wide singleton that polls trip computer data about once a second and hands each result
 * to every registered data panel. Registering the first panel while idle posts a runnable that
 * fetches data, updates each panel under the list lock, and reposts itself while the state is
 * active. Unregistering the last panel sets the state to idle and clears the handler's queue,
 * which ends the loop. The Handler belongs to the looper of whichever thread first calls
 * getInstance, so each tick runs on that thread.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.os.Handler;

import com.garmin.android.apps.outdoor.tripcomputer.panels.TripComputerDataPanel;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.TripComputerData;

import java.util.ArrayList;
import java.util.List;

public class TripComputerDataManager {
    private static final int UPDATE_INTERVAL_MILLIS = 1000;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    /**
     * Lazily created without synchronization. The first caller's thread decides which looper the
     * Handler uses.
     */
    private static TripComputerDataManager mInstance;

    private List<TripComputerDataPanel> mPanels = new ArrayList<TripComputerDataPanel>();
    private Handler mHandler = new Handler();

    private int mState = STATE_IDLE;

    private TripComputerDataManager() {
    }

    public static TripComputerDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new TripComputerDataManager();
        }
        return mInstance;
    }

    public static void registerView(TripComputerDataPanel view) {
        getInstance().registerPanelView(view);
    }

    public static void unregisterView(TripComputerDataPanel view) {
        getInstance().unregisterPanelView(view);
    }

    /**
     * The list is initialized at construction, so the null check only matters if something else
     * clears the field.
     */
    private void registerPanelView(TripComputerDataPanel view) {
        if (mPanels == null) {
            mPanels = new ArrayList<TripComputerDataPanel>();
        }

        synchronized (mPanels) {
            mPanels.add(view);

            // Only the transition from idle to active posts the runnable, so later registrations
            // join the loop that is already running.
            if (mState == STATE_IDLE) {
                mState = STATE_ACTIVE;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TripComputerData data = null;
                        try {
                            // A service error leaves data null. That tick skips the panel updates
                            // but still reschedules.
                            data = TripComputerManager.getTripComputerData();
                        } catch(GarminServiceException e) {
                        }
                        if (data != null) {
                            if (mPanels != null && mPanels.size() > 0) {
                                synchronized (mPanels) {
                                    for (int i = 0; i < mPanels.size(); i++) {
                                        // Each panel receives the same TripComputerData object on
                                        // a given tick.
                                        mPanels.get(i).updateData(data);
                                    }
                                }
                            }
                        }

                        // Unregistering the last panel sets the state to idle and removes the
                        // pending run, so a later registration starts the only loop.
                        if (mState == STATE_ACTIVE) {
                            mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
                        }
                    }
                });
            }
        }
    }

    private void unregisterPanelView(TripComputerDataPanel view) {
        if (mPanels != null) {
            synchronized (mPanels) {
                mPanels.remove(view);
                if (mPanels.size() == 0) {
                    mState = STATE_IDLE;
                    // A null token removes every pending callback and message on this handler,
                    // including the queued poll.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
}
