/*
 * Records which app process is starting and passes that start on to receivers. Each subclass is a
 * content provider tied to one AppProcess. Its onCreate stores that value in AppProcess.current
 * and finds this package's non-exported receivers that declare the process-started action. It
 * sorts them by order meta-data, creates each one by reflection and calls onProcessStarted, plus
 * onUpgrade when the version tracker reports an upgrade. The provider serves no data, and every
 * query or change method throws.
 */
package com.evernote.android.arch.appstart

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.evernote.ApplicationComponent
import component.ComponentLocator

abstract class ProcessNameProvider : ContentProvider() {

    abstract val process: AppProcess

    final override fun onCreate(): Boolean {
        // A second onCreate in the same process means two of these providers ran, so it fails at
        // once instead of overwriting current.
        if (AppProcess.current != null) {
            throw IllegalStateException("Process name was already set, this shouldn't happen")
        }

        // This is set before any receiver runs, so ProcessProvider can return it without asking
        // the activity manager.
        AppProcess.current = process

        val context = context ?: throw IllegalArgumentException("Required value was null.")
        val account = ComponentLocator.find(context, ApplicationComponent::class.java).versionCodeTracker()

        // Uses old fashion way of getting the intent to have access to meta-data
        context.packageManager.queryBroadcastReceivers(
            Intent("com.evernote.action.PROCESS_STARTED").setPackage(context.packageName), PackageManager.GET_META_DATA
        )
            .mapNotNull { it?.activityInfo }
            .filter { !it.exported }
            .sortedWith(OrderComparator())
            .asSequence()
            .map { it.name }
            .map { s -> try { Class.forName(s).newInstance() } catch (e: Exception) { null } }
            .filterIsInstance<ProcessStartedReceiver>()
            .forEach {
                // Classes that failed to load or construct, or that are not
                // ProcessStartedReceiver, were already dropped by the chain above.
                it.onProcessStarted(context, process)
                if (account.isUpgraded) {
                    it.onUpgrade(context, process, account)
                }
            }

        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?) = throw UnsupportedOperationException()

    override fun getType(uri: Uri) = throw UnsupportedOperationException()

    override fun insert(uri: Uri, values: ContentValues?) = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ) = throw UnsupportedOperationException()
}
