/*
 * Imports the web activity's clip URL as ENEX notes into a chosen notebook, then posts a toast
 * naming the notebook on success or a generic error toast on any failure. Linked notebooks go
 * through their own session, with the target guid looked up from the given one.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.obnevio.oldEverTask.R;

import errors.ClaimAlreadyLinkedException;
import errors.EvernoteApiException;

class SaveArticleRunnable implements Runnable {

    final WebActivity webActivity;
    final boolean isLinked;
    final String guid;
    final String notebookName;

    SaveArticleRunnable(WebActivity webActivity, boolean isLinked, String guid, String notebookName) {
        this.webActivity = webActivity;
        this.isLinked = isLinked;
        this.guid = guid;
        this.notebookName = notebookName;
    }

    public void run() {
        // Cleared only after the import and the success toast are queued, so any exception leaves
        // it set and triggers the error toast.
        boolean isError = true;
        try {
            final Account account = webActivity.getAccount();
            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(),
                    account.info());
            BaseSession fromSession = session;
            String notebookGuid = guid;
            // For linked notebooks the session is opened from the given guid, and the target guid
            // is looked up through the account's notebooks.
            if (isLinked) {
                fromSession = session.getLinkedNotebookSession(guid);
                notebookGuid = account.notebooks().findNotebookGuid(guid, true);
            }
            boolean includeAllTags = true;
            fromSession.importNotesFromEnex(webActivity.clipUrl, notebookGuid, true, includeAllTags, false);
            int crashCount = Evernote.svgCrashCount;
            String message = String.format(webActivity.getString(R.string.saved_into), notebookName);
            // Toasts are posted to the activity's handler, and ShowToastRunnable skips them if the
            // activity is destroyed by then.
            webActivity.handler.post(new ShowToastRunnable(webActivity, message, 0));
            isError = false;

        } catch (EvernoteApiException eae1) {
            // Each catch only logs, adding API parameter or claim details where available; the
            // error toast follows below.
            WebActivity.LOG.error("saveArticle() error=" + eae1.toString() + "\nparameter=" + eae1.getParameter(), eae1);
        } catch (ClaimAlreadyLinkedException cle) {
            WebActivity.LOG.error("saveArticle() error=" + cle.toString() + "\nidentifier=" + cle.getIdentifier() + "\nkey=" + cle.getKey(), cle);
        } catch (Exception e) {
            WebActivity.LOG.error("saveArticle() error=" + e, e);
        }

        if (isError) {
            String message = webActivity.getString(R.string.error_while_saving_the_article);
            webActivity.handler.post(new ShowToastRunnable(webActivity, message, 0));
        }
    }
}
