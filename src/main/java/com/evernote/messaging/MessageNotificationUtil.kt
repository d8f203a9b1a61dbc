/*
 * Builds the system notification for incoming chat messages, or hides the new-message card when
 * there are none. buildNotification gets the messages since the last notified time through
 * getNewMessages, drops those from blocked senders, and counts threads and senders with
 * initCounts. It then builds either a one-message notification or an inbox summary capped at
 * MAX_NOTIFICATION_LINES. With a single sender, it waits a bounded time for that sender's avatar.
 * With a single thread, a tap opens that thread and a wearable reply action is added. The instance
 * fields carry results between these steps within one call, so the helpers must run in the order
 * buildNotification calls them.
 */
package com.evernote.messaging

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import eventbus.BadgeNotifier
import com.evernote.client.MessageSyncService
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageManager
import com.evernote.messages.NotificationProducer
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.avatar.AvatarSize
import android.graphics.Bitmap
import app.account.ContactType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.evernote.util.Global2
import com.obnevio.oldEverTask.R
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.service.WebSocketService
import component.ComponentLocator
import logging.Logger2
import app.message.AttachmentType
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

class MessageNotificationUtil : NotificationProducer {
    /**
     * Assigned once buildNotification has messages to show, before any plural text is formatted.
     */
    private lateinit var mPlurr: PluralFormatter
    /**
     * Taken from the first message and later read by the tap intent and the reply action.
     */
    internal var mThreadId: Long = -1
    /**
     * Number of distinct thread ids, written by initCounts; a value of 1 selects the
     * open-one-thread intent.
     */
    internal var mThreadCount: Int = 0
    /**
     * Number of distinct sender ids, written by initCounts; a value of 1 enables the avatar fetch.
     */
    internal var mSenderCount: Int = 0
    /**
     * Starts true and is set false by getNewMessages when nothing is newer than the last seen
     * time. It gates the ticker, vibrate and sound.
     */
    internal var mHasNewMessages = true

    override fun wantToShow(context: Context, account: Account, type: MessageCard2.MessageType): Boolean {
        return true
    }

    /** Fetches the sender's avatar and waits for it a bounded time, as the notification needs it now. */
    private fun fetchAvatar(account: Account, uri: Uri, size: AvatarSize): Bitmap? {
        // setBitmap releases the latch. If the fetch takes longer than AVATAR_WAIT_SECONDS, result
        // stays null and the caller shows no large icon. The calling thread is blocked for up to
        // that time.
        val done = CountDownLatch(1)
        var result: Bitmap? = null
        AvatarImageFetcher.forAccount(account).fetch(uri, object : AvatarImageFetcher.AvatarTarget {
            override fun getUri(): Uri = uri
            override fun getSize(): AvatarSize = size
            override fun setBitmap(bitmap: Bitmap?) {
                // A null bitmap also releases the latch, so a failed fetch does not wait out the
                // full timeout.
                result = bitmap
                done.countDown()
            }
        }, size)
        done.await(AVATAR_WAIT_SECONDS, TimeUnit.SECONDS)
        return result
    }

