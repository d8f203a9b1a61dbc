/*
 * Decrypts text on a background AsyncTask and reports the plaintext, or the error, to an
 * AsyncTaskListener. The constructor rejects a null context and keeps only the listener.
 * startCipherTask picks AES when cipher equals "AES" and RC2 otherwise. Failures during decryption
 * are stored and passed with a null result to onCompleted on the main thread. If building or
 * executing the task throws, the listener is told at once and null is returned.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.encryption.EvernoteEncryption;

/**
 * Decrypts text on a background thread and reports the result to a listener.
 */
public class CipherAsyncTask {
    static {
        logging.Logger2.forClass(CipherAsyncTask.class);
    }

    protected AsyncTaskListener<String> callback;

    public CipherAsyncTask(Context context, AsyncTaskListener<String> callback) {
        if (context == null) {
            // The context is checked here but not stored.
            throw new IllegalArgumentException();
        }
        this.callback = callback;
    }

    /**
     * Starts an async task that decrypts the given text; returns null if it could not be started.
     */
    public AsyncTask<Void, Void, String> startCipherTask(final String encrypted, final String password, final String cipher) {
        AsyncTask<Void, Void, String> sTask = null;

        try {
            sTask = new AsyncTask<Void, Void, String>() {
                // Written on the background thread and read in onPostExecute; it stays null on
                // success.
                Exception error;

                @Override
                protected void onCancelled() {
                    callback.onStarted();
                }

                @Override
                protected String doInBackground(Void... _foo) {
                    try {
                        // The constant-first equals copes with a null cipher, which falls through
                        // to RC2.
                        if ("AES".equals(cipher)) {
                            return EvernoteEncryption.decryptAes(encrypted, password);
                        }
                        return EvernoteEncryption.decryptRc2(encrypted, password);
                    } catch (Exception e) {
                        error = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    callback.onCompleted(error, result);
                }
            };
            sTask.execute();

        } catch (Exception e) {
            // Here the failure is reported synchronously on the calling thread, before any
            // background work.
            callback.onCompleted(e, null);
            return null;
        }

        return sTask;
    }
}
