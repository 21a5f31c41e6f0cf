package com.garmin.android.apps.outdoor.util;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Base loader that loads its data once in the background and caches it: a started loader delivers
 * the cached data at once and loads again only when nothing is cached or the content changed.
 * Subclasses implement loadInBackground().
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private D mData;

    public AsyncLoader(Context context) {
        super(context);
    }

    /**
     * @return the data delivered last, or null when nothing was loaded since the last reset
     */
    protected D getData() {
        return mData;
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Stops the loader and drops the cached data. Subclasses that release the data read it with
     * getData() before calling this.
     */
    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
    }

    @Override
    public void deliverResult(D data) {
        // Results that arrive after a reset are dropped and not cached.
        if (isReset()) {
            return;
        }

        mData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }
}
