/*
 * Callback interface whose single no-argument method, onFinished, signals that some work has
 * completed.
 */
package com.evernote.ui;

public interface CompletionCallback {
    void onFinished();
}
