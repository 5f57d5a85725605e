/*
 * Each execute call starts its own new thread, so running one instance twice runs doInBackground
 * twice in parallel; if doInBackground throws, that thread ends and onPostExecute is never posted.
 */
package com.youku.cloud.utils.http.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void execute(final Params... params) {
        // Bound to the main looper rather than the caller's, so execute can be called from a
        // thread that has no looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
