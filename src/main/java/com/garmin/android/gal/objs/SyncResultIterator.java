/*
 * Hands out a result list that came back whole, one entry at a time, until the list ends or cancel
 * is called.
 */
package com.garmin.android.gal.objs;

/**
 * Iterates over a result list that the engine returned whole.
 */
public class SyncResultIterator<T extends GalObjectInterface> extends ResultIterator {

    private final SyncResultList<T> mList;
    private int mNext;
    private boolean mCancelled;

    public SyncResultIterator(SyncResultList<T> list) {
        mList = list;
    }

    @Override
    public synchronized Object next() {
        // Both methods lock the iterator, so a cancel from another thread makes every later next
        // return null.
        if (mCancelled || mList == null || mNext >= mList.size()) {
            return null;
        }
        return mList.get(mNext++);
    }

    @Override
    public synchronized void cancel() {
        mCancelled = true;
    }

    @Override
    public void nativeFinalize() {
    }
}
