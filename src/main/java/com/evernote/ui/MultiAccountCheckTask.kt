/*
 * Counts notebooks in the background. Only when more than one exists does it send message 7 to
 * uiHandler and set hasMultipleAccounts; a count of zero or one changes nothing.
 */
package com.evernote.ui

import android.os.AsyncTask

class MultiAccountCheckTask(protected val fragment: NoteListFragment) : AsyncTask<Void, Void, Boolean>() {
    override fun onPreExecute() {}

    override fun doInBackground(vararg voids: Void): Boolean? {
        return fragment.getAccount().notebookHelper().countNotebooks() > 1
    }

    override fun onPostExecute(hasMultipleAccounts: Boolean?) {
        if (hasMultipleAccounts == true) {
            fragment.uiHandler.sendEmptyMessage(7)
            fragment.hasMultipleAccounts = true
        }
    }
}
