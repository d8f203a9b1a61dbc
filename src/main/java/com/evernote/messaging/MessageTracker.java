package com.evernote.messaging;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;

import java.util.Locale;

import app.message.Attachment2;
import app.message.Message2;

/**
 * Work chat analytics: a message queued for sending, and a shared notebook opened from a chat.
 */
public final class MessageTracker {

    private MessageTracker() {
    }

    /**
     * One event per message: to a group or one person, labelled with the kind of its first
     * attachment ("text" without one); the value is the number of participants.
     */
    public static void trackSendMessage(Account account, Message2 message, boolean isGroup, int participantCount) {
        String label = "text";
        if (message != null && message.isSetAttachments() && !message.getAttachments().isEmpty()) {
            Attachment2 attachment = message.getAttachments().get(0);
            if (attachment.getType() != null) {
                label = attachment.getType().name().toLowerCase(Locale.US);
            }
        }
        Tracker2.trackEvent("workChat", isGroup ? "send_group_message" : "send_message", label, participantCount);
    }

    /** A shared notebook opened, labelled with its restriction flags (-1 when they are unknown). */
    public static void trackViewNotebook(int restrictions) {
        Tracker2.trackEvent("workChat", "view_notebook", Integer.toString(restrictions));
    }
}
