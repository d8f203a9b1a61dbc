package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.Account;

/**
 * Builds the system notification of a MessageCard2.MessageType and decides when it is due.
 */
public interface NotificationProducer {

    boolean wantToShow(Context context, Account account, MessageCard2.MessageType type);

    /**
     * @return the notification to post, or null to post nothing
     */
    Notification buildNotification(Context context, Account account, MessageCard2.MessageType type);

    void contentTapped(Context context, Account account, MessageCard2.MessageType type);

    void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context context);
}
