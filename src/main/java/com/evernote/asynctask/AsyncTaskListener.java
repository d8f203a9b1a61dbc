/*
 * Declares callbacks for a task's start and for its completion, which receives either an exception
 * or a result.
 */
package com.evernote.asynctask;

public interface AsyncTaskListener<Result> {
    void onStarted();

    void onCompleted(Exception exception, Result result);
}
