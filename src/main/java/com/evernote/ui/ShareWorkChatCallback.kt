/*
 * When the draft save completes, posts ShareWorkChatRunnable through the fragment's handler so the
 * share runs there.
 */
package com.evernote.ui

import android.content.Intent
import com.evernote.note.composer.draft.BaseDraft

class ShareWorkChatCallback(internal val listener: ShareWorkChatClickListener, val intent: Intent) : BaseDraft.Completion {

    override fun onComplete() {
        listener.fragment.mHandler.post(ShareWorkChatRunnable(this))
    }
}
