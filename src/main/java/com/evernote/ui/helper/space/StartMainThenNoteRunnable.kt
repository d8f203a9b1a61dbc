/*
 * Runnable that starts the given intent from the given URIBrokerActivity, logging first; it is
 * posted to the main thread after a workspace has loaded.
 */
package com.evernote.ui.helper.space

import android.content.Intent
import com.evernote.ui.helper.URIBrokerActivity
import app.log2.LogRouter

internal class StartMainThenNoteRunnable(
        private val ownerTask: URIBrokerActivity,
        private val intent: Intent
) : Runnable {

    override fun run() {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "...starting main and then opening the note")
        }
        ownerTask.startActivity(intent)
    }
}
