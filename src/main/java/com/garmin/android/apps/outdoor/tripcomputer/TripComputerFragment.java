/*
 * One pager page holding a PanelView for a stored panel index. newInstance packs the index and
 * lock flags into arguments, and onCreateView reads them back to configure the panel. A click on a
 * cell opens the panel selection activity, and its chosen index is passed back to the panel. A
 * profile-change broadcast receiver is registered from onCreate to onDestroy and recreates the
 * hosting activity. The location listener is registered only between onResume and onPause.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;

public class TripComputerFragment extends Fragment implements PanelView.PanelClickListener {
    private PanelView mPanel;
    private int mPanelIndex = 0;
    private boolean mLockPanels;

    public static final String PANEL_INDEX = "panel_index";
    public static final String ALLOW_LOCK = "allow_lock";
    public static final String LOCK_PANELS = "lock_panels";

    /**
     * Values go in the arguments bundle, which the framework keeps across fragment recreation,
     * rather than in fields.
     */
    public static TripComputerFragment newInstance(int panelIndex, boolean allowLock, boolean lockPanels) {
        TripComputerFragment f = new TripComputerFragment();

        Bundle args = new Bundle();
        args.putInt(PANEL_INDEX, panelIndex);
        args.putBoolean(ALLOW_LOCK, allowLock);
        args.putBoolean(LOCK_PANELS, lockPanels);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the receiver outlives view
        // recreation between the two.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mReceiver,
                new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trip_computer_fragment, container, false);

        mPanel = (PanelView) v.findViewById(R.id.panel);
        mPanel.setListener(this);

        Bundle args = this.getArguments();
        mPanelIndex = args.getInt(TripComputerFragment.PANEL_INDEX);
        mPanel.setPanelIndex(mPanelIndex);

        mLockPanels = args.getBoolean(TripComputerFragment.LOCK_PANELS, false);
        // ALLOW_LOCK defaults to true when absent. The panel receives the inverse of the lock
        // flag, as it does in lockPanels below. When locking is not allowed, the panel's lock
        // state is left untouched.
        if (args.getBoolean(TripComputerFragment.ALLOW_LOCK, true)) {
            mPanel.lockPanels(!mLockPanels);
        }

        return v;
    }

    // Recreates the activity when the active profile changes
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent profileIntent) {
            // Recreating the activity also rebuilds this fragment and its panel for the new
            // profile.
            TripComputerFragment.this.getActivity().recreate();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        GarminOsLocationManager.registerListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        GarminOsLocationManager.unregisterListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // Yields -1 when the extra is absent, and that value is passed through to the panel
            // unchanged.
            int panel = data.getIntExtra("selected_panel_index", -1);
            mPanel.updateSelectedPanel(panel);
        }
    }

    @Override
    public void onPanelClicked(PanelCellView view) {
        Intent intent = new Intent(getActivity(), PanelViewSelectionActivity.class);
        // A null view opens the selection without a current title.
        if(view != null) {
            intent.putExtra("current_panel_title", view.getTitle());
        }
        startActivityForResult(intent, 1);
    }

    public void lockPanels(boolean lock) {
        mLockPanels = lock;
        // Before onCreateView only the field changes, and onCreateView then replaces it with the
        // LOCK_PANELS argument.
        if(mPanel != null) {
            mPanel.lockPanels(!mLockPanels);
        }
    }

    public boolean getLockPanels() {
        return mLockPanels;
    }

    public int getPanelIndex() {
        return mPanelIndex;
    }
  
    public PanelView getPanelView() {
        return mPanel;
    }
}
