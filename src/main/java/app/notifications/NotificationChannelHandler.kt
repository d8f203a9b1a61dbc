/*
 * Contract for creating app-wide notification channels, and for creating or deleting one account's
 * channels.
 */
package app.notifications

import android.content.Context
import com.evernote.client.Account

interface NotificationChannelHandler {

    fun createDefaultChannels(context: Context)

    fun deleteAccountChannels(context: Context, account: Account)

    fun createAccountChannels(context: Context, account: Account)

}
