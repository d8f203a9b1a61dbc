/*
 * Holds one contacts update in final fields: primary and secondary participant lists, their
 * matching profile item lists, a timestamp, and a flag for whether the delta is complete.
 */
package com.evernote.messaging;

import java.util.List;

public class ContactsDelta {
    public final boolean complete;
    public final List<ChatParticipant> primaryContacts;
    public final List<ThreadInfoAdapter.ThreadInfoItem> primaryProfiles;
    public final List<ChatParticipant> secondaryContacts;
    public final List<ThreadInfoAdapter.ThreadInfoItem> secondaryProfiles;
    public final long timestamp;

    /**
     * Parameter order differs from field order: timestamp comes first, and both contact lists come
     * before both profile lists. The lists are stored as given, not copied.
     */
    public ContactsDelta(long timestamp, boolean complete, List<ChatParticipant> primaryContacts, List<ChatParticipant> secondaryContacts, List<ThreadInfoAdapter.ThreadInfoItem> primaryProfiles, List<ThreadInfoAdapter.ThreadInfoItem> secondaryProfiles) {
        this.primaryContacts = primaryContacts;
        this.secondaryContacts = secondaryContacts;
        this.primaryProfiles = primaryProfiles;
        this.secondaryProfiles = secondaryProfiles;
        this.timestamp = timestamp;
        this.complete = complete;
    }
}
