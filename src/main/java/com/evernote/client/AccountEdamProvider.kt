package com.evernote.client

import com.evernote.android.edam.NoteStoreClientFactory
import com.evernote.util.FileStore
import java.io.File

/**
 * Provides the note store client of an account, logging to the file store's log path.
 */
class AccountEdamProvider(
    private val accountProvider: javax.inject.Provider<Account>,
    private val fileSupportProvider: javax.inject.Provider<out FileStore>
) : dagger.internal.Factory<Any> {

    /**
     * Both providers are resolved on each call, so the client follows the current account's note
     * store URL.
     */
    override fun get(): Any {
        val account = accountProvider.get()
        val fileSupport = fileSupportProvider.get()

        val accountInfo = account.info()
        // The log directory is taken from the file store's log path string.
        return NoteStoreClientFactory.createNoteStoreClient(accountInfo.noteStoreUrl, File(fileSupport.logPath))
    }
}
