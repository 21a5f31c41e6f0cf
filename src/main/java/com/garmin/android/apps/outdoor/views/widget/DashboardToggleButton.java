package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garmin.android.apps.outdoor.R;

/**
 * Button that opens and closes the dashboard over the map. Its icon tells what a tap does: hide
 * while the dashboard is shown, show while it is hidden.
 */
public class DashboardToggleButton extends ImageButton {

    public DashboardToggleButton(Context context) {
        this(context, null);
    }

    public DashboardToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateState(true);
    }

    /**
     * @param shown true when the dashboard is now shown.
     */
    public void updateState(boolean shown) {
        setImageResource(shown ? R.drawable.dashboard_toggle_hide : R.drawable.dashboard_toggle_show);
    }
}
