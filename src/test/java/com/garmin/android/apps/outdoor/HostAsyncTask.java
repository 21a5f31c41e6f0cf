package com.garmin.android.apps.outdoor;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.os.AsyncTask;

/**
 * AsyncTasks run as on a device: execute() one at a time, executeOnExecutor(THREAD_POOL_EXECUTOR) side by side; on
 * the host's executors, which know when all background work is done (Host.idle).
 */
@Implements(AsyncTask.class)
public class HostAsyncTask<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {

    @RealObject
    private AsyncTask<Params, Progress, Result> mTask;

    @Implementation
    @Override
    protected AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        Executor host = executor == AsyncTask.THREAD_POOL_EXECUTOR ? Host.parallelTasks() : Host.serialTasks();
        return reflector(TaskReflector.class, mTask).executeOnExecutor(host, params);
    }

    @ForType(AsyncTask.class)
    interface TaskReflector {
        @Direct
        AsyncTask executeOnExecutor(Executor executor, Object... params);
    }
}
