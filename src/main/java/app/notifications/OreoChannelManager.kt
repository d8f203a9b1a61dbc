/*
 * Registers Android notification channels on API 26 and later. Four fixed app-wide channels are
 * created once. Each account also gets a channel group holding reminders, messages and quick-note
 * channels. Every account channel and group id embeds the account's sort key, so buildChannels
 * yields the same ids each time for one account. That lets deletion rebuild the list and remove
 * the channels by id.
 */
package app.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.evernote.client.Account
import com.evernote.client.AccountUtils
import com.obnevio.oldEverTask.R

@RequiresApi(Build.VERSION_CODES.O)
class OreoChannelManager : NotificationChannelHandler {

    /**
     * Only builds channel objects; nothing is registered here. For a sort key "2" the ids are
     * "remindersId2", "messagesId2" and "quickNoteId2", and the group is "groupId_2". Only the
     * group id has an underscore.
     */
    private fun buildChannels(context: Context, account: Account): List<NotificationChannel> {
        val groupId = "groupId_${AccountUtils.getAccountSortKey(account)}"
        val accountChannels = listOf(
                NotificationChannel("remindersId${AccountUtils.getAccountSortKey(account)}", context.getString(R.string.reminders_channel_title), IMPORTANCE_DEFAULT),
                NotificationChannel("messagesId${AccountUtils.getAccountSortKey(account)}", context.getString(R.string.messages_channel_title), IMPORTANCE_DEFAULT),
                NotificationChannel("quickNoteId${AccountUtils.getAccountSortKey(account)}", context.getString(R.string.quick_note_channel_title), IMPORTANCE_LOW).apply {
                    // The quick-note channel has low importance and shows no launcher badge.
                    setShowBadge(false)
                }
        )
        // Tagging each channel with the group id places it under that account's group once
        // created.
        accountChannels.forEach {
            it.group = groupId
        }
        return accountChannels
    }

    override fun createDefaultChannels(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel("miscId", context.getString(R.string.misc_channel_title), IMPORTANCE_DEFAULT))
        manager.createNotificationChannel(NotificationChannel("errorId", context.getString(R.string.error_channel_title), IMPORTANCE_HIGH))
        manager.createNotificationChannel(NotificationChannel("audioId", context.getString(R.string.audio_channel_title), IMPORTANCE_DEFAULT).apply {
            // The audio channel plays no sound; it keeps the channel's current audio attributes.
            setSound(null, audioAttributes)
        })
        manager.createNotificationChannel(NotificationChannel("collectId", context.getString(R.string.collect_channel_title), IMPORTANCE_DEFAULT))
    }

    /**
     * Ids come from rebuilding the channel list; the channel group itself is not deleted here.
     */
    override fun deleteAccountChannels(context: Context, account: Account) {
        buildChannels(context, account).forEach {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).deleteNotificationChannel(it.id)
        }
    }

    override fun createAccountChannels(context: Context, account: Account) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val groupId = "groupId_${AccountUtils.getAccountSortKey(account)}"
        // Business accounts show "username - business name"; other accounts show the username, or
        // an empty string when it is null.
        val groupName = if (account.isBusinessAccount()) {
            "${account.info().getUsername()} - ${account.info().getBusinessName()}"
        } else {
            "${account.info().getUsername() ?: ""}"
        }
        // The group is created before the channels that reference its id.
        manager.createNotificationChannelGroup(NotificationChannelGroup(groupId, groupName))
        buildChannels(context, account).forEach {
            manager.createNotificationChannel(it)
        }
    }

}
