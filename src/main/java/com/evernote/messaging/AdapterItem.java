/*
 * Wraps either a message or a thread change so both kinds can sit in one sorted list. Each
 * accessor reads the message when it is set, falls back to the change, and returns -1 when neither
 * is set. Items are ordered by that id through compareTo.
 */
package com.evernote.messaging;

import app.message.Message2;
import app.message.MessageChange;

public class AdapterItem implements Comparable {
    private Message2 message;
    private MessageChange change;

    public AdapterItem(Message2 message) {
        this.message = message;
    }

    public AdapterItem(MessageChange change) {
        this.change = change;
    }

    public long getId() {
        if (message != null) {
            return message.getId();
        }

        if (change != null) {
            return change.getId();
        }
        return -1;
    }

    public long getMessageId() {
        return getId();
    }

    public Message2 getMessage() {
        return message;
    }

    public MessageChange getChange() {
        return change;
    }

    public MessageChange getThreadChange() {
        return change;
    }

    @Override
    public int compareTo(Object another) {
        AdapterItem that = (AdapterItem) another;
        // Only the sign of the difference is returned, so an item with id 7 sorts before one with
        // id 9 (a diff of -2 gives -1).
        long diff = this.getId() - that.getId();
        return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
    }

    public long getSenderId() {
        if (message != null) {
            return message.getSenderId();
        }

        if (change != null) {
            // For a change, the user who made the change stands in as the sender.
            return change.getChangedByUserId();
        }
        return -1;
    }


    public long getSentAt() {
        if (message != null) {
            return message.getSentAt();
        }

        if (change != null) {
            return change.getChangedAt();
        }
        return -1;
    }

    public long getTimestamp() {
        return getSentAt();
    }
}
