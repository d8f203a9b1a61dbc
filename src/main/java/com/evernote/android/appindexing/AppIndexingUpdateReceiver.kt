/*
 * Forwards only intents carrying the Firebase App Indexing update action to the indexing service
 * as enqueued background work; null or other intents are ignored.
 */
package com.evernote.android.appindexing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.android.service.EvernoteJobIntentService

class AppIndexingUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && "com.google.firebase.appindexing.UPDATE_INDEX" == intent.action) {
            EvernoteJobIntentService.enqueue(AppIndexingService::class.java, intent)
        }
    }
}
