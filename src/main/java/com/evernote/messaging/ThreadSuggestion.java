package com.evernote.messaging;

import app.message.ChangeType;

/**
 * equals and hashCode are not overridden, so maps keyed by a suggestion find it only through the
 * same instance.
 */
public class ThreadSuggestion {
    public long threadId;
    public long createdAt;
    public long lastUpdated;
    public long modifiedAt;
    public String subject;
    public boolean read;
    public boolean temporary = false;
    public boolean visible = true;
    public int position = 0;
    public long sortTime;
    public String displayName;
    public String title;
    public int retries = 0;
    public int count;
    public ChangeType source;
    public boolean pinned;
    /** A pending thread from the outbound queue rather than a thread of the service. */
    public boolean outbound;
    /** For an outbound thread: whether it already has a thread on the service. */
    public boolean synced;
    /** A thread that has both a pending thread and a thread of the service. */
    public boolean linked;
    public boolean deliveryFailed;
    /** The newest message and its sender. */
    public long messageId;
    public int senderId;
    /** For a change event: the new name, or the identity that was added. */
    public String changeDetail;
    public long changedIdentityId;

    public boolean hasSource() {
        return source != null;
    }
}
