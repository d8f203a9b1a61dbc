/*
 * Builds the system notification for an account's chat messages that are cached in
 * MessageGroupCache as still unsent. buildNotification returns null when the cache reports no
 * change. With an empty list it also dismisses a shown MESSAGE_SEND_PENDING card. Otherwise it
 * creates a notification whose title gives the pluralized message count, whose resend action
 * broadcasts to MessageSyncService's receiver, and whose tap opens the one affected thread or the
 * messages home screen. wantToShow always returns true, and updateStatus and contentTapped do
 * nothing.
 */
package com.evernote.messaging

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageManager
import com.evernote.messages.NotificationProducer
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.util.Global2
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import app.prilator.TaskNavigation

/**
 * Builds the notification for chat messages that are still pending to be sent.
 */
class MessagePendingNotificationUtil : NotificationProducer {

    /**
     * Assigned only inside buildNotification just before use; reading it anywhere else before a
     * build throws UninitializedPropertyAccessException.
     */
    private lateinit var mPlurr: PluralFormatter

    override fun updateStatus(messageManager: MessageManager, account: Account, cardStatus: MessageCard2.CardStatus, context: Context) {
    }

    override fun wantToShow(context: Context, account: Account?, messageType: MessageCard2.MessageType): Boolean = true

    override fun buildNotification(context: Context, account: Account, messageType: MessageCard2.MessageType): Notification? {
        if (!MessageGroupCache.hasChangedMessages) {
            return null
        } else {
            // The cache is keyed by the account's user ID widened to Long.
            val failedMsgs = MessageGroupCache.messageCache.get(account.userId.toLong())
            if (failedMsgs == null || failedMsgs.isEmpty()) {
                // The card is dismissed only while it is currently SHOWN, so a card that is
                // already dismissed is not touched again.
                if (MessageManager.getInstance().getCardState(MessageCard2.MessageType.MESSAGE_SEND_PENDING) == MessageCard2.CardState.SHOWN) {
                    MessageManager.getInstance().dismissMessage(account, MessageCard2.MessageType.MESSAGE_SEND_PENDING)
                }
                return null
            } else {
                val component = ComponentLocator
                mPlurr = component.find(context, PluralFormatterProvider::class.java).getFormatter()
                // Distinct thread IDs decide the tap target: messages from one thread open that
                // thread, and messages from several threads open the home screen.
                val threadIds = HashSet<Any>()
                for (msg in failedMsgs) {
                    threadIds.add(msg.threadId)
                }
                val threadCount = threadIds.size

                // The title counts messages, not threads; for example, 3 messages across 2 threads
                // give the plural with N=3 and a tap that opens home.
                val tickerAndDetailText = mPlurr.format(R.string.plural_chat_pending, "N", failedMsgs.size.toString())
                val warning = context.resources.getString(R.string.chat_pending_message)

                // The first list entry supplies both the notification time and the thread that is
                // opened when only one thread is involved.
                val mostRecentMsg = failedMsgs[0]

                val builder = ENNotificationsBuilder(context).apply { setMessageChannel(account) }
                        .setWhen(mostRecentMsg.sentAt)
                        .setContentTitle(tickerAndDetailText)
                        .setContentText(warning)
                if (MessageGroupCache.hasNewMessages) {
                    builder.setTicker(tickerAndDetailText)
                }

                // Action for resending the pending messages
                val resend = Intent().apply {
                    action = "com.evernote.client.MessageStoreSyncService.SYNC_ACTION"
                    Global2.accountManager().putAccountInIntent(this, account)
                    // A timestamp data URI makes each intent differ under Intent.filterEquals, so
                    // a PendingIntent with request code 0 is not matched to an earlier one that
                    // carries stale extras.
                    data = Uri.parse("timestamp" + System.currentTimeMillis())
                }
                // The broadcast carries the resend intent as EXTRA_INTENT and copies its data URI
                // so that the PendingIntent stays unique.
                builder.addAction(
                        R.drawable.ic_stat_notify_pending, context.resources.getString(R.string.resend),
                        PendingIntent.getBroadcast(context, 0, Intent(Evernote.getAppContext(), MessageSyncService.StartMessageSyncServiceReceiver::class.java).putExtra("EXTRA_INTENT", resend).setData(resend.data), 0)
                )

                val notification = builder.build()
                // Adds vibration and sound on top of whatever defaults the builder set.
                notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND

                // If only one message thread exists, open directly into thread
                // If more exist, show the home activity

                val intent = Intent().apply {
                    // Needed because the activity is started from a notification, outside any
                    // existing activity task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    Global2.accountManager().putAccountInIntent(this, account)
                }

                if (threadCount == 1) {
                    intent.setClass(context, TaskNavigation.MessageThreadRouter.messageThreadActivityClass())
                            .putExtra("FRAGMENT_ID", 3750)
                            .setAction("com.obnevio.action.VIEW_MESSAGE_THREAD")
                    // The thread ID goes under a different extra key depending on whether the
                    // thread is still pending.
                    if (!mostRecentMsg.isPendingThread) {
                        intent.putExtra("ExtraThreadId", mostRecentMsg.threadId)
                    } else {
                        intent.putExtra("ExtraOutboundThreadId", mostRecentMsg.threadId)
                    }
                } else {
                    intent.setClass(context, MessagesHomeActivity::class.java)
                }

                // Same timestamp trick as the resend intent, for the same reason.
                intent.data = Uri.parse("timestamp" + System.currentTimeMillis())
                notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0)

                return notification
            }
        }
    }

    override fun contentTapped(context: Context, account: Account?, messageType: MessageCard2.MessageType) {

    }
}
