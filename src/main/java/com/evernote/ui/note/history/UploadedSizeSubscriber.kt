/*
 * When subscribed, opens the account's sync session, asks its sync client for the sync state using
 * the session's token, and emits that state's uploaded value once.
 */
package com.evernote.ui.note.history

import com.evernote.client.EvernoteService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class UploadedSizeSubscriber(private val fragment: VersionDetailFragment) : ObservableOnSubscribe<Long> {

    override fun subscribe(emitter: ObservableEmitter<Long>) {
        val session = EvernoteService.getSession(fragment.context, fragment.account.info())
        val client = session.syncConnection.client
        val syncState = client.getSyncState(session.authenticationToken)
        emitter.onNext(syncState.uploaded)
    }

}
