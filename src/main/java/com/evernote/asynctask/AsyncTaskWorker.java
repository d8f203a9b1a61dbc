/*
 * Adds to those listener callbacks a call() that produces the result and may throw.
 */
package com.evernote.asynctask;

public interface AsyncTaskWorker<Result> extends AsyncTaskListener<Result> {
   Result call() throws Exception;
}
