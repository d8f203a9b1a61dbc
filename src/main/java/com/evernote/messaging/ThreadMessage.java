package com.evernote.messaging;

/**
 * One stored message of a chat thread, as read from the local messages table.
 */
public class ThreadMessage {
    public final long messageId;
    public final long threadId;
    public final int senderId;
    public final long sentAt;
    public final String body;

    public ThreadMessage(long messageId, long threadId, int senderId, long sentAt, String body) {
        this.messageId = messageId;
        this.threadId = threadId;
        this.senderId = senderId;
        this.sentAt = sentAt;
        this.body = body;
    }
}
