/*
 * Adapts validateThreadParticipants to a reactive Predicate: each emitted participant list is
 * checked for access to the stored attachment, passing the stored body, and a denial is thrown as
 * RecipientsException rather than returned as false.
 */
package com.evernote.sharing;

import app.message.Attachment2;

import java.util.List;

class ParticipantValidatePredicate implements io.reactivex.functions.Predicate
{
    final MessageSender messageSender;
    final Attachment2 thread;
    final String body;

    ParticipantValidatePredicate(MessageSender messageSender, Attachment2 thread, String body)
    {
        this.messageSender = messageSender;
        this.thread = thread;
        this.body = body;
    }

    @Override
    public boolean test(Object threadObj) throws Exception
    {
        return MessageSender.validateThreadParticipants(this.messageSender, (List)threadObj, this.thread, this.body);
    }
}
