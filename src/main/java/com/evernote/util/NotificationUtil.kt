/*
 * Builds, posts, updates and cancels the app's status-bar notifications: note and task reminders,
 * upload and sync failures, auth errors, billing and quota notices, storage warnings, multi-item
 * progress, export results and an ongoing quick-note entry. Many notices are built with
 * ENNotificationsBuilder and passed to postNotification. That call first wraps the notification's
 * delete and tap intents in broadcasts to MessageReceiver, tagged with the account-scoped id from
 * notificationId, and then posts under the raw id. Reminder notifications use the guid's hashCode
 * as their id and cache a bundle of PendingIntent request codes in pendingBundles, so the cancel
 * methods can rebuild and cancel each show, clear, done and delay PendingIntent later. Delayed
 * onboarding notices go through NotificationJob, which calls back into handleNotificationJob.
 */
package com.evernote.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.reactivex.Maybe
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import errors.ErrorCode
import errors.EvernoteApiException
import app.account.ServiceLevel
import app.paywall.PayWallDiscountHelper
import app.prilator.TaskNavigation
import io.reactivex.plugins.RxJavaPlugins
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.billing.ENPurchaseServiceException
import com.evernote.client.Account
import com.evernote.client.AccountManager
import com.evernote.client.AccountUtils
import com.evernote.client.ReminderService
import com.evernote.client.tracker.Tracker2
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageReceiver
import com.evernote.note.composer.NewNoteActivity
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.publicinterface.ProviderUris
import com.evernote.task.helper.TaskRepository
import com.evernote.task.model.Task
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomeActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.dialog.QuickNoteDialogActivity
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.TagCursorAdapter
import com.evernote.ui.landing.LandingActivityV7
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.internal.functions.Functions
import android.utils.sendEvernoteBroadcast
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.single.SingleJust
import com.evernote.android.job.util.support.PersistableBundleCompat
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import java.util.Date
import java.util.HashMap
import java.util.Objects

/**
 * Helper methods to show/update notifications on the notification bar
 */
object NotificationUtil {
    @JvmField internal val log = Logger2(NotificationUtil::class.java.simpleName, null)

    /**
     * Time in ms of the last progress update that showMultiProgressNotification accepted. There is
     * one timestamp for all progress types, so an update of any type within 500 ms of the previous
     * accepted one is dropped.
     */
    internal var lastNotificationTime: Long = 0

    /**
     * Key is notification id, value is a reminder bundle
     */
    internal val pendingBundles = HashMap<Int, Bundle>()

    const val NO_ID = 0


