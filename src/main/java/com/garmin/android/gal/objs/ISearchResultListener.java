package com.garmin.android.gal.objs;

/**
 * Receives the results of a search, one at a time, then exactly one of searchComplete, searchCancelled or
 * searchError.
 */
public interface ISearchResultListener<T> {

    void newResult(T result);

    void searchCancelled();

    /**
     * Called when a cancel is asked for, before the search has stopped.
     */
    void searchCancelRequested();

    void searchComplete();

    void searchError();
}
