package com.garmin.android.framework.util;

/**
 * The results, of type T, of an {@link AsyncTask}. Only named as a type argument.
 */
public class AsyncResults<T> {
}
