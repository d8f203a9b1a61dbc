/*
 * Fetches one account's source preferences through RelatedContentManager off the main thread and
 * reports back on the main thread. A null result is reported as onFetchError, and any list, even
 * an empty one, goes to onSourcePrefsLoaded. Nothing is delivered if the task was cancelled or the
 * weakly held callback has been collected.
 */
package com.evernote.context;

import android.os.AsyncTask;

import app.promo.WebClipSource;

import com.evernote.client.Account;

import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<WebClipSource>> {
	protected static final Logger2 log = new Logger2("GetContextSourcesPrefsAsyncTask", null);

	public interface SourcesPrefsCallback {
		void onSourcePrefsLoaded(List<WebClipSource> sources);

		void onFetchError();
	}

	private Account account;
	/**
	 * Held weakly so a screen that has gone away can be collected while the fetch is still
	 * running.
	 */
	private WeakReference<SourcesPrefsCallback> callbackRef;

	public GetContextSourcesPrefsAsyncTask(Account account, SourcesPrefsCallback callback) {
		this.callbackRef = new WeakReference<>(callback);
		this.account = account;
	}

	private GetContextSourcesPrefsAsyncTask() {}

	@Override
	protected void onCancelled() {
		log.debug("onCancelled - called", null);

		super.onCancelled();
	}

	@Override
	protected List<WebClipSource> doInBackground(Void... unused) {
		return RelatedContentManager.getInstance().fetchSourcePreferences(account);
	}

	@Override
	protected void onPostExecute(List<WebClipSource> relatedContentSourcePreferenceList) {
		if (isCancelled()) {
			log.debug("onPostExecute - isCancelled() is true; returning now", null);
			return;
		}

		SourcesPrefsCallback callback = callbackRef.get();

		if (callback == null) {
			log.warn("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now", null);
			return;
		}


		// Only null counts as a failure; an empty list is passed on as a successful load.
		if (relatedContentSourcePreferenceList == null) {
			log.debug("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; calling errorFetchingSourcePrefs()", null);
			callback.onFetchError();
		} else {
			callback.onSourcePrefsLoaded(relatedContentSourcePreferenceList);
		}
	}
}
