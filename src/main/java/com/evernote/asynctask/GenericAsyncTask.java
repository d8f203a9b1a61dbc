/*
 * Runs an AsyncTaskWorker's call() on a background thread and passes the result, or the caught
 * exception, to the worker's onCompleted. The task runs on the given executor, or on AsyncTask's
 * default when none is given.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class GenericAsyncTask<Result> {

    protected AsyncTaskWorker<Result> worker;

    public GenericAsyncTask(AsyncTaskWorker<Result> worker) {
        // A null worker is rejected at construction, so every callback below can use the worker
        // directly.
        if (worker == null) {
            throw new IllegalArgumentException();
        }
        this.worker = worker;
    }

    public void execute(Executor executor) {
        try {
            AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {

                Exception m_ex;

                @Override
                protected void onCancelled(Result result) {
                    worker.onStarted();
                }

                @Override
                protected void onPostExecute(Result result) {
                    worker.onCompleted(m_ex, result);
                }

                @Override
                protected Result doInBackground(Void... params) {
                    Result result = null;

                    try {
                        result = worker.call();
                    } catch (Exception ex) {
                        // The exception reaches onCompleted with a null result instead of escaping
                        // the background thread.
                        m_ex = ex;
                    }

                    return result;
                }

            };

            // A null executor falls back to execute().
            if (executor != null) {
                task.executeOnExecutor(executor);
            } else {
                task.execute();
            }
        } catch (Exception e) {
            worker.onCompleted(e, null);
        }
    }

}
