package com.garmin.android.apps.outdoor.views.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.NavInfo;

/**
 * Map guidance text: shows the navigation's current instruction and follows each navigation
 * state update between startUpdates and stopUpdates.
 */
public class GuidanceTextView extends TextView {

    private final BroadcastReceiver mNavStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateText();
        }
    };

    public GuidanceTextView(Context context) {
        super(context);
    }

    public GuidanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the current text and follows the updates; pair it with stopUpdates.
     */
    public void startUpdates() {
        updateText();
        NavigationService.registerForBroadcasts(getContext(), mNavStateReceiver);
    }

    public void stopUpdates() {
        NavigationService.unregisterForBroadcasts(getContext(), mNavStateReceiver);
    }

    private void updateText() {
        try {
            NavInfo navInfo = NavigationManager.getNavInfo();
            setText(navInfo != null ? navInfo.getAutoText() : null);
        } catch (GarminServiceException e) {
            // No service yet: the text stays as it is until the next update.
        }
    }
}
