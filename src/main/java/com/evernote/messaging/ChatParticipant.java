package com.evernote.messaging;

import app.account.Contact2;

/**
 * Equality and hash cover the contact id and type, updatedAt and count; selected is only in
 * equals, which keeps equal objects hashing alike. The contact must not be null.
 */
public class ChatParticipant {
    public Contact2 contact;
    public long updatedAt;
    public boolean flagged;
    public boolean selected;
    public int count;
    /** The participant's user id, for contacts of the service's own type; 0 otherwise. */
    public int userId;
    public long identityId;
    /** Whether the participant is in the account's business. */
    public boolean inSameBusiness;
    /** Whether the participant's profile was found by the lookup. */
    public boolean known;
    /** Whether the identity was deactivated on the service; a deactivated one matches no contact lookup. */
    public boolean deactivated;
    /** The privilege value the participant holds on the shared item. */
    public int privilege;
    /** The id of the participant's pending invitation; 0 when there is none. */
    public long invitationId;

    public ChatParticipant(Contact2 contact) {
        this.contact = contact;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatParticipant that = (ChatParticipant) o;

        if (selected != that.selected) return false;
        if (updatedAt != that.updatedAt) return false;
        if (count != that.count) return false;
        if (contact.getId() != null ? !contact.getId().equals(that.contact.getId()) : that.contact.getId() != null) return false;
        return contact.getType() == that.contact.getType();

    }

    @Override
    public int hashCode() {
        int result = contact.getId() != null ? contact.getId().hashCode() : 0;
        result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
        result = 31 * result + count;
        result = 31 * result + (contact.getType() != null ? contact.getType().hashCode() : 0);
        return result;
    }
}
