package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Steps through the results of an engine search. The app and the engine's service share one process, so an iterator
 * is handed over as itself and its parcel carries nothing.
 */
public abstract class ResultIterator implements Parcelable {

    /**
     * @return the next result, or null when there are no more.
     */
    public abstract Object next();

    /**
     * Stops the search: next returns null from then on.
     */
    public abstract void cancel();

    /**
     * Releases what the engine holds for the search.
     */
    public abstract void nativeFinalize();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