    /**
     * @return false if the notification was dropped or could not be shown
     */
    fun showReminderNotification(
        account: Account,
        reminderNBGuid: String,
        linkedNBGuid: String?,
        reminderDueDate: Date,
        vibrate: Boolean,
        alarmCancelled: Boolean,
        isTaskReminder: Boolean
    ): Boolean {
        // Resolves a display title, then either posts a notification under the guid's hashCode
        // with show, clear, done and, for tasks, delay actions, or only sends a broadcast for a
        // task reminder while the app's notifications are disabled. It returns false when the
        // message-notification preference is off, when no title is found, or when building or
        // posting throws. A note reminder whose external broadcast fails still returns true,
        // because that failure is only logged.
        if (!PreferenceRegistry.xgMessageNotificationEnabled.get()) {
            return false
        }
        val context = Evernote.getAppContext()
        var noteTitle: String? = null
        var shouldShowNotification = true
        val isLinkedNotebook = linkedNBGuid != null
        // Note titles come from the local note provider, with the guid appended to the notes URI,
        // or to the linked-note URI when linkedNBGuid is set. Task titles come from
        // TaskRepository. In every branch a failed lookup clears shouldShowNotification and leaves
        // the title null.
        if (!isTaskReminder) {
            if (!isLinkedNotebook) {
                //in my own notebook
                val nbGuid = reminderNBGuid

                val noteCursorList = NoteCursorList(account)
                val uri = ProviderUris.NoteUris.notesUri.buildUpon()
                    .appendEncodedPath(nbGuid).build()
                // getKey(0) reads the first row of the result, and the finally closes the cursor
                // list even if that read throws.
                noteTitle = if (noteCursorList.loadAllUris(uri)) {
                    try {
                        noteCursorList.getKey(0)
                    } finally {
                        noteCursorList.close()
                    }
                } else {
                    log.debug("notifyReminders::could not get note information,dropping notification", null)
                    shouldShowNotification = false
                    null
                }
            } else {
                //in share joint notebook
                val cursorAdapter = TagCursorAdapter(account)
                val nbGuid = reminderNBGuid
                val uri = ProviderUris.LinkedNoteUris.CONTENT_URI.buildUpon()
                    .appendEncodedPath(nbGuid).build()
                noteTitle = if (cursorAdapter.loadAllUris(uri)) {
                    try {
                        cursorAdapter.getKey(0)
                    } finally {
                        cursorAdapter.close()
                    }
                } else {
                    log.debug("notifyReminders::could not get note information,,dropping notification", null)
                    shouldShowNotification = false
                    null
                }
            }
        } else {
            val repo = TaskRepository()
            // blockingFirst waits on the calling thread for the repository's first emission. An
            // empty stream or an error is thrown out of this method, since this lookup sits
            // outside the try below. A task whose guid comes back empty counts as not found.
            val task = repo.getTaskByGuid(reminderNBGuid).blockingFirst()
            if (!StringUtils.isEmpty(task.guid)) {
                noteTitle = task.title
            } else {
                log.debug("notifyReminders::could not get task information, dropping notification", null)
                shouldShowNotification = false
                noteTitle = null
            }
        }
        // Also stops a lookup that succeeded but produced a null title.
        if (!shouldShowNotification || noteTitle == null) {
            return false
        }
        log.debug("notifyReminders::guid =$reminderNBGuid linkedNBGuid =$linkedNBGuid", null)

        // For a task reminder while the user has switched off this app's notifications, nothing is
        // posted. Only a broadcast goes out, with the task guid, linked guid, title, due time and
        // cancel flag; a send failure is logged and the method still returns true.
        if(isTaskReminder&&!NotificationManagerCompat.from(context).areNotificationsEnabled()){
            try {
                val intent = Intent("com.obnevio.action.TASK_REMINDER_DUE")
                intent.putExtra("task_guid", reminderNBGuid)
                intent.putExtra("linked_notebook_guid", linkedNBGuid)
                intent.putExtra("title", noteTitle as CharSequence)
                intent.putExtra("reminder_due_date", reminderDueDate.time)
                intent.putExtra("reminder_canceled", alarmCancelled)
                context.sendEvernoteBroadcast(intent)
            } catch (e: Exception) {
                log.error("Could not send 3rd party notification broadcast", e)
            }
        }else {
            try {
                // The first-reminder flag is read before it is reset, so this reminder's bundle,
                // PendingIntents and tracker event still see true. Only note reminders reset it,
                // so a task reminder leaves it set for the next note reminder.
                var isFirstReminder = PreferenceRegistry.fleFirstReminder.get()

                if (isFirstReminder && !isTaskReminder) {
                    PreferenceRegistry.fleFirstReminder.set(false)
                }

                // The show id is also the notification id and comes from the guid alone, so
                // updateReminderNotification, cancelReminderShow and cancelReminderDelay can
                // recompute it later. The other three request codes come from
                // ReminderUtil.nextId() and can only be found again through the bundle built next.
                val showPendingIntentId =
                    reminderNBGuid.hashCode()
                val clearPendingIntentId = ReminderUtil.nextId()
                val mSnoozePendingIntentId =
                    com.evernote.util.ReminderUtil.nextId()
                val taskDelayPendingIntentId =
                    ReminderUtil.nextId()
                // The bundle records all four request codes, the reminder type and both guids. It
                // is attached to every action PendingIntent and cached under the show id, which is
                // how cancelReminderIntents later finds the clear, done and delay intents.
                val intentBundle = Bundle()
                intentBundle.putInt("EXTRA_REMINDER_SHOW_PENDING_INTENT_ID", showPendingIntentId)
                intentBundle.putInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", clearPendingIntentId)
                intentBundle.putInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", mSnoozePendingIntentId)
                intentBundle.putInt(
                    "EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID",
                    taskDelayPendingIntentId
                )
                intentBundle.putBoolean("EXTRA_IS_FLE_FIRST_REMINDER", isFirstReminder)
                intentBundle.putBoolean("EXTRA_REMINDER_TYPE_FLAG", isTaskReminder)
                intentBundle.putString("EXTRA_REMINDER_NOTE_GUID", reminderNBGuid)
                intentBundle.putString("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNBGuid)
                // Every access to pendingBundles in this object synchronizes on the map itself,
                // because cancelReminderIntents removes entries from it.
                synchronized(pendingBundles) { pendingBundles.put(showPendingIntentId, intentBundle) }
                //shown
                var contentIntent = createShowIntent(
                    account, reminderNBGuid,
                    linkedNBGuid, showPendingIntentId, PendingIntent.FLAG_UPDATE_CURRENT, intentBundle
                )
                // If no show PendingIntent comes back, a broadcast with a dummy action and request
                // code 0 takes its place, so the builder always gets a content intent.
                if (contentIntent == null) {
                    contentIntent = PendingIntent.getBroadcast(
                        context, 0,
                        Intent("com.evernote.common.action.DUMMY_ACTION"),
                        0
                    )
                }
                val builder = ENNotificationsBuilder(context)
                // The channel id is per account: a fixed prefix followed by the account's sort
                // key.
                builder.setChannelId("remindersId" + AccountUtils.getAccountSortKey(account))
                // Without vibrate, defaults are cleared, so no default sound, vibration or lights
                // are used and no ticker is set. updateReminderNotification reposts this way to
                // refresh a reminder quietly.
                if (!vibrate) {
                    builder.setDefaults(0)
                } else {
                    builder.setDefaults(Notification.DEFAULT_ALL)
                    builder.setTicker(noteTitle)
                }
                builder.setAutoCancel(true)
                    .setContentTitle(noteTitle)
                    .setWhen(reminderDueDate.time)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notification_normal)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setColor(
                        context.resources.getColor(
                            R.color.new_evernote_green))
                // The clear intent is the notification's delete intent, fired when the user swipes
                // it away. Like the other actions it carries the whole bundle with all four
                // request codes.
                val clearPendingIntent = createClearIntent(
                    account,
                    reminderNBGuid,
                    linkedNBGuid,
                    clearPendingIntentId,
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    intentBundle
                )
                // fired when the user clears the notification
                builder.setDeleteIntent(clearPendingIntent)
                val largeIconBitmap = BitmapFactory.decodeResource(
                    context.resources, R.drawable.ic_reminder_green
                )

                builder.setLargeIcon(largeIconBitmap)
                // When more than one account is signed in, a note reminder shows the owning
                // account's display name as subtext. blockingGet waits for the lookup, and a
                // failed lookup is logged and gives an empty subtext.
                if (AppServices.accountManager()
                        .hasMultipleAccounts() && !isTaskReminder
                ) {
                    val noteGuid = reminderNBGuid
                    builder.setSubText(
                        NotePermissionHelper.findAccountForNote(noteGuid, account)
                            .map(AccountUtils.DISPLAY_NAME_FUNCTION)
                            .onErrorReturn(Function<Throwable, String> { t ->
                                log.error(
                                    "couldn't find account for guid " + noteGuid,
                                    t
                                )
                                ""
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .blockingGet()
                    )
                }
                // The note snippet fills both the collapsed text and the expanded big-text style;
                // a missing snippet becomes an empty string.
                val bodyText = account.notes().getSnippet2(reminderNBGuid) ?: ""
                builder.setContentText(bodyText)

                val style = NotificationCompat.BigTextStyle()
                style.bigText(bodyText)
                builder.setStyle(style)
                // The done action's request code is the bundle's DONE id. If no PendingIntent
                // comes back, it falls back to the dummy broadcast, as the content intent does.
                var doneIntent = createDoneIntent(
                    account, reminderNBGuid, linkedNBGuid,
                    mSnoozePendingIntentId, PendingIntent.FLAG_UPDATE_CURRENT, intentBundle
                )
                if (doneIntent == null) {
                    doneIntent = PendingIntent.getBroadcast(
                        context, 0,
                        Intent("com.evernote.common.action.DUMMY_ACTION"),
                        0
                    )
                }
                // Note reminders get one action, mark as done. Task reminders get a task-specific
                // done action plus a delay-one-hour action, and each falls back to the dummy
                // broadcast when its PendingIntent is null.
                if (!isTaskReminder) {
                    builder.addAction(
                        R.drawable.checkmark,
                        context.getString(R.string.mark_as_done),
                        doneIntent
                    )
                } else {
                    builder.addAction(
                        R.drawable.checkmark,
                        context.getString(R.string.task_mark_as_done),
                        doneIntent
                    )
                    val delayIntent = createDelayIntent(
                        account, reminderNBGuid, linkedNBGuid,
                        taskDelayPendingIntentId, PendingIntent.FLAG_UPDATE_CURRENT, intentBundle
                    ) ?: PendingIntent.getBroadcast(
                        context, 0,
                        Intent("com.evernote.common.action.DUMMY_ACTION"),
                        0
                    )
                    builder.addAction(
                        R.drawable.ic_task_reminder_delay,
                        context.getString(R.string.task_delay_one_hour),
                        delayIntent
                    )
                }

                val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // With alarmCancelled, any notification already shown under this id is removed
                // first, so the repost appears as a new notification rather than an in-place
                // update.
                if (alarmCancelled) {
                   mgr.cancel(showPendingIntentId)
                }
                if (isTaskReminder) {
                    builder.setTicker(noteTitle)
                }
                // Posted under the raw guid hash, not through postNotification or notificationId,
                // so no dismiss wrapper is attached and the id does not depend on the account.
                mgr.notify(showPendingIntentId, builder.build())
              // A first reminder is tracked as a split-test event; every other reminder as a
              // generic reminder-shown event.
              if (isFirstReminder) {
                    Tracker2.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_shown"
                    )
                } else {
                    Tracker2.trackEvent("notification", "reminder", "shown")
                }
                // Note reminders also announce the due reminder with a broadcast carrying guid,
                // linked guid, title, due time and cancel flag. A failure there is logged and does
                // not change the result.
                if (!isTaskReminder) {
                    try {
                        val intent = Intent("com.obnevio.action.REMINDER_DUE")
                        intent.putExtra("note_guid", reminderNBGuid)
                        intent.putExtra("linked_notebook_guid", linkedNBGuid)
                        intent.putExtra("title", noteTitle as CharSequence)
                        intent.putExtra("reminder_due_date", reminderDueDate.time)
                        intent.putExtra("reminder_canceled", alarmCancelled)
                        context.sendEvernoteBroadcast(intent)
                    } catch (e: Exception) {
                        log.error("Could not send 3rd party notification broadcast", e)
                    }
                }
            } catch (e: Exception) {
                // Any failure while building or posting drops the reminder and reports false. By
                // then the bundle may already be cached in pendingBundles.
                log.error("notifyReminders:error", e)
                return false
            }
        }
        return true
    }

    fun showNotebookNotification(context: Context, account: Account, guid: String, linkedGuid: String, notificationTitle: String) {
        // Posts an error-channel notice under id 77. Its title is notificationTitle and its body
        // is whatever getNotebookPrefix emits for the two guids. With several accounts that
        // emission arrives on the main thread. Subscribing with ON_ERROR_MISSING sends any error
        // to RxJava's global error handler.
        getNotebookPrefix(guid, linkedGuid)
            .subscribe(object : Consumer<String> {
                @Throws(Exception::class)
                override fun accept(prefix: String) {
                    val builder = ENNotificationsBuilder(context)
                    builder.setErrorChannel()
                    postNotification(context, account, 77, builder.setContentTitle(notificationTitle).setContentText(prefix).build())
                }
            }, Functions.ON_ERROR_MISSING)
    }

    /**
     * The dismiss and tap wrappers carry the account-scoped id from notificationId, while the
     * manager posts under the raw id. Two accounts posting the same raw id therefore share one
     * notification slot; with a null account both ids are equal.
     */
    fun postNotification(context: Context, account: Account?, id: Int, notification: Notification) {
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        attachDismissIntent(context, account, notificationId(account, id), notification)
        mgr.notify(id, notification)
    }

    /**
     * Picks the extension text by level; any level other than PRO and PREMIUM uses the plus text.
     * Posts under id 31 for PREMIUM and 32 otherwise, and opens the preference screen on tap.
     */
    fun notifySubscriptionExtended(context: Context, account: Account, level: ServiceLevel) {
        val title = context.getString(R.string.notify_subscription_extended_title)
        var text: String? = null
        if (level == ServiceLevel.PRO) {
            text = context.getString(R.string.notify_pro_extended_text)
        } else if (level == ServiceLevel.PREMIUM) {
            text = context.getString(R.string.notify_premium_extended_text)
        } else {
            text = context.getString(R.string.notify_plus_extended_text)
        }
        val consumerAddonSettings = Intent()
        consumerAddonSettings.action = "com.obnevio.action.DUMMY_ACTION"
        consumerAddonSettings.setClass(context, EvernotePreferenceActivity::class.java)
        // This is the extra that PreferenceActivity reads to choose its initial fragment, so a tap
        // lands on AccountInfoPreferenceFragment.
        consumerAddonSettings.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
        val notificationId = if (level == ServiceLevel.PREMIUM) 31 else 32
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(consumerAddonSettings)
        postNotification(context, account, notificationId, builder.setContentTitle(title).setContentText(text).build())
        // Clears the purchase-failure notice (type 8) by the raw id it was posted under.
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mgr.cancel(8)
    }

    /**
     * Resolves a display prefix, then hands it with the note-derived id and title to
     * NoteNotificationAction, which receives the emitted string. Errors in the multi-account
     * lookup go to NoteAccountNotFoundHandler.
     */
    fun notifyNoteUpload(account: Account, context: Context, value: String?, noteGuid: String, linkedNotebookGuid: String?) {
        log.debug("notifyUpload()::noteGuid=" + noteGuid +
                "::linkedNotebookGuid=" + linkedNotebookGuid, null)

        // The id comes from the note guid, so repeated failures for one note replace a single
        // notification; the remainder keeps it under 1000 for notificationId.
        val noteUploadFailedNotificationId = noteGuid.hashCode() % 1000
        var title: String? = null
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.notification_upload_fail_title)
        }

