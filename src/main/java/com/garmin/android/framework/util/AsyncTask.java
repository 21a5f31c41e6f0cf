package com.garmin.android.framework.util;

/**
 * A pending engine request whose result is an R. Only named as the return type of requests that
 * the engine does not offer (they return null).
 */
public abstract class AsyncTask<R> {
}
