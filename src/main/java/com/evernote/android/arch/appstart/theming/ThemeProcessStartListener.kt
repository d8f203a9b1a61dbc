/*
 * Runs when an app process starts and registers a theme change receiver on the given context for
 * the theme action. The receiver is given the process type and the event looked up through
 * ComponentLocator.
 */
package com.evernote.android.arch.appstart.theming

import android.content.Context
import android.content.IntentFilter
import activity2.EventProvider
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import component.ComponentLocator

class ThemeProcessStartListener : ProcessStartedReceiver() {
    override fun onProcessStarted(context: Context, processType: AppProcess) {
        // A new receiver is built on each call, so it carries the type of the process that just
        // started.
        context.registerReceiver(
                ThemeChangeBroadcastReceiver(
                        processType,
                        ComponentLocator.find(context, EventProvider::class.java).event
                ),
                IntentFilter("com.evernote.util.darktheme.THEME_ACTION")
        )
    }
}
