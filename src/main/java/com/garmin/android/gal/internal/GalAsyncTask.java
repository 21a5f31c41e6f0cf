package com.garmin.android.gal.internal;

import android.os.AsyncTask;

import com.garmin.android.gal.objs.ISearchResultListener;

/**
 * Runs one engine query off the main thread and hands its result (which may be null) to the listener, then
 * searchComplete; searchError if the query throws, searchCancelled if the task is cancelled.
 */
public abstract class GalAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private final ISearchResultListener<T> mListener;
    private volatile boolean mFailed;

    public GalAsyncTask(ISearchResultListener<T> listener) {
        mListener = listener;
    }

    /**
     * The query, run on a worker thread.
     */
    public abstract T doCall();

    @Override
    protected T doInBackground(Void... params) {
        try {
            return doCall();
        } catch (RuntimeException e) {
            mFailed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (mListener == null) {
            return;
        }
        if (mFailed) {
            mListener.searchError();
            return;
        }
        mListener.newResult(result);
        mListener.searchComplete();
    }

    @Override
    protected void onCancelled(T result) {
        if (mListener != null) {
            mListener.searchCancelled();
        }
    }
}
