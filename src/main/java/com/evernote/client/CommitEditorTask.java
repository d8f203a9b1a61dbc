/*
 * Commits a staged preferences editor while holding the account's lock, and drops the changes with
 * a warning if the account is no longer active when the task runs.
 */
package com.evernote.client;

import android.content.SharedPreferences;

class CommitEditorTask implements Runnable {

    final Account account;
    final SharedPreferences.Editor editor;

    CommitEditorTask(CachedSharedPreferences.CachedEditor cachedEditor, Account account, SharedPreferences.Editor editor) {
        this.account = account;
        this.editor = editor;
    }

    @Override
    public void run() {
        synchronized (account.getLock()) {
            if (account.isActive()) {
                editor.commit();
            } else {
                CachedSharedPreferences.LOG.warn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.", null);
            }
        }
    }
}
