package com.evernote.android.arch.appstart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * A [BroadcastReceiver] to be notified of a process start.
 * It never receives any broadcast: [ProcessNameProvider] instantiates it and calls [onProcessStarted] and,
 * after an app upgrade, [onUpgrade].
 * Inheritors should set exported="false" and declare the process started action, here is a sample:
 * <receiver
 *              android:name="com.sample.AppIndexingUpdateReceiver"
 *              android:exported="false"
 *              tools:ignore="ExportedReceiver">
 *          <intent-filter>
 *              <action
 *                  android:name="com.evernote.action.PROCESS_STARTED"/>
 *          </intent-filter>
 *      </receiver>
 * Receivers with a higher `order` meta-data value are called first.
 */
abstract class ProcessStartedReceiver : BroadcastReceiver() {

    /**
     * Posts to the main looper even when already on the main thread, so the block always runs
     * later, never inline.
     */
    protected fun runOnMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    /**
     * Called once per process start, before onUpgrade for the same receiver.
     */
    open fun onProcessStarted(context: Context, process: AppProcess) = Unit
    /**
     * Called only when the tracker sees a higher version code than the stored one for this
     * process.
     */
    open fun onUpgrade(context: Context, process: AppProcess, account: VersionCodeTracker) = Unit

    /**
     * Final so subclasses can't depend on broadcasts, which this receiver never gets.
     */
    final override fun onReceive(context: Context, intent: Intent) = Unit
}
