/*
 * Reactive mapping step that turns each RecipientItem into a ChatParticipant through
 * toThreadRecipient, so the business flag comes from the sender's account.
 */
package com.evernote.sharing;

import com.evernote.messaging.recipient.RecipientItem;

class RecipientConverter implements io.reactivex.functions.Function // RecipientItem -> ChatParticipant
{

    final MessageSender messageSender;

    RecipientConverter(MessageSender messageSender)
    {
        this.messageSender = messageSender;
    }

    @Override
    public Object apply(Object recipient) throws Exception
    {
        return MessageSender.toThreadRecipient(this.messageSender, (RecipientItem)recipient);
    }
}
