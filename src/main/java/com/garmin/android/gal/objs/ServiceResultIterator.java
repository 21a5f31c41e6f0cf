package com.garmin.android.gal.objs;

/**
 * The iterator that the engine's service hands to its clients, over the one that the engine returned.
 */
public class ServiceResultIterator extends ResultIterator {

    private final AsyncResultIterator mIterator;

    public ServiceResultIterator(AsyncResultIterator iterator) {
        mIterator = iterator;
    }

    @Override
    public Object next() {
        return mIterator.next();
    }

    @Override
    public void cancel() {
        mIterator.cancel();
    }

    @Override
    public void nativeFinalize() {
        mIterator.nativeFinalize();
    }
}
