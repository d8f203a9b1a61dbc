/*
 * Extends a message with its outbound send state: an outbound id, an attempt count and a failure
 * type. The constructor copies selected fields from a source message, isPending and isPermFailed
 * derive status from the sent time, attempts and failure type, and toString builds debug text.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import app.codes.SendFailType;
import app.message.Attachment2;
import app.message.Message2;

import java.util.List;

public class PendingMessage extends Message2 {
    /**
     * Separate from the message id that Message2 holds through getId and setId; toString prints
     * both.
     */
    public long id; //outboundMessage id
    public int sendAttemptCount;
    private SendFailType failType;

    public PendingMessage(Message2 sourceAvailableMessage, long messageId, int sendAttemptCount) {
        this(sourceAvailableMessage, messageId, sendAttemptCount, SendFailType.NONE);
    }

    public PendingMessage(Message2 sourceAvailableMessage, long messageId, int sendAttemptCount, @NonNull SendFailType sendFailType) {

        // Only the fields set here are taken from the source message.
        setId(sourceAvailableMessage.getId());
        setSentAt(sourceAvailableMessage.getSentAt());
        setAttachments(sourceAvailableMessage.getAttachments());
        setBody(sourceAvailableMessage.getBody());
        setMessageThreadId(sourceAvailableMessage.getMessageThreadId());
        setSenderId(sourceAvailableMessage.getSenderId());
        setReshareMessage(sourceAvailableMessage.isReshareMessage());
        this.id = messageId;
        this.sendAttemptCount = sendAttemptCount;
        this.failType = sendFailType;
    }

    public boolean isPending() {
        // True once at least ONE_MINUTE_MILLIS has passed since the sent time; a message sent 30
        // seconds ago is not yet pending.
        return (System.currentTimeMillis() - getSentAt() >= MessageSyncService.ONE_MINUTE_MILLIS);
    }

    public boolean isPermFailed() {
        // Failed for good on any recorded failure type or after 20 attempts; 19 attempts with NONE
        // still counts as not failed.
        return (failType != SendFailType.NONE || sendAttemptCount >= 20);
    }


    @Override
    public String toString() {
        List<Attachment2> atts = getAttachments();

        StringBuilder sb = new StringBuilder("PendingMessage outboundId=" + this.id + " {" + "\n");
        sb.append("  messageId ").append(getId());
        sb.append("  failType ").append(failType.name());
        sb.append(" body: ").append(getBody()).append("\n");
        sb.append("  attachments: ").append(atts == null ? null : atts.size());
        if (atts != null && atts.size() > 0) {
            for (Attachment2 a : atts) {
                sb.append("    ");
                sb.append("Attachment title: ").append(a.getTitle());
                sb.append(" guid: ").append(a.getGuid());
                sb.append("\n");
                sb.append(" snippet: ").append(a.getSnippet());
                sb.append(" shardId: ").append(a.getShardId());
            }
        }
        return sb.toString();
    }
}
