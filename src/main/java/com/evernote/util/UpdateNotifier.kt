/*
 * Checks for an app update off the main thread and, when one is found, posts a notification whose
 * tap opens the download URI. Errors from the check become plain completion, so a failed check
 * shows nothing.
 */
package com.evernote.util

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.update.AutoUpdate
import app.update.AutoUpdateInfo
import com.evernote.notifications.ENNotificationsBuilder
import com.obnevio.oldEverTask.R

object UpdateNotifier {

    fun showUpdateNotification(g: Context) {
        // The check runs on the IO scheduler, and the notification is built on the main thread.
        AutoUpdate.checkForUpdate(g)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(UpdateInfoFilter)
                .onErrorComplete()
                .subscribe(io.reactivex.functions.Consumer<AutoUpdateInfo> { updateInfo ->
                    val notificationManager = g
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val context = g
                    val resources = context.resources
                    val builder = ENNotificationsBuilder(context)
                    val downloadIntent = Intent(Intent.ACTION_VIEW).setData(updateInfo.downloadUri)
                    builder.setActivityIntent(downloadIntent)
                    // The title fills the new-update string with the app's own label.
                    val title = String.format(resources.getString(R.string.cmn_new_update), resources.getString(context.applicationInfo.labelRes))
                    val text = resources.getString(R.string.cmn_start_download)
                    val builtNotification = builder.setContentTitle(title).setContentText(text).build()
                    // The id is fixed at 101, so a later update notification replaces an earlier
                    // one still showing.
                    notificationManager.notify(101, builtNotification)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
    }

    private object UpdateInfoFilter : io.reactivex.functions.Predicate<AutoUpdateInfo> {
        override fun test(info: AutoUpdateInfo): Boolean {
            return info.isUpdateFound
        }
    }
}