        // With one signed-in account, value is emitted as is and must not be null, since
        // requireNonNull throws immediately. With several accounts, the prefix is the owning
        // account's display name in brackets, for example "[Work] ", delivered on the main thread.
        val asyncDisplayName: Single<String> = if (!AppServices.accountManager().hasMultipleAccounts()) {
            Objects.requireNonNull(value, "value is null")
            RxJavaPlugins.onAssembly(SingleJust<String>(value))
        } else {
            NotePermissionHelper.findAccountForNote(noteGuid, account)
                .map(AccountUtils.DISPLAY_NAME_FUNCTION)
                .map(object : Function<String, String> {
                    override fun apply(name: String): String = "[$name] "
                })
                .onErrorReturn(NoteAccountNotFoundHandler(noteGuid))
                .observeOn(AndroidSchedulers.mainThread())
        }

        asyncDisplayName.subscribe(NoteNotificationAction(account, noteGuid, linkedNotebookGuid, noteUploadFailedNotificationId, context, title))
    }

    /**
     * Tapping opens NewNoteActivity for this account with both boolean extras set; posted under id
     * 13.
     */
    fun notifyUserInactive(context: Context, account: Account) {
        val title = context.getString(R.string.user_inactive_notification_title)
        val text = context.getString(R.string.user_inactive_notification_text)
        val intent = Intent(context, NewNoteActivity::class.java)
        intent.putExtra("fd_markup_list", true)
        intent.putExtra("USER_INACTIVE_NOTIFICATION", true)
        AppServices.accountManager().putAccountInIntent(intent, account)

        log.info("notifyUserInactive - " + account + ", is user business? " +
                account.info().isBusinessUser(), null)
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        postNotification(context, account, 13, builder.setContentTitle(title).setContentText(text).build())
    }

    fun getNotebookPrefix(
        nbGuid: String,
        notification_string: String?
    ): Single<String> {
        // With one signed-in account, notification_string is emitted unchanged, and a null throws
        // NullPointerException right away rather than through the Single. With several accounts,
        // notification_string is not used at all.
        if (!AppServices.accountManager().hasMultipleAccounts()) {
            Objects.requireNonNull(notification_string, "value is null")
            return RxJavaPlugins.onAssembly(SingleJust<String>(notification_string))
        } else {
            val defaultAccount = AppServices.defaultAccount()
            val account = defaultAccount

            // With several accounts the result is the owning account's display name in brackets,
            // e.g. "[Work] ", or "" when lookup fails.
            // The owning account is the first signed-in one that holds the notebook.
            val asyncNotebook = Maybe.fromCallable<Account> {
                // No subscribeOn is applied, so this search runs on the subscribing thread; only
                // delivery moves to the main thread. firstOrNull gives null when no account holds
                // the notebook. Maybe.fromCallable turns that into an empty Maybe, toSingle then
                // fails with NoSuchElementException, and onErrorReturn maps the failure to the
                // empty prefix.
                AppServices.accountManager().getAccounts(true).firstOrNull { it.notebooks().getNotebookNameInfo(nbGuid) != null }
            }

            return asyncNotebook.toSingle()
                .map(AccountUtils.DISPLAY_NAME_FUNCTION)
                .map(object : Function<String, String> {
                    override fun apply(strings: String): String {
                        return "[$strings] "
                    }
                })
                .onErrorReturn(object : Function<Throwable, String> {
                    override fun apply(throwable: Throwable): String {
                        log.error("couldn't find account for notebook guid $nbGuid", throwable)
                        return ""
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Redirects both the swipe-away and the tap through MessageReceiver broadcasts, so the app
     * sees them before any original tap target runs. The delete wrapper's data is "dismiss:<id>",
     * for example "dismiss:42016".
     */
    fun attachDismissIntent(context: Context, account: Account?, id: Int, notification: Notification) {
        val intent = Intent(context, MessageReceiver::class.java)
        intent.action = "com.obnevio.action.NOTIFICATION_ACTION"
        intent.data = Uri.parse("dismiss:$id")
        AppServices.accountManager().putAccountInIntent(intent, account)
        // Request code and flags are 0 here, so the data URI is what keeps each notification's
        // wrappers apart. The system compares data, not extras, when it matches PendingIntents.
        notification.deleteIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        val original = notification.contentIntent
        if (original != null) {
            // The delete PendingIntent has already been made from this intent, so the extra and
            // new data set here affect only the tap wrapper. The content URI holds the id plus the
            // current time as fragment. That makes each tap wrapper distinct, so an earlier one
            // with an older CONTENT_TAP is not handed back.
            intent.putExtra("CONTENT_TAP", original)
            intent.data = Uri.fromParts("content", id.toString(), System.currentTimeMillis().toString())
            notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        }
    }

    /**
     * Runs the delayed notice queued by scheduleOnboardingNotification. A missing notification_id
     * reads as -1, which matches no branch, and the job reports SUCCESS in every case.
     */
    class NotificationJob : Job() {
        override fun onRunJob(params: Job.Params): Job.Result {
            val bundle = params.extras
            handleNotificationJob(context, bundle.getInt("notification_id", -1), bundle)
            return Job.Result.SUCCESS
        }
    }

    /**
     * The account comes from the job extras; an absent id is read as 0, and the default account is
     * used whenever getAccountById returns null. Id 16 shows the onboarding notice. Id 40 shows a
     * message card whose type is the stored ordinal, so ordinal 2 means MessageType.values()[2]. A
     * negative ordinal is ignored, an out-of-range one throws inside the try and is only logged,
     * and any other id does nothing.
     */
    internal fun handleNotificationJob(context: Context, id: Int, bundle: PersistableBundleCompat): Unit {
        val account = AppServices.accountManager().getAccountById(bundle.getInt(AccountManager.EXTRA_ACCOUNT_ID, 0))
                ?: AppServices.accountManager().getAccount()

        when (id) {
            16 -> {
                val completed = bundle.getBoolean("EXTRA_COMPLETED", false)
                showOnboardingNotification(account, context, completed)
            }
            40 -> {
                val typecode = bundle.getInt("notificationOrdinal", -1)
                if (typecode >= 0) {
                    try {
                        MessageManager.getInstance().showNotification(account, MessageCard2.MessageType.values()[typecode])
                    } catch (e: Exception) {
                        log.info("Failed to show notification, ordinal $typecode - $e", null)
                    }

                }
                Unit
            }
        }
    }

    /**
     * Does nothing when features say onboarding should be skipped for the account. completed
     * selects the no-reminder texts; otherwise the quit texts are used, plus a relaunch action on
     * the HomeActivity intent.
     */
    private fun showOnboardingNotification(account: Account, context: Context, completed: Boolean) {
        if (AppServices.features().shouldSkipOnboarding(account)) {
            log.info("Skipping onboarding notifications", null)
            return
        }
        val title: String
        val text: String
        if (completed) {
            title = context.getString(R.string.onboarding_no_reminder_notification_title)
            text = context.getString(R.string.onboarding_no_reminder_notification_msg)
        } else {
            title = context.getString(R.string.onboarding_quit_notification_title)
            text = context.getString(R.string.onboarding_quit_notification_msg)
        }

        val intent = Intent(context, HomeActivity::class.java)
        AppServices.accountManager().putAccountInIntent(intent, account)
        if (!completed) {
            intent.action = "com.obnevio.action.ONBOARDING_RELAUNCH_ACTION"
        }

        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        val notification = builder.setContentTitle(title).setContentText(text).setLargeIcon(bitmap).build()

        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posted directly under the account-scoped id for raw 16, so userId 42 gives 42016. No
        // dismiss wrapper is attached.
        val id = com.evernote.util.NotificationUtil.notificationId(account, 16)
        mgr.notify(id, notification)
    }

    /**
     * Reposts a note reminder quietly with a new time. FLAG_NO_CREATE returns null when no show
     * PendingIntent is registered under the guid hash, and then nothing happens. Otherwise every
     * PendingIntent of the reminder is cancelled, using the cached bundle, and
     * showReminderNotification runs without vibration, with alarmCancelled true and as a note
     * reminder. Errors are logged.
     */
    fun updateReminderNotification(account: Account, reminderNBGuid: String, linkedNBGuid: String?, alarmTime: Date) {
        try {
            val showPendingIntentId = reminderNBGuid.hashCode()
            val intent = createShowIntent(account, reminderNBGuid, linkedNBGuid, showPendingIntentId,
                    PendingIntent.FLAG_NO_CREATE, null)
            if (intent == null) {
                return
            }
            cancelReminderIntents(
                account, reminderNBGuid, linkedNBGuid,
                showPendingIntentId, null
            )
            showReminderNotification(account, reminderNBGuid, linkedNBGuid,
                alarmTime, false, true, false
            )
        } catch (e: Exception) {
            log.error("updateReminderNotification:", e)
        }

    }

    /**
     * Returns null for BASIC. PRO and PREMIUM get their own tracker label and text, and every
     * other level uses the plus variants. Tapping opens the tier carousel for the current level.
     */
    fun buildDowngradeNotification(account: Account, context: Context, currentLevel: ServiceLevel): Notification? {
        if (currentLevel === ServiceLevel.BASIC) {
            return null
        }

        var tracker = ""
        when (currentLevel) {
            ServiceLevel.PRO -> tracker = "ctxt_professionalChurn_notification_expired"
            ServiceLevel.PREMIUM -> tracker = "ctxt_premiumChurn_notification_expired"
            else -> tracker = "ctxt_plusChurn_notification_expired"
        }
        val consumerAddonBuy = TierCarouselActivity.createTaskIntent(account, context, true, currentLevel, tracker)

        val title = context.getString(R.string.subscription_downgrade_title)
        var text = ""
        when (currentLevel) {
            ServiceLevel.PRO -> text = context.getString(R.string.pro_downgrade_text)
            ServiceLevel.PREMIUM -> text = context.getString(R.string.premium_downgrade_text)

            else -> text = context.getString(R.string.plus_downgrade_text)
        }

        // The saw_upsell event is recorded when the notification is built, whether or not the
        // caller posts it.
        Tracker2.trackEvent(Tracker2.getCategory(), "saw_upsell", tracker)

        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(consumerAddonBuy)
        return builder
                .setContentTitle(title)
                .setContentText(text)
                .build()
    }

    fun buildExpiringNotification(account: Account, context: Context, currentLevel: ServiceLevel): Notification? {
        // Returns null only when the account info shows BASIC now after an earlier level that was
        // neither null nor BASIC. The currentLevel argument plays no part in this check, only in
        // the tracker label and text below.
        if (account.info().serviceLevel == ServiceLevel.BASIC && account.info().previousServiceLevel.let { it != null && it != ServiceLevel.BASIC }) {
            return null
        }

        var tracker = ""
        when (currentLevel) {
            ServiceLevel.PRO -> tracker = "ctxt_professionalChurn_notification_expiring"
            ServiceLevel.PREMIUM -> tracker = "ctxt_premiumChurn_notification_expiring"
            else -> tracker = "ctxt_plusChurn_notification_expiring"
        }
        val consumerAddonIntent = TierCarouselActivity.createTaskIntent(account, context, true, currentLevel, tracker)


        val title = context.getString(R.string.notify_subscription_ending_title)
        var text = ""
        when (currentLevel) {
            ServiceLevel.PRO -> text = context.getString(R.string.notify_pro_ending_text)
            ServiceLevel.PREMIUM -> text = context.getString(R.string.notify_premium_ending_text)
            else -> text = context.getString(R.string.notify_plus_ending_text)
        }

        Tracker2.trackEvent(Tracker2.getCategory(), "saw_upsell", tracker)

        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(consumerAddonIntent)
        return builder
                .setContentTitle(title)
                .setContentText(text)
                .build()
    }

    /**
     * Does nothing for an empty guid. If a delay PendingIntent exists under the guid's hash as
     * request code, every intent of the reminder is cancelled through cancelReminderIntents.
     */
    fun cancelReminderDelay(
        account: Account,
        reminderNBGuid: String,
        linkedNBGuid: String?,
        intentBundle: Bundle?
    ) {
        if (TextUtils.isEmpty(reminderNBGuid)) {
            return
        }
        val delayIntent = createDelayIntent(
            account, reminderNBGuid, linkedNBGuid,
            reminderNBGuid.hashCode(), PendingIntent.FLAG_NO_CREATE, null
        )
        if (delayIntent != null) {
            cancelReminderIntents(account, reminderNBGuid, linkedNBGuid,
                reminderNBGuid.hashCode(), intentBundle)
        }
        // The notification under the guid hash is cancelled whether or not the PendingIntent
        // lookup succeeded.
        SystemServices.getNotificationManager(Evernote.getAppContext())
            .cancel(reminderNBGuid.hashCode())
    }

    fun cancelNotification(context: Context, notificationId: Int) {
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mgr.cancel(notificationId)
    }

    /**
     * Cancels whichever of a reminder's show, clear, done and delay PendingIntents still exist.
     * notificationId is the show request code, and the others are read from the bundle.
     */
    fun cancelReminderIntents(account: Account, reminderNBGuid: String, linkedNBGuid: String?,
                              notificationId: Int, intentBundle: Bundle?) {
        val bundle: Bundle?

        // if we don't pass in the bundle, grab cached one if it is still around
        if (intentBundle == null) {
            // The cached bundle is removed from the map on both paths, so a later call with a null
            // bundle finds nothing and can cancel only the show intent.
            bundle = synchronized(pendingBundles) {
                pendingBundles.remove(notificationId)
            }
        } else {
            synchronized(pendingBundles) {
                pendingBundles.remove(notificationId)
            }
            bundle = intentBundle
        }
        // cancel show note pending intent
        var pendingIntent = createShowIntent(
            account, reminderNBGuid, linkedNBGuid,
            notificationId, PendingIntent.FLAG_NO_CREATE, null
        )
        // FLAG_NO_CREATE makes each lookup return null instead of creating a PendingIntent, so
        // only existing ones are cancelled. The lookups pass a null bundle, which does not prevent
        // a match, because extras play no part when PendingIntents are matched.
        if (pendingIntent != null) {
            pendingIntent.cancel()
            log.debug("ReminderUtil:cancelPendingIntent:show cancelled for " + reminderNBGuid, null)
        }
        if (bundle != null) {
            // cancel clear intent
            val clearPendingIntentId = bundle.getInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", -1)
            // -1 marks a key missing from the bundle, and that intent is then left alone.
            if (clearPendingIntentId != -1) {
                pendingIntent = createClearIntent(
                    account, reminderNBGuid, linkedNBGuid,
                    clearPendingIntentId, PendingIntent.FLAG_NO_CREATE, null
                )
                if (pendingIntent != null) {
                    pendingIntent.cancel()
                    log.debug("ReminderUtil:cancelPendingIntent:clear cancelled for " + reminderNBGuid, null)
                }
            }
            // cancel done intent
            val mSnoozePendingIntentId = bundle.getInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", -1)
            if (mSnoozePendingIntentId != -1) {
                pendingIntent = createDoneIntent(
                    account, reminderNBGuid,
                    linkedNBGuid, mSnoozePendingIntentId, PendingIntent.FLAG_NO_CREATE, null
                )
                if (pendingIntent != null) {
                    pendingIntent.cancel()
                    log.debug("ReminderUtil:cancelPendingIntent:done cancelled for " + reminderNBGuid, null)
                }
            }
            // Only task reminders have a delay action, so the delay intent is looked up only when
            // the bundle's type flag is set; an absent key reads as false.
            val isTaskReminder = bundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG")
            if (isTaskReminder) {
                val taskDelayPendingIntentId = bundle.getInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID", -1)
                // cancel task delay intent
                if (taskDelayPendingIntentId != -1) {
                    pendingIntent = createDelayIntent(
                        account, reminderNBGuid,
                        linkedNBGuid, taskDelayPendingIntentId, PendingIntent.FLAG_NO_CREATE, null
                    )
                    if (pendingIntent != null) {
                        pendingIntent.cancel()
                        log.debug("ReminderUtil:cancelPendingIntent:delay cancelled for " + reminderNBGuid, null)
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an empty guid. If the show PendingIntent still exists, every PendingIntent
     * of the reminder is cancelled; the notification under the guid hash is cancelled in every
     * case.
     */
    fun cancelReminderShow(account: Account, reminderNBGuid: String, linkedNBGuid: String?,
                           intentBundle: Bundle?) {
        if (TextUtils.isEmpty(reminderNBGuid)) {
            return
        }
        val showPendingIntent = createShowIntent(
            account, reminderNBGuid, linkedNBGuid,
            reminderNBGuid.hashCode(), PendingIntent.FLAG_NO_CREATE, null
        )
        if (showPendingIntent != null) {
            cancelReminderIntents(account, reminderNBGuid, linkedNBGuid,
                reminderNBGuid.hashCode(), intentBundle)
        }
        SystemServices.getNotificationManager(Evernote.getAppContext())
            .cancel(reminderNBGuid.hashCode())
    }

    private fun dispatchAuthErrorBroadcast(caller: String, context: Context?, account: Account) {
        log.info("dispatchAuthErrorLocalBroadcast - caller = $caller", null)

        // Send the local broadcast after a 400 ms delay
        ThreadHelper.runAfterDelay(400, true, object : Runnable {
            override fun run() {
                // The broadcast stays inside the app through LocalBroadcastManager and carries the
                // account. The null check runs when the delayed task fires, so a null context only
                // produces a warning then.
                if (context != null) {
                    val intent = Intent("AuthErrorBroadcastId")
                    AppServices.accountManager().putAccountInIntent(intent, account)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } else {
                    log.warn("dispatchAuthErrorLocalBroadcast - context is null; unable to send broadcast", null)
                }
            }
        })
    }

    /**
     * When show is true, posts an ongoing, non-clearable, minimum-priority notification under raw
     * id 51 with a custom layout that opens QuickNoteDialogActivity; false cancels id 51.
     * Afterwards the visibility preference is made to match show. postNotification is not used, so
     * no dismiss wrapper is attached.
     */
    fun setQuickNoteNotification(context: Context, show: Boolean) {
        if (show) {
            val title: String
            val text: String

            title = context.getString(R.string.notification_new_note_title)
            text = context.getString(R.string.notification_new_note_msg)

            val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val intent = Intent(context, QuickNoteDialogActivity::class.java)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.action = "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET"
            // Request code and flags are 0 and the intent is identical each time, so repeated
            // calls get back the same PendingIntent.
            val actIntent = PendingIntent.getActivity(context, 0, intent, 0)

            val builder = ENNotificationsBuilder(context) 
                    .setContentIntent(actIntent)
                    .setWhen(0)

                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setAutoCancel(false)
                    .setOngoing(true)

                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
            // The channel is tied to the current default account's sort key.
            val account = AppServices.accountManager().getAccount()
            builder.setChannelId("quickNoteId" + AccountUtils.getAccountSortKey(account))

            // toBitmap renders the vector logo. If the drawable is missing, NotFoundException is
            // thrown before anything is posted and before the preference is written.
            val draw = ContextCompat.getDrawable(context, R.drawable.vd_elephant_logo)
            val bitmap = draw?.toBitmap()
                    ?: throw Resources.NotFoundException("Could not find drawable resource with id: ${R.drawable.vd_elephant_logo}")
            val remote = RemoteViews(context.packageName, R.layout.new_note_notification_layout)
            remote.setTextViewText(R.id.title, title)
            remote.setTextViewText(R.id.text, text)
            remote.setImageViewBitmap(R.id.icon, bitmap)

            builder.setContent(remote)
            // The small icon is transparent; the visible logo is the bitmap inside the custom
            // layout.
            builder.setSmallIcon(R.drawable.transparent)

            val notification = builder.build()
            // FLAG_NO_CLEAR keeps "clear all" from removing the notification, on top of
            // setOngoing.
            notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
            mgr.notify(51, notification)
        } else {
            // hide the notification
            val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mgr.cancel(51)
        }

        //set pref
        val isNotificationVisiblePref = PreferenceRegistry.quickNoteNotificationVisible
        // The preference is written only when it differs from show.
        if (isNotificationVisiblePref.get() != show) {
            isNotificationVisiblePref.set(show)

        }
    }

    /**
     * Shows the quick-note notification only when someone is logged in and the preference is on.
     * When logged out, this passes false to setQuickNoteNotification, which also stores false, so
     * the preference is still off after the next login.
     */
    fun refreshQuickNoteNotification(context: Context) {
        val pref = PreferenceRegistry.quickNoteNotificationVisible
        val show = AppServices.accountManager().isLoggedIn() && pref.get()
        setQuickNoteNotification(context, show)
    }

    /**
     * Determines the notification id for the account, from the raw notification type
     * Employs a scheme where each account can have up to 1000 notifications (IDs from 0 to 999),
     * and an account's notifications are always contiguous ID numbers between 1000 times
     *
     * @param account
     * the account to use. If null, the raw id is returned
     * @param id
     * the type of notification
     * @return the ID of the notification specific for the given account
     */
    fun notificationId(account: Account?, id: Int): Int {
        // Ids above 1000 are reported and folded by remainder, so 1234 becomes 234, while exactly
        // 1000 passes unchanged. Then userId × 1000 is added: userId 42 with id 16 gives 42016. A
        // null account returns the possibly folded raw id.
        var id = id
        val MAX_NOTIFICATIONS = 1000
        if (id > MAX_NOTIFICATIONS) {
            ErrorReporter.report(IllegalArgumentException("must not have ids more than max: " + MAX_NOTIFICATIONS))
            id %= MAX_NOTIFICATIONS
        }

        if (account != null) {
            val accountId = account.userId
            id += accountId * MAX_NOTIFICATIONS
        }
        return id
    }

    /**
     * Unlike the other three builders, this intent names no component; its flag extra marks a user
     * clear. As with the others, it is wrapped by StartReminderServiceReceiver and registered as a
     * broadcast under the given request code. With FLAG_NO_CREATE the result is null when no match
     * exists; with FLAG_UPDATE_CURRENT an existing match takes the new extras.
     */
    private fun createClearIntent(
        account: Account,
        reminderNBGuid: String,
        linkedNBGuid: String?,
        notificationId: Int,
        flags: Int,
        intentBundle: Bundle?
    ): PendingIntent? {
        val intent = Intent()
        intent.putExtra("REMINDER_USER_CLEARED_NOTIFICATION", true)
        AppServices.accountManager().putAccountInIntent(intent, account)
        intent.putExtra("EXTRA_REMINDER_NOTE_GUID", reminderNBGuid)
        intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNBGuid)
        // The bundle travels whole, and its first-reminder and type flags are also copied as
        // top-level extras. Lookups pass null, since extras do not affect matching.
        if (intentBundle != null) {
            intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", intentBundle)
            intent.putExtra(
                "EXTRA_IS_FLE_FIRST_REMINDER", intentBundle
                    .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false)
            )
            intent.putExtra("EXTRA_REMINDER_TYPE_FLAG", intentBundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }
        val delegator = ReminderService.StartReminderServiceReceiver.wrapIntent(intent)
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(),
            notificationId, delegator, flags
        )
    }


    /**
     * Built like createDoneIntent but with the delay-one-hour flag. It serves as the task
     * reminder's second action and as the lookup in cancelReminderIntents and cancelReminderDelay.
     */
    private fun createDelayIntent(
        account: Account,
        reminderNBGuid: String,
        linkedNBGuid: String?,
        notificationId: Int,
        flags: Int,
        intentBundle: Bundle?
    ): PendingIntent? {
        val intent = Intent(Evernote.getAppContext(), ReminderService::class.java)
        AppServices.accountManager().putAccountInIntent(intent, account)
        intent.putExtra("REMINDER_USER_DELAY_ONE_HOUR", true)
        intent.putExtra("EXTRA_REMINDER_NOTE_GUID", reminderNBGuid)
        intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNBGuid)
        if (intentBundle != null) {
            intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", intentBundle)
            intent.putExtra(
                "EXTRA_IS_FLE_FIRST_REMINDER", intentBundle
                    .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false)
            )
            intent.putExtra("EXTRA_REMINDER_TYPE_FLAG", intentBundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }
        val delegator = ReminderService.StartReminderServiceReceiver.wrapIntent(intent)
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(),
            notificationId, delegator, flags
        )
    }


    /**
     * Targets ReminderService with the done flag. Its request code is the bundle's DONE id both
     * when it is created and when cancelReminderIntents looks it up.
     */
    private fun createDoneIntent(
        account: Account,
        reminderNBGuid: String,
        linkedNBGuid: String?,
        notificationId: Int,
        flags: Int,
        intentBundle: Bundle?
    ): PendingIntent? {
        val intent = Intent(Evernote.getAppContext(), ReminderService::class.java)
        AppServices.accountManager().putAccountInIntent(intent, account)
        intent.putExtra("REMINDER_USER_CLICKED_DONE", true)
        intent.putExtra("EXTRA_REMINDER_NOTE_GUID", reminderNBGuid)
        intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNBGuid)
        if (intentBundle != null) {
            intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", intentBundle)
            intent.putExtra(
                "EXTRA_IS_FLE_FIRST_REMINDER", intentBundle
                    .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false)
            )
            intent.putExtra("EXTRA_REMINDER_TYPE_FLAG", intentBundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }
        val delegator = ReminderService.StartReminderServiceReceiver.wrapIntent(intent)
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(),
            notificationId, delegator, flags
        )
    }


    /**
     * Every caller in this object passes the guid's hashCode as request code. A FLAG_NO_CREATE
     * lookup therefore tells whether a reminder still has a registered show intent, which
     * updateReminderNotification and cancelReminderShow rely on.
     */
    private fun createShowIntent(
        account: Account,
        reminderNBGuid: String,
        linkedNBGuid: String?,
        notificationId: Int,
        flags: Int,
        intentBundle: Bundle?
    ): PendingIntent? {
        val intent = Intent(Evernote.getAppContext(), ReminderService::class.java)
        AppServices.accountManager().putAccountInIntent(intent, account)
        intent.putExtra("REMINDER_USER_SHOW_NOTE", true)
        intent.putExtra("EXTRA_REMINDER_NOTE_GUID", reminderNBGuid)
        intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNBGuid)
        if (intentBundle != null) {
            intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", intentBundle)
            intent.putExtra(
                "EXTRA_IS_FLE_FIRST_REMINDER", intentBundle
                    .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false)
            )
            intent.putExtra("EXTRA_REMINDER_TYPE_FLAG", intentBundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }
        val delegator = ReminderService.StartReminderServiceReceiver.wrapIntent(intent)
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(), notificationId,
            delegator, flags
        )
    }

    /**
     * Both outcomes post under id 5 with no account, and id 6 is cancelled afterwards. These are
     * the ids showMultiProgressNotification uses for types 5 and 6, so the result replaces the
     * type-5 progress notification and the type-6 one disappears.
     */
    fun showExportNotification(context: Context, success: Boolean, totalExportedNumber: Int, uri: Uri?) {
        val mPluralFormatter = ComponentLocator.find(context, PluralFormatterProvider::class.java).getFormatter()
        if (success) {
            var exportIntent: Intent? = null
            if (uri != null) {
                // The MIME type is looked up from the URI's file extension; an unknown extension
                // gives a null type. The view intent grants read and write access to the URI for
                // the app that opens it.
                val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                exportIntent = Intent()
                exportIntent.action = Intent.ACTION_VIEW
                exportIntent.setDataAndType(uri, mimeType)
                exportIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }

            // The count is passed as a string for the N placeholder of the plural resource, so the
            // wording follows the number exported.
            val notificationBuilder = ENNotificationsBuilder(context)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(mPluralFormatter.format(R.string.plural_res_exported_succeed, "N", totalExportedNumber.toString()))
                    .setSmallIcon(R.drawable.vd_ic_notif_succeed)

            // Without a URI, the success notice has no tap target.
            if (exportIntent != null) {
                (notificationBuilder as ENNotificationsBuilder).setActivityIntent(exportIntent)
            }

            postNotification(context, null, 5, notificationBuilder.build())
        } else {
            postNotification(context,
                    null, 5, ENNotificationsBuilder(context)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(mPluralFormatter.format(R.string.plural_res_exported_fail, "N", totalExportedNumber.toString()))
                    .setSmallIcon(R.drawable.vd_ic_notif_fail)
                    .build())
        }

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(6)
    }

    /**
     * Logs a short stack trace of the caller, then returns without notifying when the bootstrap
     * manager has this user's item checked. Otherwise it posts under id 4 on the error channel,
     * with a tap that reopens the landing screen with reauth set, and queues the delayed
     * auth-error broadcast.
     */
    fun showAuthErrorNotification(context: Context, account: Account) {
        log.info("notifyAuthError/AUTH_ERROR_ID - called " + ErrorReporter.getStackTraceString(4, true), null)

        val isBootstrapped = BootstrapManager.getInstance().isItemChecked(
                account.userId)

        if (isBootstrapped) {
            log.info("notifyAuthError/AUTH_ERROR_ID - User logged out willingly. Do not notify.", null)
            return
        }


        val intent = Intent(context, LandingActivityV7::class.java)
        intent.putExtra("reauth", true)
        intent.action = "com.obnevio.action.DUMMY_ACTION"

        val title = context.getString(R.string.notification_auth_error_title)
        val text = context.getString(R.string.notification_auth_error_msg)
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        builder.setErrorChannel()
        postNotification(context, account, 4, builder.setContentTitle(title).setContentText(text).build())
        dispatchAuthErrorBroadcast("notifyAuthError", context, account)
    }

    /**
     * Same flow as showAuthErrorNotification but with no bootstrap check: the password-expired
     * strings are posted under id 14, and the broadcast follows.
     */
    fun showAuthRevokedNotification(context: Context, account: Account) {
        log.info("notifyAuthRevokedFromServer/AUTH_ERROR_WITH_MSG - called", null)
        val title = context.getString(R.string.invalid_auth_password_expired_non_en)
        val text = context.getString(R.string.invalid_auth_password_expired)
        val intent = Intent(context, LandingActivityV7::class.java)
        intent.putExtra("reauth", true)
        intent.action = "com.obnevio.action.DUMMY_ACTION"

        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        builder.setErrorChannel()
        postNotification(context, account, 14, builder.setContentTitle(title).setContentText(text).build())
        dispatchAuthErrorBroadcast("notifyAuthRevokedFromServer", context, account)
    }

    /**
     * Posted under raw id 2 with no account, the same id showMemoryNotification uses, so each
     * replaces the other. The message depends on whether primary external storage is removable.
     */
    fun notifyInsufficientStorage(context: Context) {
        log.error("notifyInsufficientStorage() - warn that data space is too low.  space=" + MemoryUtils.getAvailableStorage(), null)

        val title = MemoryUtils.getLowStorageTitle(context)
        val text = if (Environment.isExternalStorageRemovable())
            context.getString(R.string.notification_insufficient_storage_msg)
        else
            context.getString(R.string.notification_insufficient_storage_phone_msg)

        // Go to default settings activity
        val intent = Intent(context, EvernotePreferenceActivity::class.java)
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        builder.setErrorChannel()
        postNotification(context, null, 2, builder.setContentTitle(title).setContentText(text).build())
    }

    /**
     * Builds a storage-size summary and posts it on the error channel directly under id 2, so no
     * dismiss wrapper is attached. The tap is a dummy broadcast, and auto-cancel removes the
     * notification.
     */
    fun showMemoryNotification(context: Context) {

        val title = context.getString(R.string.notification_insufficient_storage_title)
        var stringSize: String
        try {
            // total space in bytes
            val totalSpace = MemoryUtils.getTotalSpace()
            // available space in bytes
            val availableSpace = MemoryUtils.getAvailableStorage()

            // Total bytes are converted to MB as a float and switch to GB above 1024 MB. With the
            // fallback pattern, 64 GiB total and 2 GiB free give 65536 MB, then 64.00 GB, and the
            // text "2048 MB out of 64.00 GB available."
            var spaceDbl = totalSpace / (1024f * 1024f)
            var convertedToGb = false

            if (spaceDbl > 1024) {
                convertedToGb = true
                spaceDbl /= 1024f
            }
            val mb = availableSpace / (1024 * 1024)
            if (convertedToGb) {
                stringSize = context.resources
                        .getString(R.string.notification_insufficient_space_size_gb)
                // The fallback patterns apply only when getString returns null. Any formatting
                // error lands in the catch and leaves the text empty.
                if (stringSize == null) {
                    stringSize = "%d MB out of %.2f GB available."
                }

                stringSize = String.format(stringSize, mb, spaceDbl)
            } else {
                stringSize = context.resources
                        .getString(R.string.notification_insufficient_space_size_mb)
                if (stringSize == null) {
                    stringSize = "%d MB out of %d MB available."
                }
                // Below the GB threshold the total is shown as whole MB through toLong, so 900.7
                // becomes 900.
                stringSize = String.format(stringSize, mb, spaceDbl.toLong())
            }
        } catch (e: Exception) {
            log.error("getMemorySizeString", e)
            stringSize = ""
        }

        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val displayIntent = PendingIntent.getBroadcast(
            context, 0,
            Intent("com.obnevio.action.DUMMY_ACTION"), 0
        )

        val builder = ENNotificationsBuilder(context)
        builder.setErrorChannel()
        // The lights blink green, on for 300 ms and off for 1000 ms; FLAG_SHOW_LIGHTS is added
        // after build so the lights are requested.
        val notification = builder.setContentTitle(title).setContentText(stringSize).setContentIntent(displayIntent).setSmallIcon(R.drawable.ic_notification_normal).setWhen(System.currentTimeMillis()).setLights(Color.GREEN, 300, 1000).setAutoCancel(true).build()
        notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS
        mgr.notify(2, notification)

    }

    /**
     * Builds a raw Notification with a custom progress layout. Types 5 and 6 choose their own
     * layout and label, and any other type uses the generic label.
     */
    fun showMultiProgressNotification(context: Context, type: Int, tickerText: CharSequence, icon: Int, current: Int, total: Int,
                                      progressOfCurrent: Int, progressOfTotal: Int) {

        // We only want to update every half second
        val currentTime = System.currentTimeMillis()
        // A call within 500 ms of the last accepted one returns without posting, whatever its
        // type, since the timestamp is shared.
        if (currentTime - lastNotificationTime < 500) {
            return
        }
        lastNotificationTime = currentTime

        /**
         * get notification manager
         */
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * build notification
         */
        val notification = Notification()

        // The content intent is a dummy broadcast, so tapping the progress notification has no
        // target.
        notification.contentIntent = PendingIntent.getBroadcast(context, 0, Intent("com.obnevio.action.DUMMY_ACTION"), 0)

        /**
         * notification icon
         */
        notification.icon = icon

        /**
         * text to display when the status bar is rendered
         */
        notification.tickerText = tickerText

        /**
         * time of notification display
         */
        notification.`when` = System.currentTimeMillis()

        /**
         * custom remote view
         */
        val view: RemoteViews
        /**
         * string to display
         */
        var name: String

        when (type) {
            5 -> {
                view = RemoteViews(context.packageName, R.layout.status_bar_multi_progress)
                name = context.getString(R.string.multi_save)
            }
            6 -> {
                view = RemoteViews(context.packageName, R.layout.status_bar_multi_progress_subtask)
                name = context.getString(R.string.multi_download)
            }
            else -> {
                view = RemoteViews(context.packageName, R.layout.status_bar_multi_progress)
                name = context.getString(R.string.multi_generic)
            }
        }

        // The positional placeholders are replaced as literal text rather than by String.format. A
        // template "%1$s of %2$s" with current 3 and total 10 becomes "3 of 10".
        name = name.replace("%1\$s", current.toString()).replace("%2\$s", total.toString())
        view.setTextViewText(R.id.title, tickerText)
        view.setTextViewText(R.id.text, name)
        view.setTextViewText(R.id.progress_text, MemoryUtils.formatBytes(progressOfCurrent.toLong()) + " / " + MemoryUtils.formatBytes(progressOfTotal.toLong()))
        // The bar's maximum is progressOfTotal and its value progressOfCurrent, the same figures
        // formatBytes shows in the text; the bar is not indeterminate.
        view.setProgressBar(R.id.progress, progressOfTotal, progressOfCurrent, false)
        notification.contentView = view

        // The type is also the notification id, so each type keeps a single notification that each
        // accepted call replaces.
        mgr.notify(type, notification)
    }

    /**
     * For non-Pro accounts, stores an upgrade tracker preference and points the tap at the tier
     * carousel, preselecting PREMIUM when the account already is premium. Pro accounts get the
     * title only, with null text and a null intent. Posted under id 15.
     */
    fun notifyNoteSizeExceeded(context: Context, account: Account) {
        var intent: Intent? = null
        val title = context.getString(R.string.notification_note_size_title)
        var msg: String? = null
        if (!account.info().isPro()) {
            PreferenceStore.putString(context, "notifyNoteSizeExceeded",
                    "action.tracker.upgrade_to_premium")

            msg = context.getString(R.string.notification_note_size_msg)
            val tracker = "ctxt_note_size_exceeded_notification"
            intent = TierCarouselActivity.createTaskIntent(account, context, account.info().isPremium(), if (account.info().isPremium()) ServiceLevel.PREMIUM else null, tracker)
            intent.action = "com.obnevio.action.DUMMY_ACTION"
        }
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        builder.setErrorChannel()
        postNotification(context, account, 15, builder.setContentTitle(title).setContentText(msg).build())
    }

    fun notifyNotebookUploadFailure(
        context: Context,
        account: Account,
        notebookName: String,
        notebookGuid: String,
        titleRes: Int
    ) {
        log.debug("notifyNotebookUploadFailure()::notebookGuid=$notebookGuid", null)

        // hashCode can be negative, so this remainder lies between -999 and 999; -12345 gives
        // -345. notificationId folds only ids above 1000, so negative ids pass through and just
        // get the account offset added.
        val upload_failed_notification_id = notebookGuid.hashCode() % 1000
        val title = context.getString(titleRes)
        // With one account the body is the summary with %s replaced by the notebook name. With
        // several accounts, getNotebookPrefix emits only the bracketed account name, so the
        // summary is not shown.
        getNotebookPrefix(notebookGuid, context.getString(R.string.notify_upload_notebook_failure_summary)
            .replace("%s", notebookName))
            .subscribe(object : Consumer<String> {
                @Throws(Exception::class)
                override fun accept(prefix: String) {
                    val intent = Intent("com.obnevio.action.DUMMY_ACTION")
                    intent.putExtra("FRAGMENT_ID", 75)
                    intent.setClass(context, TaskHomeActivity::class.java)
                    val builder = ENNotificationsBuilder(context)
                    builder.setActivityIntent(intent)
                    builder.setErrorChannel()
                    postNotification(context, account, upload_failed_notification_id, builder.setContentTitle(title).setContentText(prefix).build())
                }

            }, Functions.ON_ERROR_MISSING)


    }

    /**
     * A delay of zero or less shows the notice at once. Otherwise a job tagged
     * NotificationUtil.NotificationJob is scheduled, with the start and end of its window both
     * equal to delay. It carries the account and id 16, so handleNotificationJob routes it to
     * showOnboardingNotification.
     */
    fun scheduleOnboardingNotification(account: Account, context: Context, completed: Boolean, delay: Long) {
        if (delay <= 0) {
            showOnboardingNotification(account, context, completed)
        } else {
            val bundle = PersistableBundleCompat()
            AppServices.accountManager().addAccountToJobExtras(bundle, account)
            bundle.putInt("notification_id", 16)
            bundle.putBoolean("EXTRA_COMPLETED", completed)
            bundle.putInt("notification_id", 16)
            AppServices.accountManager().addAccountToJobExtras(bundle, account)

            val jobBuilder = JobRequest.Builder("NotificationUtil.NotificationJob")
            jobBuilder.setExtras(bundle)
            jobBuilder.setExecutionWindow(delay, delay)
            jobBuilder.build().schedule()
        }
    }

    /**
     * No notice for BASIC. PRO and PREMIUM get their own texts, and any other level gets the plus
     * ones. Posted under id 1, so a later upgrade notice replaces an earlier one.
     */
    fun notifyUpgradeSuccess(context: Context, account: Account, level: ServiceLevel) {
        if (level === ServiceLevel.BASIC) {
            return
        }

        var title: String? = null
        var text: String? = null
        if (level === ServiceLevel.PRO) {
            title = context.resources.getString(R.string.upgraded_to_pro)
            text = context.resources.getString(R.string.promo_success_pro)
        } else if (level === ServiceLevel.PREMIUM) {
            title = context.resources.getString(R.string.upgraded_to_premium)
            text = context.resources.getString(R.string.promo_success_premium)
        } else {
            title = context.resources.getString(R.string.upgraded_to_plus)
            text = context.resources.getString(R.string.promo_success_plus)
        }

        postNotification(context,
                account,
                1,
                ENNotificationsBuilder(context)
                        .setContentTitle(title)
                        .setContentText(text)
                        .build())
    }

    /**
     * Every outcome posts under id 8, replacing any earlier purchase notice. A pending purchase or
     * an already-premium response gets its own text, no tap intent and an early return. Any other
     * purchase error, or any other exception, gets the generic failure text and a tap to the tier
     * carousel.
     */
    fun notifyPurchaseFailure(context: Context, account: Account?, ex: Exception) {
        var title: String? = null
        var text: String? = null

        // purchase failure
        if (ex is ENPurchaseServiceException) {
            val pe = ex
            when (pe.errorCode) {
                ENPurchaseServiceClient.ErrorRespCode.PREMIUM_PENDING -> {

                    // already asked for premium, and purchase still pending
                    title = context.getString(R.string.billing_incomplete_title)
                    text = context.getString(R.string.billing_incomplete_msg)

                    var builder = ENNotificationsBuilder(context)
                    builder.setErrorChannel()
                    postNotification(context,
                            account,
                            8,
                            builder.setContentTitle(title).setContentText(text).build())
                    return
                }

                ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM -> {
                    // already premium
                    title = context.getString(R.string.already_premium_title)
                    text = context.getString(R.string.already_premium_text)
                    var builder = ENNotificationsBuilder(context)
                    builder.setErrorChannel()
                    postNotification(context,
                            account,
                            8,
                            builder.setContentTitle(title).setContentText(text).build())
                    return
                }

                else -> {
                    title = context.getString(R.string.purchase_fail_title)
                    text = context.getString(R.string.purchase_fail_text)
                }
            }
        } else {
            title = context.getString(R.string.purchase_fail_title)
            text = context.getString(R.string.purchase_fail_text)
        }

        // A null account is accepted: it counts as not premium, and notificationId leaves id 8
        // unscoped for the dismiss wrapper.
        val isPremium = account != null && account.info().isPremium()
        val intent = TierCarouselActivity.createTaskIntent(account, context, isPremium, if (isPremium) ServiceLevel.PREMIUM else null, "ctxt_purchase_failed_notification")
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        builder.setErrorChannel()
        postNotification(context, account, 8,
                builder.setContentTitle(title).setContentText(text).build())
    }

    /**
     * Does nothing for BUSINESS level or for a business user. For PREMIUM, canUpgradePremium is
     * false, so the notice carries only the title with the year, with no text and no tap target.
     */
    fun notifyOverQuota(context: Context, account: Account, year: Int, month: Int,
                        serviceLevel: ServiceLevel) {
        if (serviceLevel === ServiceLevel.BUSINESS) {
            // if the user is already a business user there is nothing to do
            return
        }

        val isBusiness = account.info().isBusinessUser()
        if (isBusiness) {
            log.warn("notifyQuota(): user is business, returning..", null)
            return
        }
        val title = context.getString(R.string.notification_over_quota_title, year.toString())

        val canUpgradePremium = serviceLevel !== ServiceLevel.PREMIUM

        val text: String?
        val promotion: String?
        var consumerAddonIntent: Intent? = null
        if (canUpgradePremium) {
            // When a discount promotion is configured, it supplies both the tracking context and
            // the body text. Otherwise the tracker comes from the month, so month 3 gives
            // ctxt_nearquota_notification_over_3, and the body is the over-quota message.
            val trackingContext = PayWallDiscountHelper.getDiscountPromotionCode("paywall_discount_quota")
            promotion = PayWallDiscountHelper.getDiscountText("paywall_discount_quota")

            PreferenceStore.putString(context, "notifyToIncreaseQuota",
                    "action.tracker.upgrade_to_premium")


            text = context.getString(R.string.notification_over_quota_msg)

            val level = ServiceLevel.PREMIUM
            consumerAddonIntent = TierCarouselActivity.createTaskIntent(account, context, true, level, if (TextUtils.isEmpty(trackingContext)) {
                "ctxt_nearquota_notification_over" + "_" + month
            } else {
                trackingContext
            })
            // The carousel intent asks for the quota feature to be highlighted, and the dummy
            // action is set on it like the other upgrade intents here.
            TierCarouselActivity.addHighlightedFeatureToIntent(consumerAddonIntent, "QUOTA_LEVEL")
            consumerAddonIntent.action = "com.obnevio.action.DUMMY_ACTION"
        } else {
            promotion = null
            text = null
        }

        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(consumerAddonIntent)
        // Posted under id 3; the promotion text is used whenever it is non-empty, otherwise the
        // plain text, which is null for PREMIUM.
        postNotification(context, account, 3,
                builder.setContentTitle(title).setContentText(if (TextUtils.isEmpty(promotion)) text else promotion).build())
    }

    /**
     * The summary is set only for BAD_DATA_FORMAT on the workspace name or description, or
     * PERMISSION_DENIED on the authentication token. Any other failure posts the title with null
     * text.
     */
    fun notifyWorkspaceUploadFailure(account: Account, exception: Exception,
                                      notebookGuid: String, workspaceName: String?) {
        log.debug("notifyWorkspaceUploadFailure()::notebookGuid=$notebookGuid", null)
        val context = Evernote.getAppContext()
        val notificationId = notebookGuid.hashCode() % 1000
        var summary: String? = null
        val title = context.getString(R.string.failed_to_upload_workspace_title, workspaceName)
        if (exception is EvernoteApiException) {
            val fail = exception
            if (fail.errorCode == ErrorCode.BAD_DATA_FORMAT) {
                if ("Workspace.name" == fail.parameter) {
                    summary = context.getString(R.string.failed_to_upload_workspace_name_invalid, workspaceName)
                } else if ("Workspace.description" == fail.parameter) {
                    summary = context.getString(R.string.failed_to_upload_workspace_description_invalid, workspaceName)
                }
            } else if (fail.errorCode == ErrorCode.PERMISSION_DENIED && "authenticationToken" == fail.parameter) {
                summary = context.getString(R.string.failed_to_upload_workspace_permission_denied, workspaceName)
            }
        }
        // The id is the notebook hash modulo 1000, so a negative hash gives a negative id. Tapping
        // opens the task list.
        val intent = TaskNavigation.taskListIntent(context)
        val builder = ENNotificationsBuilder(context)
        builder.setActivityIntent(intent)
        builder.setErrorChannel()
        postNotification(context, account, notificationId, builder.setContentTitle(title).setContentText(summary).build())
    }
}
