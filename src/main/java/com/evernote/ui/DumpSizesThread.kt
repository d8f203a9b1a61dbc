/*
 * Writes the size of each note and notebook in the current account to the debug log, on a
 * background thread. It first toasts the account's used storage. It then queries the note and
 * notebook provider URIs with fixed column projections, turns each cursor row into a row object
 * through its converter, and logs every row between separator lines. Any failure shows an "error"
 * toast and logs the exception.
 */
package com.evernote.ui

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.provider.DataQueries
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.ToastUtils

class DumpSizesThread(private val clickListener: TestPreferenceClickListener) : Thread() {

    override fun run() {
        try {
            // The toast is shown before any query runs, so it still appears when the dump fails
            // later.
            ToastUtils.showText("Account.Size is ${clickListener.activity.account.info().currentStorageUsed}. Check logs for details.", Toast.LENGTH_LONG)
            var debounce = Evernote.svgCrashCount

            // The projection order guid, title, size, size_delta, dirty must match the column
            // indexes 0 to 4 that NoteRowConverter reads.
            val noteProjection = DataQueries.queryUri(ProviderUris.NoteUris.notesUri)
                    .project("guid", "title", "size", "size_delta", "dirty") as DataQueries.UriQuery
            val notes = noteProjection.execute(clickListener.activity.account).convertWith(NoteRowConverter(this))

            // The order guid, name, size likewise matches the indexes 0 to 2 that
            // NotebookRowConverter reads.
            val notebookProjection = DataQueries.queryUri(ProviderUris.NotebookUris.notebooksUri)
                    .project("guid", "name", "size") as DataQueries.UriQuery
            val notebooks = notebookProjection.execute(clickListener.activity.account).convertWith(NotebookRowConverter(this))

            TestPreferenceActivity.log.debug("---------------------------------------------------------", null)

            TestPreferenceActivity.log.debug("Notes:", null)
            (notes as List<NoteRow>).forEach {
                TestPreferenceActivity.log.debug("\tguid = ${it.guid}, title = ${it.title}, size = ${it.size}, delta = ${it.sizeDelta}, dirty = ${it.dirty}", null)
            }

            TestPreferenceActivity.log.debug("\n", null)
            TestPreferenceActivity.log.debug("Notebooks:", null)

            (notebooks as List<NotebookRow>).forEach {
                TestPreferenceActivity.log.debug("\tguid = ${it.guid}, name = ${it.name}, size = ${it.size}", null)
            }
            TestPreferenceActivity.log.debug("---------------------------------------------------------", null)
        } catch (e: Exception) {
            ToastUtils.showText("error", Toast.LENGTH_LONG)
            TestPreferenceActivity.log.error(e, null)
        }
    }

}
