package com.lordavia.electrodrumpad.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the list screens' loaders: doInBackground runs on DEFAULT_EXECUTOR's threads,
 * onPostExecute on the main thread.
 */
public abstract class AsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor DEFAULT_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
