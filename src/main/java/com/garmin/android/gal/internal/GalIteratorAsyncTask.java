package com.garmin.android.gal.internal;

import android.os.AsyncTask;

import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;

/**
 * Steps through an engine search's iterator off the main thread and hands each result to the listener on the main
 * thread. Each run ends in exactly one of searchComplete, searchCancelled or searchError.
 */
public abstract class GalIteratorAsyncTask<T> extends AsyncTask<Void, T, Void> {

    private final ISearchResultListener<T> mListener;
    private final Class<T> mClass;
    private volatile boolean mFailed;

    public GalIteratorAsyncTask(ISearchResultListener<T> listener, Class<T> aClass) {
        mListener = listener;
        mClass = aClass;
    }

    /**
     * The search, run on a worker thread: null when the engine gives none.
     */
    public abstract ResultIterator getIterator();

    /**
     * Tells the listener that a cancel is asked for, then cancels the task.
     */
    public void cancelSearch() {
        if (mListener != null) {
            mListener.searchCancelRequested();
        }
        cancel(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void doInBackground(Void... params) {
        ResultIterator iterator = null;
        try {
            iterator = getIterator();
            if (iterator == null) {
                return null;
            }
            Object result;
            while (!isCancelled() && (result = iterator.next()) != null) {
                publishProgress(mClass.cast(result));
            }
            if (isCancelled()) {
                iterator.cancel();
            }
        } catch (RuntimeException e) {
            mFailed = true;
        } finally {
            if (iterator != null) {
                iterator.nativeFinalize();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(T... results) {
        if (mListener == null || isCancelled()) {
            return;
        }
        for (T result : results) {
            mListener.newResult(result);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener == null) {
            return;
        }
        if (mFailed) {
            mListener.searchError();
        } else {
            mListener.searchComplete();
        }
    }

    @Override
    protected void onCancelled(Void result) {
        if (mListener != null) {
            mListener.searchCancelled();
        }
    }
}
