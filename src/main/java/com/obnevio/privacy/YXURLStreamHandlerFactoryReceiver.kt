/*
 * When any broadcast it is registered for arrives, sets the listener's privacyAgreed flag and
 * unregisters itself from the application context, so it acts only once.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.Evernote

/**
 * Broadcast receiver for URLStreamHandlerFactory.
 */
class YXURLStreamHandlerFactoryReceiver(private val listener: PrivacyUrlStreamHandlerFactory) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        listener.privacyAgreed = true
        Evernote.getAppContext().unregisterReceiver(this)
    }
}
