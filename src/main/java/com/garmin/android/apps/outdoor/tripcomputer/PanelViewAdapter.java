/*
 * Gives a pager mCount pages, each a new TripComputerFragment built from its position and the
 * current lock settings. The adapter keeps the fragment the pager marks as primary. lockPanels can
 * then push a lock change to that fragment at once, and getPanelView can return its panel view.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

public class PanelViewAdapter extends FragmentPagerAdapter {

    private int mCount;
    private TripComputerFragment mCurrentFragment;
    private boolean mAllowPanelLock;
    /**
     * Lock state passed to each new fragment and reapplied whenever a fragment becomes primary.
     */
    private boolean mLockPanels;

    public PanelViewAdapter(FragmentManager fm, final int initialCount, final boolean lockPanels) {
        super(fm);
        mCount = 0;
        mAllowPanelLock = true;
        mLockPanels = false;
        mCount = initialCount;
        mLockPanels = lockPanels;
    }

    /**
     * Runs the three-argument constructor, then replaces its default of allowing locks with
     * allowLock.
     */
    public PanelViewAdapter(FragmentManager fm, final int initialCount, final boolean allowLock, final boolean lockPanels) {
        this(fm, initialCount, lockPanels);
        mAllowPanelLock = allowLock;
    }

    @Override
    public Fragment getItem(final int item) {
        TripComputerFragment f = TripComputerFragment.newInstance(item, mAllowPanelLock, mLockPanels);
        return f;
    }

    public void lockPanels(final boolean lock) {
        // A lock request is dropped when locking is not allowed, but an unlock is always applied.
        // For example, allowLock false with lock true leaves mLockPanels unchanged.
        if (lock && !mAllowPanelLock) {
            return;
        }
        mLockPanels = lock;
        if (mCurrentFragment != null) {
            mCurrentFragment.lockPanels(mLockPanels);
        }
    }

    public void setCount(final int count) {
        Log.d("PanelViewAdapter", "Count set to " + count);
        mCount = count;
        // Makes the pager ask getCount again and refresh its pages.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast relies on every page object being a fragment that getItem created.
        mCurrentFragment = (TripComputerFragment)object;
        if (mCurrentFragment != null) {
            mCurrentFragment.lockPanels(mLockPanels);
        }
    }

    public PanelView getPanelView() {
        return mCurrentFragment != null ? mCurrentFragment.getPanelView() : null;
    }


}
