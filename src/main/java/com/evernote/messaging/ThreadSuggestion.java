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

    public boolean hasSource() {
        return source != null;
    }
}
