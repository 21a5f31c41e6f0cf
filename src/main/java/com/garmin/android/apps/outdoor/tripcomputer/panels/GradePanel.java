/*
 * Shows the grade by polling TripComputerManager once a second on a Handler. enableUpdates resets
 * the display and posts the first poll at once; each poll reposts itself. disableUpdates removes
 * the pending poll and resets the display.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.os.Handler;

import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;

public class GradePanel extends PanelCell {
    private Handler mHandler;
    private UpdateRunnable mRunnable = new UpdateRunnable();

    public GradePanel(Context context) {
        super(context, PanelType.GRADE, PanelCell.PanelLayoutType.TITLE_DATA);
        // The Handler binds to the constructing thread's looper, so polls and formatting run on
        // that thread.
        mHandler = new Handler();
    }

    @Override
    public void init() {
        formatGrade(9.9E24F);
    }

    @Override
    public void enableUpdates() {
        init();
        // post rather than postDelayed, so the first value appears without waiting a second.
        mHandler.post(mRunnable);
    }

    @Override
    public void disableUpdates() {
        // Removing the callback breaks the self-reposting chain; without it the poll would keep
        // running after the panel is disabled.
        mHandler.removeCallbacks(mRunnable);
        init();
    }

    /**
     * Used internally to handle periodic UI updates.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            updateData();
            // The next poll is scheduled after the current update, so the interval is 1000 ms plus
            // the time updateData takes.
            mHandler.postDelayed(this, 1000);
        }
    }

    private void updateData() {
		// Get Grade data
        float grade = 9.9E24F;        
        try {
        	grade = TripComputerManager.getGradeDataFieldValue();
        } catch (GarminServiceException e) {
			// A failed read prints the trace and formats 9.9E24F, the same value that init shows.
			e.printStackTrace();
		}
        formatGrade(grade);
    }
}
