/*
 * Builds the system notification for chat messages that failed to send, or hides the send-failure
 * card when there are none. buildNotification reads the failed messages from
 * MessageAttachmentLoader and counts their distinct threads. With one thread, the text names that
 * thread's participants and a tap opens a composer prefilled from the first failed message. With
 * several threads, the text gives a plural count and a tap opens the messages home screen.
 */
package com.evernote.messaging

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageManager
import com.evernote.messages.NotificationProducer
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.util.Global2
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import app.message.AttachmentType

class MessageFailedNotificationUtil : NotificationProducer {

    /**
     * Assigned in buildNotification before getThreadName runs, because getThreadName formats the
     * many-participant name with it.
     */
    private lateinit var mPlurr: PluralFormatter

    override fun wantToShow(context: Context, account: Account, type: MessageCard2.MessageType): Boolean {
        return true
    }

    override fun buildNotification(context: Context, account: Account, type: MessageCard2.MessageType): Notification? {
        // If the loader reports no new messages, this returns null at once and leaves the card
        // alone. The card is hidden below only when the flag is set but the list is null or empty.
        if (!MessageAttachmentLoader.hasNewMessages) return null
        val newMessages = MessageAttachmentLoader.newMessages
        if (newMessages != null && newMessages.isNotEmpty()) {
            val component = ComponentLocator
            mPlurr = component.find(context, PluralFormatterProvider::class.java).getFormatter()
            // get threads
            val threadIds = HashSet<Long>()
            // Distinct thread ids decide both the text and the tap target. Example: failures in
            // threads 7, 7 and 9 give totalThreads 2, so the plural text is used with N = 3, the
            // message count.
            for (message in newMessages) {
                threadIds.add(message.threadId)
            }
            val totalThreads = threadIds.size
            val title = context.resources.getString(R.string.chat_failed_title)
            // The first failed message supplies the timestamp, the thread name and, for a single
            // thread, the composer extras.
            val first = newMessages[0]
            val text: CharSequence = if (totalThreads == 1) {
                val threadName = getThreadName(context, account, first)
                String.format(context.resources.getString(R.string.chat_failed_message), threadName)
            } else {
                mPlurr.format(R.string.plural_chat_failed_message_many, "N", newMessages.size.toString())
            }
            val builder = ENNotificationsBuilder(context)
            builder.setErrorChannel()
            builder.setSmallIcon(R.drawable.vd_ic_message_notif)
                    .setWhen(first.sentAt)
                    .setContentTitle(title)
                    .setContentText(text)
            // The ticker depends on MessageGroupCache's flag, which is read separately from the
            // loader's flag checked above.
            if (MessageGroupCache.hasNewMessages) {
                builder.setTicker(title)
            }
            val notification = builder.build()
            // Vibrate and sound are ORed onto whatever defaults the builder already set.
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND
            val intent: Intent = if (totalThreads == 1) {
                getSingleMessageIntent(context, first)
            } else {
                // open chat page
                Intent().setClass(context, MessagesHomeActivity::class.java)
            }
            Global2.accountManager().putAccountInIntent(intent, account)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A data URI unique to the current millisecond makes this intent unequal under
            // Intent.filterEquals. As a result, the PendingIntent is not matched to an earlier one
            // that carries old extras.
            intent.data = Uri.parse("timestamp" + System.currentTimeMillis())
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0)
            return notification
        }
        // The card is hidden only if it is currently shown.
        if (MessageManager.getInstance().getState(MessageCard2.MessageType.MESSAGE_SEND_FAIL) === MessageCard2.CardState.SHOWN) {
            MessageManager.getInstance().hideCard(account, MessageCard2.MessageType.MESSAGE_SEND_FAIL)
        }
        return null
    }

    /**
     * Copies the failed message's fields into a composer intent. Notebook attachments keep tabs
     * and get fragment id 2100; any other attachment type forces no tabs and gets 3825.
     */
    private fun getSingleMessageIntent(context: Context, failedMessage: MessageUtil.FailedMessage): Intent {
        val isNotebook = failedMessage.attachmentType == AttachmentType.NOTEBOOK.value
        val builder = MessageComposerIntent.Builder(context)
        builder.setIsNew(true)
        builder.setAttachmentGuid(failedMessage.attachmentGuid)
        builder.setNotebookGuid(failedMessage.notebookGuid)
        builder.setNotebookTitle(failedMessage.notebookTitle)
        builder.setAttachmentType(failedMessage.attachmentType)
        builder.setAttachmentTitle(failedMessage.attachmentTitle)
        builder.setIsLinked(failedMessage.isLinked)
        builder.setIsBusiness(failedMessage.isBusiness)
        builder.setThreadId(failedMessage.threadId)
        // A message in a pending thread is marked as not outbound.
        builder.setIsOutbound(!failedMessage.isPendingThread)
        builder.setForceNoTabs(!isNotebook)
        builder.setOpenNotesFullscreen(true)
        builder.setFragmentId(if (isNotebook) 2100 else 3825)
        return builder.build()
    }

    /**
     * Returns the "unknown" string when the participant list is null or empty. Pending threads
     * look up participants with the context; other threads look them up by thread id alone.
     */
    private fun getThreadName(context: Context, account: Account, failedMessage: MessageUtil.FailedMessage): String {
        var threadName = context.resources.getString(R.string.unknown)
        val messages = if (failedMessage.isPendingThread) {
            account.messageUtil.getPendingThreadParticipants(context, failedMessage.threadId)
        } else {
            account.messageUtil.getThreadParticipants(failedMessage.threadId)
        }
        if (messages != null && messages.isNotEmpty()) {
            val size = messages.size
            // Example: two participants give "Ann, Bob". Four participants give the first name
            // plus the plural "others" text with N = 3.
            threadName = if (size <= MAX_NAME_COUNT) {
                getSubThreadName(messages, size)
            } else {
                mPlurr.format(R.string.plural_n_others, "PARTICIPANT",
                        getSubThreadName(messages, 1), "N",
                        (size - 1).toString())
            }
        }
        return threadName
    }

    /**
     * Joins the first count participants with ", ". The caller must pass a count no larger than
     * messages.size, or the indexing throws.
     */
    private fun getSubThreadName(messages: List<Participant2>, count: Int): String {
        var threadName = ""
        var first = true
        for (i in 0 until count) {
            val msg = messages[i]
            var name: String
            // Falls back to the email when the name is empty.
            name = if (!TextUtils.isEmpty(msg.name)) {
                msg.name
            } else {
                msg.email
            }
            if (first) {
                first = false
                threadName = name
            } else {
                threadName += ", $name"
            }
        }
        return threadName
    }

    override fun contentTapped(context: Context, account: Account, type: MessageCard2.MessageType) {}

    override fun updateStatus(mgr: MessageManager, account: Account, status: MessageCard2.CardStatus, context: Context) {}

    companion object {
        /**
         * Up to this many participant names are listed in full; any more are collapsed into a
         * count.
         */
        private const val MAX_NAME_COUNT = 2
    }
}
