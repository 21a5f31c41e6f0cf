package com.garmin.android.gal.objs;

import java.util.ArrayList;
import java.util.List;

/**
 * The iterator that the engine's search natives return: the results the engine found, handed out one at a time
 * until the search is cancelled or finalized.
 */
public class AsyncResultIterator extends ResultIterator {

    private final List<Object> mResults;
    private int mNext;
    private boolean mDone;

    public AsyncResultIterator(List<?> results) {
        mResults = new ArrayList<Object>(results);
    }

    @Override
    public synchronized Object next() {
        if (mDone || mNext >= mResults.size()) {
            return null;
        }
        return mResults.get(mNext++);
    }

    @Override
    public synchronized void cancel() {
        mDone = true;
    }

    @Override
    public synchronized void nativeFinalize() {
        mDone = true;
        mResults.clear();
    }
}
