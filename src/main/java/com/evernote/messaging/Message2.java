/*
 * Holds one identity's fields for a messaging account. getDisplayName performs a lookup through
 * the account's messaging helper and keeps the result in a field of this object. toParticipant
 * copies the fields into a new contact, wrapped in a chat participant for the recipient list.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import app.account.Contact2;
import app.account.ContactType;

public class Message2 {
    @NonNull
    public final Account account;
    public String displayName;
    public String identifier;
    public boolean flagged;
    public long updatedAt;
    public int shortId;
    public boolean visible;
    public String photoUrl;
    public int typeValue;
    /** The user id of the identity, compared with a thread's sender. */
    public int senderId;

    public Message2(@NonNull Account account) {
        this.account = account;
    }

    public String getDisplayName(Account account) {
        // The lookup runs only while the field is empty, so later calls return the stored result
        // without another search.
        if (TextUtils.isEmpty(photoUrl)) {
            IdentityUtil.ContactSearch lookup = new IdentityUtil.ContactSearch();
            lookup.query = identifier;
            lookup.contactType =  ContactType.findByValue(typeValue) ;
            photoUrl = account.getMessagingHelper().findName(lookup);
        }

        return photoUrl;
    }

    public ChatParticipant toParticipant() {
        Contact2 contact = new Contact2();
        contact.setType(ContactType.findByValue(typeValue));
        contact.setId(identifier);
        contact.setPhotoUrl(photoUrl);
        ChatParticipant chatParticipant = new ChatParticipant(contact);
        // A zero or negative id leaves the participant's count at its default of 0.
        if (shortId > 0) {
            chatParticipant.count = shortId;
        }
        if (! TextUtils.isEmpty(displayName)) {
            contact.setName(displayName);
        }
        // The participant's flagged state is taken from visibility, not from this object's own
        // flagged field.
        chatParticipant.flagged = visible;
        chatParticipant.updatedAt = updatedAt;
        return chatParticipant;
    }
}
