package com.evernote.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.evernote.client.Account
import com.evernote.client.AccountUtils
import com.obnevio.oldEverTask.R

/**
 * Every notification starts on the "miscId" channel; setErrorChannel and setMessageChannel replace
 * the channel and the small icon when called after construction.
 */
class ENNotificationsBuilder(private val context: Context) : NotificationCompat.Builder(context, "miscId") {
    fun setActivityIntent(activityIntent: Intent?): ENNotificationsBuilder {
        // Request code 0 with FLAG_UPDATE_CURRENT means every activity intent built here shares
        // one PendingIntent slot, so the newest extras overwrite earlier ones. No intent, no tap
        // target.
        if (activityIntent != null) {
            setContentIntent(PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        return this
    }

    fun setBroadcastIntent(intent: Intent): ENNotificationsBuilder {
        setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        return this
    }

    fun setErrorChannel(): ENNotificationsBuilder {
        setChannelId("errorId")
        setSmallIcon(R.drawable.ic_notification_fail)
        return this
    }

    fun setMessageChannel(account: Account): ENNotificationsBuilder {
        // The channel id is per account, so each account sort key needs its own registered
        // "messagesId" channel.
        setChannelId("messagesId" + AccountUtils.getAccountSortKey(account))
        setSmallIcon(R.drawable.ic_stat_notify_message)
        return this
    }

    init {
        applyDefaults()
    }

    /** Sets the light, auto-cancel, placeholder content intent, time and small icon that every notification starts with. */
    fun applyDefaults(): ENNotificationsBuilder {
        setLights(ContextCompat.getColor(context, R.color.default_notification_color), 300, 1000)
        setAutoCancel(true)
        // A broadcast with no receiver gives the notification a content intent from the start, so
        // tapping works even when no setter is called.
        val contentIntent = PendingIntent.getBroadcast(context, 0, Intent("com.evernote.common.action.DUMMY_ACTION"), 0)
        setContentIntent(contentIntent)
        setWhen(System.currentTimeMillis())
        setSmallIcon(R.drawable.ic_notification_normal)
        return this
    }
}
