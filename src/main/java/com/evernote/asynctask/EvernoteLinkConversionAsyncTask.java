/*
 * Turns text into a SpannableStringBuilder with a UrlTextProcessor on a background thread. The
 * callback then receives the result or the exception on completion. A failed conversion delivers a
 * null result with the exception.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import com.evernote.client.Account;
import com.evernote.note.composer.UrlTextProcessor;

public class EvernoteLinkConversionAsyncTask {

    protected final AsyncTaskListener callback;
    protected final UrlTextProcessor converter;

    public EvernoteLinkConversionAsyncTask(Account account, Context context, AsyncTaskListener<SpannableStringBuilder> callback) {
        // A null context is rejected with IllegalArgumentException. The context is not stored.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.callback = callback;
        this.converter = new UrlTextProcessor(account);
    }

    public void convert(final CharSequence text) {
        try {
            new AsyncTask<Void, Void, SpannableStringBuilder>() {

                Exception m_ex;

                @Override
                protected void onCancelled() {
                    callback.onStarted();
                }

                @Override
                protected SpannableStringBuilder doInBackground(Void... params) {
                    SpannableStringBuilder result = null;

                    try {
                        result = converter.buildSpannable(text);
                    } catch (Exception ex) {
                        // The exception is held so onPostExecute can pass it to the callback
                        // beside the null result.
                        m_ex = ex;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(SpannableStringBuilder result) {
                    callback.onCompleted(m_ex, result);
                }

            }.execute();
        } catch (Exception e) {
            callback.onCompleted(e, null);
        }
    }
}
