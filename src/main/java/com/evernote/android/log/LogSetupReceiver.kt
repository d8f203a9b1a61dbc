/*
 * When the app process starts, finds the log manager through the component locator and calls
 * `setup` on it inside `runOnMainThread`.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import component.ComponentLocator
import app.inject.LogManagerProvider

class LogSetupReceiver : ProcessStartedReceiver() {

    override fun onProcessStarted(context: Context, appProcess: AppProcess) {
        runOnMainThread {
            ComponentLocator.find(context, LogManagerProvider::class.java)
                .getLogManager()
                .setup()
        }
    }
}