    override fun buildNotification(context: Context, account: Account, type: MessageCard2.MessageType): Notification? {
        var newMessages: MutableList<MessageUtil.MessageInfo>?
        val att = getNewMessages(account)
        // Contacts are refreshed before the blocked check below reads them.
        account.identities().refreshContacts()
        if (att != null) {
            val it = att.iterator()
            while (it.hasNext()) {
                val msg = it.next()
                // Messages from non-blocked senders are kept. Removing through the iterator avoids
                // a ConcurrentModificationException during the loop.
                if (!account.identities().isContactBlocked(msg.senderId.toString(), ContactType.EVERNOTE)) continue
                it.remove()
            }
        }
        newMessages = att
        // If every message was filtered out, this goes to the else branch, which hides the card.
        if (newMessages != null && newMessages.isNotEmpty()) {
            val component = ComponentLocator
            mPlurr = component.find(context, PluralFormatterProvider::class.java).getFormatter()
            val wearableExtender = NotificationCompat.WearableExtender()


            var totalNotes = 0
            var totalNotebooks = 0
            val first = newMessages[0]
            //For reply
            mThreadId = first.threadId
            val threadIds = HashSet<Long>()
            val messageIds = ArrayList<Long>()
            // Collects thread ids for one participant lookup, plus the ids of messages with no
            // display text so their attachment types can be fetched in a single call.
            for (m in newMessages) {
                threadIds.add(m.threadId)
                if (TextUtils.isEmpty(account.messageUtil.getDisplayText(m.body))) {
                    messageIds.add(m.messageId)
                }
            }
            val participants: Map<Long, List<Participant2>>? = account.messageUtil.getParticipantsForThreads(ArrayList(threadIds))
            val attachments = account.messageUtil.getAttachmentTypes(messageIds)
            // The participants of the first message's thread drive the "+N others" suffix in the
            // title, content text and ticker.
            val participantsIds: List<Participant2>? = if (participants != null) participants[first.threadId] else null

            initCounts(newMessages)
            // This check runs after initCounts, so the counts are already updated when it returns
            // null.
            if (!TextUtils.isEmpty(first.body) && first.body.contains("\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd")) {
                // support for future messages that cannot be interpreted
                return null
            }
            // Attachment handling here applies only to the first message and only when its body
            // has no display text. Example: types [NOTE] give totalNotes 1, so the method returns
            // null. Types containing neither notes nor notebooks post a badge update and then
            // replace the body with a description.
            if (TextUtils.isEmpty(account.messageUtil.getDisplayText(first.body))) {
                if (attachments != null) {
                    val types = attachments[first.messageId]
                    if (types != null && types.isNotEmpty()) {
                        for (type in types) {
                            if (type == AttachmentType.NOTE.value) {
                                totalNotes++
                            } else if (type == AttachmentType.NOTEBOOK.value) {
                                totalNotebooks++
                            }
                        }
                        if (totalNotes > 0 || totalNotebooks > 0) {
                            // do not notify about note or notebook attachments
                            return null
                        } else {
                            // Example: base badge 2 and badge 5 give basebadge 3 and badgeCount 8.
                            val basebadge = WebSocketService.getBaseBadgeCount() + 1
                            val bean = WebSocketBadgeBean()
                            bean.badgeCount = WebSocketService.getBadgeCount() + basebadge
                            BadgeNotifier.getInstance().post(bean)
                        }
                    }
                    if (types != null && types.isNotEmpty()) {
                        val msg = account.messageUtil.describeAttachments(context, types)
                        if (!TextUtils.isEmpty(msg)) {
                            // The body is overwritten in place, so the content text, the inbox
                            // line and the ticker all show the description.
                            first.body = msg
                        }
                    }
                }
            }
            val builder: NotificationCompat.Builder
            // One message: the title is the sender name, or the email when the name is empty. With
            // 3 thread participants, " +" and the plural "others" text with N = 2 are appended.
            if (newMessages.size == 1) {
                val notificationsBuilder = ENNotificationsBuilder(context)
                notificationsBuilder.setMessageChannel(account)
                builder = notificationsBuilder.setWhen(first.sentAt)
                        .setContentTitle(if (!TextUtils.isEmpty(first.senderName)) first.senderName else first.senderEmail)
                        .setContentText(account.messageUtil.getDisplayText(first.body))
                if (participantsIds != null && participantsIds.size > 1) {
                    builder.setContentTitle((if (!TextUtils.isEmpty(first.senderName)) first.senderName else first.senderEmail)
                            + " +" + mPlurr.format(R.string.plural_others, "N", (participantsIds.size - 1).toString()))
                }
            } else {
                // Several messages: the title counts them, and the content text describes the
                // first message.
                val newMsgTitle = mPlurr.format(R.string.plural_n_new_messages, "N", newMessages.size.toString())
                val notificationsBuilder = ENNotificationsBuilder(context)
                notificationsBuilder.setMessageChannel(account)
                builder = notificationsBuilder.setWhen(first.sentAt)
                        .setContentTitle(newMsgTitle)
                        .setContentText(getMessageNotificationLine(first.senderName, first.senderEmail, first.body))
                if (participantsIds != null && participantsIds.size > 1) {
                    builder.setContentText(getMessageNotificationLine(first.senderName, first.senderEmail, first.body, participantsIds.size, context))
                }
                val inboxStyle = NotificationCompat.InboxStyle()
                inboxStyle.setBigContentTitle(newMsgTitle)
                // collapse notification if > MAX_NOTIFICATION_LINES
                val extraCount = newMessages.size - MAX_NOTIFICATION_LINES
                if (extraCount > 0) {
                    // Example: 8 messages give an extraCount of 3, so only the first 5 become
                    // lines and the summary reports 3 more. newMessages now refers to a sublist
                    // view of that prefix.
                    newMessages = newMessages.subList(0, MAX_NOTIFICATION_LINES)
                    inboxStyle.setSummaryText(String.format(context.resources.getString(R.string.plus_n_more), extraCount))
                }
                // Each line gets the same attachment description treatment as the first message.
                // Lines for multi-participant threads carry a "+N" count.
                for (m in newMessages) {
                    val threadParticipants = if (participants != null) participants[m.threadId] else null
                    if (TextUtils.isEmpty(account.messageUtil.getDisplayText(m.body))) {
                        if (attachments != null) {
                            val types = attachments[m.messageId]
                            if (types != null && types.isNotEmpty()) {
                                val msg = account.messageUtil.describeAttachments(context, types)
                                if (!TextUtils.isEmpty(msg)) {
                                    m.body = msg
                                }
                            }
                        }
                    }
                    if (threadParticipants != null && threadParticipants.size > 1) {
                        inboxStyle.addLine(getMessageNotificationLine(m.senderName, m.senderEmail, m.body, threadParticipants.size, context))
                    } else {
                        inboxStyle.addLine(getMessageNotificationLine(m.senderName, m.senderEmail, m.body))
                    }
                }
                builder.setStyle(inboxStyle)

            }

            // if there is one person, download and add their profile pic
            if (mSenderCount == 1 && first.senderPhotoUrl != null) {
                // Errors from parsing the URL or fetching the avatar are logged, and the
                // notification is still built without an icon.
                try {
                    val photoUri = Uri.parse(first.senderPhotoUrl)
                    val bitmap = fetchAvatar(account, photoUri, AvatarSize.XLARGE)
                    if (bitmap != null) {
                        builder.setLargeIcon(bitmap)
                        wearableExtender.setBackground(bitmap)
                    }
                } catch (ex: Exception) {
                    LOGGER.error("Unable to fetch profile pic:$ex", null)
                }

            }

            // The ticker is set only when something is newer than the last seen time.
            if (mHasNewMessages) {
                if (participantsIds != null && participantsIds.size > 1) {
                    builder.setTicker(getMessageNotificationLine(first.senderName, first.senderEmail, first.body, participantsIds.size, context))
                } else {
                    builder.setTicker(getMessageNotificationLine(first.senderName, first.senderEmail, first.body))
                }
            }

            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // A single thread opens that thread directly and gets the wearable reply action.
            // Otherwise the tap opens the messages home screen.
            if (mThreadCount == 1) { // one thread with new messages, open that one thread
                intent.action = "com.obnevio.action.VIEW_MESSAGE_THREAD"
                intent.putExtra("FRAGMENT_ID", 3750)
                intent.setClass(context, MessageThreadActivity::class.java)
                intent.putExtra("ExtraThreadId", mThreadId)
                intent.putExtra("view_new_message","from_notification")

                addReplyAction(context, account, wearableExtender, mThreadId)
            } else { // > 1 open chat page
                intent.setClass(context, MessagesHomeActivity::class.java)
            }

            Global2.accountManager().putAccountInIntent(intent, account)
            // A millisecond-unique data URI keeps this intent distinct under Intent.filterEquals,
            // so the PendingIntent does not reuse stale extras.
            intent.data = Uri.parse("timestamp" + System.currentTimeMillis())
            // The extender is applied before build so the avatar background and the reply action
            // end up in the built notification.
            val notification = builder.extend(wearableExtender).build()
            if (mHasNewMessages) {
                val prefs = AppPreferences.getAppPreferences(context)
                // Both preferences default to true when they are unset.
                if (prefs.getBoolean("CHAT_NOTIFICATION_VIBRATE", true)) {
                    notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
                }
                if (prefs.getBoolean("CHAT_NOTIFICATION_SOUND", true)) {
                    notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
                }
            }
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0)
            return notification
        } else {
            // Reached when there are no messages left to show; the card is hidden only if it is
            // currently shown.
            if (MessageManager.getInstance().getState(MessageCard2.MessageType.NEW_CHAT_MESSAGE) === MessageCard2.CardState.SHOWN) {
                MessageManager.getInstance().hideCard(account, MessageCard2.MessageType.NEW_CHAT_MESSAGE)
            }
            return null
        }
    }

    /**
     * Wraps a reply intent carrying the thread id, the account, a timestamp extra and unique data
     * in the EXTRA_INTENT extra of a broadcast to StartMessageSyncServiceReceiver.
     */
    private fun addReplyAction(context: Context, account: Account, wearableExtender: NotificationCompat.WearableExtender, threadId: Long) {
        // build a reply action notification
        val intent = Intent()
        intent.action = "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION"
        intent.putExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", threadId)
        Global2.accountManager().putAccountInIntent(intent, account) // add account to intent
        intent.putExtra("com.evernote.client.MessageStoreSyncService.RANDOM_EXTRA", System.currentTimeMillis())
        intent.data = Uri.parse("timestamp" + System.currentTimeMillis())

        // FLAG_CANCEL_CURRENT replaces any earlier broadcast PendingIntent with request code 0 and
        // an equal intent, and FLAG_ONE_SHOT lets this one fire only once.
        val sendIntent = PendingIntent.getBroadcast(context, 0, Intent(Evernote.getAppContext(), MessageSyncService.StartMessageSyncServiceReceiver::class.java)
                .putExtra("EXTRA_INTENT", intent),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT)
        // The typed reply is delivered under this RemoteInput key in the broadcast's results.
        val remoteInput = RemoteInput.Builder("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY")
                .setLabel(context.getString(R.string.reply))
                .build()
        // The action is added to the WearableExtender only, so it appears on wearables rather than
        // on the phone notification.
        wearableExtender.addAction(NotificationCompat.Action.Builder(
                R.drawable.ic_action_message,
                context.getString(R.string.reply), sendIntent)
                .addRemoteInput(remoteInput)
                .build())
    }

    /**
     * The first time through, when a stored time is 0, each marker is seeded with the latest
     * message time. The last seen time is then moved to the latest time on every call. The last
     * notified time is only read here, and messages since it are returned, or null when there are
     * none.
     */
    private fun getNewMessages(account: Account): MutableList<MessageUtil.MessageInfo>? {
        var mostRecent = account.clientHelper.lastSeenMessageTime.get()
        val latestMessageTime = account.messageUtil.getLatestMessageTime()
        if (mostRecent == 0L) {
            account.clientHelper.lastSeenMessageTime.set(latestMessageTime)
            mostRecent = latestMessageTime
        }
        var lastNotificationTime = account.clientHelper.lastNotifiedMessageTime.get()
        if (lastNotificationTime == 0L) {
            account.clientHelper.lastNotifiedMessageTime.set(latestMessageTime)
            lastNotificationTime = latestMessageTime
        }
        // Example: last seen 100 and latest 100 mean nothing is new, so the ticker and sounds are
        // suppressed.
        if (mostRecent >= latestMessageTime) {
            mHasNewMessages = false
        }
        account.clientHelper.lastSeenMessageTime.set(latestMessageTime)
        val newMessages = account.messageUtil.getMessagesSince(lastNotificationTime)
        return if (newMessages != null && newMessages.isNotEmpty()) {
            newMessages
        } else null
    }

    /**
     * Counts distinct ids. Example: senders 1, 1 and 2 in threads 5, 6 and 6 give a thread count
     * of 2 and a sender count of 2.
     */
    private fun initCounts(newMessages: List<MessageUtil.MessageInfo>) {
        val threads = HashSet<Long>()
        val senders = HashSet<Long>()
        for (m in newMessages) {
            threads.add(m.threadId)
            senders.add(m.senderId)
        }
        mThreadCount = threads.size
        mSenderCount = senders.size
    }

    override fun contentTapped(context: Context, account: Account, type: MessageCard2.MessageType) {}
    override fun updateStatus(mgr: MessageManager, account: Account, status: MessageCard2.CardStatus, context: Context) {}

    companion object {
        protected val LOGGER = Logger2.create(MessageNotificationUtil::class.java)
        /**
         * Maximum number of inbox lines; any extra messages are summarized as a "more" count.
         */
        private const val MAX_NOTIFICATION_LINES = 5
        private const val AVATAR_WAIT_SECONDS = 10L
        private const val DEBUG = false

        /**
         * Builds "<b>name</b> : message", using the first-name form of the sender, or of the email
         * when the sender is empty. Msg tags are stripped, and the whole string is parsed as HTML,
         * so markup in the message body is interpreted.
         */
        @JvmStatic
        fun getMessageNotificationLine(sender: String?, email: String?, message: String): CharSequence {
            val name = IdentityUtil.formatName(if (TextUtils.isEmpty(sender)) email else sender, IdentityUtil.NameFormat.FIRST)
            return Html.fromHtml("<b>" + name + "</b> : " + message.replace("<msg>", "").replace("</msg>", ""))
        }

        /**
         * Like the overload above, but inserts the plus_n text formatted with names - 1 before the
         * colon. Example: names 3 give 2.
         */
        @JvmStatic
        fun getMessageNotificationLine(sender: String?, email: String?, message: String, names: Int, context: Context): CharSequence {
            val name = IdentityUtil.formatName(if (TextUtils.isEmpty(sender)) email else sender, IdentityUtil.NameFormat.FIRST)
            return Html.fromHtml("<b>" + name + "</b> " + String.format(context.resources.getString(R.string.plus_n), names - 1) + " : " + message.replace("<msg>", "").replace("</msg>", ""))
        }
    }


}
